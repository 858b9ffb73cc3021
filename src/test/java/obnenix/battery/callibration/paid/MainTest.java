package obnenix.battery.callibration.paid;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private main start() {
        return Robolectric.buildActivity(main.class).setup().get();
    }

    private static void battery(main activity, int level, int temperature, int voltage, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level);
        intent.putExtra("scale", 100);
        intent.putExtra("temperature", temperature);
        intent.putExtra("voltage", voltage);
        intent.putExtra("status", status);
        activity.sendStickyBroadcast(intent);
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String text(main activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheScreenAndShowsTheBatteryReadings() {
        main activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSettings).getVisibility());
        assertEquals(activity.getString(R.string.CALIBRATE), text(activity, R.id.buttonSettings));
        assertEquals(activity.getString(R.string.POLECENIE_3), text(activity, R.id.TextView02));
        assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(R.id.buttonMoreApps)).getTypeface());

        battery(activity, 87, 305, 4123, 3);
        assertEquals("87%", text(activity, R.id.textViewLevel));
        assertEquals("30.5°C", text(activity, R.id.textView1));
        assertEquals("4.12V", text(activity, R.id.textView2));
        assertEquals(activity.getString(R.string.discharging), text(activity, R.id.textView3));
    }
}
