/*
 * Robolectric tests of the Persian month grid and of IrrigationSchedulingActivity, which keeps one
 * schedule per greenhouse id passed in the "id" extra. The schedule test picks a day in next
 * month's dialog grid, a start time, minutes and repeat days, and saves them. It then reopens the
 * activity to check that every field is restored from the stored row. Dates are derived from today
 * through PersianCalendar, so the expectations hold whenever the tests run.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.synevo.watergy.activities.IrrigationSchedulingActivity;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.persian.calendar.monthGridAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class IrrigationTest {

    /**
     * setup takes the activity through create, start and resume, so its views are ready for
     * clicks.
     */
    private static IrrigationSchedulingActivity open(String greenhouse) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IrrigationSchedulingActivity.class).putExtra("id", greenhouse);
        return Robolectric.buildActivity(IrrigationSchedulingActivity.class, intent).setup().get();
    }

    private static String text(IrrigationSchedulingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A separate handler reads what the activity saved, since handlers share one database.
     */
    private static Cursor stored(String greenhouse) {
        DatabaseHandler handler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        handler.open();
        return handler.selectIrrigationWithId(greenhouse);
    }

    @Test
    public void aReusedMonthCellShowsItsOwnDay() {
        // Month 9 of 1405 starts on a Sunday, so cell 0 is its only blank and must be invisible;
        // reusing that view for position 1 must make it visible again.
        monthGridAdapter azar = new monthGridAdapter(RuntimeEnvironment.getApplication(), 1405, 9, 1);
        View cell = azar.getView(0, null, null);
        assertEquals(View.INVISIBLE, cell.getVisibility());
        assertEquals(View.VISIBLE, azar.getView(1, cell, null).getVisibility());

        // Today's cell sits at blank + day - 1 and is drawn in the highlight colour.
        PersianCalendar today = new PersianCalendar(new GregorianCalendar());
        monthGridAdapter month = new monthGridAdapter(RuntimeEnvironment.getApplication(), today.getYear(), today.getMonth(), today.getDay());
        int blank = new PersianCalendar("1-" + today.getMonth() + "-" + today.getYear()).getBlankDayAtMonthStarting();
        TextView day = month.getView(blank + today.getDay() - 1, null, null).findViewById(R.id.textInCircle);
        assertEquals(Color.parseColor("#0099CC"), day.getCurrentTextColor());
        // Reusing the cell for another day (day 2 when today is day 1, otherwise day 1) must reset
        // its text to the normal colour.
        month.getView(blank + (today.getDay() == 1 ? 1 : 0), (View) day.getParent(), null);
        assertEquals(Color.parseColor("#37383B"), day.getCurrentTextColor());
    }

    @Test
    public void scheduleIsSavedAndShownAgainOnReopening() {
        IrrigationSchedulingActivity activity = open("g3");
        // Saving with no date or time shows a toast and stores nothing for g3.
        activity.findViewById(R.id.irrigationButton).performClick();
        assertEquals("تاریخ و ساعت شروع و پایان آبیاری بایستی تعیین شود.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("g3").getCount());

        activity.findViewById(R.id.textViewStartDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // imageLeft moves the dialog forward one month, which is why next is today plus one month.
        dialog.findViewById(R.id.imageLeft).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PersianCalendar next = new PersianCalendar(new GregorianCalendar());
        next.add(Calendar.MONTH, 1);
        // Day 3 is the third cell after the month's leading blanks.
        int third = new PersianCalendar("1-" + next.getMonth() + "-" + next.getYear()).getBlankDayAtMonthStarting() + 2;
        GridView grid = dialog.findViewById(R.id.monthview);
        grid.performItemClick(grid.getChildAt(third), third, 0);
        dialog.findViewById(R.id.textViewTaeed).performClick();
        // The start date is shown as year/month/day with no zero padding.
        String date = next.getYear() + "/" + next.getMonth() + "/3";
        assertEquals(date, text(activity, R.id.textViewStartDate));

        activity.findViewById(R.id.textViewStartTime).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.fromTimePicker)).setHour(6);
        ((TimePicker) dialog.findViewById(R.id.fromTimePicker)).setMinute(30);
        // Confirming the time dialog stores 6:30, which later reads back zero-padded as "06:30".
        dialog.findViewById(R.id.TextViewTaeid).performClick();
        ((EditText) activity.findViewById(R.id.textViewIrrigationMinutes)).setText("45");
        ((CheckBox) activity.findViewById(R.id.checkBoxRepeat)).setChecked(true);
        activity.findViewById(R.id.textViewShanbe).performClick();
        activity.findViewById(R.id.textViewJome).performClick();
        activity.findViewById(R.id.irrigationButton).performClick();
        assertEquals("آبیاری ثبت شد.", ShadowToast.getTextOfLatestToast());

        Cursor row = stored("g3");
        row.moveToFirst();
        assertEquals(date, row.getString(row.getColumnIndex("startDate")));
        // Unticking Friday later clears only the last character, so Friday holds the last place of
        // the eight.
        assertEquals("11000001", row.getString(row.getColumnIndex("repeat")));

        IrrigationSchedulingActivity again = open("g3");
        assertEquals(date, text(again, R.id.textViewStartDate));
        assertEquals("06:30", text(again, R.id.textViewStartTime));
        assertEquals("45", text(again, R.id.textViewIrrigationMinutes));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxRepeat)).isChecked());
        // A stored repeat schedule reopens with the day row visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tableRowDays).getVisibility());
        again.findViewById(R.id.textViewJome).performClick();
        again.findViewById(R.id.irrigationButton).performClick();
        row = stored("g3");
        row.moveToFirst();
        assertEquals("11000000", row.getString(row.getColumnIndex("repeat")));

        // a second greenhouse gets its own schedule, and the first keeps its own
        IrrigationSchedulingActivity other = open("g4");
        // g4 has no row, so the date label keeps its default text.
        assertEquals("تعیین تاریخ", text(other, R.id.textViewStartDate));
        ((TextView) other.findViewById(R.id.textViewStartDate)).setText("1405/10/1");
        ((TextView) other.findViewById(R.id.textViewStartTime)).setText("07:00");
        ((EditText) other.findViewById(R.id.textViewIrrigationMinutes)).setText("20");
        // Text is written into the views directly, bypassing the dialogs, and the save still
        // accepts it.
        other.findViewById(R.id.irrigationButton).performClick();
        assertEquals(1, stored("g4").getCount());
        assertEquals("1405/10/1", text(open("g4"), R.id.textViewStartDate));
        // Each greenhouse id keeps its own schedule after the other is saved.
        assertEquals(date, text(open("g3"), R.id.textViewStartDate));
    }
}
