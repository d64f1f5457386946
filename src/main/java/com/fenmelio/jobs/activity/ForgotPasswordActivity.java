/*
 * Takes an email address, checks it locally, and posts it to the forgot-password endpoint. Tapping
 * the send text hides the keyboard and calls validate. validate reaches callWS only when the
 * address is non-empty and well formed. callWS builds the callback and then the request, and the
 * reply is handled inside that callback. The email field carries the address from validate to
 * getParamsForgot.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Asks the server to send a password reset to the given email address. A successful reply closes
 * the screen on its dialog's OK.
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

    Context context;
    ImageView ivBack;
    EditText etEmailAddress;
    TextView tvSend;
    String email = "";
    private IResult resultCallback;
    private VolleyService mVolleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        tvSend = findViewById(R.id.tvSend);

        ivBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSend:
                // The keyboard is hidden before validate can open an error dialog.
                hidekeyboard(etEmailAddress);
                validate();
                break;
        }
    }

    private void hidekeyboard(EditText editText) {
        // hideSoftInputFromWindow needs the field's window token. HIDE_NOT_ALWAYS leaves open a
        // keyboard the user opened explicitly.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Same checks and strings as LoginActivity: emptiness first, then the email's form.
     */
    private void validate() {
        // Trimmed, so an address typed with surrounding spaces passes the checks and is sent
        // without them.
        email = etEmailAddress.getText().toString().trim();

        if (email.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else {
            callWS();
        }
    }

    /**
     * Sent with an empty token: the user is not signed in here.
     */
    private void callWS() {
        // The callback must exist before the service, which takes it in its constructor.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        mVolleyService.postStringRequest(this, "POST", "https://www.careerboard.example/apps/candidates/forgotpassword",
                getParamsForgot(), "");
    }

    private Map<String, String> getParamsForgot() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("email_address", email);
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
                    String status = jsonObject.getString("response_status");
                    String msg = jsonObject.getString("response_msg");
                    // Only a case-insensitive "success" counts. The server's message is shown, and
                    // OK on that dialog closes the screen.
                    if (status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // Any other status shows the server's message and keeps the screen open so
                        // the address can be corrected.
                        Utils.dialog(context, msg);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks either response key, is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and server errors are passed to Utils.getErrors as the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }

}
