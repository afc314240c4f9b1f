/*
 * Runs a hot-and-cold game toward the goal described in the server text that MainActivity passes
 * in. onCreate parses the goal's coordinates and name from that text and measures the starting
 * distance from the user position in the intent. It then connects to Google Play Services, and
 * onConnected requests high-accuracy updates about every five seconds. Each update recomputes
 * distance and progress, and updateUI shows Warmer, Colder or an arrival message. updateUI also
 * shades the background from blue toward red as progress grows.
 */
package com.raldevan.hotcold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class PlayingActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
                                                         LocationListener {

    /**
     * Once set, the arrival message stays, even if the user moves away again.
     */
    private boolean found;
    private GoogleApiClient client;

    private String goalName;
    private String goalLink;
    private double goalLat;
    private double goalLong;

    private double curDistance; // in meters
    /**
     * The denominator of progress, fixed at the distance measured in onCreate.
     */
    private double initDist; // in meters
    private double prevProgress; // previous value of progress
    /**
     * Equals 1 - curDistance / initDist: 0 at the start, 1 at the goal, negative when farther away
     * than at the start.
     */
    private double progress; // fraction of the initial distance covered

    private LocationRequest locRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing);

        found = false;

        locRequest = new LocationRequest();
        locRequest.setInterval(5000); // milliseconds, converts to 5 secs
        locRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        client = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        client.connect();

        Intent i = getIntent();

        String json = i.getStringExtra("json");

        // Each value is read from a fixed number of characters after its key up to a fixed number
        // before the next key. The text must therefore list latitude, longitude, name and link in
        // that order, and each key's first occurrence must be that key.
        int latI = json.indexOf("latitude") + "latitude:\"".length();
        int longI = json.indexOf("longitude") + "longitude:\"".length();
        int nameI = json.indexOf("name") + "name:\" ".length();
        int linkI = json.indexOf("link") + "link:\" ".length();

        goalLat = Double.parseDouble(json.substring(latI, json.indexOf("longitude") - 2));
        goalLong = Double.parseDouble(json.substring(longI, json.indexOf("name") - 2));
        goalName = json.substring(nameI, json.indexOf("link") - 3);
        goalLink = json.substring(linkI, json.length() - 2);

        float[] dist = new float[1];
        
        // Falls back to 0 for a missing user coordinate.
        Location.distanceBetween(i.getDoubleExtra("userLat", 0), i.getDoubleExtra("userLong", 0), goalLat,
                goalLong, dist);
        // distanceBetween writes the distance in meters into dist[0].
        initDist = curDistance = dist[0];

        prevProgress = 0;
        progress = 0;

        updateUI();
    }

    @Override
    protected void onDestroy() {
        if (client.isConnected()) {
            // Updates are only requested in onConnected, so they are removed only while connected.
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
        }
        client.disconnect();
        super.onDestroy();
    }

    public void onLocationChanged(Location location) {
        if (location != null) {
            float[] results = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), goalLat, goalLong, results);
            curDistance = results[0];
            prevProgress = progress;
            // Example: initDist 1000 and curDistance 600 give progress 0.4.
            progress = 1 - curDistance / initDist;

            updateUI();
        }
    }

    public void updateUI() {
        TextView lblTemp = findViewById(R.id.lblTemp);
        final View layout = findViewById(R.id.layoutPlaying);
        // True at once if the starting distance is already under 20 meters.
        if ((curDistance < 20) || found) {
            // Being within 20 meters of the goal counts as arrived.
            lblTemp.setTextSize(40);
            lblTemp.setText("You have arrived!\nThe location is\n" + goalName);
            found = true;
        } else if (progress > prevProgress) {
            lblTemp.setText("Warmer");
        } else if (progress < prevProgress) {
            lblTemp.setText("Colder");
        } else {
            lblTemp.setText("");
        }

        // Clamping keeps the logarithm finite, including when progress is negative or reaches 1.
        double tempProg = Math.max(Math.min(0.999, progress), 0.001);
        // progress 0.5 gives log(1) = 0, so blue is 127. progress 0.001 gives about 18 * 6.9 =
        // 124, so blue is 251 and the color is nearly pure blue. progress 0.999 gives -124, so
        // blue is 3 and the color is nearly pure red.
        int blue = (int) (18 * Math.log((1 - tempProg) / tempProg)) + 127;
        layout.setBackgroundColor(Color.rgb(255-blue, 0, blue));
    }

    public void clickGiveUp(View view) {
        // Dismissing the dialog in any way finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle("Quitter")
                .setMessage("The location is " + goalName + ", you quitter.")
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    public void onConnected(Bundle connectionHint) {
        // Updates are requested only after connecting, since the client must be connected first.
        LocationServices.FusedLocationApi.requestLocationUpdates(client, locRequest, this);
    }

    /**
     * Nothing is re-requested here.
     */
    public void onConnectionSuspended(int cause) {

    }
}
