/*
 * These tests launch MainActivity under Robolectric and check its place-type spinner, its radius
 * slider and the dialogs it shows. Each test builds a fresh activity through launch(), which also
 * drains the main looper. dialogMessage() reads only the most recent AlertDialog, so an earlier
 * dialog is hidden by a later one; PlayingActivityTest reuses it. The last test runs the stub
 * HotColdServer and simulates a GPS fix. It then checks the Intent handed to PlayingActivity and
 * the dialog shown when nothing lies within the radius.
 */
package com.raldevan.hotcold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.HotColdServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that setup() posted to the main looper, so tests see the state after
        // connecting. goBeforeConnectingSaysNotConnected avoids this by stopping at create().
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, which the server test relies on.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void spinnerOffersTheKindsOfPlace() {
        Spinner spinner = launch().findViewById(R.id.spnType);
        String[] kinds = new String[spinner.getCount()];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = spinner.getItemAtPosition(i).toString();
        }
        // The order is checked as well, because the server test selects the museum by its index 3.
        assertEquals(Arrays.asList("Park", "Restaurant", "Library", "Museum"), Arrays.asList(kinds));
    }

    @Test
    public void sliderSetsTheRadiusExponentially() {
        MainActivity activity = launch();
        TextView label = activity.findViewById(R.id.lblRadius);
        SeekBar slider = activity.findViewById(R.id.skrDistance);
        // The label is read straight after each setProgress with no idling, so the text must be
        // updated synchronously in the change listener. 1.0 is the starting value and the radius
        // the server test relies on.
        assertEquals("within 1.0 miles", label.getText().toString());
        slider.setProgress(0);
        assertEquals("within 0.1 miles", label.getText().toString());
        slider.setProgress(50);
        assertEquals("within 2.5 miles", label.getText().toString());
    }

    @Test
    public void connectingWithoutPositionSaysSo() {
        launch();
        // No location was simulated, so the launch itself raises this dialog.
        assertEquals("Couldn't get location.", dialogMessage());
    }

    @Test
    public void goWithoutTheServerSaysSo() throws Exception {
        MainActivity activity = launch();
        // Passes null for the clicked view. No server is listening here, so after the location
        // dialog from launch the latest dialog is this one.
        activity.clickGo(null);
        assertEquals("Couldn't reach the server.", dialogMessage());
    }

    @Test
    public void goBeforeConnectingSaysNotConnected() throws Exception {
        // Only create() runs, without setup() or idling, so the connection never completes before
        // clickGo.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.clickGo(null);
        assertEquals("Not connected yet.\nPlease wait.", dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goAsksTheServerAndStartsTheGame() throws Exception {
        HttpServer server = HotColdServer.start("stubs/server/places.csv");
        try {
            // Beside Town Park of the places file.
            Location position = new Location(LocationManager.GPS_PROVIDER);
            position.setLatitude(40.0);
            position.setLongitude(-75.0);
            // The fix is simulated before launch so that it is already the GPS provider's last
            // known location when the activity asks for it.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                    .simulateLocation(position);
            MainActivity activity = launch();
            // A position was found, so no dialog is expected.
            assertNull(dialogMessage());

            activity.clickGo(null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PlayingActivity.class.getName(), started.getComponent().getClassName());
            // The stub server builds the JSON from the matching line of the places file, so the
            // park's name appears in it.
            assertTrue(started.getStringExtra("json").contains("Town Park"));
            assertEquals(40.0, started.getDoubleExtra("userLat", 0), 0);
            assertEquals(-75.0, started.getDoubleExtra("userLong", 0), 0);

            // The museum lies farther than the radius of 1.0 mile.
            ((Spinner) activity.findViewById(R.id.spnType)).setSelection(3);
            activity.clickGo(null);
            assertEquals("No locations were found in the specified radius.\nTry increasing the distance.",
                    dialogMessage());
            // The earlier getNextStartedActivity call already took the first Intent, so null here
            // means no new start.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Frees port 80 even when an assertion fails, so other tests can bind it.
            server.stop(0);
        }
    }
}
