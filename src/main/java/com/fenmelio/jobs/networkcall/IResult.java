/*
 * VolleyService's reply callback: notifySuccess receives the response text, and notifyError
 * receives the failure.
 */
package com.fenmelio.jobs.networkcall;

import com.android.volley.VolleyError;

public interface IResult {
    void notifySuccess(String requestType, String response);

    void notifyError(String requestType, VolleyError error);
}
