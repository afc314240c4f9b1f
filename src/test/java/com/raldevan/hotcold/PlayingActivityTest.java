/*
 * These tests drive PlayingActivity with an Intent shaped like the one MainActivity sends: the
 * user's coordinates plus the server's JSON for Town Park at 40.0012, -75.0004. start() keeps the
 * ActivityController so a test can destroy the activity later. walkTo() moves the main looper's
 * clock forward, simulates a fresh GPS fix at a given latitude, then idles so the listener runs.
 * temp() and red() read the feedback label and the red channel of the background. Together they
 * check the hot/cold hints, the colour shift, that arrival sticks, and that giving up ends the
 * screen.
 */
package com.raldevan.hotcold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayingActivityTest {

    // About 330 m north of Town Park.
    private ActivityController<PlayingActivity> start() {
        // The JSON has unquoted keys and a leading space in name and link, the same shape
        // HotColdServer.nearest builds. The start point is 0.0030 degrees of latitude from the
        // park.
        Intent intent = new Intent().putExtra("userLat", 40.0042).putExtra("userLong", -75.0004).putExtra("json",
                "{latitude:\"40.0012\",longitude:\"-75.0004\",name:\" Town Park\", link:\" http://example.org/park\"}");
        ActivityController<PlayingActivity> controller = Robolectric.buildActivity(PlayingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // Walks to (lat, -75.0004) once the 5 s interval of location updates has passed.
    private static void walkTo(PlayingActivity activity, double lat) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(lat);
        position.setLongitude(-75.0004);
        // Stamps the fix with the advanced clock so it reads as new rather than carrying a zero
        // timestamp.
        position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(position);
        // Runs the location delivery posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String temp(PlayingActivity activity) {
        return ((TextView) activity.findViewById(R.id.lblTemp)).getText().toString();
    }

    private static int red(PlayingActivity activity) {
        // Requires the activity to set a plain-colour background; Color.red gives 0 to 255.
        return Color.red(((ColorDrawable) activity.findViewById(R.id.layoutPlaying).getBackground()).getColor());
    }

    @Test
    public void walkingSaysWarmerColderAndArrived() {
        PlayingActivity activity = start().get();
        // No fix has arrived yet, so there is no hint.
        assertEquals("", temp(activity));
        int redAtStart = red(activity);

        // 0.0015 degrees from the park against 0.0030 at the start, so nearer: the hint is Warmer
        // and red rises.
        walkTo(activity, 40.0027);
        assertEquals("Warmer", temp(activity));
        int redNearer = red(activity);
        assertTrue(redNearer > redAtStart);

        // 0.0023 degrees is still nearer than the start but farther than the last fix (0.0015).
        // The hint is Colder, so it compares with the previous position.
        walkTo(activity, 40.0035);
        assertEquals("Colder", temp(activity));
        assertTrue(red(activity) < redNearer);

        // 0.0001 degrees, about 11 m, counts as arrived.
        walkTo(activity, 40.0013);
        assertEquals("You have arrived!\nThe location is\nTown Park", temp(activity));
        // Walking back to the start keeps the arrival text, so the arrived state is never left.
        walkTo(activity, 40.0042);
        assertEquals("You have arrived!\nThe location is\nTown Park", temp(activity));
    }

    @Test
    public void givingUpNamesThePlaceAndLeaves() {
        ActivityController<PlayingActivity> controller = start();
        PlayingActivity activity = controller.get();
        activity.clickGiveUp(null);
        assertEquals("The location is Town Park, you quitter.", MainActivityTest.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the dialog and idling must finish the activity.
        assertTrue(activity.isFinishing());

        // Once gone, the screen takes no more positions.
        controller.destroy();
        walkTo(activity, 40.0013);
        // The fix after destroy() leaves the label empty, so updates are no longer acted on.
        assertEquals("", temp(activity));
    }
}
