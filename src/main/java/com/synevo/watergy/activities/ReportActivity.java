/*
 * Lets the user pick a measurement from a spinner and a start and end Persian date and time, then
 * requests those readings for one greenhouse and opens a line chart of them. The button handler
 * runs checkFields first and checkCorrectStartEndTiming second, and only starts a LongOperation
 * when both pass. LongOperation converts the chosen dates to Gregorian in the background, posts
 * them through getData, then parses the JSON array on the UI thread and passes one float per row
 * to PreviewLineChartActivity. The greenhouse id is held in a static field read from the launching
 * intent, and the date and time dialogs write their results straight into the TextViews they were
 * given.
 */
package com.synevo.watergy.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.synevo.watergy.R;
import com.synevo.watergy.charts.PreviewLineChartActivity;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.persian.calendar.monthGridAdapter;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.views.progress.LineProgressBar;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for building a report request; every picker dialog and the background task are created
 * from here and write back into this activity's views.
 */
public class ReportActivity extends AppCompatActivity {
    /**
     * Holds the most recent helper thread started by the report button; each click that passes
     * validation replaces it.
     */
    Thread t;
    Spinner spinner;
    /**
     * Static, so it is shared by every instance of this activity and keeps its last value when a
     * later launch carries no "id" extra.
     */
    static String golkhaneh_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporting_layout);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.list_background_pressed)));

        // If the intent has no extras, getString on null throws; the catch below only prints it,
        // so golkhaneh_id stays null or keeps the id from an earlier launch.
        Bundle extras = getIntent().getExtras();
        try {
            golkhaneh_id = extras.getString("id");
        } catch (Exception e) {
            e.printStackTrace();
        }


        final TextView textViewStartDate = findViewById(R.id.textViewStartDate);
        final TextView textViewStartTime = findViewById(R.id.textViewStartTime);
        final TextView textViewEndDate = findViewById(R.id.textViewEndDate);
        final TextView textViewEndTime = findViewById(R.id.textViewEndTime);
        TextView tv1 = findViewById(R.id.textView1);
        TextView tv3 = findViewById(R.id.textView3);
        TextView tv4 = findViewById(R.id.textView4);
        TextView tv5 = findViewById(R.id.textView5);
        TextView tv6 = findViewById(R.id.textView6);
        Button reportButton = findViewById(R.id.reportButton);

        spinner = findViewById(R.id.spinner);
        // Index 0 is the "...." placeholder that checkFields rejects; the other four labels must
        // match the cases in LongOperation.onPostExecute exactly, or the JSON key falls back to
        // temp_in.
        String[] entries = new String[]{"....", "دمای بیرون", "دمای درون", "رطوبت بیرون", "رطوبت درون"};
        SpinnerAdapter adap = new ArrayAdapter<>(this, R.layout.spinner_item, entries);
        spinner.setAdapter(adap);


        final GregorianCalendar gre = new GregorianCalendar();
        final PersianCalendar per = new PersianCalendar(gre);
        // The leading space is kept in the date text; checkCorrectStartEndTiming and
        // doInBackground both strip spaces before parsing, so it never reaches Integer.parseInt.
        final String today = " " + per.getYear() + "/" + per.getMonth() + "/" + per.getDay();

        textViewStartDate.setTypeface(MainActivity.fanum);
        textViewStartTime.setTypeface(MainActivity.fanum);
        textViewEndDate.setTypeface(MainActivity.fanum);
        textViewEndTime.setTypeface(MainActivity.fanum);
        tv1.setTypeface(MainActivity.iranSans);
        tv3.setTypeface(MainActivity.iranSans);
        tv4.setTypeface(MainActivity.iranSans);
        tv5.setTypeface(MainActivity.iranSans);
        tv6.setTypeface(MainActivity.iranSans);

        // Both date fields share one dialog method and today's date, which is used as the dialog's
        // initially selected value.
        textViewStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickingDialog(today, textViewStartDate);
            }
        });

        textViewEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickingDialog(today, textViewEndDate);
            }
        });

        textViewStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickingDialog(textViewStartTime);
            }
        });

        textViewEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickingDialog(textViewEndTime);
            }
        });

        // The three steps run in a fixed order: field check, then range check, then the network
        // task; a false result from either check shows its own toast and stops here.
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkFields(textViewStartDate, textViewEndDate, textViewStartTime, textViewEndTime, spinner.getSelectedItem().toString())) {
                    if (checkCorrectStartEndTiming(textViewStartDate, textViewEndDate, textViewStartTime, textViewEndTime)) {
                        // The text is captured into finals now, so the values sent are the ones
                        // validated even if the views change before the task starts.
                        final String start_date = textViewStartDate.getText().toString();
                        final String end_date = textViewEndDate.getText().toString();
                        final String start_time = textViewStartTime.getText().toString();
                        final String end_time = textViewEndTime.getText().toString();

                        // The Handler is created on the UI thread, so the Runnable posted from the
                        // new thread runs back on the main thread, where AsyncTask.execute is
                        // expected to be called.
                        final Handler mHandler = new Handler();
                        t = new Thread() {
                            public void run() {
                                try {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Argument order matters: doInBackground reads index 0
                                            // start date, 1 start time, 2 end date, 3 end time and
                                            // 4 the spinner label.
                                            new LongOperation().execute(start_date, start_time, end_date, end_time, spinner.getSelectedItem().toString());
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
                }
            }
        });
        reportButton.setTypeface(MainActivity.iranSans);
    }

    /**
     * Checks in this order: parameter, start date, start time, end date, end time; only the first
     * unset field is reported, one toast per click.
     */
    public boolean checkFields(TextView DateStart, TextView DateEnd, TextView TimeStart, TextView TimeEnd, String parameter) {
        if (parameter.contains("....")) {
            Toast.makeText(getWindow().getContext(), "پارامتر گزارش گیری را تعیین نمایید", Toast.LENGTH_LONG).show();
            return false;
        } else if (DateStart.getText().toString().contains("تعیین")) {
            Toast.makeText(getWindow().getContext(), "تاریخ شروع را انتخاب کنید", Toast.LENGTH_LONG).show();
            return false;
        } else if (TimeStart.getText().toString().contains("تعیین")) {
            Toast.makeText(getWindow().getContext(), "ساعت شروع را تعیین کنید", Toast.LENGTH_LONG).show();
            return false;
        } else if (DateEnd.getText().toString().contains("تعیین")) {
            Toast.makeText(getWindow().getContext(), "تاریخ پایان را انتخاب کنید", Toast.LENGTH_LONG).show();
            return false;
        } else if (TimeEnd.getText().toString().contains("تعیین")) {
            Toast.makeText(getWindow().getContext(), "ساعت پایان را تعیین کنید", Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;

    }

    /**
     * Compares two date-time values field by field, from year down to minute, and returns true
     * only when the start is strictly earlier than the end.
     */
    public boolean checkCorrectStartEndTiming(TextView DateStart, TextView DateEnd, TextView TimeStart, TextView TimeEnd) {
        // Dates are split on "/" as year/month/day and times on ":" as hour/minute, which is the
        // form written by DatePickingDialog and timePickingDialog.
        String[] startDate = DateStart.getText().toString().split("/");
        String[] endDate = DateEnd.getText().toString().split("/");
        String[] startTime = TimeStart.getText().toString().split(":");
        String[] endTime = TimeEnd.getText().toString().split(":");
        // Only the year part is stripped of spaces because the date text that starts with today's
        // value begins with a space, for example " 1400/5/10".
        int startYear = Integer.parseInt(startDate[0].replace(" ", ""));
        int endYear = Integer.parseInt(endDate[0].replace(" ", ""));
        int startMonth = Integer.parseInt(startDate[1]);
        int endMonth = Integer.parseInt(endDate[1]);
        int startDay = Integer.parseInt(startDate[2]);
        int endDay = Integer.parseInt(endDate[2]);
        int startHour = Integer.parseInt(startTime[0]);
        int endHour = Integer.parseInt(endTime[0]);
        int startMin = Integer.parseInt(startTime[1]);
        int endMin = Integer.parseInt(endTime[1]);

        // Worked case: start 1400/5/10 08:30 and end 1400/5/10 08:45 fail the year and month
        // tests, reach the same-month branch, have equal day and hour, and pass on 30 < 45.
        if (startYear < endYear) {
            return true;
        } else if (startYear == endYear && startMonth < endMonth) {
            return true;
        } else if (startYear == endYear && startMonth == endMonth) {
            if (startDay < endDay) {
                return true;
            } else if (startDay == endDay && startHour < endHour) {
                return true;
            } else if (startDay == endDay && startHour == endHour && startMin < endMin) {
                return true;
            } else {
                Toast.makeText(getWindow().getContext(), "زمان شروع نسبت به زمان پایان بزرگ تر است. لطفا مقادیر وارد شده را مجدد بررسی نمایید", Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            Toast.makeText(getWindow().getContext(), "زمان شروع نسبت به زمان پایان بزرگ تر است. لطفا مقادیر وارد شده را مجدد بررسی نمایید", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_back is handled here, by closing the activity; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_back:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a month grid for the current Persian month; the arrows move by one month, a tapped
     * cell sets the day, and confirm copies the shown date text into the date TextView passed in.
     */
    public void DatePickingDialog(String dateOfToday, final TextView date) {
        final AlertDialog builder = new AlertDialog.Builder(getWindow().getContext(), AlertDialog.THEME_HOLO_LIGHT).create();
        View myAlert = getLayoutInflater().inflate(R.layout.persian_date_picker, null);
        builder.setView(myAlert);
        builder.setCancelable(true);
        ImageView close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title1 = myAlert.findViewById(R.id.textViewTitle);
        title1.setText("انتخاب تاریخ");
        title1.setTypeface(MainActivity.iranSans);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        GregorianCalendar gre = new GregorianCalendar();
        final PersianCalendar prNew = new PersianCalendar(gre);
        // Sets the calendar from its own year, month and day, so prNew starts at today and the
        // arrow handlers move it from there.
        prNew.setPersainCalendarWithJalali(prNew.getYear(), prNew.getMonth(), prNew.getDay());

        final GridView monthGridView = myAlert.findViewById(R.id.monthview);
        // The adapter receives year, month and day; each month change builds a new adapter rather
        // than changing this one.
        monthGridAdapter adapter = new monthGridAdapter(getWindow().getContext(), prNew.getYear(), prNew.getMonth(), prNew.getDay());
        monthGridView.setAdapter(adapter);
        // The dialog is shown before the rest of its views are set up; the listeners attached
        // after this still take effect while it is open.
        builder.show();

        final ImageView imgNextMonth = myAlert.findViewById(R.id.imageLeft);
        final ImageView imgPreviousMonth = myAlert.findViewById(R.id.imageRight);
        final TextView title = myAlert.findViewById(R.id.textViewMonthName);
        final TextView mTextViewSelectedDate = myAlert.findViewById(R.id.mTextViewSelectedDate);
        TextView textViewTaeed = myAlert.findViewById(R.id.textViewTaeed);
        TextView textViewLaghv = myAlert.findViewById(R.id.textViewLaghv);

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

        // Title is the month name from setMonthofDate followed by the year, for example month 1 of
        // 1400 gives "فروردین 1400".
        String strTitle = setMonthofDate(prNew.getMonth()) + " " + prNew.getYear();
        title.setText(strTitle);
        // Confirming without tapping a day or changing month keeps today's value, including its
        // leading space.
        mTextViewSelectedDate.setText(dateOfToday);
        textViewLaghv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });
        // The target TextView receives exactly the selected-date text, which is the format
        // checkCorrectStartEndTiming later splits.
        textViewTaeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                date.setText(mTextViewSelectedDate.getText().toString());
                builder.dismiss();
            }
        });
        // Adding one month to prNew keeps the day number carried by the calendar, and the selected
        // date is moved to that same day in the new month.
        imgNextMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                prNew.add(Calendar.MONTH, 1);
                monthGridAdapter adapterNext = new monthGridAdapter(getWindow().getContext(), prNew.getYear(), prNew.getMonth(), prNew.getDay());
                monthGridView.setAdapter(adapterNext);
                String strTitle = setMonthofDate(prNew.getMonth()) + " " + prNew.getYear();
                title.setText(strTitle);

                // The selected date is rebuilt without padding or a leading space, for example
                // "1400/6/10".
                mTextViewSelectedDate.setText(prNew.getYear() + "/" + prNew.getMonth() + "/" + prNew.getDay());
            }
        });
        imgPreviousMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                prNew.add(Calendar.MONTH, -1);
                monthGridAdapter adapterPrevious = new monthGridAdapter(getWindow().getContext(), prNew.getYear(), prNew.getMonth(), prNew.getDay());
                monthGridView.setAdapter(adapterPrevious);
                String strTitle = setMonthofDate(prNew.getMonth()) + " " + prNew.getYear();
                title.setText(strTitle);

                mTextViewSelectedDate.setText(prNew.getYear() + "/" + prNew.getMonth() + "/" + prNew.getDay());
            }
        });
        // A tap uses the text of the tapped cell as the day, combined with the month and year
        // currently shown.
        monthGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                TextView text = view.findViewById(R.id.textInCircle);
                Toast.makeText(getWindow().getContext(), "روز انتخاب شده: " + text.getText().toString(), Toast.LENGTH_SHORT).show();
                mTextViewSelectedDate.setText(prNew.getYear() + "/" + prNew.getMonth() + "/" + text.getText());

                // Every visible child is reset to the normal color first, so only the tapped cell
                // keeps the highlight color set below.
                for (int j = 0; j < monthGridView.getChildCount(); j++) {
                    View vv = monthGridView.getChildAt(j);
                    TextView textIn = vv.findViewById(R.id.textInCircle);
                    textIn.setTextColor(Color.parseColor("#37383B"));
                }


                text.setTextColor(Color.parseColor("#0099CC"));

            }
        });
    }

    /**
     * Maps Persian month numbers 1 to 12 to their names; any other number falls through the switch
     * and returns an empty string.
     */
    public static String setMonthofDate(int monthNum) {
        String month = "";
        switch (monthNum) {
            case 1:
                month = "فروردین";
                break;
            case 2:
                month = "اردیبهشت";
                break;
            case 3:
                month = "خرداد";
                break;
            case 4:
                month = "تیر";
                break;
            case 5:
                month = "مرداد";
                break;
            case 6:
                month = "شهریور";
                break;
            case 7:
                month = "مهر";
                break;
            case 8:
                month = "آبان";
                break;
            case 9:
                month = "آذر";
                break;
            case 10:
                month = "دی";
                break;
            case 11:
                month = "بهمن";
                break;
            case 12:
                month = "اسفند";
                break;
        }
        return month;
    }

    /**
     * Opens a 24-hour TimePicker dialog; confirm writes the picked time into the given TextView as
     * HH:mm and closes the dialog, cancel only closes it.
     */
    public void timePickingDialog(final TextView textTime) {
        final AlertDialog builder = new AlertDialog.Builder(getWindow().getContext(), AlertDialog.THEME_HOLO_LIGHT).create();
        View myAlert = getLayoutInflater().inflate(R.layout.timepicking, null);
        builder.setView(myAlert);
        builder.setTitle("تعیین ساعت");
        builder.setCancelable(true);
        builder.show();
        final TimePicker start = myAlert.findViewById(R.id.fromTimePicker);
        start.setIs24HourView(true);
        TextView taeed = myAlert.findViewById(R.id.TextViewTaeid);
        TextView enseraf = myAlert.findViewById(R.id.TextViewLaghv);
        enseraf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });

        taeed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                int startHour = start.getCurrentHour();
                int startMin = start.getCurrentMinute();

                // The "00" pattern pads single digits, so hour 7 and minute 5 become "07:05",
                // which the ":" split in checkCorrectStartEndTiming reads back as 7 and 5.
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
     * Shows a full-screen dialog with the given title and a GraphView line of three points dated
     * today, tomorrow and the day after, with y values 1, 5 and 3.
     */
    public void reportDialog(String title) {

        Dialog dialog = new Dialog(getWindow().getContext(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        dialog.setContentView(R.layout.report_result);
        dialog.setCancelable(true);
        GraphView graph = dialog.findViewById(R.id.graph);
        TextView report_title = dialog.findViewById(R.id.title);
        report_title.setText(title);
        dialog.show();

        // Each add moves the same Calendar one more day forward, so d1, d2 and d3 are one day
        // apart.
        Calendar calendar = Calendar.getInstance();
        Date d1 = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        Date d2 = calendar.getTime();
        calendar.add(Calendar.DATE, 1);
        Date d3 = calendar.getTime();

        DataPoint[] array_data = new DataPoint[]{
                new DataPoint(d1, 1),
                new DataPoint(d2, 5),
                new DataPoint(d3, 3)
        };

        LineGraphSeries<DataPoint> series = new LineGraphSeries<>(array_data);
        graph.addSeries(series);

        // set date label formatter
        graph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getApplicationContext()));

        // manual number of horizontal labels -> 3 labels = 2 sections
        graph.getGridLabelRenderer().setNumHorizontalLabels(3);

        // set manual x bounds
        graph.getViewport().setMinX(d1.getTime());
        graph.getViewport().setMaxX(d3.getTime());
        graph.getViewport().setXAxisBoundsManual(true);


    }

    /**
     * Runs the report request: shows a progress dialog, does the date conversion and HTTP post off
     * the UI thread, then turns the reply into chart values back on the UI thread.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        /**
         * Set only when doInBackground throws; onPostExecute checks it before looking at Content.
         */
        private String Error = null;
        /**
         * Created with the activity as context when the task is constructed, so a task must be
         * built while the activity is alive.
         */
        private ProgressDialog Dialog = new ProgressDialog(ReportActivity.this);
        TextView nasht = findViewById(R.id.textViewNasht);
        String Content;
        /**
         * Written in doInBackground and read in onPostExecute to choose which JSON field to chart.
         */
        private String selected_parameter;


        protected void onPreExecute() {
            Dialog.setMessage("در حال برقراری ارتباط با سرور ...");
            Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
            try {
                Content = "";
                //Extract two list for each date and time
                String[] start_date = urls[0].replace(" ", "").split("/");
                String[] start_time = urls[1].replace(" ", "").split(":");
                String[] end_date = urls[2].replace(" ", "").split("/");
                String[] end_time = urls[3].replace(" ", "").split(":");
                selected_parameter = urls[4];
                //Convert Persian Date to Gregorian:
                PersianCalendar pr_cal_start = new PersianCalendar(start_date[2] + "-" + start_date[1] + "-" + start_date[0]);
                PersianCalendar pr_cal_end = new PersianCalendar(end_date[2] + "-" + end_date[1] + "-" + end_date[0]);
                Calendar start_cal = pr_cal_start.getGregorianCalendar();
                Calendar end_cal = pr_cal_end.getGregorianCalendar();

                // Calendar.MONTH is zero-based
                String start_Date = start_cal.get(Calendar.YEAR) + "-" + (start_cal.get(Calendar.MONTH) + 1) + "-" + (start_cal.get(Calendar.DAY_OF_MONTH));
                String end_Date = end_cal.get(Calendar.YEAR) + "-" + (end_cal.get(Calendar.MONTH) + 1) + "-" + (end_cal.get(Calendar.DAY_OF_MONTH));
                // Hours and minutes are sent as the picked strings, for example "08" and "30",
                // while dates are sent as Gregorian year-month-day without zero padding.
                Content = getData(golkhaneh_id, start_Date, start_time[0], start_time[1],
                        end_Date, end_time[0], end_time[1]);
                Log.d("ReportActivity", "content: " + Content);
            } catch (Exception ex) {
                ex.printStackTrace();
                Error = ex.getMessage();
            }
            return null;
        }

        /**
         * Sets the given bar's progress to the value passed in.
         */
        public void setLineProgressBarValue(int progress, LineProgressBar line) {

            line.setProgress(progress);
        }

        /**
         * The progress dialog is dismissed first so it closes on every outcome, including errors.
         */
        protected void onPostExecute(Void unused) {
            Dialog.dismiss();
            // Any exception in doInBackground is reported with the network-access message,
            // whatever its cause.
            if (Error != null) {
                Toast.makeText(getWindow().getContext(), "ارتباط با سرور برقرار نشد. لطفا دسترسی به شبکه اینترنت را بررسی نمایید.", Toast.LENGTH_LONG).show();
            } else {
                try {
                    // An empty reply does nothing: no toast and no chart. A null reply makes
                    // length() throw, and that exception goes to the catch below.
                    if (Content.length() > 0) {
                        JSONArray jsonMainNode = new JSONArray(Content);
                        Toast.makeText(getWindow().getContext(), "داده ها با موفقیت از سرور دریافت شد.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getWindow().getContext(), PreviewLineChartActivity.class);
                        float[] array_float = new float[jsonMainNode.length()];
                        // temp_in is the default, so a label that matches none of the cases charts
                        // the indoor temperature field.
                        String param_key="temp_in";
                        switch (selected_parameter){
                            case "دمای درون":
                                param_key = "temp_in";
                                break;
                            case "دمای بیرون":
                                param_key = "temp_out";
                                break;
                            case "رطوبت درون":
                                param_key = "humid_in";
                                break;
                            case "رطوبت بیرون":
                                param_key = "humid_out";
                                break;
                        }


                        // Each row must be a JSON object whose chosen field parses as a float; one
                        // bad row throws and shows the retry toast instead of opening the chart.
                        for (int i = 0; i < jsonMainNode.length(); i++) {
                            final JSONObject jObject = jsonMainNode.getJSONObject(i);
                            array_float[i] = Float.parseFloat(jObject.getString(param_key));
                        }
                        // The chart activity receives the values in row order as a float array
                        // under "p_values".
                        intent.putExtra("p_values", array_float);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Toast.makeText(getWindow().getContext(), "ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the greenhouse id and the start and end date, hour and minute to the report endpoint
     * and returns the response text, or null if the call throws.
     */
    public String getData(String golkhaneh_id, String start_date, String start_hour, String start_minute,
                          String end_date, String end_hour, String end_minute) {
        String ret = null;
        try {

            String uri = "/api/report-data/";
            // These keys are the request fields the report endpoint receives; each value is the
            // string passed in, unchanged.
            Map<String, String> post_data = new HashMap<>();
            post_data.put("greenhouse_id", golkhaneh_id);
            post_data.put("start_date", start_date);
            post_data.put("start_hour", start_hour);
            post_data.put("start_minute", start_minute);
            post_data.put("end_date", end_date);
            post_data.put("end_hour", end_hour);
            post_data.put("end_minute", end_minute);
            Log.d("ReportActivity", "body: "+post_data.toString());
            // The request goes through Config.makeHttpPost with the application context, not the
            // activity, so it does not keep a reference to this screen.
            ret = Config.makeHttpPost(uri, post_data, getApplicationContext(),true);
            Log.d("ReportActivity", "getData: "+ret);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays null when makeHttpPost throws, because the exception is only printed.
        return ret;
    }
}
