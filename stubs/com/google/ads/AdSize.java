// Stand-in for the ad service's AdSize (the ad service is not rebuilt here): only the banner size
// that the app asks for, in dp.
package com.google.ads;

public class AdSize
{
  public static final AdSize BANNER = new AdSize(320, 50);

  private final int m_iWidth;
  private final int m_iHeight;

  public AdSize(int iWidth, int iHeight)
  {
    m_iWidth = iWidth;
    m_iHeight = iHeight;
  }

  public int getWidth()
  {
    return m_iWidth;
  }

  public int getHeight()
  {
    return m_iHeight;
  }
}
