/*
 * Supplies the cells of a one-month grid for the Jalali calendar. The constructor works out how
 * many leading blank cells the month needs and how many days it has, and getView fills each cell
 * with its day number. getCount is blanks plus month length, so positions below blank are hidden
 * padding and the rest map to days 1 up to the length. Each cell is checked against a calendar
 * built from the current time, so today's cell gets a different colour.
 */
package com.synevo.watergy.persian.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;

import java.util.GregorianCalendar;

public class monthGridAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    private int blank;
    private int lengthOfMonth = 31;
    private int month;
    private int year;
    private int day;

    public monthGridAdapter(Context context , int year , int month , int day) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.year = year;
        this.month = month;
        this.day = day;
        GregorianCalendar gre = new GregorianCalendar();
        PersianCalendar pc = new PersianCalendar(gre);
        pc.setPersainCalendarWithJalali(year,month, day);
        // Months 1 to 6 keep the default 31 days and months 7 to 11 get 30. Month 12 also gets 30
        // here and then drops to 29 below unless the year is leap.
        if (month > 6)
            lengthOfMonth = 30;
        if (month == 12 && !pc.isLeapYear())
            lengthOfMonth = 29;
        blank = pc.getBlankDayAtMonthStarting();
    }


    @Override
    public int getCount() {
        // For example, 3 blank cells before a 30-day month give 33 cells.
        return lengthOfMonth + blank;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        if(convertView == null) {
            grid = inflater.inflate(R.layout.month_cell, null);
        }
        else
            grid = convertView;

        // Views are recycled, so visibility is reset both ways; a reused padding cell would
        // otherwise stay hidden when it becomes a day.
        if (position < blank){
            grid.setVisibility(View.INVISIBLE);
        } else {
            grid.setVisibility(View.VISIBLE);
        }

        // Position blank becomes day 1. With blank 3, position 3 gives day 1 and position 32 gives
        // day 30, while padding position 0 gives -2 but is invisible.
        int dayOfMonth = position + 1 - blank;

        GregorianCalendar gre = new GregorianCalendar();
        final PersianCalendar prNew = new PersianCalendar(gre);

        // Highlight the cell only when year, month and day all match a calendar built from the
        // current time; any other day gets the plain colour back.
        if (dayOfMonth == prNew.getDay() && month == prNew.getMonth() && year == prNew.getYear()){
            TextView textInCircles1 = grid.findViewById(R.id.textInCircle);
            textInCircles1.setTextColor(Color.parseColor("#0099CC"));
            textInCircles1.setTextSize(15);
        } else {
            ((TextView) grid.findViewById(R.id.textInCircle)).setTextColor(Color.parseColor("#37383B"));
        }

        TextView textInCircles = grid.findViewById(R.id.textInCircle);
        String str = "";
        str += dayOfMonth;
        textInCircles.setText(str);
        textInCircles.setTypeface(MainActivity.fanum);
        textInCircles.setTextSize(15);
        return grid;
    }
}
