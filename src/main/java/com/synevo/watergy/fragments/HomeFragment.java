/*
 * Builds the home screen: a clock that ticks every second, today's date in the Persian calendar,
 * and four tiles that open a greenhouse picker dialog. The picker reads greenhouses from the local
 * database. The index a tile passes decides which activity receives the chosen greenhouse id in
 * the "id" extra. The remote-control tile first asks for a password, and checkPassword sends its
 * hash to the server; only a reply containing "is correct." opens the picker with index 1. The
 * clock runnable reposts itself on time_handler until onDestroyView clears that handler.
 */
package com.synevo.watergy.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.IrrigationSchedulingActivity;
import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.activities.OnlineMonitoringActivity;
import com.synevo.watergy.activities.RemoteControlActivity;
import com.synevo.watergy.activities.ReportActivity;
import com.synevo.watergy.adapters.GridViewGreenhouseSelectionBaseAdapter;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.utilities.POSTRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HomeFragment extends Fragment {
    /**
     * Static, so every instance and other classes share this one handler. onCreateView replaces it
     * each time the view is built, and greenHousePickingDialog opens and closes it around its
     * query.
     */
    public static DatabaseHandler dbHandler;
    public static SQLiteDatabase database;
    /**
     * Runs the clock while the view is there.
     */
    private Handler time_handler;

    /**
     * Opens the database, sets the fonts, starts the clock, writes the date and wires each tile to
     * its dialog; the clock keeps running until onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this, onPrepareOptionsMenu is not called and the home item would stay visible on
        // this screen.
        setHasOptionsMenu(true);

        dbHandler = new DatabaseHandler(getActivity().getWindow().getContext());
        dbHandler.open();
        database = dbHandler.getDatabase();

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        final LinearLayout linearLayoutReporting = rootView.findViewById(R.id.topRight);
        final LinearLayout online_monitoring = rootView.findViewById(R.id.topLeft);
        final LinearLayout remote_control = rootView.findViewById(R.id.bottomLeft);
        final LinearLayout camera = rootView.findViewById(R.id.bottomRight);

        ImageView img_monitoring =  rootView.findViewById(R.id.img_monitoring);
        ImageView img_reporting = rootView.findViewById(R.id.img_reporting);
        ImageView img_irrigation = rootView.findViewById(R.id.img_irrigation);
        ImageView img_remote = rootView.findViewById(R.id.img_remote);

        TextView cameraTV = rootView.findViewById(R.id.cameraTV);
        TextView payeshTV= rootView.findViewById(R.id.payeshTV);
        TextView gozareshTV = rootView.findViewById(R.id.gozareshTV);
        TextView remoteTV  = rootView.findViewById(R.id.remoteTV);
        TextView todayTV= rootView.findViewById(R.id.today);

        final TextView currentTime = rootView.findViewById(R.id.time);

        cameraTV.setTypeface(MainActivity.iranSans);
        payeshTV.setTypeface(MainActivity.iranSans);
        gozareshTV.setTypeface(MainActivity.iranSans);
        remoteTV.setTypeface(MainActivity.iranSans);
        todayTV.setTypeface(MainActivity.iranSans);
        currentTime.setTypeface(MainActivity.iranSans);

        // Bound to the main looper so the runnable can set the TextView directly.
        time_handler = new Handler(Looper.getMainLooper());

        // Refreshes the clock every second
        time_handler.postDelayed(new Runnable(){
            // The runnable reschedules itself after each update, so after its first run at 10 ms
            // it ticks every 1000 ms; onDestroyView must remove it, or it would keep writing to a
            // TextView of a discarded view.
            public void run(){
                Date day = new Date();
                // Locale.US keeps the formatted digits ASCII, e.g. "14:05:09", before
                // Config.convertToPersianDigits rewrites them.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
                currentTime.setText(Config.convertToPersianDigits(sdf.format(day)));
                time_handler.postDelayed(this, 1000);
            }
        }, 10);


        Date date = new Date();
        String dayOfWeek = PersianCalendar.getDayOfWeek(date);
        // The month number goes through ReportActivity.setMonthofDate before joining. The result
        // reads weekday, day, month and year, separated by single spaces.
        String month = ReportActivity.setMonthofDate(PersianCalendar.getPersianMonth(date));
        int day = PersianCalendar.getPersianDayOfMonth(date);
        int year = PersianCalendar.getPersianYear(date);
        String today = dayOfWeek+" "+day+" "+month+" "+year;
        todayTV.setText(Config.convertToPersianDigits(today));


        // Each tile passes the index that greenHousePickingDialog maps to an activity: 3 for
        // reporting, 0 for monitoring and 2 for the camera tile, which opens irrigation
        // scheduling. The remote-control tile goes through controlDialog, which reaches index 1
        // only after the password check.
        linearLayoutReporting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                greenHousePickingDialog(3);

            }
        });

        online_monitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                greenHousePickingDialog(0);
            }
        });

        remote_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlDialog();
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                greenHousePickingDialog(2);
            }
        });

        return rootView;
    }

    /**
     * Shows a grid of every stored greenhouse, and index picks the target activity: 0
     * OnlineMonitoringActivity, 1 RemoteControlActivity, 2 IrrigationSchedulingActivity, 3
     * ReportActivity. With any other value, a tap only dismisses the dialog.
     */
    public void greenHousePickingDialog(final int index) {


        final AlertDialog builder = new AlertDialog.Builder(getActivity().getWindow().getContext(), AlertDialog.THEME_HOLO_LIGHT).create();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View myAlert = inflater.inflate(R.layout.gridview_alertdialog, null);
        builder.setView(myAlert);
        builder.setCancelable(true);
        // The dialog is shown first; its views are then looked up and filled in place.
        builder.show();

        ImageView closeButton = myAlert.findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);
        title.setText("انتخاب گلخانه");
        title.setTypeface(MainActivity.iranSans);

        // Three parallel lists in which entry i of each comes from the same cursor row, so the
        // grid position of a tap indexes tvIDs directly.
        final ArrayList<String> tvNames = new ArrayList<>();
        final ArrayList<String> tvTypes = new ArrayList<>();
        final ArrayList<String> tvIDs = new ArrayList<>();
        // Reopened because the handler may have been closed since onCreateView; it is closed again
        // once the cursor has been read.
        dbHandler.open();
        Cursor cursor = dbHandler.selectGreenHouse();
        cursor.moveToFirst();
        // Runs getCount times, stepping with moveToNext; with no greenhouses the lists stay empty
        // and the grid shows nothing.
        for (int i = 0; i < cursor.getCount(); i++) {
            tvNames.add(cursor.getString(cursor.getColumnIndex("name")));
            tvTypes.add(cursor.getString(cursor.getColumnIndex("type")));
            // Concatenating with "" turns a null id into the text "null" rather than a null
            // element.
            tvIDs.add(""+cursor.getString(cursor.getColumnIndex("greenHouse_id")));
            cursor.moveToNext();
        }
        cursor.close();
        dbHandler.close();


        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        final GridView grid =  myAlert.findViewById(R.id.gridview);
        GridViewGreenhouseSelectionBaseAdapter adapter = new GridViewGreenhouseSelectionBaseAdapter(grid.getContext(), tvNames, tvTypes, tvIDs);
        grid.setAdapter(adapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (index == 0) {
                    Intent intent = new Intent(getActivity(), OnlineMonitoringActivity.class);
                    intent.putExtra("id",tvIDs.get(position));
                    startActivity(intent);
                }

                if (index == 1) {
                    Intent intent = new Intent(getActivity(), RemoteControlActivity.class);
                    intent.putExtra("id",tvIDs.get(position));
                    startActivity(intent);                }

                if (index == 2) {
                    Intent intent = new Intent(getActivity(), IrrigationSchedulingActivity.class);
                    intent.putExtra("id",tvIDs.get(position));
                    startActivity(intent);
                }

                if (index == 3) {
                    Intent intent = new Intent(getActivity(), ReportActivity.class);
                    intent.putExtra("id",tvIDs.get(position));
                    startActivity(intent);
                }
                // Dismissed after the activity starts, whatever the index.
                builder.dismiss();
            }
        });
    }

    /**
     * Asks for a password. The confirm button hashes the text with Config.MD5 and passes the hash
     * and this dialog to checkPassword, which dismisses the dialog only on success.
     */
    public void controlDialog() {
        final AlertDialog builder2 = new AlertDialog.Builder(getActivity().getWindow().getContext()).create();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View myAlert = inflater.inflate(R.layout.add_new_fragment, null);
        builder2.setView(myAlert);
        builder2.setCancelable(true);
        builder2.show();

        ImageView close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title1 = myAlert.findViewById(R.id.textViewTitle);
        title1.setText("ورود به بخش کنترل");
        title1.setTypeface(MainActivity.iranSans);

        TextView textView1 = myAlert.findViewById(R.id.textView1);
        textView1.setText("گذرواژه: ");

        final EditText password = myAlert.findViewById(R.id.editText1);
        password.setHint("گذرواژه را وارد کنید");

        final TextView taeed = myAlert.findViewById(R.id.TextViewTaeid);
        final TextView enseraf = myAlert.findViewById(R.id.TextViewLaghv);


        taeed.setTypeface(MainActivity.iranSans);
        enseraf.setTypeface(MainActivity.iranSans);
        textView1.setTypeface(MainActivity.iranSans);
        password.setTypeface(MainActivity.iranSans);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder2.dismiss();
            }
        });

        // Masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        enseraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder2.dismiss();
            }
        });
        taeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // An empty field is still hashed and sent; the server's answer decides.
                String hashOfPassword = Config.MD5(password.getText().toString());

                checkPassword(hashOfPassword, builder2);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the clock runnable, together with anything else queued on time_handler, so
        // nothing runs against the destroyed view.
        time_handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Hides the home action while this screen shows.
        menu.findItem(R.id.action_home).setVisible(false);
    }

    /**
     * Sends the hash to /api/check-password/ and maps the outcome to one of three runnables, each
     * posted to the main thread after 1000 ms: success for a reply containing "is correct.", fail
     * for any other or empty reply, and connection when the request itself fails.
     */
    public void checkPassword(String hashedPassword, final AlertDialog builder) {

        Map<String, String> post_data = new HashMap<>();
        post_data.put("password", hashedPassword);

        // OkHttp calls back on its own thread, so all UI work is posted through this main-looper
        // handler.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        // The answer comes a second later; a screen left meanwhile shows nothing.
        final Runnable success = new Runnable() {
            public void run() {
                if (getContext() == null)
                    return;
                // Opens the picker with index 1 first, then closes the password dialog.
                greenHousePickingDialog(1);
                builder.dismiss();
            }
        };
        final Runnable fail = new Runnable() {
            public void run() {
                if (getContext() == null)
                    return;
                Toast msg = Toast.makeText(getContext(), "گذرواژه نادرست است.", Toast.LENGTH_LONG);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();
            }
        };
        final Runnable connection = new Runnable() {
            public void run() {
                if (getContext() == null)
                    return;
                Toast msg = Toast.makeText(getContext(), "اتصال به سرور ممکن نیست لطفا پس از بررسی دسترسی به اینترنت مجددا اقدام به ورود نمایید", Toast.LENGTH_LONG);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();
            }
        };
        final Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                ResponseBody responseBody = response.body();
                // The check below is a substring match, so any reply containing "is correct."
                // anywhere counts as success.
                String myResponse = responseBody.string();

                if (myResponse.length() > 0) {
                    Log.d("check-password", myResponse);

                    if (myResponse.contains("is correct.")) {
                        mHandler.postDelayed(success, 1000);
                    }
                    else {
                        mHandler.postDelayed(fail, 1000);
                    }

                }
                else {
                    mHandler.postDelayed(fail, 1000);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.postDelayed(connection, 1000);
            }
        };

        POSTRequest pr = new POSTRequest("/api/check-password/", post_data,getContext(), callback, true);
        pr.send();

    }
}
