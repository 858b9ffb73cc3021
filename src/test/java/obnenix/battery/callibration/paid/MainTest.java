/*
 * Robolectric tests that start the `main` activity, feed it sticky battery broadcasts, press its
 * buttons and back key, and check the texts, dialogs, stored preferences and store intents that
 * follow. Each helper acts on the activity and then idles the main looper, so posted work and
 * receivers finish before the assertions run. Calibration tests seed the stored counter before
 * tapping, because that count decides what the tap shows. The counter-zero path finishes on a
 * background thread that waitForCalibration joins. The rating flag and the counter live in shared
 * preferences, so a second activity built in the same test sees them.
 */
package obnenix.battery.callibration.paid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * setup() runs create, start and resume, so the views exist and the activity can take battery
     * broadcasts before any test sends one.
     */
    private static main start() {
        return Robolectric.buildActivity(main.class).setup().get();
    }

    /**
     * Scale is fixed at 100, so level reads directly as a percent (87 shows "87%"). Temperature is
     * in tenths of a degree and voltage in millivolts: 305 shows "30.5°C" and 4123 shows "4.12V".
     */
    private static void battery(main activity, int level, int temperature, int voltage, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level);
        intent.putExtra("scale", 100);
        intent.putExtra("temperature", temperature);
        intent.putExtra("voltage", voltage);
        intent.putExtra("status", status);
        activity.sendStickyBroadcast(intent);
        // Without idling, the receiver would not have run yet and the views would still hold their
        // old text.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String text(main activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(main activity) {
        return activity.getSharedPreferences(main.PREFS_NAME, 0);
    }

    /**
     * The counter is written with commit() before the click, so the click handler reads the seeded
     * value. The helper returns the message of the newest alert dialog, whatever kind the tap
     * opened.
     */
    private static String tapCalibrate(main activity, int counter) {
        prefs(activity).edit().putInt(main.KEY_CALIBRATE_COUNTER, counter).commit();
        activity.findViewById(R.id.buttonSettings).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Joins every live thread whose class is nested in main, waiting at most 15 seconds for each.
     * It then idles so that results the threads posted to the main thread get shown.
     */
    private static void waitForCalibration(main activity) throws InterruptedException {
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getClass().getEnclosingClass() == main.class) worker.join(15000);
        }
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next launch.
     */
    private static Intent started(main activity) {
        shadowOf(activity.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStore(Intent intent, String address) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void opensTheScreenAndShowsTheBatteryReadings() {
        main activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSettings).getVisibility());
        assertEquals(activity.getString(R.string.CALIBRATE), text(activity, R.id.buttonSettings));
        assertEquals(activity.getString(R.string.POLECENIE_3), text(activity, R.id.TextView02));
        // This only checks that the more-apps button no longer uses the default typeface, not
        // which one it uses.
        assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.buttonMoreApps)).getTypeface());

        battery(activity, 87, 305, 4123, 3);
        assertEquals("87%", text(activity, R.id.textViewLevel));
        assertEquals("30.5°C", text(activity, R.id.textView1));
        assertEquals("4.12V", text(activity, R.id.textView2));
        assertEquals(activity.getString(R.string.discharging), text(activity, R.id.textView3));
    }

    @Test
    public void statusTextsAndAShortVoltageLeavesTheReadings() {
        main activity = start();
        int[] statuses = {2, 4, 5};
        int[] texts = {R.string.Charging, R.string.not_charging, R.string.full};
        for (int i = 0; i < statuses.length; i++) {
            battery(activity, 87, 305, 4123, statuses[i]);
            assertEquals(activity.getString(texts[i]), text(activity, R.id.textView3));
        }
        // Statuses 1 and 9 both fall back to the same fixed text, while 2, 4 and 5 each get their
        // own string.
        for (int unknown : new int[] {1, 9}) {
            battery(activity, 87, 305, 4123, unknown);
            assertEquals(" unsuported mode contact programmer", text(activity, R.id.textView3));
        }

        // This broadcast has voltage 412, level 50 and temperature 290, yet all three readings
        // keep the values from the earlier broadcasts.
        battery(activity, 50, 290, 412, 9);
        assertEquals("87%", text(activity, R.id.textViewLevel));
        assertEquals("30.5°C", text(activity, R.id.textView1));
        assertEquals("4.12V", text(activity, R.id.textView2));
    }

    @Test
    public void calibrateBelowFullAsksToChargeFirst() {
        main activity = start();
        battery(activity, 87, 305, 4123, 2);
        // Level 87 is below full, so the tap only shows the wait message and the counter stays at
        // 3.
        assertEquals(activity.getString(R.string.wait), tapCalibrate(activity, 3));
        assertEquals(3, prefs(activity).getInt(main.KEY_CALIBRATE_COUNTER, -1));
    }

    @Test
    public void calibrateAtFullOnCounterZeroShowsProgressThenTheResult() throws InterruptedException {
        main activity = start();
        battery(activity, 100, 305, 4123, 5);
        // At level 100 with counter 0 the tap shows a progress dialog and raises the stored
        // counter to 1.
        tapCalibrate(activity, 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Callibrating...", shadowOf(progress).getMessage().toString());
        assertEquals(1, prefs(activity).getInt(main.KEY_CALIBRATE_COUNTER, -1));

        waitForCalibration(activity);
        assertFalse(progress.isShowing());
        String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The outcome varies: either the first after-calibration text, or the second text followed
        // by a single-digit percentage from 3 to 9.
        assertTrue(result, result.equals(activity.getString(R.string.After_calibration1))
                || result.matches(java.util.regex.Pattern.quote(activity.getString(R.string.After_calibration2)) + " [3-9]%"));
    }

    @Test
    public void calibrateAtFullOnOtherReadsShowsTheMessageAndWrapsAfter17() {
        main activity = start();
        battery(activity, 100, 305, 4123, 5);
        // Counter 1 at full shows the first message straight away, opens no progress dialog and
        // moves the counter to 2.
        assertEquals(activity.getString(R.string.After_calibration1), tapCalibrate(activity, 1));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertEquals(2, prefs(activity).getInt(main.KEY_CALIBRATE_COUNTER, -1));

        // From 18 the counter resets to 0 instead of reaching 19.
        assertEquals(activity.getString(R.string.After_calibration1), tapCalibrate(activity, 18));
        assertEquals(0, prefs(activity).getInt(main.KEY_CALIBRATE_COUNTER, -1));
    }

    @Test
    public void likeItOpensTheStorePage() {
        main activity = start();
        activity.findViewById(R.id.buttonlike).performClick();
        assertStore(started(activity), "market://details?id=obnenix.battery.callibration.paid");
    }

    @Test
    public void moreAppsOpensTheStoreSearch() {
        main activity = start();
        activity.findViewById(R.id.buttonMoreApps).performClick();
        assertStore(started(activity), "market://search?q=examplestudio");
    }

    @Test
    public void backBeforeRatingPromptsAndNoClosesWithoutTheFlag() {
        main activity = start();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // "No" finishes the activity and does not write the rated key, so the prompt will show
        // again on the next back press.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(prefs(activity).contains(main.KEY_RATED));
    }

    @Test
    public void backGiveFiveStarsOpensTheStoreThenBackClosesAtOnce() {
        main activity = start();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStore(started(activity), "market://details?id=obnenix.battery.callibration.paid");
        assertEquals(1, prefs(activity).getInt(main.KEY_RATED, -1));

        // This new activity reads the rated value of 1 stored by the first one. Back finishes it
        // at once, and the newest alert dialog is still the old prompt, so no new prompt was
        // shown.
        main again = start();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingTheScreenClosesItAndACalibrationUnderWayShowsNothingMore() throws InterruptedException {
        // The controller is kept so the test can later pause, stop and destroy the same activity.
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        main activity = controller.get();
        battery(activity, 100, 305, 4123, 5);
        tapCalibrate(activity, 0);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // A pause alone is enough to make the activity finish.
        controller.pause();
        assertTrue(activity.isFinishing());

        controller.stop().destroy();
        assertFalse(progress.isShowing());
        waitForCalibration(activity);
        // After the worker thread ends, the newest dialog is still the progress one, so the result
        // dialog was never shown.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }
}
