/*
 * Collects a candidate's first name, last name, email and password, checks them on the device, and
 * posts them as a sign-up request. Every click goes through onClick; the sign-up button calls
 * validate, which stores the field values and calls doSignUp only when all checks pass. doSignUp
 * builds the result handler, gives it to a new VolleyService, and sends the body from
 * getParamsSignUp. getParamsSignUp reads the values validate stored, so validate must run first. A
 * "success" status shows the server message with an action that restarts at LoginActivity; any
 * other status shows the message alone.
 */
package com.fenmelio.jobs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in initCallback, which must run before VolleyService is constructed because the
     * service receives the handler when it is created.
     */
    private IResult resultCallback;
    private VolleyService mVolleyService;
    Context context;
    ImageView ivBack, ivEye;
    EditText etPassword, etEmailReg, etLastName, etFirstName;
    TextView tvSignUp, tvLogIn;
    /**
     * False means the password is masked. Each tap on ivEye flips it and swaps both the
     * transformation method and the icon.
     */
    private boolean isVisible = false;
    /**
     * Last values read by validate. getParamsSignUp copies them into the request body.
     */
    String firstName, lastName, pass, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        new HideKeyboard().setupUI(findViewById(R.id.ll), RegistrationActivity.this);

        context = this;
        ivBack = findViewById(R.id.ivBack);
        ivEye = findViewById(R.id.ivEye);
        etPassword = findViewById(R.id.etPassword);
        etEmailReg = findViewById(R.id.etEmailReg);
        etLastName = findViewById(R.id.etLastName);
        etFirstName = findViewById(R.id.etFirstName);
        tvSignUp = findViewById(R.id.tvSignUp);
        tvLogIn = findViewById(R.id.tvLogIn);

        ivBack.setOnClickListener(this);
        tvLogIn.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        ivEye.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves all four clickable views, dispatching on the tapped view's id.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSignUp:
                validate();
                break;
            case R.id.tvLogIn:
                // LoginActivity is started without finishing this screen, so Back from login
                // returns here.
                startActivity(new Intent(context, LoginActivity.class));
                break;
            case R.id.ivEye:
                // HideReturnsTransformationMethod shows the password as plain text. While it is
                // visible the icon shows the eye-off image, and it switches back to eye-on when
                // masked again.
                if (isVisible == false) {
                    isVisible = true;
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setImageResource(R.drawable.ic_eyeoff);
                } else {
                    isVisible = false;
                    ivEye.setImageResource(R.drawable.ic_eyeon);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }

    private void validate() {
        // Only the first name is trimmed, so a first name of only spaces counts as empty. The
        // other fields are checked exactly as typed.
        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString();
        pass = etPassword.getText().toString();
        email = etEmailReg.getText().toString();
        // Checks run in this order and only the first failure is reported. For example, an empty
        // first name together with a malformed email shows only first_error.
        if (firstName.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.first_error));
        } else if (lastName.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.last_error));
        } else if (email.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (pass.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.password_error));
        } else if (pass.length() < 6) {
            Utils.showDialog(context, getResources().getString(R.string.pass_length_error));
        } else {
            doSignUp();
        }
    }

    private void doSignUp() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, RegistrationActivity.this);
        mVolleyService.postStringRequest(RegistrationActivity.this, "POST", "https://www.careers.example/apps/candidates/signup", getParamsSignUp(), "");
    }

    private Map<String, String> getParamsSignUp() {
        // All fields go into one JSON object, which is serialized into the single form parameter
        // "jsonData". If a put throws, the trace is printed and the partly filled object is still
        // sent.
        JSONObject json = new JSONObject();
        try {
            json.put("login_type", "normal");
            json.put("first_name", firstName);
            json.put("last_name", lastName);
            json.put("email_address", email);
            json.put("password", pass);
            json.put("device_type", "Android");
            json.put("device_id", "1234");
            json.put("type", "candidate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", json.toString());
        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    // The response must contain response_status and response_msg. If either is
                    // missing, getString throws, the exception is only printed, and no dialog
                    // appears.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // NEW_TASK together with CLEAR_TASK empties the current task, so
                                // this screen is gone from the back stack once login opens.
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Transport failures are passed to Utils.getErrors as the error's string form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

}
