/*
 * Lets the user set an irrigation schedule for the greenhouse whose id arrives in the launching
 * intent. The schedule has a start date picked in a Persian-calendar dialog, a 24-hour start time,
 * a length typed as text, and an optional weekly repeat over seven day labels. onCreate loads any
 * stored schedule through DatabaseHandler, fills the views and wires the listeners. The save
 * button writes the fields with addNewIrrigationSchedule. The static daysChecking array holds
 * which days are selected: setDaysBackground fills it from stored data, setDayCircle toggles it on
 * taps, and calculateRepeatStr turns it into the eight-character repeat string that is saved.
 */
package com.synevo.watergy.activities;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synevo.watergy.R;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.persian.calendar.monthGridAdapter;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class IrrigationSchedulingActivity extends AppCompatActivity {

    /**
     * The save listener reads this at click time. Because the field is static, it holds the id set
     * by the most recently created instance.
     */
    private static String greenhouse_id;

    /**
     * Each onCreate replaces this and the database field with a new handler and its database. The
     * handler is opened and closed around each read and each write rather than kept open.
     */
    public static DatabaseHandler dbHandler;
    public static SQLiteDatabase database;

    /**
     * Index 0 is the Shanbe label through index 6 for Jome, in the same order as characters 1 to 7
     * of the repeat string; true means the day is selected.
     */
    private static boolean[] daysChecking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Change the Activity
        setContentView(R.layout.irrigation_scheduling);

        // Setting an action bar(Main Title)
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background_pressed)));

        // Precondition: the launching intent must carry extras. With none, getExtras() returns
        // null and this line throws.
        greenhouse_id = getIntent().getExtras().getString("id");

        // Every day starts unselected; a stored repeating schedule overwrites this in
        // setDaysBackground.
        daysChecking = new boolean[7];

        // Filling From UI
        final TextView Shanbe = findViewById(R.id.textViewShanbe);
        final TextView YekShanbe = findViewById(R.id.textViewYekShanbe);
        final TextView DoShanbe = findViewById(R.id.textViewDoShanbe);
        final TextView SeShanbe = findViewById(R.id.textViewSeShanbe);
        final TextView ChaharShanbe = findViewById(R.id.textViewChaharShanbe);
        final TextView PanjShanbe = findViewById(R.id.textViewPanjShanbe);
        final TextView Jome = findViewById(R.id.textViewJome);
        final TextView textViewStartDate = findViewById(R.id.textViewStartDate);
        final TextView textViewStartTime = findViewById(R.id.textViewStartTime);
        final EditText irrigationLength = findViewById(R.id.textViewIrrigationMinutes);
        Button addButton = findViewById(R.id.irrigationButton);
        final CheckBox repeat = findViewById(R.id.checkBoxRepeat);
        final LinearLayout tableRowDays = findViewById(R.id.tableRowDays);

        // Set fonts to the views
        Shanbe.setTypeface(MainActivity.iranSans);
        YekShanbe.setTypeface(MainActivity.iranSans);
        DoShanbe.setTypeface(MainActivity.iranSans);
        SeShanbe.setTypeface(MainActivity.iranSans);
        ChaharShanbe.setTypeface(MainActivity.iranSans);
        PanjShanbe.setTypeface(MainActivity.iranSans);
        Jome.setTypeface(MainActivity.iranSans);
        irrigationLength.setTypeface(MainActivity.fanum);
        textViewStartDate.setTypeface(MainActivity.fanum);
        textViewStartTime.setTypeface(MainActivity.fanum);
        repeat.setTypeface(MainActivity.fanum);

        GregorianCalendar gre = new GregorianCalendar();
        PersianCalendar per = new PersianCalendar(gre);
        // The current Persian date as year/month/day, with no zero padding and a leading space. It
        // only seeds the selected date shown in the date dialog and is not written to
        // textViewStartDate here.
        final String today = " " + per.getYear() + "/" + per.getMonth() + "/"
                + per.getDay();

        textViewStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Confirming the dialog copies its selected-date text into textViewStartDate;
                // cancelling leaves it unchanged.
                DatePickingDialog(today, textViewStartDate);

            }
        });

        textViewStartTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                timePickingDialog(textViewStartTime);

            }
        });

        // This is registered before the stored schedule is loaded, so the setChecked calls below
        // also run it whenever they change the checkbox state.
        repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    tableRowDays.setVisibility(View.VISIBLE);
                } else {
                    tableRowDays.setVisibility(View.GONE);
                }

            }

        });

        // Opening the database
        dbHandler = new DatabaseHandler(this.getApplicationContext());
        dbHandler.open();
        database = dbHandler.getDatabase();

        // Selects stored rows for this greenhouse; only the first row is read.
        Cursor cursor = dbHandler.selectIrrigationWithId(greenhouse_id);

        cursor.moveToFirst();

        // With zero rows nothing is read, and the views keep their initial text.
        if (cursor.getCount() >= 1) {

            textViewStartDate.setText(cursor.getString(cursor
                    .getColumnIndex("startDate")));
            textViewStartTime.setText(cursor.getString(cursor
                    .getColumnIndex("startTime")));
            irrigationLength.setText(cursor.getString(cursor
                    .getColumnIndex("irrigationLength")));

            // The value is expected to be the eight-character string built by calculateRepeatStr:
            // character 0 is the repeat flag and characters 1 to 7 are the days. An empty value
            // makes charAt(0) throw.
            String tekrar = cursor.getString(cursor.getColumnIndex("repeat"));

            // If it's repeat
            if (tekrar.charAt(0) == '1') {

                repeat.setChecked(true);
                tableRowDays.setVisibility(View.VISIBLE);

                // This also loads daysChecking, so a later save without touching the days keeps
                // the stored selection.
                setDaysBackground(tekrar, Shanbe, YekShanbe, DoShanbe, SeShanbe, ChaharShanbe, PanjShanbe, Jome);

            } else {

                repeat.setChecked(false);
                tableRowDays.setVisibility(View.GONE);

            }

        }

        cursor.close();
        // The handler is closed after loading; the save listener reopens it for each write.
        dbHandler.close();

        // Each day listener passes the array value at click time, so setDayCircle flips the
        // current state. Repeated taps alternate between selected and unselected.
        Shanbe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(Shanbe, daysChecking[0], 0);

            }
        });

        YekShanbe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(YekShanbe, daysChecking[1], 1);

            }
        });

        DoShanbe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(DoShanbe, daysChecking[2], 2);

            }
        });

        SeShanbe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(SeShanbe, daysChecking[3], 3);

            }
        });

        ChaharShanbe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(ChaharShanbe, daysChecking[4], 4);

            }
        });

        PanjShanbe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(PanjShanbe, daysChecking[5], 5);

            }
        });

        Jome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setDayCircle(Jome, daysChecking[6], 6);

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation happens only here. When it fails, a long toast is shown and nothing
                // is written.
                if (isFieldsEmpty(textViewStartDate, textViewStartTime,
                        irrigationLength)) {
                    Toast.makeText(getWindow().getContext(),
                            "تاریخ و ساعت شروع و پایان آبیاری بایستی تعیین شود.",
                            Toast.LENGTH_LONG).show();
                } else {

                    dbHandler.open();
                    // The repeat string is computed at save time from the checkbox and
                    // daysChecking, so day selections made while repeat is unchecked are not
                    // stored.
                    dbHandler.addNewIrrigationSchedule(
                            greenhouse_id,
                            textViewStartDate.getText().toString(),
                            textViewStartTime.getText().toString(),
                            irrigationLength.getText().toString(),
                            calculateRepeatStr(repeat));
                    dbHandler.close();
                    Toast.makeText(getWindow().getContext(),
                            "آبیاری ثبت شد.", Toast.LENGTH_LONG)
                            .show();

                }

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        // Index 0 is the first item of R.menu.main; it shows in the action bar when there is room.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back item closes the activity; any other item goes to the default handling.
            case R.id.action_back:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // ----------------------*Methods*--------------------------

    public boolean isFieldsEmpty(TextView date, TextView time, EditText length) {


        // Date and time count as unset while their text still contains the word in this literal,
        // and length counts as unset only when exactly empty. Any one unset field makes the result
        // true.
        if (date.getText().toString().contains("تعیین"))
            return true;
        else if (time.getText().toString().contains("تعیین"))
            return true;
        else if (length.getText().toString().equals(""))
            return true;
        else
            return false;

    }

    /**
     * isChecked is the day's current state, and the method flips it. A selected day gets
     * circle_new and becomes false; an unselected day gets circltoday_new and becomes true. So
     * circltoday_new marks a selected day, matching setDaysBackground.
     */
    public void setDayCircle(TextView day, boolean isChecked, int index) {

        if (isChecked) {
            day.setBackgroundResource(R.drawable.circle_new);
            daysChecking[index] = false;
        } else {
            day.setBackgroundResource(R.drawable.circltoday_new);
            daysChecking[index] = true;
        }

    }

    /**
     * Shows a Persian month grid in a dialog. textViewTaeed copies the selected-date text into
     * date, while textViewLaghv and the close icon dismiss without changing it.
     */
    public void DatePickingDialog(final String dateOfToday, final TextView date) {

        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(
                getWindow().getContext(), android.app.AlertDialog.THEME_HOLO_LIGHT).create();

        final GridView monthGridView;
        final TextView mTextViewSelectedDate, textViewTaeed, textViewLaghv, title;
        ImageView imgNextMonth, imgPreviousMonth, close;

        monthGridAdapter adapter;
        PersianCalendar prNew;

        LayoutInflater mInflater = getLayoutInflater();
        View myAlert = mInflater.inflate(R.layout.persian_date_picker, null);

        builder.setView(myAlert);
        builder.setCancelable(true);

        close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title1 = myAlert.findViewById(R.id.textViewTitle);
        title1.setText("انتخاب تاریخ");
        title1.setTypeface(MainActivity.iranSans);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });

        GregorianCalendar gre = new GregorianCalendar();
        prNew = new PersianCalendar(gre);
        // prNew starts at the current Persian date and acts as the dialog's month cursor, shared
        // by the next, previous and grid-click listeners.
        prNew.setPersainCalendarWithJalali(prNew.getYear(), prNew.getMonth(), prNew.getDay());

        monthGridView = myAlert.findViewById(R.id.monthview);
        // The adapter is built for prNew's year, month and day; each month change builds a new one
        // the same way.
        adapter = new monthGridAdapter(getWindow().getContext(), prNew.getYear(), prNew.getMonth(),
                prNew.getDay());
        monthGridView.setAdapter(adapter);
        // The dialog is shown before the remaining views are looked up. The lookups still work
        // because they search the inflated myAlert view.
        builder.show();

        imgNextMonth = myAlert.findViewById(R.id.imageLeft);
        imgPreviousMonth = myAlert.findViewById(R.id.imageRight);

        title = myAlert.findViewById(R.id.textViewMonthName);
        mTextViewSelectedDate = myAlert
                .findViewById(R.id.mTextViewSelectedDate);

        textViewTaeed = myAlert.findViewById(R.id.textViewTaeed);
        textViewLaghv = myAlert.findViewById(R.id.textViewLaghv);

        TextView mTextView1 = myAlert.findViewById(R.id.mTextView1);
        TextView mTextView2 = myAlert.findViewById(R.id.mTextView2);
        TextView mTextView3 = myAlert.findViewById(R.id.mTextView3);
        TextView mTextView4 = myAlert.findViewById(R.id.mTextView4);
        TextView mTextView5 = myAlert.findViewById(R.id.mTextView5);
        TextView mTextView6 = myAlert.findViewById(R.id.mTextView6);
        TextView mTextView7 = myAlert.findViewById(R.id.mTextView7);

        title.setTextSize(20);
        mTextViewSelectedDate.setTextSize(17);

        title.setTypeface(MainActivity.fanum);
        mTextViewSelectedDate.setTypeface(MainActivity.fanum);
        mTextView1.setTypeface(MainActivity.fanum);
        mTextView2.setTypeface(MainActivity.fanum);
        mTextView3.setTypeface(MainActivity.fanum);
        mTextView4.setTypeface(MainActivity.fanum);
        mTextView5.setTypeface(MainActivity.fanum);
        mTextView6.setTypeface(MainActivity.fanum);
        mTextView7.setTypeface(MainActivity.fanum);

        // The title is the month name from ReportActivity.setMonthofDate followed by the year.
        String strTitle = ReportActivity.setMonthofDate(prNew.getMonth()) + " "
                + prNew.getYear();

        title.setText(strTitle);
        // The selected date starts as the caller's string, including its leading space, until a
        // month change or a day tap replaces it.
        mTextViewSelectedDate.setText(dateOfToday);

        textViewLaghv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                builder.dismiss();

            }
        });

        textViewTaeed.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // The text is copied as shown, so the stored start date has the unpadded
                // year/month/day form.
                date.setText(mTextViewSelectedDate.getText().toString());

                builder.dismiss();

            }
        });

        imgNextMonth.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Moves prNew one month forward and rebuilds the grid, title and selected date
                // from it. The selected day becomes prNew's day, not a day the user tapped.
                prNew.add(Calendar.MONTH, 1);
                monthGridAdapter adapter = new monthGridAdapter(
                        getWindow().getContext(), prNew.getYear(), prNew.getMonth(),
                        prNew.getDay());
                monthGridView.setAdapter(adapter);

                String strTitle = ReportActivity.setMonthofDate(prNew.getMonth()) + " "
                        + prNew.getYear();

                title.setText(strTitle);
                mTextViewSelectedDate.setText(prNew.getYear() + "/"
                        + prNew.getMonth() + "/" + prNew.getDay());
            }
        });

        imgPreviousMonth.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // Works like the next-month listener, but moves one month back.
                prNew.add(Calendar.MONTH, -1);
                monthGridAdapter adapter = new monthGridAdapter(
                        getWindow().getContext(), prNew.getYear(), prNew.getMonth(),
                        prNew.getDay());
                monthGridView.setAdapter(adapter);

                String strTitle = ReportActivity.setMonthofDate(prNew.getMonth()) + " "
                        + prNew.getYear();

                title.setText(strTitle);
                mTextViewSelectedDate.setText(prNew.getYear() + "/"
                        + prNew.getMonth() + "/" + prNew.getDay());
            }
        });

        monthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                // The day number comes from the tapped cell's text, while year and month come from
                // prNew, so a tap selects a day in the month currently shown.
                TextView text = v.findViewById(R.id.textInCircle);

                Toast.makeText(getWindow().getContext(),
                        "روز انتخاب شده: " + text.getText().toString(), Toast.LENGTH_SHORT)
                        .show();

                mTextViewSelectedDate.setText(prNew.getYear() + "/"
                        + prNew.getMonth() + "/" + text.getText());

                // Resets the text color of each current child view of the grid before coloring the
                // tapped cell, so at most one visible cell is highlighted.
                for (int i = 0; i < monthGridView.getChildCount(); i++) {

                    View vv = monthGridView.getChildAt(i);
                    TextView textIn = vv.findViewById(R.id.textInCircle);
                    textIn.setTextColor(Color.parseColor("#37383B"));

                }

                text.setTextColor(Color.parseColor("#0099CC"));

            }
        });

    }

    /**
     * Shows a 24-hour TimePicker in a dialog. The confirm label writes the chosen time into
     * textTime, and the cancel label only dismisses.
     */
    public void timePickingDialog(final TextView textTime) {

        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(
                getWindow().getContext(), android.app.AlertDialog.THEME_HOLO_LIGHT).create();

        LayoutInflater mInflater = getLayoutInflater();
        final View myAlert = mInflater.inflate(R.layout.timepicking, null);

        builder.setView(myAlert);
        builder.setTitle("تعیین ساعت");
        builder.setCancelable(true);
        builder.show();

        final TimePicker start = myAlert
                .findViewById(R.id.fromTimePicker);

        start.setIs24HourView(true);

        TextView taeed = myAlert.findViewById(R.id.TextViewTaeid);
        TextView enseraf = myAlert.findViewById(R.id.TextViewLaghv);

        enseraf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                builder.dismiss();

            }
        });

        taeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                int startHour = start.getCurrentHour();
                int startMin = start.getCurrentMinute();

                // Pads each part to two digits, so hour 7 and minute 5 give 07:05.
                DecimalFormat formatter = new DecimalFormat("00");
                String startHF = formatter.format(startHour);
                String startMF = formatter.format(startMin);
                String start1 = startHF + ":" + startMF;

                textTime.setText(start1);

                builder.dismiss();

            }
        });

    }

    /**
     * Precondition: repeat has at least eight characters, or charAt throws. Character i+1 sets the
     * day at index i both in daysChecking and in its background, so the array and the circles
     * agree.
     */
    public void setDaysBackground(String repeat, TextView Shanbe, TextView Yek,
                                  TextView Do, TextView Se, TextView Chahar, TextView Panj, TextView Jome) {

        // Keep the selection state in line with the stored days
        for (int i = 0; i < 7; i++) {
            daysChecking[i] = repeat.charAt(i + 1) == '1';
        }

        if (repeat.charAt(1) == '1') {
            Shanbe.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Shanbe.setBackgroundResource(R.drawable.circle_new);
        }

        if (repeat.charAt(2) == '1') {
            Yek.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Yek.setBackgroundResource(R.drawable.circle_new);
        }

        if (repeat.charAt(3) == '1') {
            Do.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Do.setBackgroundResource(R.drawable.circle_new);
        }

        if (repeat.charAt(4) == '1') {
            Se.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Se.setBackgroundResource(R.drawable.circle_new);
        }

        if (repeat.charAt(5) == '1') {
            Chahar.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Chahar.setBackgroundResource(R.drawable.circle_new);
        }

        if (repeat.charAt(6) == '1') {
            Panj.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Panj.setBackgroundResource(R.drawable.circle_new);
        }

        if (repeat.charAt(7) == '1') {
            Jome.setBackgroundResource(R.drawable.circltoday_new);
        } else {
            Jome.setBackgroundResource(R.drawable.circle_new);
        }

    }

    /**
     * With the checkbox checked, the result is 1 followed by one character per day in daysChecking
     * order; Shanbe and DoShanbe selected give 11010000. Unchecked gives 00000000 whatever days
     * are selected, and onCreate reads that as not repeating.
     */
    public String calculateRepeatStr(CheckBox rep_check_box) {

        String rep_str = "1";

        if (rep_check_box.isChecked()) {
            if (daysChecking[0] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
            if (daysChecking[1] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
            if (daysChecking[2] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
            if (daysChecking[3] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
            if (daysChecking[4] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
            if (daysChecking[5] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
            if (daysChecking[6] == true) {
                rep_str += "1";
            } else {
                rep_str += "0";
            }
        } else {
            rep_str = "00000000";
        }

        return rep_str;

    }

}
