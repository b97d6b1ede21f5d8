/*
 * Holds a Persian year, month and day and converts between them and Gregorian dates through
 * absolute day counts. Both constructors end up setting the three plain fields. toGregorian turns
 * fields back into a GregorianCalendar and is reused by the leap-year test, the blank-cell count
 * and getGregorianCalendar. The static helpers wrap a Date in a GregorianCalendar in the default
 * time zone before converting.
 */
package com.synevo.watergy.persian.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A day of the Persian (Jalali) calendar, converted to and from the Gregorian calendar with the
 * 33-year arithmetic cycle.
 */
public class PersianCalendar {

    /**
     * Indexed by DAY_OF_WEEK % 7, so Saturday (7) maps to 0, Sunday (1) to 1 and Friday (6) to 6.
     */
    private static final String[] WEEK_DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};
    /**
     * Days before each month in a common Gregorian year, with leap days added separately by the
     * gy2 terms in setWithGregorian.
     */
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;

    public PersianCalendar(GregorianCalendar gregorian) {
        // Calendar.MONTH counts from 0, hence the +1.
        setWithGregorian(gregorian.get(Calendar.YEAR), gregorian.get(Calendar.MONTH) + 1, gregorian.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Takes "D-M-Y", a Persian day, month and year.
     */
    public PersianCalendar(String date) {
        // "3-9-1405" gives day 3, month 9, year 1405 with no range check, and text that does not
        // split into three integers throws.
        String[] parts = date.split("-");
        setPersainCalendarWithJalali(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0]));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setPersainCalendarWithJalali(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * A leap year's Esfand has 30 days, so its 30th day converts back to itself.
     */
    public boolean isLeapYear() {
        // In a common year day 30 of month 12 overflows to day 1 of month 1, so the round trip
        // gives month 1 instead of 12.
        return new PersianCalendar(toGregorian(year, 12, 30)).getMonth() == 12;
    }

    /**
     * Cells before day 1 of this month in a week that starts on Saturday.
     */
    public int getBlankDayAtMonthStarting() {
        // DAY_OF_WEEK % 7 counts Saturday 0 through Friday 6, which equals the number of empty
        // cells, so a month starting on Monday (2) gets 2 blanks.
        return toGregorian(year, month, 1).get(Calendar.DAY_OF_WEEK) % 7;
    }

    /**
     * Only Calendar.MONTH is supported; the day is kept, or cut to the new month's length.
     */
    public void add(int field, int amount) {
        if (field != Calendar.MONTH)
            throw new IllegalArgumentException("Only Calendar.MONTH can be added");
        // Year and month become one month count so carries cross years, and floorDiv/floorMod keep
        // negative amounts right: 1404/12 plus 1 gives 1404*12+11+1 = 16860, which is year 1405,
        // month 1.
        int months = year * 12 + month - 1 + amount;
        year = Math.floorDiv(months, 12);
        month = Math.floorMod(months, 12) + 1;
        // Months 1–6 have 31 days, 7–11 have 30, and 12 has 30 or 29; isLeapYear already sees the
        // new year, so day 31 moved into month 7 becomes 30.
        int length = month <= 6 ? 31 : month <= 11 ? 30 : isLeapYear() ? 30 : 29;
        day = Math.min(day, length);
    }

    public Calendar getGregorianCalendar() {
        return toGregorian(year, month, day);
    }

    private static GregorianCalendar toGregorian(int year, int month, int day) {
        // The whole date becomes one day count; the two 33-year terms add that cycle's leap days,
        // and the month term adds 31 days per month before month 7 and 30 after, 186 being six
        // 31-day months.
        int jy = year + 1595;
        long days = -355668 + 365L * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + day
                + (month < 7 ? (month - 1) * 31 : (month - 7) * 30 + 186);
        // 146097 days are 400 Gregorian years, 36524 a century and 1461 four years; each step
        // removes whole periods from the count and adds their years.
        long gy = 400 * (days / 146097);
        days %= 146097;
        if (days > 36524) {
            gy += 100 * (--days / 36524);
            days %= 36524;
            if (days >= 365)
                days++;
        }
        gy += 4 * (days / 1461);
        days %= 1461;
        // After a block's first year every year has 365 days, so days-1 splits the remainder,
        // while 365 or less stays in the first year.
        if (days > 365) {
            gy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // Day of the Gregorian year, counted from 0
        GregorianCalendar gregorian = new GregorianCalendar((int) gy, Calendar.JANUARY, 1);
        // Adding the day of year rolls over month ends, so no month table is needed in this
        // direction.
        gregorian.add(Calendar.DAY_OF_YEAR, (int) days);
        return gregorian;
    }

    private void setWithGregorian(int gy, int gm, int gd) {
        // gy2 counts the current year's leap day only once February is over.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        // 12053 = 33 × 365 + 8 days, one 33-year Persian cycle, followed by 4-year blocks of 1461
        // days.
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) jy;
        // The first 186 days form six 31-day months and the rest are 30-day months, so day index
        // 200 gives month 7 + 14/30 = 7 and day 1 + 14 = 15.
        if (days < 186) {
            month = (int) (1 + days / 31);
            day = (int) (1 + days % 31);
        } else {
            month = (int) (7 + (days - 186) / 30);
            day = (int) (1 + (days - 186) % 30);
        }
    }

    /**
     * The new calendar starts at the current time in the default zone, and setTime replaces only
     * the instant.
     */
    private static PersianCalendar of(Date date) {
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTime(date);
        return new PersianCalendar(gregorian);
    }

    public static String getDayOfWeek(Date date) {
        GregorianCalendar gregorian = new GregorianCalendar();
        gregorian.setTime(date);
        // % 7 puts Saturday at index 0, matching the order of WEEK_DAYS.
        return WEEK_DAYS[gregorian.get(Calendar.DAY_OF_WEEK) % 7];
    }

    public static int getPersianMonth(Date date) {
        return of(date).getMonth();
    }

    public static int getPersianDayOfMonth(Date date) {
        return of(date).getDay();
    }

    public static int getPersianYear(Date date) {
        return of(date).getYear();
    }
}
