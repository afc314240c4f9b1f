/*
 * Lets the user pick a location type and a search radius in miles. Once Google Play Services
 * connects and supplies the last known position, it sends those values in a GET request to a
 * server and hands the returned text to PlayingActivity. onCreate wires up the spinner and seek
 * bar and starts the connection. onConnected fills in latitude and longitude, and clickGo reads
 * spnType, latitude, longitude and radius. Pressing Go before the client is connected only shows a
 * "Not connected yet" dialog.
 */
package com.raldevan.hotcold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Its selected item's text is sent as the location type in clickGo.
     */
    private Spinner spnType;

    /**
     * Set by onConnected; stays 0 until then, or if no last location was available.
     */
    private double latitude;
    private double longitude;
    /**
     * Radius in miles, written by the seek bar listener and read in clickGo.
     */
    private double radius;

    /**
     * Supplies the last location and decides whether clickGo may send a request.
     */
    private GoogleApiClient client;

    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Allows network access on the main thread, which clickGo needs because it runs the HTTP
        // request directly inside the click handler.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());

        spnType = findViewById(R.id.spnType);

        // Location types come from a predefined resource array.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.type_array, android.R.layout.simple_spinner_dropdown_item);
        spnType.setAdapter(adapter);

        // Gets radius details.
        final TextView lblRadius = findViewById(R.id.lblRadius);
        SeekBar skrDistance = findViewById(R.id.skrDistance);
        skrDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            /* Maps the progress exponentially to a radius in miles, rounded to one decimal,
               i.e. a progress of 0 gives a radius of 0.1. */
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For the default progress of 35: 35 * 0.06 - 2.087 = 0.013, and exp gives about
                // 1.013. Times 10 that rounds to 10, so radius is 1.0. This also runs when
                // onCreate calls setProgress(35), which sets radius and the label before any user
                // input.
                radius = Math.round(Math.exp(progress * 0.06 - 2.087) * 10) / 10.0;
                lblRadius.setText("within " + radius + " miles");
            }
        });

        // Sets the default to 1.0 mile.
        skrDistance.setProgress(35);
        
        client = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();

        // Connecting is asynchronous; onConnected runs later, when the location can be read.
        client.connect();
    }

    @Override
    protected void onDestroy() {
        // Ends the connection opened in onCreate.
        client.disconnect();
        super.onDestroy();
    }

    // Gets the location JSON information and then starts the PlayingActivity.
    public void clickGo(View view) throws IOException {
        // Without a connection, latitude and longitude may still be 0, so no request is sent.
        if (client.isConnected()) {
            // Values are appended as plain text: the spinner item's string and the doubles'
            // default string form.
            String url = "http://hotcold-server.example/getLocation.php?locType=" + spnType.getSelectedItem()
                         + "&userLat=" + latitude + "&userLong=" + longitude + "&radius=" + radius;
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response;
            try {
                // Blocks until the server answers; on failure a dialog is shown and nothing else
                // happens.
                response = httpclient.execute(get);
            } catch (IOException e) {
                new AlertDialog.Builder(this).setMessage("Couldn't reach the server.").show();
                return;
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // response body as one token.
                String json = new Scanner(entity.getContent()).useDelimiter("\\A").next();
                // Shut down only after the body has been read, because the content stream comes
                // from this connection.
                httpclient.getConnectionManager().shutdown();
                // Any body containing "latitude" is treated as a found location; PlayingActivity
                // parses its fields by position.
                if (json.contains("latitude")) {
                    Intent intent = new Intent(this, PlayingActivity.class);
                    intent.putExtra("json", json);
                    // The user's position is passed on so PlayingActivity can measure the starting
                    // distance.
                    intent.putExtra("userLat", latitude);
                    intent.putExtra("userLong", longitude);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(this)
                            .setMessage("No locations were found in the specified radius.\nTry increasing the distance.")
                            .show();
                }
            }
        } else {
            new AlertDialog.Builder(this).setMessage("Not connected yet.\nPlease wait.").show();
        }
    }

    // Google Play Services methods
    public void onConnected(Bundle connectionHint) {
        // May return null when no recent fix exists; the fields then keep their earlier values.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(client);
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
        } else
            new AlertDialog.Builder(this).setMessage("Couldn't get location.").show();
    }

    /**
     * A suspended connection needs no handling here; clickGo checks isConnected itself.
     */
    public void onConnectionSuspended(int cause) {

    }
}
