/*
 * Tests ProfileActivity through the real list. open seeds one person, starts MainActivity with the
 * license accepted, taps the row and builds the profile from the recorded intent. returnToList
 * reads the profile's result code and intent and delivers them to MainActivity as the host would.
 * The profile runs a refresh thread, so every test ends in stopRefreshThread; start is shared
 * within a test and becomes the person's start time.
 */
package com.garrovel.drinkanddroidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest
{
  private MainActivity main;
  private Intent request;
  private ActivityController<ProfileActivity> profile;
  /**
   * One instance per test; a test may change its hour before calling open.
   */
  private final Calendar start = Calendar.getInstance();

  @After
  public void stopRefreshThread()
  {
    // Without this, the profile's refresh thread would keep running into the next test.
    profile.get().stopThread();
  }

  /** Starts the list with one saved person and taps that row. */
  private ProfileActivity open(int drinks, int weight)
  {
    BacPrefs prefs = new BacPrefs(Robolectric.setupActivity(Activity.class));
    prefs.saveUserToPrefs(new User("Ann", weight, Units.STANDARD, Sex.MALE, start, drinks), 0);
    // The last drink is one second before the start, so the list's startup check keeps the drink
    // count.
    prefs.saveLastDrinkMillis(start.getTimeInMillis() - 1000);
    main = TestUi.startAccepted().get();
    TestUi.row(main, 0).performClick();
    request = shadowOf(main).getNextStartedActivity();
    // setup takes the profile through create, start and resume, so its refresh is running when
    // open returns.
    profile = Robolectric.buildActivity(ProfileActivity.class, request).setup();
    return profile.get();
  }

  /** Hands what the profile returns back to the list, as the host does. */
  private void returnToList()
  {
    ShadowActivity shadow = shadowOf(profile.get());
    // The profile must already have finished itself, as it does on Back or a confirmed removal.
    assertTrue(profile.get().isFinishing());
    // The list's result handler gets the same request intent, and idle lets any toast or dialog it
    // posts appear.
    shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    TestUi.idle();
  }

  private String text(int id)
  {
    return ((TextView) profile.get().findViewById(id)).getText().toString();
  }

  private int beerLevel()
  {
    ViewGroup content = profile.get().findViewById(android.R.id.content);
    // The beer is layer 1 of the background of the content view's first child, and its bottom
    // inset is read as the level.
    return ((LayerDrawable) content.getChildAt(0).getBackground()).getLayerInsetBottom(1);
  }

  @Test
  public void theBeerRisesStepByStepToTheBacThenIdles() throws InterruptedException
  {
    ProfileActivity activity = open(1, 170);
    // A person with the same weight, units, sex and drinks started now, so its BAC string matches
    // the profile's just after opening.
    User ann = new User("Ann", 170, Units.STANDARD, Sex.MALE, Calendar.getInstance(), 1);
    assertEquals("Ann", text(R.id.user_name));
    assertEquals("1", text(R.id.drink_count));
    assertEquals(ann.getBacString(), text(R.id.bac));
    assertEquals("0", text(R.id.hours_count));
    assertEquals("0", text(R.id.minutes_count));

    List<Integer> levels = new ArrayList<Integer>();
    // Samples the level once per animation tick until the animation stops, at most 100 ticks.
    for (int i = 0; i < 100 && activity.m_bAnimateBeer; i++)
    {
      // Sleeping lets the refresh thread post its next step, and idle then runs it on the main
      // looper.
      Thread.sleep(ProfileActivity.REFRESH_DELAY_ANIMATE);
      TestUi.idle();
      levels.add(beerLevel());
    }
    // Each tick raises the level by one step, so the first tick leaves it well below the end.
    assertFalse(activity.m_bAnimateBeer);
    assertTrue(levels.get(0) < beerLevel() / 2);
    for (int i = 1; i < levels.size(); i++)
    {
      // The level never falls between ticks.
      assertTrue(levels.get(i) >= levels.get(i - 1));
    }
    int height = activity.m_iScreenHeight;
    // The final level is (height - 1) times BAC over FULL_BEER_BAC, within 2 pixels: a height of
    // 801 and a BAC a quarter of FULL_BEER_BAC give 200.
    assertEquals((height - 1) * ann.getActualBac() / ProfileActivity.FULL_BEER_BAC, beerLevel(), 2);
    // The name is drawn in the person's text colour.
    assertEquals(ann.getTextColor(), ((TextView) activity.findViewById(R.id.user_name)).getCurrentTextColor());
  }

  @Test
  public void theShotButtonsAddAndRemoveDrinks()
  {
    ProfileActivity activity = open(1, 170);
    ImageButton add = activity.findViewById(R.id.add_drink);
    long now = SystemClock.uptimeMillis();
    // While pressed the add button shows its empty image, and on release its full one again.
    add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    assertSame(activity.m_ShotEmptyAdd, add.getDrawable());
    add.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    TestUi.idle();
    assertSame(activity.m_ShotFullAdd, add.getDrawable());
    assertEquals("2", text(R.id.drink_count));
    assertEquals(new User("A", 170, Units.STANDARD, Sex.MALE, Calendar.getInstance(), 2).getBacString(),
        text(R.id.bac));
    // After the add, the saved last-drink time equals the person's start time, not the value open
    // saved one second earlier.
    assertEquals(((User) request.getSerializableExtra(BacConstants.USER_KEY)).getStartTime().getTimeInMillis(),
        new BacPrefs(activity).loadLastDrinkMillis());

    ImageButton remove = activity.findViewById(R.id.remove_drink);
    // The remove button's images run the other way: full while pressed, empty when released.
    remove.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    assertSame(activity.m_ShotFullRemove, remove.getDrawable());
    remove.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    TestUi.idle();
    assertSame(activity.m_ShotEmptyRemove, remove.getDrawable());
    // From 1 drink, two more removes still show 0: the count stops at zero and BAC reads 0.0%.
    remove.performClick();
    remove.performClick();
    assertEquals("0", text(R.id.drink_count));
    assertEquals("0.0%", text(R.id.bac));
  }

  @Test
  public void configureAppliesTheSettingsAndCancelLeavesThem()
  {
    // The start hour is fixed at 15 so the time picker's opening hour is known.
    start.set(Calendar.HOUR_OF_DAY, 15);
    ProfileActivity activity = open(0, 170);
    TestUi.optionsMenu(activity, activity.getString(R.string.configure_button));
    Dialog dialog = TestUi.dialog();
    assertEquals("170", ((EditText) dialog.findViewById(R.id.user_weight_dialog)).getText().toString());
    ((EditText) dialog.findViewById(R.id.user_name_dialog)).setText("Zed");
    // Cancel applies nothing: the next open still shows Ann.
    dialog.findViewById(R.id.cancel_button_dialog).performClick();
    assertFalse(dialog.isShowing());

    TestUi.optionsMenu(activity, activity.getString(R.string.configure_button));
    dialog = TestUi.dialog();
    assertEquals("Ann", ((EditText) dialog.findViewById(R.id.user_name_dialog)).getText().toString());
    ((Spinner) dialog.findViewById(R.id.sex_spinner_dialog)).setSelection(Sex.FEMALE.ordinal());
    ((Spinner) dialog.findViewById(R.id.weight_units_spinner_dialog)).setSelection(Units.METRIC.ordinal());

    dialog.findViewById(R.id.time_button_dialog).performClick();
    TimePickerDialog time = (TimePickerDialog) TestUi.dialog();
    // The picker opens at the hour of the day: OK without a change keeps the start time.
    assertEquals(15, shadowOf(time).getHourOfDay());
    // 1:05 and January 2, 2025 show as 01:05 AM and JAN-02-2025.
    time.updateTime(1, 5);
    time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    dialog.findViewById(R.id.date_button_dialog).performClick();
    DatePickerDialog date = (DatePickerDialog) TestUi.dialog();
    date.updateDate(2025, Calendar.JANUARY, 2);
    date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestUi.idle();
    assertEquals("01:05 AM", ((TextView) dialog.findViewById(R.id.start_time_dialog)).getText().toString());
    assertEquals("JAN-02-2025", ((TextView) dialog.findViewById(R.id.start_date_dialog)).getText().toString());
    dialog.findViewById(R.id.current_time_button_dialog).performClick();
    // The date text has the form MMM-dd-yyyy, so substring(7) is the year.
    assertEquals(String.valueOf(start.get(Calendar.YEAR)),
        ((TextView) dialog.findViewById(R.id.start_date_dialog)).getText().toString().substring(7));

    TestUi.fillUser(dialog, "Bea", "60");
    assertEquals("Updated Bea", ShadowToast.getTextOfLatestToast());
    // Back finishes the profile with its person in the result intent, which is read back here.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    User bea = (User) shadowOf(activity).getResultIntent().getSerializableExtra(BacConstants.USER_KEY);
    assertEquals(60, bea.getWeight());
    assertEquals(Units.METRIC, bea.getUnits());
    assertEquals(Sex.FEMALE, bea.getSex());
  }

  @Test
  public void removeAsksFirstAndTheListDropsThePerson()
  {
    ProfileActivity activity = open(0, 170);
    TestUi.optionsMenu(activity, activity.getString(R.string.remove_button));
    AlertDialog ask = (AlertDialog) TestUi.dialog();
    assertEquals("Remove User \"Ann\"?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
    // The negative button keeps the person and leaves the profile open.
    ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    TestUi.idle();
    assertFalse(activity.isFinishing());

    TestUi.optionsMenu(activity, activity.getString(R.string.remove_button));
    ((AlertDialog) TestUi.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestUi.idle();
    // RESULT_REMOVE_USER is set before the result is handed to the list.
    assertEquals(ProfileActivity.RESULT_REMOVE_USER, shadowOf(activity).getResultCode());
    returnToList();
    assertEquals("Removed Ann", ShadowToast.getTextOfLatestToast());
    // Ann was the only one, so the list opens the add dialog.
    assertEquals(User.DEFAULT_NAME,
        ((EditText) TestUi.dialog().findViewById(R.id.user_name_dialog)).getText().toString());
  }

  @Test
  public void backReturnsThePersonAndTheListSavesIt()
  {
    ProfileActivity activity = open(0, 170);
    activity.findViewById(R.id.add_drink).performClick();
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Back sets RESULT_UPDATE_USER, and the list then saves the returned person into slot 0.
    assertEquals(ProfileActivity.RESULT_UPDATE_USER, shadowOf(activity).getResultCode());
    returnToList();
    assertEquals("1 Drinks", ((TextView) TestUi.row(main, 0).findViewById(R.id.drink_count)).getText().toString());
    assertEquals(1, new BacPrefs(main).loadUsersFromPrefs().get(0).getDrinkCount());
  }

  @Test
  public void noPersonGivesAnErrorThatTheListShows()
  {
    // The first profile is needed only for main and request; its thread is stopped here because
    // the After method stops only the profile built last.
    open(0, 170).stopThread();
    // Without a person extra, create alone sets RESULT_ERROR and leaves no result intent.
    profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(main, ProfileActivity.class)).create();
    assertEquals(ProfileActivity.RESULT_ERROR, shadowOf(profile.get()).getResultCode());
    assertNull(shadowOf(profile.get()).getResultIntent());
    returnToList();
    // The list's error toast, with its text exactly as the app writes it.
    assertEquals("Encountered and Error", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aRestartKeepsThePersonAndReopensTheSettings()
  {
    ProfileActivity activity = open(3, 170);
    activity.findViewById(R.id.add_drink).performClick();
    TestUi.optionsMenu(activity, activity.getString(R.string.configure_button));
    // Recreating with settings open keeps the 4 drinks and reopens the dialog with the person's
    // details.
    profile.recreate();
    assertEquals("4", text(R.id.drink_count));
    Dialog dialog = TestUi.dialog();
    assertTrue(dialog.isShowing());
    assertEquals("Ann", ((EditText) dialog.findViewById(R.id.user_name_dialog)).getText().toString());

    // State saved while only paused: on resume the drink buttons and OK work again.
    profile.pause().saveInstanceState(new Bundle()).resume();
    profile.get().findViewById(R.id.add_drink).performClick();
    assertEquals("5", text(R.id.drink_count));
    TestUi.optionsMenu(profile.get(), activity.getString(R.string.configure_button));
    TestUi.fillUser("Bea", "60");
    assertEquals("Updated Bea", ShadowToast.getTextOfLatestToast());
  }
}
