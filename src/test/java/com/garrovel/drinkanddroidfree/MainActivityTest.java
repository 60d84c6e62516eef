/*
 * Exercises MainActivity's list screen end to end under Robolectric. People are seeded into
 * BacPrefs slots before the activity starts, the license is accepted through TestUi, and each test
 * reads rows, dialogs, toasts and saved slots back. The helpers give every seeded person the same
 * weight, units and sex and vary only name, drink count and start time, so row texts follow from
 * those three. Rows are reached through TestUi.row, which lays the list out so its children exist.
 */
package com.garrovel.drinkanddroidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  private static BacPrefs prefs()
  {
    // Each call builds a new BacPrefs on a blank activity; the preferences it writes are the ones
    // the MainActivity started afterwards reads.
    return new BacPrefs(Robolectric.setupActivity(Activity.class));
  }

  private static User saved(String name, int drinks, long minutesAgo)
  {
    Calendar start = Calendar.getInstance();
    // Moves the start back by whole minutes plus 5 seconds of margin, so 125 minutes ago shows as
    // 2 hours and 5 minutes without landing on a minute boundary.
    start.setTimeInMillis(start.getTimeInMillis() - minutesAgo * 60000 - 5000);
    return new User(name, 170, Units.STANDARD, Sex.MALE, start, drinks);
  }

  private static String text(MainActivity activity, int row, int id)
  {
    return ((TextView) TestUi.row(activity, row).findViewById(id)).getText().toString();
  }

  private static MainActivity startWith(String... names)
  {
    BacPrefs prefs = prefs();
    for (int i = 0; i < names.length; i++)
    {
      // Names fill slots 0, 1, 2 in order, each with 2 drinks started 10 minutes ago.
      prefs.saveUserToPrefs(saved(names[i], 2, 10), i);
    }
    // Stamping the last drink as now keeps the startup reset from clearing these drinks.
    prefs.saveLastDrinkMillis(System.currentTimeMillis());
    return TestUi.startAccepted().get();
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void savedPeopleShowOneRowEachAndRefresh()
  {
    User ann = saved("Ann", 4, 125);
    prefs().saveUserToPrefs(ann, 0);
    prefs().saveUserToPrefs(saved("Bob", 1, 0), 1);
    prefs().saveLastDrinkMillis(System.currentTimeMillis());
    MainActivity activity = TestUi.startAccepted().get();

    assertEquals("Ann", text(activity, 0, R.id.user_name));
    // The count always uses the plural form: 4 Drinks here, 1 Drinks and 2 Drinks elsewhere.
    assertEquals("4 Drinks", text(activity, 0, R.id.drink_count));
    assertEquals("BAC " + ann.getBacString(), text(activity, 0, R.id.bac));
    // 125 minutes split into 2 whole hours and 5 minutes.
    assertEquals("2", text(activity, 0, R.id.hours_count));
    assertEquals("5", text(activity, 0, R.id.minutes_count));
    assertEquals("Bob", text(activity, 1, R.id.user_name));

    // The ad stand-in sits on the first row only.
    LinearLayout first = (LinearLayout) activity.getListView().getChildAt(0);
    // Only the first row starts with an AdView; every other row holds just its scroll view, hence
    // a child count of 1.
    assertTrue(first.getChildAt(0) instanceof AdView);
    assertEquals(1, ((LinearLayout) activity.getListView().getChildAt(1)).getChildCount());

    // The bar is drawn in the person's colour, as wide as BAC / 0.16 of the row.
    MyScrollView bar = (MyScrollView) TestUi.row(activity, 0).getParent();
    Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
    bar.draw(new Canvas(bitmap));
    // The bar's right edge in pixels is width times BAC over 0.16: a 480-pixel bar at BAC 0.08
    // ends at 240, so 2 pixels left of it are coloured.
    int edge = (int) (bar.getWidth() * ann.getActualBac() / 0.16f);
    assertEquals(activity.m_Users.get(0).getColorCode(), bitmap.getPixel(edge - 2, bar.getHeight() - 1));
    // 0 is a fully transparent pixel, so nothing is drawn past the edge.
    assertEquals(0, bitmap.getPixel(edge + 2, bar.getHeight() - 1));

    // The in-memory user is changed directly, so only the timed refresh can bring the new count
    // onto the row.
    activity.m_Users.get(1).addDrink();
    TestUi.waitRefresh();
    assertEquals("2 Drinks", text(activity, 1, R.id.drink_count));
  }

  @Test
  public void drinksAndStartTimesResetWhenTheLastDrinkIsADayOld()
  {
    prefs().saveUserToPrefs(saved("Ann", 4, 300), 0);
    // The last drink is one minute older than MAX_INTERVAL_BETWEEN_DRINKS, so startup zeroes the
    // drinks and the elapsed time.
    prefs().saveLastDrinkMillis(System.currentTimeMillis() - BacConstants.MAX_INTERVAL_BETWEEN_DRINKS - 60000);
    MainActivity activity = TestUi.startAccepted().get();

    assertEquals("0 Drinks", text(activity, 0, R.id.drink_count));
    assertEquals("0", text(activity, 0, R.id.hours_count));
  }

  @Test
  public void addingPeopleSavesThemNumbersDuplicatesAndKeepsABadWeight()
  {
    MainActivity activity = startWith("Bob");
    TestUi.optionsMenu(activity, activity.getString(R.string.add_user));
    Dialog dialog = TestUi.dialog();
    ((Spinner) dialog.findViewById(R.id.sex_spinner_dialog)).setSelection(Sex.FEMALE.ordinal());
    ((Spinner) dialog.findViewById(R.id.weight_units_spinner_dialog)).setSelection(Units.METRIC.ordinal());
    // With Bob already saved, the new Bob is renamed Bob 1 and the next one Bob 2: duplicates get
    // a counting suffix.
    TestUi.fillUser("Bob", "60");
    assertEquals("Added Bob 1", ShadowToast.getTextOfLatestToast());

    TestUi.optionsMenu(activity, activity.getString(R.string.add_user));
    // A weight that is not a number is still accepted and saved as User.DEFAULT_WEIGHT.
    TestUi.fillUser("Bob", "heavy");
    assertEquals("Added Bob 2", ShadowToast.getTextOfLatestToast());

    // Slots hold the seeded Bob at 0 and the two additions at 1 and 2.
    ArrayList<User> users = prefs().loadUsersFromPrefs();
    assertEquals(3, users.size());
    assertEquals("Bob 1", users.get(1).getName());
    assertEquals(60, users.get(1).getWeight());
    assertEquals(Units.METRIC, users.get(1).getUnits());
    assertEquals(Sex.FEMALE, users.get(1).getSex());
    assertEquals(User.DEFAULT_WEIGHT, users.get(2).getWeight());
    assertEquals("Bob 2", text(activity, 2, R.id.user_name));
  }

  @Test
  public void cancelAndBackDropTheNewRow()
  {
    MainActivity activity = startWith("Ann");
    TestUi.optionsMenu(activity, activity.getString(R.string.add_user));
    // Opening the add dialog appends the new row to m_Users at once, before OK.
    assertEquals(2, activity.m_Users.size());
    TestUi.dialog().findViewById(R.id.cancel_button_dialog).performClick();
    assertEquals(1, activity.m_Users.size());

    TestUi.optionsMenu(activity, activity.getString(R.string.add_user));
    Dialog dialog = TestUi.dialog();
    // Back is sent as a down and up pair, as a real key press gives.
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    TestUi.idle();
    assertFalse(dialog.isShowing());
    assertEquals(1, activity.m_Users.size());
    // Nothing was saved for the dropped row, so the stored count matches the list.
    assertEquals(1, prefs().loadUsersFromPrefs().size());

    // When the new row is the only one, Cancel and Back leave a fresh add dialog open.
    TestUi.contextMenu(activity, 0, "Remove User");
    TestUi.dialog().findViewById(R.id.cancel_button_dialog).performClick();
    // After Cancel the latest dialog is again an add dialog that is still showing.
    dialog = TestUi.dialog();
    assertTrue(dialog.isShowing());
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    TestUi.fillUser("Cid", "150");
    assertEquals("Added Cid", ShadowToast.getTextOfLatestToast());
    // The single row is Cid: cancelled and backed-out rows did not accumulate.
    assertEquals(1, activity.m_Users.size());
  }

  @Test
  public void settingsEditsAPersonAndItsStartTime()
  {
    MainActivity activity = startWith("Ann");
    TestUi.contextMenu(activity, 0, "Settings");
    Dialog dialog = TestUi.dialog();
    assertEquals("Ann", ((EditText) dialog.findViewById(R.id.user_name_dialog)).getText().toString());

    User ann = activity.m_Users.get(0);
    // Setting 15:30 first gives the time picker a known hour to open at.
    ann.setStartTime(15, 30);
    dialog.findViewById(R.id.time_button_dialog).performClick();
    TimePickerDialog time = (TimePickerDialog) TestUi.dialog();
    // The picker opens at the hour of the day: OK without a change keeps the start time.
    assertEquals(15, shadowOf(time).getHourOfDay());
    // 21:45 shows as 09:45 PM, a 12-hour clock with a zero-padded hour.
    time.updateTime(21, 45);
    time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(21, ann.getStartTime().get(Calendar.HOUR_OF_DAY));
    assertEquals(45, ann.getStartTime().get(Calendar.MINUTE));
    assertEquals("09:45 PM", ((TextView) dialog.findViewById(R.id.start_time_dialog)).getText().toString());

    dialog.findViewById(R.id.date_button_dialog).performClick();
    DatePickerDialog date = (DatePickerDialog) TestUi.dialog();
    // March 7, 2026 shows as MAR-07-2026: month in capitals, day, year.
    date.updateDate(2026, Calendar.MARCH, 7);
    date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestUi.idle();
    assertEquals("MAR-07-2026", ((TextView) dialog.findViewById(R.id.start_date_dialog)).getText().toString());

    dialog.findViewById(R.id.current_time_button_dialog).performClick();
    // Current time replaces the picked date and time with a start inside the last minute.
    assertTrue(System.currentTimeMillis() - ann.getStartTime().getTimeInMillis() < 60000);

    TestUi.fillUser(dialog, "Anna", "130");
    assertEquals("Updated Anna", ShadowToast.getTextOfLatestToast());
    assertEquals("Anna", text(activity, 0, R.id.user_name));
    // Reading a fresh BacPrefs shows OK both updated the row and wrote slot 0.
    assertEquals(130, prefs().loadUsersFromPrefs().get(0).getWeight());
  }

  @Test
  public void removingAPersonRewritesTheSlotsAndTheLastOpensTheAddDialog()
  {
    MainActivity activity = startWith("Ann", "Bob", "Cid");
    TestUi.contextMenu(activity, 0, "Remove User");
    assertEquals("Removed Ann", ShadowToast.getTextOfLatestToast());
    // Removing slot 0 shifts the rest down: Bob moves to row 0 and Cid to slot 1.
    assertEquals("Bob", text(activity, 0, R.id.user_name));
    ArrayList<User> users = prefs().loadUsersFromPrefs();
    assertEquals(2, users.size());
    assertEquals("Cid", users.get(1).getName());

    TestUi.contextMenu(activity, 1, "Remove User");
    TestUi.contextMenu(activity, 0, "Remove User");
    // Removing index 1 before index 0 keeps each index valid; once the list is empty it opens the
    // add dialog.
    assertNotNull(TestUi.dialog().findViewById(R.id.user_name_dialog));
  }

  @Test
  public void aboutOpensAndClosesTheAboutDialog()
  {
    MainActivity activity = startWith("Ann");
    TestUi.optionsMenu(activity, activity.getString(R.string.about_menu));
    Dialog about = TestUi.dialog();
    assertTrue(about.isShowing());
    // The about dialog's title is the menu item's own text.
    assertEquals(activity.getString(R.string.about_menu), shadowOf(about).getTitle().toString());
    about.findViewById(R.id.okay_button_dialog).performClick();
    assertFalse(about.isShowing());
  }

  @Test
  public void tappingARowOpensThatPersonsProfile()
  {
    MainActivity activity = startWith("Ann", "Bob");
    // Row 1 is tapped, so the intent must carry index 1 and Bob.
    TestUi.row(activity, 1).performClick();

    // Robolectric does not start the profile; the intent is only recorded for inspection.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(1, intent.getIntExtra(BacConstants.USER_NUMBER_KEY, -1));
    assertEquals("Bob", ((User) intent.getSerializableExtra(BacConstants.USER_KEY)).getName());
  }

  @Test
  public void aRestartKeepsThePeopleAndReopensTheOpenDialog()
  {
    ActivityController<MainActivity> controller = TestUi.startAccepted();
    // With no saved people the add dialog opens after one refresh, and Ann fills it.
    TestUi.waitRefresh();
    TestUi.fillUser("Ann", "120");
    TestUi.optionsMenu(controller.get(), controller.get().getString(R.string.add_user));
    // Recreating with the add dialog open keeps Ann and the pending new row and shows the dialog
    // again.
    controller.recreate();
    assertEquals(2, controller.get().m_Users.size());
    assertTrue(TestUi.dialog().isShowing());
    TestUi.fillUser("Bob", "150");
    assertEquals("Added Bob", ShadowToast.getTextOfLatestToast());

    TestUi.contextMenu(controller.get(), 0, "Settings");
    controller.recreate();
    // The reopened settings dialog still holds Ann's details.
    assertEquals("Ann", ((EditText) TestUi.dialog().findViewById(R.id.user_name_dialog)).getText().toString());
    TestUi.dialog().findViewById(R.id.cancel_button_dialog).performClick();

    TestUi.optionsMenu(controller.get(), controller.get().getString(R.string.about_menu));
    controller.recreate();
    assertEquals(controller.get().getString(R.string.about_menu), shadowOf(TestUi.dialog()).getTitle().toString());
    // Bob stayed in row 1 through all three recreations.
    assertEquals("Bob", text(controller.get(), 1, R.id.user_name));
  }
}
