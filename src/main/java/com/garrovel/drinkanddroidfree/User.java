/*
 * Holds one drinker's profile and estimates their blood alcohol from drink count, sex, weight and
 * the time since the start. getActualBac computes the estimate and caches it in m_fActualBac.
 * getDisplayBac, animateBeer and getTextColor read that cached value, so getActualBac must run
 * first for them to reflect the current time. getDisplayBac lets the shown value climb toward the
 * estimate in small steps, one step per call.
 */
package com.garrovel.drinkanddroidfree;

import android.graphics.Color;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

// simple wrapper class for User data
public class User implements Serializable
{
  /**
   * Largest amount by which getDisplayBac may raise the shown BAC on each call.
   */
  static final float MAX_BAC_INCREASE = 0.0015f;

  public static final String DEFAULT_NAME = "Droid";

  public static final int DEFAULT_WEIGHT = 170;

  public static final Units DEFAULT_UNITS = Units.STANDARD;

  public static final Sex DEFAULT_SEX = Sex.MALE;

  private String m_strName;

  private int m_iWeight;

  private Units m_Units;

  private Sex m_Sex;

  private Calendar m_StartTime;

  private int m_iDrinkCount;

  private float m_fDisplayBac;

  private float m_fActualBac;

  private int m_iColor;

  public User()
  {
    m_strName = DEFAULT_NAME;
    m_iWeight = DEFAULT_WEIGHT;
    m_Units = DEFAULT_UNITS;
    m_Sex = DEFAULT_SEX;
    m_StartTime = Calendar.getInstance();
    m_iDrinkCount = 0;
    m_fDisplayBac = 0.0f;
    m_fActualBac = 0.0f;
    m_iColor = BacConstants.getRandomColor();
  }

  public User(String strName, int iWeight, Units units, Sex sex, Calendar time,
      int iDrinkCount)
  {
    m_strName = strName;
    m_iWeight = iWeight;
    m_Units = units;
    m_Sex = sex;
    m_StartTime = time;
    m_iDrinkCount = iDrinkCount;
    m_fDisplayBac = 0.0f;
    m_fActualBac = 0.0f;
    m_iColor = BacConstants.getRandomColor();
  }

  public String getName()
  {
    return m_strName;
  }

  public int getWeight()
  {
    return m_iWeight;
  }

  public Units getUnits()
  {
    return m_Units;
  }

  public Sex getSex()
  {
    return m_Sex;
  }

  public Calendar getStartTime()
  {
    return m_StartTime;
  }

  public int getDrinkCount()
  {
    return m_iDrinkCount;
  }

  public int getColorCode()
  {
    return m_iColor;
  }

  /**
   * Steps toward the actual BAC, clamped at zero. For example, with 0 shown and 0.07 actual it
   * returns 0.0015, then 0.003, and reaches 0.07 after about 47 calls. A fall in the actual BAC is
   * shown at once.
   */
  public float getDisplayBac()
  {
    float fBac;

    if (m_fActualBac < 0)
    {
      fBac = 0;
    }
    else
    {
      fBac = m_fActualBac;
    }

    m_fDisplayBac = (fBac > m_fDisplayBac + MAX_BAC_INCREASE) ? m_fDisplayBac
        + MAX_BAC_INCREASE
        : fBac;

    return m_fDisplayBac;
  }

  /**
   * For example, 4 drinks, male, 170 lb, one hour: 4/2 × 7.5/170 ≈ 0.0882, minus 3,600,000 ×
   * 4.72e-9 ≈ 0.0170, gives about 0.0712. A start time in the future counts as zero elapsed time.
   */
  public float getActualBac()
  {
    // get the time since the drink was started
    Calendar c = Calendar.getInstance();
    long lTimeDiff = c.getTimeInMillis() - m_StartTime.getTimeInMillis();

    if (lTimeDiff < 0)
    {
      lTimeDiff = 0;
    }

    // sex-dependent factor
    double sexFactor = (m_Sex == Sex.MALE) ? 7.5 : 9.0;

    // convert a metric weight to pounds if necessary
    double weightInPounds = (m_Units == Units.STANDARD) ? m_iWeight : m_iWeight * 2.2046;

    // try Widmarks equations
    m_fActualBac = (float) (m_iDrinkCount / 2.0 * (sexFactor / weightInPounds) - 4.72e-9 * lTimeDiff);
    
    // The field keeps a negative result while the caller gets 0; getDisplayBac and getTextColor
    // clamp it themselves.
    return (m_fActualBac < 0.0f) ? 0.0f : m_fActualBac;
  }

