package com.fenmelio.jobs.utility;

import android.content.Context;

import com.fenmelio.jobs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A job's date as Today, Yesterday, "N days ago" (up to six), else "MMM dd, yyyy".
 */
public class DateHelper {

    private Date date;
    private Context context;

    public DateHelper(Date date, Context context) {
        this.date = date;
        this.context = context;
    }

    public String getFormatteddate() {
        if (date == null) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Step the date forward a calendar day at a time until it reaches today.
        for (int days = 0; days < 7; days++) {
            if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                if (days == 0) {
                    return context.getString(R.string.today);
                } else if (days == 1) {
                    return context.getString(R.string.yesterday);
                }
                return context.getString(R.string.days_ago, days);
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date);
    }
}
