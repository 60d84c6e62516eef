/*
 * Drives the screens as a user would under Robolectric's paused main looper. Every action is
 * followed by idle, so posted work such as dialog changes and toasts runs before the caller
 * checks. Dialogs are always taken as the latest one shown, so each helper acts on whatever opened
 * last.
 */
package com.garrovel.drinkanddroidfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens, shared by the tests. */
final class TestUi
{
  /** Starts the launcher activity and accepts the EULA through its dialog. */
  static ActivityController<MainActivity> startAccepted()
  {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Accepting posts work to the main looper, so idle runs it before the caller looks at dialogs.
    idle();
    return controller;
  }

  static void idle()
  {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void waitRefresh()
  {
    // Advances the looper clock by one REFRESH_DELAY, so a refresh scheduled that far ahead runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.REFRESH_DELAY));
  }

  static Dialog dialog()
  {
    return ShadowDialog.getLatestDialog();
  }

  /** Fills the open user dialog's name and weight and presses OK. */
  static void fillUser(String name, String weight)
  {
    fillUser(dialog(), name, weight);
  }

  static void fillUser(Dialog d, String name, String weight)
  {
    ((EditText) d.findViewById(R.id.user_name_dialog)).setText(name);
    ((EditText) d.findViewById(R.id.user_weight_dialog)).setText(weight);
    d.findViewById(R.id.okay_button_dialog).performClick();
    idle();
  }

  static void optionsMenu(Activity activity, String title)
  {
    Menu menu = shadowOf(activity).getOptionsMenu();
    for (int i = 0; i < menu.size(); i++)
    {
      // Every item with a matching title is performed, not only the first.
      if (menu.getItem(i).getTitle().toString().equals(title))
      {
        menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
      }
    }
    idle();
  }

  /** The tappable part of a list row (the MyLinearLayout inside its MyScrollView). */
  static MyLinearLayout row(MainActivity activity, int index)
  {
    ListView list = activity.getListView();
    // Measuring and laying out at a fixed 480 by 800 makes the list create its child rows; before
    // layout it has none.
    list.measure(0, 0);
    list.layout(0, 0, 480, 800);
    LinearLayout row = (LinearLayout) list.getChildAt(index);
    // The scroll view is the last child because the first row also holds the AdView ahead of it.
    MyScrollView scroll = (MyScrollView) row.getChildAt(row.getChildCount() - 1);
    return (MyLinearLayout) scroll.getChildAt(0);
  }

  /** Long-presses a row and picks an item of its context menu by title. */
  static void contextMenu(MainActivity activity, int index, String title)
  {
    row(activity, index).performLongClick();
    idle();
    // The long press opens the context menu as an AlertDialog whose list items are the titles.
    ListView items = ((AlertDialog) dialog()).getListView();
    for (int i = 0; i < items.getAdapter().getCount(); i++)
    {
      if (items.getAdapter().getItem(i).toString().equals(title))
      {
        shadowOf(items).performItemClick(i);
      }
    }
    idle();
  }

  private TestUi()
  {
  }
}