  /**
   * Rounds to three decimals with US symbols, then re-parses the text as a Float. So 0.0712 shows
   * as "0.071%", and zero shows as "0.0%".
   */
  public String getBacString()
  {
    // get the current BAC
    float bac = getActualBac();

    if (bac < 0.0f)
    {
      bac = 0.0f;
    }

    DecimalFormat bacFormat = new DecimalFormat("#.###",
        new DecimalFormatSymbols(Locale.US));

    return Float.valueOf(bacFormat.format(bac)) + "%";
  }

  /**
   * Counts whole hours since the start by integer division. For example, 150 minutes elapsed gives
   * "2" here and "30" from getMinutesString. A start in the future gives "0" hours and negative
   * minutes.
   */
  public String getHoursString()
  {
    Calendar c = Calendar.getInstance();

    return String.valueOf((int) ((c.getTimeInMillis() - m_StartTime
        .getTimeInMillis()) / 3600000));
  }

  public String getMinutesString()
  {
    Calendar c = Calendar.getInstance();

    return String.valueOf((int) ((c.getTimeInMillis() - m_StartTime
        .getTimeInMillis()) / 60000 % 60));
  }

  // setters
  public void setName(String name)
  {
    m_strName = name;
  }

  public void setWeight(int weight)
  {
    m_iWeight = weight;
  }

  /**
   * Text that does not parse as an int leaves the weight unchanged.
   */
  public void setWeight(String strWeight)
  {
    try
    {
      m_iWeight = Integer.parseInt(strWeight);
    }
    catch (NumberFormatException e)
    {
    }
  }

  public void setUnits(Units units)
  {
    m_Units = units;
  }

  public void setSex(Sex sex)
  {
    m_Sex = sex;
  }

  public void setDrinkCount(int count)
  {
    m_iDrinkCount = count;
  }

  public void setColorCode(int iColor)
  {
    m_iColor = iColor;
  }

  /**
   * Edits the held Calendar in place, so a Calendar passed to the constructor or to
   * setStartCalendar changes too.
   */
  public void setStartTime(int hourOfDay, int minute)
  {
    m_StartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
    m_StartTime.set(Calendar.MINUTE, minute);
  }

  public void setStartDate(int year, int monthOfYear, int dayOfMonth)
  {
    m_StartTime.set(Calendar.YEAR, year);
    m_StartTime.set(Calendar.MONTH, monthOfYear);
    m_StartTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
  }

  public void setStartCalendar(Calendar c)
  {
    m_StartTime = c;
  }

  public void resetStartTimeDate()
  {
    m_StartTime = Calendar.getInstance();
  }

  public void addDrink()
  {
    m_iDrinkCount++;
  }

  public void removeDrink()
  {
    // Keeps the drink count from going below zero.
    if (m_iDrinkCount > 0)
    {
      m_iDrinkCount--;
    }
  }

  public boolean animateBeer()
  {
    // True while the shown BAC still lags a positive actual BAC.
    return ((m_fDisplayBac != m_fActualBac) && (m_fActualBac > 0.0f));
  }

  // returns the text color of the user, based on the current BAC
  public int getTextColor()
  {
    // Scales the cached BAC against 0.16, capped at 1: red rises and green falls with it, and blue
    // peaks at the middle. For example, 0 gives pure green, 0.08 gives (127, 128, 255), and 0.16
    // or more gives pure red.
    double fActualBac = m_fActualBac;

    if (fActualBac < 0)
    {
      fActualBac = 0;
    }

    double percent_top = fActualBac / 0.16;

    // max out at 100%
    if (percent_top > 1)
    {
      percent_top = 1;
    }

    int blue = (int) ((255.0 * percent_top) < 127 ? 510 * percent_top
        : 510 - (510 * percent_top));

    if (blue < 0)
    {
      blue = 0;
    }
    else if (blue > 255)
    {
      blue = 255;
    }

    return Color.rgb((int) (255 * percent_top), 255 - (int) (255 * percent_top),
        blue);
  }
}
