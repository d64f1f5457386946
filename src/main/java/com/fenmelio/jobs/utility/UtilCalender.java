/*
 * Holds one shared formatter for year-month-day dates, e.g. 2020-06-15.
 */
package com.fenmelio.jobs.utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UtilCalender {

    public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
