/*
 * Signs a candidate in with email and password. Tapping log in hides the keyboard, checks the
 * inputs, then posts them with fixed type and device fields and no token. On success it stores the
 * whole response_data JSON, user_id and token in Preference, sets HomeActivity.TOKEN and replaces
 * itself with HomeActivity. A failure shows the server's message or a generic server error. Other
 * taps open forgot-password or registration, close the screen, or toggle password visibility.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.UserData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    TextView tvForgotPassword, tvLogIn, tvJoin;
    Context context;
    EditText etEmailAddress, etPassword;
    /**
     * false means the password is masked, which matches the starting eye icon.
     */
    private boolean isVisible = false;
    ImageView ivEye, ivBack;
    String email = "", password = "";
    private IResult resultCallback;
    private VolleyService mVolleyService;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Attaches the helper to the root layout "ll" so touches outside the fields can dismiss
        // the keyboard.
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        tvLogIn = findViewById(R.id.tvLogIn);
        tvJoin = findViewById(R.id.tvJoin);
        ivBack = findViewById(R.id.ivBack);
        ivEye = findViewById(R.id.ivEye);
        etPassword = findViewById(R.id.etPassword);
        etEmailAddress = findViewById(R.id.etEmailAddress);


        tvJoin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        tvLogIn.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvForgotPassword:
                startActivity(new Intent(context, ForgotPasswordActivity.class));
                break;
            case R.id.tvJoin:
                startActivity(new Intent(context, RegistrationActivity.class));
                break;
            case R.id.tvLogIn:
                // Both fields are passed because either one may hold focus when log in is tapped.
                hidekeyboard(etEmailAddress);
                hidekeyboard(etPassword);
                validate();
                break;

            case R.id.ivEye:
                // Each tap flips between plain text and masked dots and swaps the icon to match.
                if (!isVisible) {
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

    private void hidekeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Checks run in order and stop at the first failure: empty email, then email format, then
     * empty password. Both values are trimmed, so "  " counts as empty and spaces around the
     * password are not sent.
     */
    private void validate() {
        email = etEmailAddress.getText().toString().trim();
        password = etPassword.getText().toString().trim();

        if (email.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (password.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.password_error));
        } else {
            // The request goes out only after all three checks pass.
            callWS();
        }
    }

    private void callWS() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        // The token argument is empty because no session exists before signing in.
        mVolleyService.postStringRequest(this, "POST", "https://www.careerboard.example/apps/candidates/login",
                getParamsLogin(), "");
    }

    /**
     * Email and password come from the last validate call, and type, device_type and device_id are
     * constants here.
     */
    private Map<String, String> getParamsLogin() {
        JSONObject jsonData = new JSONObject();
        try {

            jsonData.put("email_address", email);
            jsonData.put("password", password);
            jsonData.put("type", "candidate");
            jsonData.put("device_type", "Android");
            jsonData.put("device_id", "1234");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData.toString());
        return params;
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
                        // The token reaches HomeActivity.TOKEN through the Gson-mapped UserData,
                        // while Preference gets it read straight from the JSON.
                        UserData userData = gson.fromJson(jsonObject1.toString(), UserData.class);
                        // The keys are written one at a time, so if "token" is missing,
                        // user_detail and user_id are already stored when the exception is thrown.
                        Preference.getInstance(context).putString("user_detail", jsonObject1.toString());
                        Preference.getInstance(context).putString("user_id", jsonObject1.getString("user_id"));
                        Preference.getInstance(context).putString("token", jsonObject1.getString("token"));
                        HomeActivity.TOKEN = userData.getToken();
                        startActivity(new Intent(context, HomeActivity.class));
                        // Finishing means Back from HomeActivity does not return to the login
                        // form.
                        finish();
                    } else {
                        Utils.dialog(context, getResponseMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("getUserError", "" + e.getMessage());
                    // A response that cannot be parsed, or that lacks a key, ends here with the
                    // generic server error dialog.
                    Utils.dialog(context, getResources().getString(R.string.serverError));
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {

                Utils.getErrors(context, error.toString());
                Log.e("getUserError", "" + error.getMessage());
            }
        };
    }

}
