package com.norsabex.app.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * A day in the Persian (Solar Hijri) calendar, with leap years by the 33-year arithmetic rule:
 * year y is leap when (8y + 29) mod 33 < 8 (1399, 1403, 1408, ...).
 */
public class PersianDate {

    /**
     * Days from 1 Farvardin of year 1 to 1 January 1970: 1404/01/01 is day 512436 and 21 March
     * 2025 is day 20168 after 1970-01-01.
     */
    private static final long EPOCH_SHIFT = 512436 - 20168;

    final int year, month, day;

    public PersianDate() {
        this(new Date());
    }

    /** The local day of the given moment. */
    public PersianDate(Date date) {
        long millis = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        // Shifted first, so that the division floors for days before 1970 as well.
        long days = (millis + EPOCH_SHIFT * 86400000L) / 86400000L;
        int y = (int) ((33 * days + 3) / 12053) + 1;
        while (daysBefore(y + 1) <= days) y++;
        while (daysBefore(y) > days) y--;
        int dayOfYear = (int) (days - daysBefore(y));
        year = y;
        // Six months of 31 days, then 30-day months; Esfand has 29, or 30 in a leap year.
        month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        day = dayOfYear < 186 ? dayOfYear % 31 + 1 : (dayOfYear - 186) % 30 + 1;
    }

    /** Days from 1 Farvardin of year 1 to 1 Farvardin of year y: leap years before y add one each. */
    private static long daysBefore(int y) {
        return 365L * (y - 1) + (8L * y + 21) / 33;
    }
}
