/*
 * Renders the launched main screen and its latest dialog into one ARGB bitmap with native
 * graphics, centring the dialog over the screen, and writes it as a PNG under target in the
 * working directory.
 */
package com.garrovel.drinkanddroidfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does and saves what the screen shows (see README.md). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
  @Test
  public void start() throws Exception
  {
    View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    // The dialog has its own window, so drawing the activity's decor view alone would leave it
    // out.
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    screen.draw(canvas);
    // Shifts by half the size difference: a 480 by 800 screen and a 400 by 300 dialog put the
    // dialog's corner at (40, 250).
    canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
    dialog.draw(canvas);
    String path = System.getProperty("user.dir") + "/target/launch.png";
    try (FileOutputStream out = new FileOutputStream(path))
    {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved to " + path);
  }
}
