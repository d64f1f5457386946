/*
 * Entry screen offering sign in, registration, or a guest visit. A guest visit posts an empty
 * parameter map without a token to the visitor-token endpoint. On success the returned token is
 * kept only in HomeActivity.TOKEN, with nothing written to Preference, so the user stays a guest.
 * HomeActivity then replaces this screen.
 */
package com.fenmelio.jobs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    TextView tvSignIn, tvJoinNow, tvGuestVisit;
    Context context;
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_registration);
        context = this;
        tvSignIn = findViewById(R.id.tvSignIn);
        tvJoinNow = findViewById(R.id.tvJoinNow);
        tvGuestVisit = findViewById(R.id.tvGuestVisit);

        tvJoinNow.setOnClickListener(this);
        tvSignIn.setOnClickListener(this);
        tvGuestVisit.setOnClickListener(this);
    }

    private void callWS() {
        // The callback must be set before the service is built, because it is passed in at
        // construction.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://www.careerboard.example/apps/users/getvisitortoken",
                getParamsVisitorToken(), "");
    }

    private Map<String, String> getParamsVisitorToken() {
        // The visitor-token request carries no parameters.
        return new HashMap<>();
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String getResponseStatus = jsonObject.getString("response_status");
                    String getResponseMessage = jsonObject.getString("response_msg");

                    if (getResponseStatus.equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("response_data");
                        // Only the static field is set, so the guest token lasts only as long as
                        // that field keeps its value.
                        HomeActivity.TOKEN = jsonObject1.getString("token");

                        startActivity(new Intent(context, HomeActivity.class));
                        // Finishing removes this entry screen from the back stack.
                        finish();
                    } else {
                        Utils.dialog(context, getResponseMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response or a missing key shows the generic server error dialog.
                    Utils.dialog(context, getResources().getString(R.string.serverError));
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                Utils.getErrors(context, error.toString());
            }
        };
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvGuestVisit:
                callWS();
                break;
            case R.id.tvJoinNow:
                startActivity(new Intent(context, RegistrationActivity.class));
                break;
            case R.id.tvSignIn:
                startActivity(new Intent(context, LoginActivity.class));
                break;
        }
    }
}
