/*
 * Covers the online monitoring screen, the report form and the chart it opens, all for greenhouse
 * "g1" as a logged-in user. Monitoring makes two calls in a fixed order, sensors then weather, so
 * the two answers are queued in that order and one toast summarises the pair. The report flow
 * fills the form through its real date and time pickers, posts the range converted to Gregorian
 * dates, and hands the chosen parameter's values to the chart activity in the "p_values" extra,
 * which the test then launches itself. Setup registers the buzzer sound for Robolectric's media
 * player and logs in before every test.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jjoe64.graphview.GraphView;
import com.synevo.watergy.activities.OnlineMonitoringActivity;
import com.synevo.watergy.activities.ReportActivity;
import com.synevo.watergy.charts.PreviewLineChartActivity;
import com.synevo.watergy.persian.calendar.PersianCalendar;
import com.synevo.watergy.views.progress.CircleProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Calendar;
import java.util.GregorianCalendar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MonitoringAndReportTest extends ServerTestBase {

    /**
     * The shared retry toast, shown for malformed answers and refused requests alike.
     */
    private static final String RETRY = "ارتباط با سرور با مشکل مواجه شده است. لطفا مجدد تلاش نمایید.";

    @Before
    public void registerBuzzer() {
        // Robolectric's media player needs media info for a data source before it can be prepared;
        // this declares a 100 ms clip that is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.buzzer),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        loggedIn();
    }

    /**
     * Builds an explicit intent by class name with greenhouse id "g1", the extra both screens
     * read.
     */
    private static Intent forGreenhouse(Class<?> screen) {
        return new Intent().setClassName("com.synevo.watergy", screen.getName()).putExtra("id", "g1");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void monitoringShowsTheGreenhouseSensorsAndWeather() throws Exception {
        // The sensors answer holds one reading; radiation is null on purpose to reach the
        // not-available text.
        reply("{\"sensors\":[{\"humid_in\":\"62\",\"temp_in\":\"19.5\",\"soil_humid\":\"512\",\"lux\":\"0.45\",\"radiation\":null,"
                + "\"created_at\":\"2026-12-16T08:00:00.000000\"}]}");
        reply("[{\"temp_out\":\"8.5\",\"humid_out\":\"74\",\"wind_speed\":\"12.00\",\"wind_direction\":\"180\",\"lux\":\"0.4\",\"rain\":\"55\"}]");
        OnlineMonitoringActivity activity = Robolectric.buildActivity(OnlineMonitoringActivity.class, forGreenhouse(OnlineMonitoringActivity.class)).setup().get();
        RecordedRequest sensors = request();
        // The greenhouse id travels as a query parameter and the stored token as the Authorization
        // header.
        assertEquals("/api/sensors-data/?greenhouse_id=g1", sensors.getPath());
        assertEquals("Token k1", sensors.getHeader("Authorization"));
        assertEquals("/api/weathers-data/?greenhouse_id=g1", request().getPath());
        waitForToast("داده ها با موفقیت از سرور دریافت شد.");

        // Humidity 62 is shown with a percent sign in Persian digits.
        assertEquals("%۶۲", ((CircleProgressBar) activity.findViewById(R.id.circle_progress_hum_in)).getText().toString());
        // A raw soil reading of 512 is expected to show as 50.
        assertEquals("۵۰", ((CircleProgressBar) activity.findViewById(R.id.circle_progress_hum_khak)).getText().toString());
        assertEquals("۱۹.۵", text(activity, R.id.textViewInTemp));
        assertEquals("۸.۵", text(activity, R.id.textViewOutTemp));
        // A wind speed of "12.00" loses its decimals and gains the km/h unit.
        assertEquals("۱۲ km/h", text(activity, R.id.wind_speed));
        // A wind direction of 180 maps to a Persian direction name.
        assertEquals("شرقی", text(activity, R.id.wind_direction));
        assertEquals("ناموجود", text(activity, R.id.textView_percent_of_radiation));
        // A lux of 0.45 shows as 45 in Latin digits, with a trailing space.
        assertEquals("45 Lux ", text(activity, R.id.textView_percent_of_light));

        // A sensors body that is not JSON fails the refresh even though the weather answer is well
        // formed.
        reply("not json");
        reply("[]");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForToast(RETRY);

        // a refused request is a failure, not data
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"sensors\":[]}"));
        server.enqueue(new MockResponse().setResponseCode(401).setBody("[]"));
        // Clearing toasts is needed because the previous retry toast would otherwise satisfy the
        // wait at once.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> latestToast() != null);
        assertEquals(RETRY, latestToast());
    }

    /**
     * Opens the time dialog by tapping the field and confirms it; the minute is always 5, which is
     * why the form later carries end_minute=05.
     */
    private void pickTime(ReportActivity activity, int field, int hour) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.fromTimePicker);
        picker.setHour(hour);
        picker.setMinute(5);
        dialog.findViewById(R.id.TextViewTaeid).performClick();
    }

    @Test
    public void reportPostsTheGregorianRangeAndChartsTheParameter() throws Exception {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, forGreenhouse(ReportActivity.class)).setup().get();
        // With no parameter chosen the click is refused with a toast.
        activity.findViewById(R.id.reportButton).performClick();
        assertEquals("پارامتر گزارش گیری را تعیین نمایید", latestToast());
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);

        // start: day 1 of the month before this one, from the month grid
        activity.findViewById(R.id.textViewStartDate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // imageRight steps the month grid back one month; idling lets the grid redraw before it is
        // read.
        dialog.findViewById(R.id.imageRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = dialog.findViewById(R.id.monthview);
        PersianCalendar start = new PersianCalendar(new GregorianCalendar());
        start.add(Calendar.MONTH, -1);
        // first is the number of blank cells before day 1, so day 1 sits at grid position first;
        // the string is day-month-year.
        int first = new PersianCalendar("1-" + start.getMonth() + "-" + start.getYear()).getBlankDayAtMonthStarting();
        // a grid that shows only its first row still takes the tap
        grid.layout(0, 0, grid.getWidth(), grid.getChildAt(0).getHeight());
        // Proves the layout hid later rows, so the tap must not depend on every item having a
        // view.
        assertTrue(grid.getChildCount() < grid.getCount());
        // first is under 7, so the cell is inside the one laid-out row.
        grid.performItemClick(grid.getChildAt(first), first, 0);
        dialog.findViewById(R.id.textViewTaeed).performClick();
        // The chosen start shows as Persian year/month/day.
        assertEquals(start.getYear() + "/" + start.getMonth() + "/1", text(activity, R.id.textViewStartDate));
        // end: today, as the picker opens
        activity.findViewById(R.id.textViewEndDate).performClick();
        // Confirming without a choice keeps the picker's opening value, today.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewTaeed).performClick();
        pickTime(activity, R.id.textViewStartTime, 9);
        pickTime(activity, R.id.textViewEndTime, 18);

        reply("[{\"temp_in\":\"20\",\"temp_out\":\"9.5\"},{\"temp_in\":\"21\",\"temp_out\":\"11\"}]");
        activity.findViewById(R.id.reportButton).performClick();
        // The report is posted off the main thread, so the test waits for it to reach the server.
        waitFor(() -> server.getRequestCount() > 0);
        String form = request().getBody().readUtf8();
        Calendar from = new PersianCalendar("1-" + start.getMonth() + "-" + start.getYear()).getGregorianCalendar();
        Calendar to = Calendar.getInstance();
        // Dates go out in Gregorian form with month plus one from Calendar's zero-based field and
        // no zero padding, while hours are padded, as "09" shows.
        assertTrue(form, form.contains("start_date=" + from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.DAY_OF_MONTH)));
        assertTrue(form, form.contains("end_date=" + to.get(Calendar.YEAR) + "-" + (to.get(Calendar.MONTH) + 1) + "-" + to.get(Calendar.DAY_OF_MONTH)));
        assertTrue(form, form.contains("greenhouse_id=g1") && form.contains("start_hour=09") && form.contains("end_hour=18") && form.contains("end_minute=05"));

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chart = shadowOf(activity).getNextStartedActivity();
        // Selection 1 charts temp_out, so the values are the two temp_out readings in order,
        // compared exactly.
        assertArrayEquals(new float[]{9.5f, 11f}, chart.getFloatArrayExtra("p_values"), 0);
        PreviewLineChartActivity preview = Robolectric.buildActivity(PreviewLineChartActivity.class, chart).setup().get();
        GraphView graph = preview.findViewById(R.id.graph);
        assertEquals(11, graph.getSeries().get(0).getHighestValueY(), 0);
        // drawn, the x axis spans every value
        graph.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        // After drawing, two values at x 0 and 1 fix the viewport from 0 to 1.
        assertEquals(0, graph.getViewport().getMinX(false), 0);
        assertEquals(1, graph.getViewport().getMaxX(false), 0);
    }

    @Test
    public void chartOfAReportWithNoReadingsDraws() {
        // An empty value array must still create and draw the chart without throwing.
        Intent empty = new Intent().putExtra("p_values", new float[0]);
        GraphView graph = Robolectric.buildActivity(PreviewLineChartActivity.class, empty).setup().get().findViewById(R.id.graph);
        graph.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void reportRefusesAnEndBeforeTheStart() {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, forGreenhouse(ReportActivity.class)).setup().get();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        ((TextView) activity.findViewById(R.id.textViewStartDate)).setText("1405/9/10");
        ((TextView) activity.findViewById(R.id.textViewEndDate)).setText("1405/9/1");
        ((TextView) activity.findViewById(R.id.textViewStartTime)).setText("08:00");
        ((TextView) activity.findViewById(R.id.textViewEndTime)).setText("09:00");
        activity.findViewById(R.id.reportButton).performClick();
        assertEquals("زمان شروع نسبت به زمان پایان بزرگ تر است. لطفا مقادیر وارد شده را مجدد بررسی نمایید", latestToast());
        // The form is refused locally, so nothing reaches the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void sampleGraphDialogShowsItsGraphAndTitle() {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, forGreenhouse(ReportActivity.class)).setup().get();
        // Opens the sample dialog directly with a title; its built-in series must peak at 5.
        activity.reportDialog("نمونه");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("نمونه", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(5, ((GraphView) dialog.findViewById(R.id.graph)).getSeries().get(0).getHighestValueY(), 0);
    }
}
