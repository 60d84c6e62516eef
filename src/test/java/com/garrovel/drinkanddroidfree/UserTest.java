/*
 * Checks User's blood alcohol figures under Robolectric, which makes android.graphics.Color usable
 * on the JVM. Each test builds users through the user helper, then reads the BAC, its rounded
 * text, the stepped display value, the animation flag and the text colour.
 */
package com.garrovel.drinkanddroidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest
{
  /**
   * hoursAgo is turned into milliseconds, so a negative value puts the start in the future.
   */
  private static User user(Units units, int weight, Sex sex, int drinks, long hoursAgo)
  {
    Calendar start = Calendar.getInstance();
    start.setTimeInMillis(start.getTimeInMillis() - hoursAgo * 3600000);
    return new User("Ann", weight, units, sex, start, drinks);
  }

  @Test
  public void bacFollowsSexWeightUnitsAndTime()
  {
    // Expected BAC is drinks / 2 × 7.5 for men or 9.0 for women, divided by pounds: 4 drinks at
    // 170 lb give 0.0882. Kilograms are multiplied by 2.2046, and each hour removes 0.016992.
    assertEquals(4 / 2.0 * 7.5 / 170, user(Units.STANDARD, 170, Sex.MALE, 4, 0).getActualBac(), 1e-5);
    assertEquals(4 / 2.0 * 9.0 / 170, user(Units.STANDARD, 170, Sex.FEMALE, 4, 0).getActualBac(), 1e-5);
    assertEquals(4 / 2.0 * 7.5 / (77 * 2.2046), user(Units.METRIC, 77, Sex.MALE, 4, 0).getActualBac(), 1e-5);
    assertEquals(4 / 2.0 * 7.5 / 170 - 0.016992, user(Units.STANDARD, 170, Sex.MALE, 4, 1).getActualBac(), 1e-5);

    // A start in the future eliminates nothing; ten hours after one drink nothing is left.
    assertEquals(0.0882, user(Units.STANDARD, 170, Sex.MALE, 4, -2).getActualBac(), 1e-4);
    // One drink gives 0.0221 and ten hours remove 0.17, so the result must floor at zero rather
    // than go negative.
    User sober = user(Units.STANDARD, 170, Sex.MALE, 1, 10);
    assertEquals(0.0f, sober.getActualBac(), 0.0f);
    assertEquals("0.0%", sober.getBacString());
    assertEquals(0.0f, sober.getDisplayBac(), 0.0f);
    assertFalse(sober.animateBeer());
  }

  @Test
  public void theShownBacIsRoundedAndTheDisplayClimbsInSteps()
  {
    User ann = user(Units.STANDARD, 170, Sex.MALE, 4, 0);
    assertEquals("0.088%", ann.getBacString());

    // Each getDisplayBac call rises by at most MAX_BAC_INCREASE, so the loop of calls lets it
    // reach the actual 0.0882.
    assertEquals(User.MAX_BAC_INCREASE, ann.getDisplayBac(), 1e-7);
    assertEquals(2 * User.MAX_BAC_INCREASE, ann.getDisplayBac(), 1e-7);
    assertTrue(ann.animateBeer());
    for (int i = 0; i < 100; i++)
    {
      ann.getDisplayBac();
    }
    assertEquals(ann.getActualBac(), ann.getDisplayBac(), 1e-6);

    // It drops at once.
    ann.setDrinkCount(1);
    float bac = ann.getActualBac();
    assertEquals(bac, ann.getDisplayBac(), 0.0f);
    assertFalse(ann.animateBeer());
  }

  @Test
  public void theTextTurnsFromGreenThroughBlueToRed()
  {
    User sober = user(Units.STANDARD, 170, Sex.MALE, 0, 0);
    sober.getActualBac();
    assertEquals(Color.rgb(0, 255, 0), sober.getTextColor());

    // 0.08 for a 187.5 lb man is 4 drinks.
    User half = user(Units.STANDARD, 375, Sex.MALE, 8, -1);
    half.getActualBac();
    assertEquals(Color.rgb(127, 128, 255), half.getTextColor());

    // 10 / 2 × 9.0 / 100 gives 0.45, which the test expects as pure red.
    User drunk = user(Units.STANDARD, 100, Sex.FEMALE, 10, 0);
    drunk.getActualBac();
    assertEquals(Color.rgb(255, 0, 0), drunk.getTextColor());
  }
}
