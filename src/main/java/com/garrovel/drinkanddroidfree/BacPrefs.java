/*
 * Persists up to ten users and a last-drink timestamp in one private SharedPreferences file. Each
 * user field is stored under a prefix plus the slot index, so slot 3's weight lives under the
 * weight prefix followed by "3". saveUserToPrefs writes one slot, and loadUsersFromPrefs reads all
 * ten back in slot order, skipping any slot without a name. Units and sex are stored as enum
 * ordinals, so reordering those enums changes what saved data loads as.
 */
package com.garrovel.drinkanddroidfree;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class BacPrefs
{
  final SharedPreferences m_Preferences;

  /**
   * Slot count shared by save and load; load scans indices 0 to 9.
   */
  private static final int MAX_USERS_IN_PREFS = 10;

  private static final String PREFERENCES_BAC = "drinkanddroidfree.prefs";

  private static final String PREFERENCES_USER_NAME = "drinkanddroidfree.prefs.user.name.";

  private static final String PREFERENCES_USER_WEIGHT = "drinkanddroidfree.prefs.user.weight.";

  private static final String PREFERENCES_USER_UNITS = "drinkanddroidfree.prefs.user.units.";

  private static final String PREFERENCES_USER_SEX = "drinkanddroidfree.prefs.user.sex.";

  private static final String PREFERENCES_USER_DRINKS = "drinkanddroidfree.prefs.user.drinks.";

  private static final String PREFERENCES_USER_MILLIS = "drinkanddroidfree.prefs.user.millis.";

  private static final String PREFERENCES_USER_COLOR = "drinkanddroidfree.prefs.user.color.";

  private static final String PREFERENCES_LAST_DRINK = "drinkanddroidfree.last.drink";

  public BacPrefs(Activity activity)
  {
    m_Preferences = activity.getSharedPreferences(PREFERENCES_BAC,
        Context.MODE_PRIVATE);
  }

  public void saveUserToPrefs(User user, int userIndex)
  {
    // Indices of 10 or more are dropped without writing, since load never looks past slot 9.
    if (userIndex < MAX_USERS_IN_PREFS)
    {
      if (user == null)
      {
        // Only the name is cleared; the other keys of this slot stay, but load skips any slot
        // whose name is null.
        m_Preferences.edit().putString(PREFERENCES_USER_NAME + userIndex, null)
            .commit();
      }
      else
      {
        // Each field goes through its own editor and commit, so one save performs seven
        // synchronous writes.
        m_Preferences
            .edit()
            .putString(PREFERENCES_USER_NAME + userIndex, user.getName())
            .commit();

        m_Preferences.edit()
            .putInt(PREFERENCES_USER_WEIGHT + userIndex, user.getWeight())
            .commit();

        m_Preferences
            .edit()
            .putInt(PREFERENCES_USER_UNITS + userIndex,
                user.getUnits().ordinal()).commit();

        m_Preferences.edit()
            .putInt(PREFERENCES_USER_SEX + userIndex, user.getSex().ordinal())
            .commit();

        m_Preferences
            .edit()
            .putInt(PREFERENCES_USER_DRINKS + userIndex, user.getDrinkCount())
            .commit();

        m_Preferences
            .edit()
            .putLong(PREFERENCES_USER_MILLIS + userIndex,
                user.getStartTime().getTimeInMillis()).commit();

        m_Preferences.edit()
            .putInt(PREFERENCES_USER_COLOR + userIndex, user.getColorCode())
            .commit();
      }
    }
  }

  public ArrayList<User> loadUsersFromPrefs()
  {
    ArrayList<User> arrUsers = new ArrayList<User>();

    // load every stored user slot from the preferences
    for (int i = 0; i < MAX_USERS_IN_PREFS; i++)
    {
      // A fresh User starts with defaults and a random colour; every field is overwritten below
      // when the slot holds a name.
      User user = new User();

      user.setName(m_Preferences.getString(PREFERENCES_USER_NAME + i,
          null));
      
      if (user.getName() != null)
      {
        user.setWeight(m_Preferences.getInt(PREFERENCES_USER_WEIGHT + i, -1));
        
        // The stored ordinal indexes Units.values(), so a named slot needs its units key, which
        // saveUserToPrefs writes together with the name.
        user.setUnits(Units.values()[m_Preferences.getInt(
            PREFERENCES_USER_UNITS + i, -1)]);
        
        user.setSex(Sex.values()[m_Preferences.getInt(
            PREFERENCES_USER_SEX + i, -1)]);
        
        user.setDrinkCount(m_Preferences.getInt(PREFERENCES_USER_DRINKS +
            i, -1));

        // A new Calendar per slot gives each loaded user its own start time object.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(m_Preferences.getLong(PREFERENCES_USER_MILLIS + i, -1));

        user.setStartCalendar(c);

        user.setColorCode(m_Preferences.getInt(
            PREFERENCES_USER_COLOR + i, -1));
        
        arrUsers.add(user);
      }
    }
    
    return arrUsers;
  }

  public void saveLastDrinkMillis(long lMillis)
  {
    m_Preferences.edit().putLong(PREFERENCES_LAST_DRINK, lMillis).commit();
  }
  
  public long loadLastDrinkMillis()
  {
    // Returns -1 when no drink time has been saved.
    return m_Preferences.getLong(PREFERENCES_LAST_DRINK, -1);
  }
}
