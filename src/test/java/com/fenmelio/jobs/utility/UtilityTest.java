package com.fenmelio.jobs.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.activity.LoginRegistrationActivity;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilityTest extends ScreenTestBase {

    private static String day(int ago) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.add(Calendar.DAY_OF_YEAR, -ago);
        return new DateHelper(day.getTime(), RuntimeEnvironment.getApplication()).getFormatteddate();
    }

    /** DateHelper: "" for no date, Today, Yesterday, N days ago up to six, then the date. */
    @Test
    public void dateHelperDays() {
        assertEquals("", new DateHelper(null, RuntimeEnvironment.getApplication()).getFormatteddate());
        assertEquals("Today", day(0));
        assertEquals("Yesterday", day(1));
        assertEquals("6 days ago", day(6));
        assertTrue(day(7).matches("[A-Z][a-z]{2} \\d{2}, \\d{4}"));
    }

    /** The server's date-time becomes a display date; other text comes back as it was. */
    @Test
    public void changeDateFormat() {
        assertEquals("07 Mar 2026", ChangeDateFormat.getNewDateTimeFromDate("2026-03-07 14:05:00"));
        assertEquals("March 07, 2026", ChangeDateFormat.getNewDateTimeFromDate("March 07, 2026"));
    }

    /** Each prediction becomes a map with its description; no predictions, no maps. */
    @Test
    public void placeParser() throws Exception {
        String reply = "{\"predictions\":[{\"description\":\"Pune, India\"},{\"description\":\"Paris, France\"}]}";
        assertEquals("[{description=Pune, India}, {description=Paris, France}]",
                new PlaceJSONParser().parse(new JSONObject(reply)).toString());
        assertTrue(new PlaceJSONParser().parse(new JSONObject("{}")).isEmpty());
    }

    /** isValidEmail accepts an address, refuses a partial one and null. */
    @Test
    public void validEmail() {
        assertTrue(Utils.isValidEmail("asha@example.com"));
        for (String s : new String[]{"asha@", null}) {
            assertFalse(s, Utils.isValidEmail(s));
        }
    }

    /** getErrors maps a timeout, no connection and anything else to their messages. */
    @Test
    public void errors() {
        LoginRegistrationActivity a = start(LoginRegistrationActivity.class);
        String[] in = {new TimeoutError().toString(), "com.android.volley.NoConnectionError: java.net."
                + "UnknownHostException: Unable to resolve host \"legacy-api.example\": No address associated with hostname",
                new ServerError().toString()};
        int[] out = {R.string.errorTimeOut, R.string.errorNoInternet, R.string.serverError};
        for (int i = 0; i < in.length; i++) {
            Utils.getErrors(a, in[i]);
            assertEquals(a.getString(out[i]), message());
            ok();
        }
    }
}
