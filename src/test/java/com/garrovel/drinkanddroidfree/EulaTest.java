/*
 * Drives MainActivity's first-start license dialog under Robolectric: firstStart checks its text
 * and button labels, then each test presses one button. Refusing finishes the activity and a later
 * start asks again with nothing stacked on top; accepting opens the add-user dialog after one
 * refresh and is remembered by later starts.
 */
package com.garrovel.drinkanddroidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EulaTest
{
  private AlertDialog firstStart(MainActivity activity)
  {
    // setup takes the activity through create and resume, so the license dialog is already the
    // latest recorded one.
    AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(eula.isShowing());
    String text = ((TextView) eula.findViewById(android.R.id.message)).getText().toString();
    assertTrue(text.startsWith("END USER LICENSE AGREEMENT"));
    assertEquals(activity.getString(R.string.eula_accept),
        eula.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    return eula;
  }

  @Test
  public void refusingTheEulaClosesTheApp()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    firstStart(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    TestUi.idle();

    assertTrue(activity.isFinishing());
    // Refused: the next start asks again and the empty list opens no add dialog behind it.
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    AlertDialog eula = firstStart(again);
    TestUi.waitRefresh();
    // assertSame shows that after a full refresh period the latest dialog is still the license
    // dialog, so no add dialog opened.
    assertSame(eula, TestUi.dialog());
  }

  @Test
  public void acceptingTheEulaIsRememberedAndOpensTheAddDialog()
  {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    AlertDialog eula = firstStart(activity);
    eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    TestUi.idle();
    assertFalse(eula.isShowing());
    assertFalse(activity.isFinishing());

    // With no saved people, one refresh period after accepting is enough for the list to open the
    // add dialog.
    TestUi.waitRefresh();
    assertTrue(TestUi.dialog().findViewById(R.id.user_name_dialog) != null);

    // Reset clears the recorded dialogs, so a null latest dialog after the next start means no
    // license dialog was shown.
    ShadowDialog.reset();
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(null, ShadowDialog.getLatestDialog());
  }
}
