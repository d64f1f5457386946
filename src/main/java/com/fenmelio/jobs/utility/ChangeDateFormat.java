package com.fenmelio.jobs.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeDateFormat {

    // The server's "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy"; text it can't read comes back as it was.
    public static String getNewDateTimeFromDate(String dateTime) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        input.setLenient(false);
        try {
            Date date = input.parse(dateTime);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
