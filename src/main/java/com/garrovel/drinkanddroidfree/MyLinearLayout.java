/*
 * Holds an index set by its owner and the last size reported by layout, both only read back
 * through getters.
 */
package com.garrovel.drinkanddroidfree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout that keeps the index of the user it shows, for the click handlers, and caches its
 * size as MyScrollView does.
 */
public class MyLinearLayout extends LinearLayout
{
  /**
   * Stays 0 until setUserNumber is called, so an unset row reports the first user.
   */
  private int m_iUserNumber = 0;
  private int m_iScreenWidth = 0;
  private int m_iScreenHeight = 0;

  public MyLinearLayout(Context context)
  {
    super(context);
  }

  public MyLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void setUserNumber(int iUserNumber)
  {
    m_iUserNumber = iUserNumber;
  }

  public int getUserNumber()
  {
    return m_iUserNumber;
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

    // Both stay 0 until the first layout pass calls onSizeChanged, so getters called before layout
    // return 0.
    m_iScreenWidth = w;
    m_iScreenHeight = h;
  }
}
