/*
 * Shows a greenhouse's fan, window, pump and heater and lets the user switch them, along with an
 * auto/manual mode, through a server API. On creation it reads the greenhouse id, wires the click
 * and switch listeners and starts LongOperation, which fetches every actuator's value into the
 * string fields fanT, windowT, pompT, heaterT and autoT and then redraws the icons and the switch
 * from them. A click flips its field between "100" and "000" and changes the icon at once. It then
 * runs AsyncUpdateCaller to post the change, and a failed post triggers another full sync. Both
 * tasks register their dialogs in dialogs and check threadIsRunning, which onDestroy clears,
 * before touching the views.
 */
package com.synevo.watergy.activities;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synevo.watergy.R;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.views.CustomTypefaceSpan;
import com.synevo.watergy.views.progress.LineProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteControlActivity extends AppCompatActivity {

    /**
     * Cleared by onDestroy; each task's onPostExecute returns early once this is false, so no view
     * or toast is touched after the screen is gone.
     */
    boolean threadIsRunning = true;
    /**
     * The progress dialogs of the tasks, dismissed with the screen.
     */
    final List<ProgressDialog> dialogs = new ArrayList<>();
    /**
     * Actuator values as the server sends them; empty until the first sync returns. An empty fanT
     * contains no '1', so a first click sends "100". An empty autoT contains no "000", so clicks
     * are refused until a sync or the switch sets it.
     */
    String fanT = "", heaterT = "", pompT ="", windowT = "", autoT = "";

    /**
     * Greenhouse id taken from the intent extra "id"; it goes with every GET and POST.
     */
    public String golkhaneh_id;
    ImageView fan, window, pomp, heater;
    TextView auto_tv, manual_tv, fan_tv, pomp_tv, dariche_tv, heater_tv, auto_manual_title, textViewHint;
    Switch auto_manual_switch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_remote_control);

        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background_pressed)));

        // The action bar title gets the typeface held in MainActivity.iranSans through a span over
        // the whole string.
        SpannableString s = new SpannableString("کنترل از راه دور");
        s.setSpan(new CustomTypefaceSpan("", MainActivity.iranSans), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);

        // The launching intent must carry extras; getExtras() returns null without them and this
        // line then throws.
        this.golkhaneh_id = getIntent().getExtras().getString("id");


        fan = findViewById(R.id.fan);
        // The window icon is bound to the view with id lamp.
        window = findViewById(R.id.lamp);
        pomp = findViewById(R.id.pomp);
        heater = findViewById(R.id.heater);
        auto_manual_switch = findViewById(R.id.switch_auto_manual);
        auto_tv = findViewById(R.id.auto_tv);
        manual_tv = findViewById(R.id.manual_tv);
        auto_manual_title = findViewById(R.id.auto_manual_tv);
        textViewHint = findViewById(R.id.textViewHint);
        fan_tv = findViewById(R.id.fan_tv);
        pomp_tv = findViewById(R.id.pomp_tv);
        heater_tv = findViewById(R.id.heater_tv);
        dariche_tv = findViewById(R.id.dariche_tv);

        auto_tv.setTypeface(MainActivity.iranSans);
        auto_manual_title.setTypeface(MainActivity.iranSans);
        manual_tv.setTypeface(MainActivity.iranSans);
        textViewHint.setTypeface(MainActivity.iranSans);
        fan_tv.setTypeface(MainActivity.iranSans);
        pomp_tv.setTypeface(MainActivity.iranSans);
        dariche_tv.setTypeface(MainActivity.iranSans);
        heater_tv.setTypeface(MainActivity.iranSans);

        // Checked maps to "000" and unchecked to "100", and only "000" lets the actuator clicks
        // through. The listener also fires when the sync calls setChecked with a changed state, so
        // that posts the synced value back to the server.
        auto_manual_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    autoT = "000";
                } else {
                    autoT = "100";
                }

                AsyncUpdateCaller asyncUpdateCaller = new AsyncUpdateCaller();
                asyncUpdateCaller.execute("auto_control", autoT, golkhaneh_id);


            }
        });

        fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mode value containing "000" passes this guard; anything else, including the
                // empty value before the first sync, only shows the toast.
                if (autoT.contains("000")) {
                    // Any value containing '1' counts as on and flips to "000". The icon changes
                    // before the server answers; a failed update syncs the states back.
                    if (fanT.contains("1")) {
                        fan.setImageResource(R.drawable.fan_disable);
                        fanT = "000";
                    } else {
                        fan.setImageResource(R.drawable.fan);
                        fanT = "100";
                    }

                    AsyncUpdateCaller asyncUpdateCaller = new AsyncUpdateCaller();

                    asyncUpdateCaller.execute("fan", fanT, golkhaneh_id);

                } else {
                    Toast.makeText(getWindow().getContext(), "برای تغییر بایستی حالت کنترل دستی را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same pattern as the fan: guard on manual mode, flip windowT, redraw, then post the new
        // value.
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoT.contains("000")) {
                    if (windowT.contains("1")) {
                        window.setImageResource(R.drawable.window_disabled);
                        windowT = "000";
                    } else {
                        window.setImageResource(R.drawable.window);
                        windowT = "100";
                    }

                    AsyncUpdateCaller asyncUpdateCaller = new AsyncUpdateCaller();
                    asyncUpdateCaller.execute("window", windowT, golkhaneh_id);

                } else {
                    Toast.makeText(getWindow().getContext(), "برای تغییر بایستی حالت کنترل دستی را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Same pattern for the pump, whose state lives in pompT and whose icons are the water
        // drawables.
        pomp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoT.contains("000")) {
                    if (pompT.contains("1")) {
                        pomp.setImageResource(R.drawable.water_disable);
                        pompT = "000";
                    } else {
                        pomp.setImageResource(R.drawable.water);
                        pompT = "100";
                    }

                    AsyncUpdateCaller asyncUpdateCaller = new AsyncUpdateCaller();
                    asyncUpdateCaller.execute("pomp", pompT, golkhaneh_id);

                } else {
                    Toast.makeText(getWindow().getContext(), "برای تغییر بایستی حالت کنترل دستی را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
            }
        });

        heater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoT.contains("000")) {
                    if (heaterT.contains("1")) {
                        heater.setImageResource(R.drawable.heater_disable);
                        heaterT = "000";
                    } else {
                        heater.setImageResource(R.drawable.heater);
                        heaterT = "100";
                    }

                    AsyncUpdateCaller asyncUpdateCaller = new AsyncUpdateCaller();
                    asyncUpdateCaller.execute("heater", heaterT, golkhaneh_id);

                } else {
                    Toast.makeText(getWindow().getContext(), "برای تغییر بایستی حالت کنترل دستی را انتخاب کنید", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Initial fetch; until it completes, all state fields are empty and the icons show their
        // layout defaults.
        syncControlData();

    }



    /**
     * Each call starts a fresh LongOperation with its own dialog. The refresh menu item and a
     * failed update both come here.
     */
    public void syncControlData() {
        LongOperation operation = new LongOperation();
        operation.execute();
    }


    /**
     * Parses status as an int: positive selects enable, zero or negative selects disable, and a
     * non-integer such as "" or "1.0" falls into the catch and selects disable. Example: "100"
     * gives 100 and the enabled icon, and "000" gives 0 and the disabled one.
     */
    public void changeImageResource(ImageView image,String status, int enable,int disable)
    {
        try {
            int act_value = Integer.parseInt(status);

            if (act_value > 0) {
                image.setImageResource(enable);
            } else {
                image.setImageResource(disable);
            }

        }catch (java.lang.NumberFormatException e){
            e.printStackTrace();
            image.setImageResource(disable);
        }
    }


    @Override
    public void onDestroy() {
        // Cleared before the dismiss loop so that any task still running skips its UI work when it
        // returns; every dialog ever shown is in the list.
        threadIsRunning = false;
        for (ProgressDialog dialog : dialogs)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remote_control_menu, menu);
        // Assumes the inflated menu has at least two items; getItem with a missing index throws.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                syncControlData();
                return true;
            case R.id.action_back:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Fetches all actuator values for golkhaneh_id; the execute params are ignored. The dialog is
     * shown in onPreExecute and dismissed in onPostExecute on both the error and success paths.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {

        private ProgressDialog Dialog = new ProgressDialog(RemoteControlActivity.this);
        private String Content;
        private String Error = null;


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            Dialog.setMessage("در حال دریافت داده از سرور ...");
            Dialog.show();
            dialogs.add(Dialog);
        }


        @Override
        protected Void doInBackground(String... call) {

            try {
                // getFlags catches its own exceptions and returns null instead, which is reported
                // as a failed connection.
                Content = getFlags(golkhaneh_id);
                if (Content == null)
                    Error = "ارتباط با سرور برقرار نشد. لطفا دسترسی به شبکه اینترنت را بررسی نمایید.";

            } catch (Exception ex) {
                // An exception message can be null, which would show as "Error: null".
                Error = ex.getMessage();
            }

            return null;
        }

        public void setLineProgressBarValue(int value, LineProgressBar line) {
            line.setProgress(value);
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A screen destroyed meanwhile has dismissed the dialog and shows nothing more.
            if (!threadIsRunning)
                return;

            // On error the state fields and icons are left as they were.
            if (Error != null) {

                Toast.makeText(getWindow().getContext(), "Error: " + Error, Toast.LENGTH_LONG).show();
                Dialog.dismiss();

            } else {
                JSONObject jsonChildNode;
                try {


                    // Expects an array of objects with "actuator_type" and "actuator_value". A
                    // malformed body throws here, the catch below handles it, and the
                    // previous state stays.
                    JSONArray jsonMainNode = new JSONArray(Content);
                    System.out.println(Content);

                    // Iterate the jsonArray and store each actuator's value
                    int lengthJsonArr = jsonMainNode.length();
                    for (int i = 0; i < lengthJsonArr; i++) {
                        jsonChildNode = jsonMainNode.getJSONObject(i);


                        String act_type = jsonChildNode.optString("actuator_type");
                        String act_value = jsonChildNode.optString("actuator_value");

                        System.out.println("type: " + act_type + " value " + act_value);

                        switch (act_type){
                            case "fan":
                                fanT = act_value;
                                break;
                            case "heater":
                                heaterT = act_value;
                                break;
                            case "pomp":
                                pompT = act_value;
                                break;
                            case "window":
                                windowT = act_value;
                                break;
                            case "auto_control":
                                autoT = act_value;
                                break;
                        }


                     }

                    // Actuators missing from the response keep their previous field value and
                    // icon.
                    changeImageResource(fan,fanT,R.drawable.fan,R.drawable.fan_disable);
                    changeImageResource(window,windowT,R.drawable.window,R.drawable.window_disabled);
                    changeImageResource(pomp,pompT,R.drawable.water,R.drawable.water_disable);
                    changeImageResource(heater,heaterT,R.drawable.heater,R.drawable.heater_disable);


                    // "000" checks the switch and "100" unchecks it; a value with neither leaves
                    // it alone. A value such as "1000" contains both, so it is checked and then
                    // unchecked.
                    if (autoT.contains("000"))
                    {
                        auto_manual_switch.setChecked(true);
                    }

                    if (autoT.contains("100"))
                    {
                        auto_manual_switch.setChecked(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached whether parsing succeeded or the catch above ran.
                Dialog.dismiss();
            }
        }

        /**
         * GETs /api/actuators/ with greenhouse_id through Config.makeHttpGet; any exception is
         * printed and turned into null.
         */
        public String getFlags(String id) {
            try {
                String uri = "/api/actuators/";

                Map<String, String> post_data = new HashMap<String, String>();
                post_data.put("greenhouse_id", id);

                String response = Config.makeHttpGet(uri, post_data, getApplicationContext());
                return response;

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }


    }


    /**
     * Posts one actuator change. The params are type, value, greenhouse id. A failure is toasted,
     * and the states are synced again from the server.
     */
    private class AsyncUpdateCaller extends AsyncTask<String, Void, Void> {

        ProgressDialog pdLoading = new ProgressDialog(RemoteControlActivity.this);
        /**
         * Starts at 0 and stays 0 if updateFlags throws, so an exception counts as a failed
         * update.
         */
        int updated;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("در حال بروزرسانی سیستم ...");

            pdLoading.show();
            dialogs.add(pdLoading);
        }

        @Override
        protected Void doInBackground(String... param) {
            try {
                // Parameters are positional: actuator type, value, greenhouse id.
                updated = updateFlags(param[0], param[1], param[2]);
            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!threadIsRunning)
                return;
            pdLoading.dismiss();
            // The icon and field were already flipped by the click; the sync that follows restores
            // the server's values.
            if (updated == 0) {
                Toast.makeText(getWindow().getContext(), "ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.", Toast.LENGTH_LONG).show();
                syncControlData();
            }
        }


        /**
         * 1 when the server took the change, 0 when the request failed or was refused.
         */
        public int updateFlags(String aType, String aValue, String id) {
            try {
                String uri = "/api/actuators/";

                Map<String, String> post_data = new HashMap<String, String>();
                post_data.put("actuator_type", aType);
                post_data.put("actuator_value", aValue);
                post_data.put("greenhouse_id", id);

                // Any non-null response from Config.makeHttpPost counts as success; a null
                // response counts as failure.
                return Config.makeHttpPost(uri, post_data, getApplicationContext(), true) == null ? 0 : 1;

            } catch (Exception e) {
                e.printStackTrace();
                return 0;

            }

        }


    }

}
