/*
 * Round-trips users through numbered BacPrefs slots under Robolectric and checks which slots
 * loadUsersFromPrefs returns, what clearing a slot with null does, and how the last-drink time
 * reads when unset and after saving.
 */
package com.garrovel.drinkanddroidfree;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BacPrefsTest
{
  @Test
  public void usersComeBackFromTheirSlotsAndAClearedSlotIsSkipped()
  {
    BacPrefs prefs = new BacPrefs(Robolectric.setupActivity(Activity.class));
    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(1700000000000L);
    User ann = new User("Ann", 60, Units.METRIC, Sex.FEMALE, start, 3);
    prefs.saveUserToPrefs(ann, 0);
    prefs.saveUserToPrefs(new User(), 1);
    prefs.saveUserToPrefs(new User(), 10);

    ArrayList<User> users = prefs.loadUsersFromPrefs();
    // Three slots were written but only two users come back: the default user in slot 10 is not
    // read back here.
    assertEquals(2, users.size());
    User loaded = users.get(0);
    assertEquals("Ann", loaded.getName());
    assertEquals(60, loaded.getWeight());
    assertEquals(Units.METRIC, loaded.getUnits());
    assertEquals(Sex.FEMALE, loaded.getSex());
    assertEquals(3, loaded.getDrinkCount());
    assertEquals(1700000000000L, loaded.getStartTime().getTimeInMillis());
    assertEquals(ann.getColorCode(), loaded.getColorCode());

    // Null clears slot 0; loading skips the gap and returns the default user from slot 1, so an
    // empty first slot does not end the list.
    prefs.saveUserToPrefs(null, 0);
    users = prefs.loadUsersFromPrefs();
    assertEquals(1, users.size());
    assertEquals(User.DEFAULT_NAME, users.get(0).getName());

    // -1 is what loadLastDrinkMillis returns when no time has been saved.
    assertEquals(-1, prefs.loadLastDrinkMillis());
    prefs.saveLastDrinkMillis(42);
    assertEquals(42, prefs.loadLastDrinkMillis());
  }
}
