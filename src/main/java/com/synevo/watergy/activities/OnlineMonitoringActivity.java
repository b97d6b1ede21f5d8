/*
 * Shows a live dashboard of greenhouse sensor and weather readings and sounds a buzzer when
 * certain alarm flags are set. onCreate reads the greenhouse id, prepares the stopped buzzer and
 * the gauges, then calls getData, which starts a LongOperation task. That task fetches the sensors
 * and weather endpoints off the main thread through the two-argument getData, then fills every
 * gauge, label and icon on the main thread in onPostExecute. The refresh menu item repeats the
 * same fetch. The activity and the task share the view fields, the MediaPlayer and the
 * mediaPlayerPaused flag, and onDestroy releases the player.
 */
package com.synevo.watergy.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synevo.watergy.R;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.views.CustomTypefaceSpan;
import com.synevo.watergy.views.MyToast;
import com.synevo.watergy.views.progress.CircleProgressBar;
import com.synevo.watergy.views.progress.LineProgressBar;
import com.synevo.watergy.views.progress.utils.ProgressLineOrientation;
import com.warkiz.widget.IndicatorSeekBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every fetch, including each refresh, rewrites the same view fields, so any values the latest
 * response lacks keep their earlier contents.
 */
public class OnlineMonitoringActivity extends AppCompatActivity {
    /**
     * Replaced with a new instance each time a track completes, so code must read this field at
     * the moment of use and must not keep its own reference.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True while the player is not playing; it gates each pause call so pause runs only on a
     * player that was started.
     */
    public boolean mediaPlayerPaused = false;
    public  static boolean audioPaused = false;
    /**
     * Raw resource ids played in order; onCreate adds only the buzzer, so playback repeats that
     * one sound.
     */
    private ArrayList<Integer> playlist;
    /**
     * Index into playlist of the track now loaded, kept within 0..size-1 by the modulo in the
     * completion listener.
     */
    private int currentMusic = 0;
    /**
     * Static, so it persists across activity instances and remembers the last mapped wind label
     * for later fetches.
     */
    private static String lastWindDirection = "-";
    /**
     * Sent to the server as the greenhouse_id query value on both endpoints.
     */
    private String greenhouseId;
    private IndicatorSeekBar luxInsideIndicatorSeekBar;
    private IndicatorSeekBar luxOutsideIndicatorSeekBar;
    private IndicatorSeekBar radiationIndicatorSeekBar;
    private CircleProgressBar humidInsideCircleProgressBar;
    private CircleProgressBar humidOutsideCircleProgressBar;
    private CircleProgressBar humidSoilCircleProgressBar;
    private LineProgressBar insideTemperatureLineProgressBar;
    private LineProgressBar outsideTemperatureLineProgressBar;
    private TextView windSpeedTextView;
    private TextView windDirectionTextView;
    private TextView luxInsideTextView;
    private TextView luxOutsideTextView;
    private TextView radiationTextView;
    private TextView inTemp;
    private TextView outTemp;
    private ImageView gasImageView;
    private ImageView co2ImageView;
    private ImageView rainImageView;
    private TextView dateTextView;
    /**
     * Placeholder text shown on a gauge or label whose value is missing or unusable.
     */
    private final static String nullString = "ناموجود";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_online_monitoring);
        // The launching intent must carry extras with an "id" string; with no extras at all,
        // getExtras() returns null and this line throws.
        greenhouseId = getIntent().getExtras().getString("id");
        Log.d("OnlineMonitoring", "id : " + greenhouseId);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background_pressed)));
        SpannableString title_page = new SpannableString("پایش وضعیت");
        // The custom typeface span covers the whole title, from index 0 to its length.
        title_page.setSpan(new CustomTypefaceSpan("", MainActivity.iranSans), 0, title_page.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(title_page);
        playlist = new ArrayList<>();
        playlist.add(R.raw.buzzer);
        // The player is created from the first playlist entry so that currentMusic 0 matches what
        // is loaded.
        mediaPlayer = MediaPlayer.create(this, playlist.get(0));
        currentMusic = 0;
        mediaPlayer.setLooping(false);
        // The player starts stopped with the flag set, so onDestroy and the no-alarm branch skip
        // pause until an alarm has started it.
        mediaPlayer.stop();
        mediaPlayerPaused = true;
        // On completion the player advances to the next track, wrapping with modulo; with one
        // entry, 0 + 1 = 1 and 1 % 1 = 0, so the buzzer is recreated and restarted until something
        // pauses it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                currentMusic++;
                currentMusic %= playlist.size();
                // The finished player is released before a fresh one is created, and the listener
                // is reattached to the new instance because it does not carry over.
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(getWindow().getContext(), playlist.get(currentMusic));
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        });
        insideTemperatureLineProgressBar = findViewById(R.id.line_progress_temp_in);
        outsideTemperatureLineProgressBar = findViewById(R.id.line_progress_temp_out);
        humidInsideCircleProgressBar = findViewById(R.id.circle_progress_hum_in);
        humidOutsideCircleProgressBar = findViewById(R.id.circle_progress_hum_out);
        humidSoilCircleProgressBar = findViewById(R.id.circle_progress_hum_khak);
        luxInsideIndicatorSeekBar = findViewById(R.id.indicator_seek_bar);
        luxOutsideIndicatorSeekBar = findViewById(R.id.indicator_out_lux_seek_bar);
        radiationIndicatorSeekBar = findViewById(R.id.radiation_indicator_seek_bar);
        windSpeedTextView = findViewById(R.id.wind_speed);
        windDirectionTextView = findViewById(R.id.wind_direction);
        dateTextView = findViewById(R.id.date);
        gasImageView = findViewById(R.id.gas_img);
        co2ImageView = findViewById(R.id.co2_img);
        rainImageView = findViewById(R.id.rain_img);
        TextView in_temp = findViewById(R.id.in_temp);
        TextView out_temp = findViewById(R.id.out_temp);
        TextView in_humid = findViewById(R.id.in_humid);
        TextView out_humid = findViewById(R.id.out_humid);
        TextView soil_humid = findViewById(R.id.soil_humid);
        TextView co2 = findViewById(R.id.textViewCO2);
        TextView nasht = findViewById(R.id.textViewNasht);
        TextView rain_tv = findViewById(R.id.textViewRain);

        luxInsideTextView = findViewById(R.id.textView_percent_of_light);
        luxOutsideTextView = findViewById(R.id.textView_percent_of_lux_out);
        radiationTextView = findViewById(R.id.textView_percent_of_radiation);
        inTemp = findViewById(R.id.textViewInTemp);
        outTemp = findViewById(R.id.textViewOutTemp);
        TextView lux_title = findViewById(R.id.textView);

        dateTextView.setTypeface(MainActivity.iranSans);
        windDirectionTextView.setTypeface(MainActivity.iranSans);
        windSpeedTextView.setTypeface(MainActivity.iranSans);
        in_temp.setTypeface(MainActivity.iranSans);
        out_temp.setTypeface(MainActivity.iranSans);
        in_humid.setTypeface(MainActivity.iranSans);
        out_humid.setTypeface(MainActivity.iranSans);
        soil_humid.setTypeface(MainActivity.iranSans);
        co2.setTypeface(MainActivity.iranSans);
        nasht.setTypeface(MainActivity.iranSans);
        rain_tv.setTypeface(MainActivity.iranSans);
        luxInsideTextView.setTypeface(MainActivity.typeface);
        luxOutsideTextView.setTypeface(MainActivity.typeface);
        inTemp.setTypeface(MainActivity.iranSans);
        outTemp.setTypeface(MainActivity.iranSans);
        lux_title.setTypeface(MainActivity.iranSans);

        // Returning true consumes every touch, so the user cannot drag this bar; only the fetched
        // data moves it.
        luxInsideIndicatorSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Same touch blocking for the radiation bar, so it stays display-only.
        radiationIndicatorSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //--------------Initializing Circle Progress bar---------------
        humidInsideCircleProgressBar.setRoundEdgeProgress(true);
        humidOutsideCircleProgressBar.setRoundEdgeProgress(true);
        humidSoilCircleProgressBar.setRoundEdgeProgress(true);
        // All three humidity rings start drawing from the 180-degree position.
        humidInsideCircleProgressBar.setStartPositionInDegrees(180);
        humidOutsideCircleProgressBar.setStartPositionInDegrees(180);
        humidSoilCircleProgressBar.setStartPositionInDegrees(180);
        // Before any data arrives, the rings show zero progress and the placeholder text.
        humidInsideCircleProgressBar.setProgress(0);
        humidOutsideCircleProgressBar.setProgress(0);
        humidSoilCircleProgressBar.setProgress(0);
        humidInsideCircleProgressBar.setText(nullString, Color.parseColor("#468ACB"));
        humidOutsideCircleProgressBar.setText(nullString, Color.parseColor("#468ACB"));
        humidSoilCircleProgressBar.setText(nullString, Color.parseColor("#468ACB"));
        insideTemperatureLineProgressBar.setLineOrientation(ProgressLineOrientation.VERTICAL);
        outsideTemperatureLineProgressBar.setLineOrientation(ProgressLineOrientation.VERTICAL);
        insideTemperatureLineProgressBar.setProgressColor(Color.parseColor("#E06661"));
        outsideTemperatureLineProgressBar.setProgressColor(Color.parseColor("#E06661"));
        // The first fetch starts right after the views are set up, so LongOperation can rely on
        // every field assigned above being non-null.
        getData();
    }

    @Override
    protected void onPause() {
        System.out.println("onPause Called");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        System.out.println("onBackPressed Called");
        super.onBackPressed();
    }

    /**
     * The flag check avoids pausing a player that was never started or is already paused.
     */
    @Override
    public void onDestroy() {
        System.out.println("onDestroy called");
        // Pauses only while playing, guarded by the same flag, and always releases the player.
        if (!mediaPlayerPaused) {
            mediaPlayer.pause();
            mediaPlayerPaused = true;
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Builds a Handler on the calling thread, which is the main thread for both callers, starts a
     * thread that only posts to it, and so runs LongOperation.execute back on the main thread, as
     * AsyncTask requires.
     */
    public void getData() {
        Handler mHandler = new Handler();

        Thread t = new Thread() {

            public void run() {
                try {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // The endpoint order does not matter, because doInBackground routes
                            // each path by its text.
                            new LongOperation().execute("/api/sensors-data/", "/api/weathers-data/");
                        }
                    });
                } catch (Exception e) {
                    String error = e.toString();
                    Toast.makeText(getWindow().getContext(), "Error: " + error, Toast.LENGTH_LONG).show();
                }
            }
        };
        t.start();
    }

    /**
     * Initiate the contents of the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.online_monitoring_menu, menu);
        // The menu resource must define at least two items, or getItem(1) throws.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle the menu item selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Refresh runs the full fetch again, including a new progress dialog.
            case R.id.action_refresh:
                getData();
                return true;
            case R.id.action_back:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the background thread. It sends one GET with greenhouse_id as the only parameter and
     * returns the response body, or null if the call throws, so callers must handle a null result.
     */
    public String getData(String uri, String greenhouseId) {
        // The "{}" default is overwritten by the response whenever the call returns normally.
        String result = "{}";
        try {
            Map<String, String> get_data = new HashMap<String, String>();
            get_data.put("greenhouse_id", greenhouseId);
            result = Config.makeHttpGet(uri, get_data, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    @SuppressLint("StaticFieldLeak")
    private class LongOperation extends AsyncTask<String, Void, Void> {

        /**
         * Set only when an exception escapes the download loop; a non-null value makes
         * onPostExecute show the connection-failure toast and skip parsing.
         */
        private String Error = null;
        private ProgressDialog Dialog = new ProgressDialog(OnlineMonitoringActivity.this);
        TextView     nasht  = findViewById(R.id.textViewNasht);
        TextView     rain_tv  = findViewById(R.id.textViewRain);
        /**
         * Raw response bodies filled on the background thread and read on the main thread after
         * doInBackground returns.
         */
        private String sensorContent;
        private String weatherContent;

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.
            // Start Progress Dialog (Message)
            Dialog.setMessage("در حال برقراری ارتباط با سرور ...");
            Dialog.show();
        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {

            /************ Make Get Calls To Web Server ***********/
            try {
                // Both start empty, so an endpoint missing from the arguments becomes an empty
                // JSONObject during parsing.
                weatherContent = "";
                sensorContent = "";
                for (String url: urls){
                    // "weathers" is tested before "sensors", so a path containing both words would
                    // be treated as weather data.
                    if (url.contains("weathers")) {
                        weatherContent = getData(url, greenhouseId);
                        Log.d("OnlineMonitoring", "doInBackground: " + weatherContent);
                    }else if (url.contains("sensors")){
                        sensorContent = getData(url, greenhouseId);
                        Log.d("OnlineMonitoring", "doInBackground: " + sensorContent);
                    }
                }
            } catch (Exception ex) {
                Error = ex.getMessage();
            }
            return null;
        }

        public void setLineProgressBarValue(int progress, LineProgressBar line) {
            line.setProgress(progress);

        }

        protected void onPostExecute(Void unused) {
            // A screen destroyed meanwhile has released its player and shows nothing more.
            if (isDestroyed())
                return;
            // NOTE: You can call UI Element here.
            // Close progress dialog
            Dialog.dismiss();
            if (Error != null) {
                Toast.makeText(getWindow().getContext(), "ارتباط با سرور برقرار نشد. لطفا دسترسی به شبکه اینترنت را بررسی نمایید.", Toast.LENGTH_LONG).show();
            } else {
                // Show Response Json On Screen (activity)
                try {
                    JSONObject weatherData;
                    // A null body from getData makes length() throw here; the outer catch then
                    // shows the retry toast and no fields are updated.
                    if (weatherContent.length() > 0) {
                        try {
                            // Drops the first and last characters, so a body such as "[{...}]"
                            // becomes "{...}"; if the rest is not a single object, weather values
                            // fall back to an empty object.
                            weatherData = new JSONObject(weatherContent.substring(1, weatherContent.length() - 1));
                        }catch (JSONException e){
                            weatherData = new JSONObject();
                        }
                    } else {
                        weatherData = new JSONObject();
                    }

                    JSONObject sensorData;
                    if (sensorContent.length() > 0) {
                        // Unlike the weather body, a malformed sensor body throws here outside the
                        // inner try and aborts the whole update through the outer catch.
                        JSONObject jsonObj = new JSONObject(sensorContent);
                        try {
                            // Only the first element of the "sensors" array is shown; a missing or
                            // empty array leaves an empty object, so each field below hits its own
                            // catch.
                            sensorData = jsonObj.getJSONArray("sensors").getJSONObject(0);
                        }catch (JSONException e){
                            sensorData = new JSONObject();
                        }
                    } else {
                        sensorData = new JSONObject();
                    }

                    // Each reading has its own try, so one missing or unparsable key leaves the
                    // other gauges unaffected.
                    try {
                        String humIn = sensorData.getString("humid_in");
                        humidInsideCircleProgressBar.setProgress(Float.parseFloat(humIn));
                        humidInsideCircleProgressBar.setText("%"+ Config.convertToPersianDigits(humIn), Color.parseColor("#468ACB"));
                    } catch (Exception e) {
                        humidInsideCircleProgressBar.setProgress(0);
                        humidInsideCircleProgressBar.setText(nullString);
                    }

                    try {
                        String radiation = sensorData.getString("radiation");
                        // The text "null" is treated as missing. Otherwise the raw value drives
                        // the bar and the label shows it scaled by 100 and truncated, so 0.456
                        // becomes 45.
                        if (radiation.equals("null")){
                            radiationIndicatorSeekBar.setProgress(0);
                            radiationTextView.setText(nullString);
                        }else{
                            radiationIndicatorSeekBar.setProgress(Float.parseFloat(radiation));
                            radiation = String.valueOf((int) (Float.parseFloat(radiation) * 100));
                            radiationTextView.setText(radiation + " Radiation");
                        }
                    } catch (Exception e) {
                        Log.i("Radiation",e.toString());
                        radiationIndicatorSeekBar.setProgress(0);
                        radiationTextView.setText(nullString);
                    }
                    try {
                        String date = sensorData.getString("created_at");
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Keeps the text before the first "." and replaces "T". If there is no
                        // ".", indexOf returns -1, substring throws, and the empty catch leaves
                        // the date label unchanged.
                        Date dateOne = df.parse(date.substring(0, date.indexOf(".")).replace("T","  "));
                        String dayOfWeek = PersianCalendar.getDayOfWeek(dateOne);
                        String monthName = ReportActivity.setMonthofDate(PersianCalendar.getPersianMonth(dateOne));
                        int dayOfMonth = PersianCalendar.getPersianDayOfMonth(dateOne);
                        int year = PersianCalendar.getPersianYear(dateOne);
                        // The label is built from the Persian calendar: weekday, day, month name,
                        // year, then the time of day.
                        String record_date_time = dayOfWeek + " " + dayOfMonth + " " + monthName + " " + (year);
                        @SuppressLint("SimpleDateFormat") String time_str = new SimpleDateFormat("HH:mm:ss", Locale.US).format(dateOne);
                        record_date_time = record_date_time + " ساعت " + time_str;
                        dateTextView.setText(Config.convertToPersianDigits(record_date_time));

                        // Formatting the current time and parsing it back drops its milliseconds,
                        // so both times are compared at whole-second precision.
                        String currentDateandTime = df.format(new Date());
                        Date dateTwo = df.parse(currentDateandTime);
                        // Absolute difference in whole minutes; a reading 45 minutes old gives 45
                        // > 30, so the date turns red, while one 20 minutes old stays grey.
                        long timeDiff = Math.abs(dateOne.getTime() - dateTwo.getTime()) / (60000);
                        if ( timeDiff > 30) {
                            dateTextView.setTextColor(Color.parseColor("#d61340"));
                        } else {
                            dateTextView.setTextColor(Color.parseColor("#626262"));
                        }
                    } catch (Exception e) {}

                    try {
                        String temp_in = sensorData.getString("temp_in");
                        float v = Float.parseFloat(temp_in);
                        // The bar's progress is twice the temperature, so 25 fills to 50.
                        insideTemperatureLineProgressBar.setProgress(v * 2.0F);
                        inTemp.setText(Config.convertToPersianDigits(temp_in));
                        if (v >= 40) {
                            insideTemperatureLineProgressBar.setProgressColor(Color.parseColor("#E06661"));
                        } else {
                            insideTemperatureLineProgressBar.setProgressColor(Color.parseColor("#E06661"));
                        }
                    } catch (Exception e) { }

                    try {
                        String luxString = sensorData.getString("lux");
                        if (luxString.equals("null")){
                            luxInsideIndicatorSeekBar.setProgress(0);
                            luxInsideTextView.setText(nullString);
                        }else{
                            // Inside light follows the radiation pattern: "null" clears the bar,
                            // otherwise 0.73 shows as "73 Lux ".
                            luxInsideIndicatorSeekBar.setProgress(Float.parseFloat(luxString));
                            luxInsideTextView.setText(String.valueOf((int) (Float.parseFloat(luxString) * 100)) + " Lux ");
                        }
                    } catch (Exception e) { }

                    // Characters of this thirteen-character flag string drive the alerts: index 5
                    // the smoke icon, index 4 the CO2 icon, and a '1' anywhere in indexes 0 to 5
                    // the buzzer.
                    String state = "0000000000000";
                    if (state.charAt(5) == '1') { // smoke
                        gasImageView.setImageDrawable(getResources().getDrawable(R.drawable.smoke_red));
                    } else {
                        gasImageView.setImageDrawable(getResources().getDrawable(R.drawable.smoke));
                    }
                    if (state.charAt(4) == '1') { // co2
                        co2ImageView.setImageDrawable(getResources().getDrawable(R.drawable.co2_sign_red));
                    } else {
                        co2ImageView.setImageDrawable(getResources().getDrawable(R.drawable.co2_sign));
                    }
                    // An alarm starts the player and clears the flag. With no alarm, pause runs
                    // only if the player is playing, which keeps pause from being called on the
                    // player stopped in onCreate.
                    if (state.charAt(0) == '1' || state.charAt(1) == '1' || state.charAt(2) == '1' || state.charAt(3) == '1' || state.charAt(4) == '1' || state.charAt(5) == '1') {
                        mediaPlayer.start();
                        mediaPlayerPaused = false;
                    } else {
                        if (!mediaPlayerPaused) {
                            mediaPlayer.pause();
                            mediaPlayerPaused = true;
                        }
                    }
                    try {
                        String humSoil = sensorData.getString("soil_humid");
                        // The raw soil value is treated as part of 1023 and turned into a rounded
                        // percentage, so 512 gives 50.05, which rounds to 50.
                        Float humFloat = (Float.parseFloat(humSoil) / 1023) * 100;
                        humidSoilCircleProgressBar.setProgress(Math.round(humFloat));
                        humidSoilCircleProgressBar.setText(Config.convertToPersianDigits(Math.round(humFloat) + ""));
                    } catch (Exception e) {
                    }
                    try {
                        String humOut = weatherData.getString("humid_out");
                        // Outside humidity uses the raw string for both progress and label, with
                        // "%" added in front.
                        humidOutsideCircleProgressBar.setProgress(Float.parseFloat(humOut));
                        humidOutsideCircleProgressBar.setText("%"+ Config.convertToPersianDigits(humOut), Color.parseColor("#468ACB"));
                    } catch (Exception e) {
                    }
                    try {
                        String temp_out = weatherData.getString("temp_out");
                        float vv = Float.parseFloat(temp_out);
                        // The outside temperature uses the same doubling as the inside bar, so 30
                        // gives progress 60.
                        outsideTemperatureLineProgressBar.setProgress(2.0F * vv);
                        outTemp.setText(Config.convertToPersianDigits(temp_out));
                        if (vv >= 40) {
                            outsideTemperatureLineProgressBar.setProgressColor(Color.parseColor("#E06661"));
                        } else {
                            outsideTemperatureLineProgressBar.setProgressColor(Color.parseColor("#E06661"));
                        }
                    } catch (Exception e) { }

                    try {
                        String wind_speed = weatherData.getString("wind_speed");
                        // Removes ".00" wherever it occurs, so "12.00" shows as "12 km/h" and
                        // "12.50" stays as it is.
                        windSpeedTextView.setText(Config.convertToPersianDigits(wind_speed.replace(".00" ,"")+" km/h"));
                    } catch (Exception e) { }
                    try {
                        String wind_direction = weatherData.getString("wind_direction");
                        // Only "180" and "0" are mapped to a label. Any other value reuses the
                        // last label stored in the static lastWindDirection, which outlives this activity
                        // and starts as "-".
                        if (wind_direction.equals("180")) {
                            lastWindDirection = "شرقی";
                            windDirectionTextView.setText("شرقی");
                        } else if (wind_direction.equals("0")) {
                            lastWindDirection = "غربی";
                            windDirectionTextView.setText("غربی");
                        } else {
                            windDirectionTextView.setText(lastWindDirection);
                        }
                    } catch (Exception e) { }
                    try {
                        // The outside lux value follows the inside lux rules, but a missing key or
                        // bad number also resets the bar and shows the placeholder.
                        String outLuxString = weatherData.getString("lux");
                        if (outLuxString.equals("null")){
                            luxOutsideIndicatorSeekBar.setProgress(0);
                            luxOutsideTextView.setText(nullString);
                        }else{
                            luxOutsideIndicatorSeekBar.setProgress(Float.parseFloat(outLuxString));
                            luxOutsideTextView.setText(String.valueOf((int) (Float.parseFloat(outLuxString) * 100)) + " Lux ");
                        }
                    } catch (Exception e) {
                        luxOutsideIndicatorSeekBar.setProgress(0);
                        luxOutsideTextView.setText(nullString);
                    }
                    try {
                        String rain_string = weatherData.getString("rain");
                        float rain = Float.parseFloat(rain_string);
                        // Above 40 the blue raindrop icon is shown; 40 or less shows the plain
                        // one, and a bad value leaves the current icon as it is.
                        if(rain > 40){
                            rainImageView.setImageDrawable(getResources().getDrawable(R.drawable.raindrops_blue));
                        }
                        else{
                            rainImageView.setImageDrawable(getResources().getDrawable(R.drawable.raindrops));
                        }
                    } catch (Exception e) {
                        Log.d("onlineMonitorActivity", "Catch Exception in RAIN");
                    }
                    // The success toast appears whenever parsing reaches here, even if every field
                    // above fell into its own catch.
                    MyToast.show(getWindow().getContext(),"داده ها با موفقیت از سرور دریافت شد.",false,MainActivity.iranSans,getResources().getDrawable(R.drawable.background_green));
                } catch (Exception e) {
                    // Reached when a body is null or the sensor JSON cannot be parsed; views
                    // updated before the failure keep their new values.
                    Toast.makeText(getWindow().getContext(), "ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    Log.d("OnlineMonitoring", e.toString());
                }
            }
        }

    }

}
