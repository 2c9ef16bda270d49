/*
 * Date helpers that shift a date by whole days, format it for display with fixed patterns for a
 * few locales, and compute the calendar date that lies 18 years before today. When the default
 * locale matches none of the handled locales, formatting falls back to the platform's medium date
 * style.
 */
package de.solrivel.solrivel.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date addDays(Date date, int days) {
        // Works on a Calendar in the default time zone, so month and year boundaries roll over
        // correctly.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    public static String convert(Date date) {
        // The platform's medium style is kept for every locale that neither branch below matches.
        String sdfString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        // Locales are compared as strings, so only the exact default locale strings of US, UK or
        // GERMANY get the custom pattern; a bare language locale such as "en" keeps the medium
        // style.
        if (StringUtils.isEqual(Locale.getDefault().toString(), Locale.US.toString()) || StringUtils.isEqual(Locale.getDefault().toString(), Locale.UK.toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
            sdfString = sdf.format(date);
        } else if (StringUtils.isEqual(Locale.getDefault().toString(), Locale.GERMANY.toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MMMM yyyy", Locale.getDefault());
            sdfString = sdf.format(date);
        }
        return sdfString;
    }

    /**
     * Numeric counterpart of convert with the same locale choice.
     */
    public static String convertShort(Date date) {
        String sdfString = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
        if (StringUtils.isEqual(Locale.getDefault().toString(), Locale.US.toString()) || StringUtils.isEqual(Locale.getDefault().toString(), Locale.UK.toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
            sdfString = sdf.format(date);
        } else if (StringUtils.isEqual(Locale.getDefault().toString(), Locale.GERMANY.toString())) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.getDefault());
            sdfString = sdf.format(date);
        }
        return sdfString;
    }

    // Gibt das Geburtstdatum für 18 Jahr zurück
    public static Date getDateBefore18() {
        Date currentDate = Calendar.getInstance().getTime();
        // 18 calendar years back, so the year is right on the first and last days of a year too
        Calendar age18 = Calendar.getInstance();
        age18.add(Calendar.YEAR, -18);
        Date todayDate18 = age18.getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // Day and month come from today, and only the year comes from the date 18 years back.
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);

        calendar.setTime(todayDate18);
        int year = calendar.get(Calendar.YEAR);

        // A fresh Calendar keeps the current time of day, so the result is not at midnight.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        // Calendar is lenient by default, so a day that does not exist in the target year, such as
        // the 29th of February, rolls over into the next month.
        calendar.set(Calendar.DATE, day);

        return calendar.getTime();
    }

}
