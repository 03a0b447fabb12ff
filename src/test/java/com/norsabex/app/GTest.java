/*
 * Checks the Persian date conversion. Fixed Gregorian days are formatted with the Y/m/d pattern,
 * and the year boundary and a leap year's last day are among them. Then G's current Persian date
 * is checked for its default pattern, its shape, its year offset from the Gregorian year and a
 * custom pattern.
 */
package com.norsabex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsabex.app.utils.PersianDate;
import com.norsabex.app.utils.PersianDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class GTest {

    private static String persian(int year, int month, int day) {
        // GregorianCalendar months start at zero, hence month - 1. Noon keeps the instant well
        // away from midnight, so the day cannot shift into its neighbour.
        Date noon = new GregorianCalendar(year, month - 1, day, 12, 0).getTime();
        return new PersianDateFormat("Y/m/d").format(new PersianDate(noon));
    }

    @Test
    public void datesAreGivenInThePersianCalendar() {
        assertEquals("1405/01/01", persian(2026, 3, 21));
        assertEquals("1404/12/29", persian(2026, 3, 20));
        assertEquals("1403/12/30", persian(2025, 3, 20)); // a leap year's last day
        assertEquals("1403/10/11", persian(2024, 12, 31));

        String today = G.getDatePersian();
        assertEquals(G.getDatePersian("Y/m/d"), today);
        assertTrue(today.matches("\\d{4}/(0[1-9]|1[0-2])/(0[1-9]|[12]\\d|3[01])"));
        int year = Integer.parseInt(today.substring(0, 4)), gregorian = Calendar.getInstance().get(Calendar.YEAR);
        // The Persian year is the Gregorian year minus 621 from the first day of the Persian year
        // onward, and minus 622 before it. For example, 2026-03-21 gives 1405 (2026 - 621), while
        // 2026-03-20 gives 1404 (2026 - 622).
        assertTrue(today, year == gregorian - 621 || year == gregorian - 622);
        // In Y/m/d, substring(8) is the day and substring(5, 7) is the month, so "d-m" must give
        // the day, a dash, then the month.
        assertEquals(today.substring(8) + "-" + today.substring(5, 7), G.getDatePersian("d-m"));
    }
}
