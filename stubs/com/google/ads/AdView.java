// Stand-in for the ad service's AdView (the ad service is not rebuilt here): a plain, empty View
// of the requested banner size, so that the rows and the profile screen lay out as with a real
// banner. loadAd does no network work and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
  private final int m_iWidth;
  private final int m_iHeight;

  /**
   * adUnitId is ignored in this stub, while the real AdView uses it to identify where ads are
   * requested.
   */
  public AdView(Activity activity, AdSize adSize, String adUnitId)
  {
    super(activity);

    float density = activity.getResources().getDisplayMetrics().density;
    m_iWidth = (int) (adSize.getWidth() * density);
    m_iHeight = (int) (adSize.getHeight() * density);
  }

  public void loadAd(AdRequest request)
  {
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    setMeasuredDimension(resolveSize(m_iWidth, widthMeasureSpec),
        resolveSize(m_iHeight, heightMeasureSpec));
  }
}
