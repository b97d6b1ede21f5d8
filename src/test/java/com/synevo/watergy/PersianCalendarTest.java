/*
 * Checks the PersianCalendar conversions in both directions, including the leap Esfand day 30 and
 * year boundaries, the Saturday-first week used for weekday names and month-grid blanks, and month
 * arithmetic that crosses years. Runs on the plain JVM with no Android runner.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synevo.watergy.persian.calendar.PersianCalendar;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PersianCalendarTest {

    /**
     * Compares the whole date as one string so a failure shows all three parts at once.
     */
    private static void assertPersian(int y, int m, int d, PersianCalendar date) {
        assertEquals(y + "/" + m + "/" + d, date.getYear() + "/" + date.getMonth() + "/" + date.getDay());
    }

    /**
     * Adds 1 to Calendar.MONTH, which counts from zero, so months read 1 to 12.
     */
    private static void assertGregorian(int y, int m, int d, Calendar date) {
        assertEquals(y + "-" + m + "-" + d, date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void convertsBothWaysAcrossYearEndsAndALeapEsfand() {
        assertPersian(1403, 1, 1, new PersianCalendar(new GregorianCalendar(2024, Calendar.MARCH, 20)));
        assertPersian(1403, 12, 30, new PersianCalendar(new GregorianCalendar(2025, Calendar.MARCH, 20)));
        assertPersian(1404, 1, 1, new PersianCalendar(new GregorianCalendar(2025, Calendar.MARCH, 21)));
        assertPersian(1405, 9, 25, new PersianCalendar(new GregorianCalendar(2026, Calendar.DECEMBER, 16)));
        assertPersian(1404, 10, 11, new PersianCalendar(new GregorianCalendar(2026, Calendar.JANUARY, 1)));

        assertGregorian(2024, 3, 20, new PersianCalendar("1-1-1403").getGregorianCalendar());
        assertGregorian(2025, 3, 20, new PersianCalendar("30-12-1403").getGregorianCalendar());
        assertGregorian(2026, 3, 21, new PersianCalendar("1-1-1405").getGregorianCalendar());
        assertGregorian(2026, 12, 16, new PersianCalendar("25-9-1405").getGregorianCalendar());
        assertGregorian(2025, 12, 31, new PersianCalendar("10-10-1404").getGregorianCalendar());

        // 1403 is a leap year, which is why its month 12 reaches day 30.
        assertTrue(new PersianCalendar("1-1-1403").isLeapYear());
        assertFalse(new PersianCalendar("1-1-1404").isLeapYear());
    }

    @Test
    public void weekDaysAndBlankCellsStartOnSaturday() {
        assertEquals("شنبه", PersianCalendar.getDayOfWeek(new GregorianCalendar(2026, Calendar.MARCH, 21).getTime()));
        assertEquals("چهارشنبه", PersianCalendar.getDayOfWeek(new GregorianCalendar(2026, Calendar.DECEMBER, 16).getTime()));
        // The blank count is the weekday of the month's first day with Saturday as 0; 1405 opens
        // on a Saturday, so month 1 has no blanks.
        assertEquals(0, new PersianCalendar("25-1-1405").getBlankDayAtMonthStarting());
        assertEquals(1, new PersianCalendar("25-9-1405").getBlankDayAtMonthStarting());
    }

    @Test
    public void addingMonthsWrapsTheYearAndKeepsTheDayInTheMonth() {
        PersianCalendar date = new PersianCalendar("31-6-1404");
        date.add(Calendar.MONTH, 6);
        // Day 31 cannot fit month 12 of non-leap 1404, so it clamps to 29 and stays 29 for the
        // later steps.
        assertPersian(1404, 12, 29, date);
        date.add(Calendar.MONTH, 1);
        assertPersian(1405, 1, 29, date);
        // Minus 13 months crosses back over a year boundary into the leap year 1403, landing on
        // month 12.
        date.add(Calendar.MONTH, -13);
        assertPersian(1403, 12, 29, date);
    }
}
