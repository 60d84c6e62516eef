// Stand-in for the ad service's AdRequest (the ad service is not rebuilt here): keywords only
// target ads, and no ad is fetched, so addKeyword does nothing.
package com.google.ads;

public class AdRequest
{
  public void addKeyword(String keyword)
  {
  }
}
