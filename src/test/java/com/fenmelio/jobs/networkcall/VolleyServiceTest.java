/*
 * Checks that VolleyService hands server replies to its IResult callback. service() builds a
 * service whose callback stores the request type and either the body or the VolleyError in this
 * test's fields. reply() idles until the type is set, checks that it is "POST" and returns the
 * body. The success test chains two calls, passing the token from the login reply into the second,
 * and the error test expects a 404 status.
 */
package com.fenmelio.jobs.networkcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.ScreenTestBase;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VolleyServiceTest extends ScreenTestBase {

    private final Context c = RuntimeEnvironment.getApplication();
    private String type, body;
    private VolleyError error;

    private VolleyService service() {
        // Cleared first so that reply() waits for this request's callback, rather than returning
        // at once on a type left by the previous call.
        type = null;
        return new VolleyService(new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                body = response;
                type = requestType;
            }

            @Override
            public void notifyError(String requestType, VolleyError e) {
                error = e;
                type = requestType;
            }
        }, c);
    }

    private String reply() {
        idleUntil(() -> type != null);
        assertEquals("POST", type);
        return body;
    }

    /** Form fields and the token reach the server; the body comes back on the main thread. */
    @Test
    public void deliversSuccess() throws Exception {
        service().postStringRequest(c, "POST", "https://any.example/apps/candidates/login",
                Map.of("jsonData", "{\"email_address\":\"asha@example.com\",\"password\":\"secret1\"}"), "");
        JSONObject user = new JSONObject(reply()).getJSONObject("response_data");
        assertEquals("Asha", user.getString("first_name"));
        service().getStringRequest(c, "POST", "https://any.example/apps/getsavejoblist", Map.of(),
                user.getString("token"));
        assertEquals("success", new JSONObject(reply()).getString("response_status"));
    }

    /** A 404 reaches notifyError as a VolleyError. */
    @Test
    public void deliversError() {
        service().postStringRequest(c, "POST", "https://any.example/apps/nosuchpath", Map.of(), "");
        // notifySuccess never ran, so body still holds null from this fresh test instance.
        assertNull(reply());
        assertEquals(404, error.networkResponse.statusCode);
    }
}
