/*
 * Returns at once when the acceptance flag is already stored. Otherwise it reads the license text
 * from an asset and shows it in a dialog whose two buttons are the only way out. The flag lives in
 * its own private preferences file, so clearing it brings the dialog back on the next call.
 */
package com.garrovel.drinkanddroidfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the license agreement until it is accepted. Only the accept button sets the flag that
 * MainActivity.run reads; refusing closes the activity.
 */
class Eula
{
  static void show(final Activity activity)
  {
    final SharedPreferences preferences = activity.getSharedPreferences(
        BacConstants.PREFERENCES_EULA, Activity.MODE_PRIVATE);

    // A missing key reads as false, so a first run or cleared data always reaches the dialog.
    if (preferences.getBoolean(BacConstants.PREFERENCE_EULA_ACCEPTED, false))
    {
      return;
    }

    // Not cancelable, so Back or an outside tap cannot close it without a choice; readEula runs
    // before show, on the calling thread.
    new AlertDialog.Builder(activity)
        .setTitle(R.string.eula_title)
        .setCancelable(false)
        .setMessage(readEula(activity))
        .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            // commit writes synchronously, so the flag is stored before the listener returns.
            preferences.edit().putBoolean(BacConstants.PREFERENCE_EULA_ACCEPTED, true).commit();
          }
        })
        .setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
            activity.finish();
          }
        })
        .show();
  }

  private static String readEula(Activity activity)
  {
    try (InputStream in = activity.getAssets().open(BacConstants.ASSET_EULA))
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Copies 4096-byte chunks until read returns -1 and decodes once at the end, so a UTF-8
      // character split across two chunks still decodes whole.
      for (int n; (n = in.read(buffer)) != -1;)
      {
        out.write(buffer, 0, n);
      }
      return out.toString("UTF-8");
    }
    catch (IOException e)
    {
      // A missing or unreadable asset gives an empty message instead of an exception, so the
      // dialog still appears.
      return "";
    }
  }
}
