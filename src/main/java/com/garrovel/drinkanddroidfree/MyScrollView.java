/*
 * A scroll view that paints a full-height filled rectangle from its left edge, with a width given
 * by the stored BAC's share of MainActivity.FULL_BEER_BAC. The colour starts out random, and
 * setColor can replace it. onSizeChanged records the size used for this drawing. setBac only
 * stores the value, so the bar reflects it at the next draw.
 */
package com.garrovel.drinkanddroidfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
  private int m_iScreenWidth = 0;
  private int m_iScreenHeight = 0;
  private float m_fBac = 0.0f;

  Paint m_Paint;

  public MyScrollView(Context context)
  {
    super(context);

    initPaint();
  }

  public MyScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    initPaint();
  }

  private void initPaint()
  {
    m_Paint = new Paint();
    m_Paint.setStyle(Paint.Style.FILL);
    m_Paint.setColor(BacConstants.getRandomColor());
    m_Paint.setAntiAlias(false);
  }
  
  public void setBac(float fBac)
  {
    m_fBac = fBac;
  }

  public void setColor(int iColor)
  {
    m_Paint.setColor(iColor);
  }

  public int getScreenWidth()
  {
    return m_iScreenWidth;
  }

  public int getScreenHeight()
  {
    return m_iScreenHeight;
  }

  @Override
  protected void onSizeChanged(int w, int h, int wOld, int hOld)
  {
    super.onSizeChanged(w, h, wOld, hOld);

    m_iScreenWidth = w;
    m_iScreenHeight = h;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    // For example, a 480-pixel-wide view with percent 0.5 draws 240 pixels, and a percent above 1
    // is capped at the full 480. Before the first size change the width is 0, so nothing shows.
    float percent = m_fBac / MainActivity.FULL_BEER_BAC;

    canvas
        .drawRect(0, 0, (percent > 1) ? m_iScreenWidth
            : (int) (m_iScreenWidth * percent), m_iScreenHeight, m_Paint);
  }
}
