/*
 * Date helpers: a whole-day count between two instants, the current month as a US-locale "MMM-yy"
 * string, and today's date taken from the usage package.
 */
package com.ValvoZa.ZainPass.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils
{
    public static int daysBetween(Date d1, Date d2)
    {

        int cntr = 0;

        Calendar Day1 = Calendar.getInstance();
        Calendar Day2 = Calendar.getInstance();
        Day1.setTime(d1);
        Day2.setTime(d2);

        // Steps d1 forward one day at a time until it is no longer before d2, so a partial day
        // counts as a whole one. From 10:00 on one day to 09:00 the next gives 1, and a d1 that is
        // not before d2 gives 0.
        while (Day1.before(Day2))
        {
            // Adding 1 day
            Day1.add(Calendar.DAY_OF_MONTH, 1);
            cntr++;
        }
        return cntr;
    }

    public static String getCurrentCal()
    {
        /*********** Get Calendar *******************/
        String formattedDates;
        SimpleDateFormat formatter = new SimpleDateFormat("MMM-yy", Locale.US);

        Date date = new Date();
        formattedDates = formatter.format(date);
        return formattedDates;
    }

    /**
     * Today's date as the usage database keys its days ("yyyy-MM-dd").
     */
    public static String getCurrentDateString()
    {
        return com.ValvoZa.ZainPass.usage.DateUtil.getCurrentDateString();
    }
}
