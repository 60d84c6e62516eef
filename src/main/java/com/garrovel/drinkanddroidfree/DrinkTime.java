/*
 * Holds the day of month, hour and minute of a drink, plus epoch milliseconds when built from the
 * current time.
 */
package com.garrovel.drinkanddroidfree;

import java.util.Calendar;

// simple wrapper class for storing drink times
public class DrinkTime
{
  private int m_iDay;
  private int m_iHour;
  private int m_iMinute;
  
  private long m_lMillisSinceEpoch;
  
  /**
   * Stamps the current time.
   */
  public DrinkTime()
  {
    // All four fields come from one Calendar instance, so they describe the same instant.
    Calendar c = Calendar.getInstance();
    
    m_lMillisSinceEpoch = c.getTimeInMillis();
    m_iDay = c.get(Calendar.DAY_OF_MONTH);
    m_iHour = c.get(Calendar.HOUR_OF_DAY);
    m_iMinute = c.get(Calendar.MINUTE);
  }
  
  public DrinkTime(int iYear, int iMonth, int iDay, int iHour, int iMinute)
  {
    // Year and month are accepted but not stored, and the millisecond value stays at 0.
    m_iDay = iDay;
    m_iHour = iHour;
    m_iMinute = iMinute;
  }
  
  public int getDayOfMonth()
  {
    return m_iDay;
  }
  
  public int getHourOfDay()
  {
    return m_iHour;
  }
  
  public int getMinute()
  {
    return m_iMinute;
  }
  
  public long getMillisSinceEpoch()
  {
    return m_lMillisSinceEpoch;
  }
}
