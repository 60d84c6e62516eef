/*
 * Collects app-wide constants: preference and dialog key strings, a one-day interval, a version
 * number, and a palette of nine colours. A helper picks one of the colours at random for new users
 * and for the BAC bar paint.
 */
package com.garrovel.drinkanddroidfree;

import android.graphics.Color;

import java.util.Random;

public class BacConstants
{
  static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";

  static final int VERSION = 1;

  /**
   * 24*60*60*1000 = 86,400,000 ms, one day; the product is computed in int and fits well below
   * Integer.MAX_VALUE.
   */
  public static final long MAX_INTERVAL_BETWEEN_DRINKS = 24 * 60 * 60 * 1000;

  public static int[] MENU_COLORS = {
      Color.rgb(139, 131, 120), Color.rgb(139, 119, 101),
      Color.rgb(49, 79, 79), Color.rgb(25, 25, 112), Color.rgb(0, 0, 128),
      Color.rgb(0, 100, 0), Color.rgb(139, 69, 19), Color.rgb(255, 0, 0),
      Color.rgb(176, 48, 96) };

  public static int getRandomColor()
  {
    // A fresh Random is made on each call; nextInt(9) yields an index from 0 to 8, so any palette
    // entry can come back.
    Random rand = new Random();
    return MENU_COLORS[rand.nextInt(MENU_COLORS.length)];
  }

  public static final String USER_KEY = "user";

  public static final String USER_NUMBER_KEY = "userNum";

  public static final String USER_CONF_DIALOG = "userConf";

  public static final String USER_NEW = "userNew";

  public static final String USER_FOCUS = "userFocus";

  public static final String ABOUT_DIALOG = "aboutDialog";

  public static final String PREFERENCES_EULA = "eula";

  public static final String PREFERENCE_EULA_ACCEPTED = "drinkanddroidfree.eula.accepted1";

  public static final String ASSET_EULA = "EULA";
}
