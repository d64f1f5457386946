/*
 * Shows the membership plans as a swipeable carousel and buys the plan on the current page.
 * onCreate requests the plan list, and its callback builds a CarouselPagerAdapter over
 * membershipPlanDatas, so pager page i is plan i. For a plan priced "0.00", the purchase request
 * goes out at once with a random transaction id; any other price first opens the Braintree Drop-in
 * screen, and the purchase request follows only when that screen returns RESULT_OK.
 * mResultCallback is reassigned before each VolleyService is built. Every exit through Back or
 * finish returns result code RESULT to the caller.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.braintreepayments.api.dropin.DropInRequest;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.carousellayout.CarouselPagerAdapter;
import com.fenmelio.jobs.model.MembershipPlanData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.PageIndicator;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipPlan extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private Button btnSelectPlan;
    private CheckBox cbApply;
    Context context;
    /**
     * Filled by the plans callback and indexed by the pager's current item when a plan is
     * selected.
     */
    private ArrayList<MembershipPlanData> membershipPlanDatas = new ArrayList<MembershipPlanData>();
    VolleyService mVolleyService;
    IResult mResultCallback = null;
    Gson gson = new Gson();
    public ViewPager pager;
    public CarouselPagerAdapter adapter;
    private PageIndicator indicator;
    /**
     * The result code (1) set on every exit through onBackPressed or finish.
     */
    private static int RESULT = 1;
    /**
     * Both are set to the number of plans after each successful load. Being static, they are
     * shared by every instance of this activity.
     */
    public static int FIRST_PAGE, COUNT;
    /**
     * apply is "" until the checkbox is first touched, then "1" or "0". It is sent as "aplimp", so
     * an untouched box sends an empty string.
     */
    private String planID = "", apply = "";
    private String planPrice = "";
    private String transId = "";
    Intent paypalService;
    /**
     * Used to recognise the Drop-in result in onActivityResult.
     */
    int BRAINTREE_REQUEST_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_membership);
        context = this;

        pager = findViewById(R.id.myviewpager);
        indicator = findViewById(R.id.indicator);
        ivBack = findViewById(R.id.ivBack);
        btnSelectPlan = findViewById(R.id.btnSelectPlan);
        cbApply = findViewById(R.id.cbApply);
        cbApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Checking the box sets "1" and shows an explanatory dialog; unchecking it sets "0"
               // silently.
               boolean ischecked= ((CheckBox) v).isChecked();
               if (ischecked){
                   apply="1";
                   Utils.showDialog(context, getResources().getString(R.string.plan_apply_now_msg));
               }else {
                   apply="0";
               }
            }
        });
        btnSelectPlan.setOnClickListener(this);

        ivBack.setOnClickListener(this);

        // Plans are requested only once, at creation, and are not refreshed when the activity
        // resumes.
        callWebServiceForPlans();
    }

    private void callWebServiceForPayment() {
        // The handler must exist before the VolleyService is built, because the constructor takes
        // mResultCallback.
        initVolleyCallbackPayment();
        mVolleyService = new VolleyService(mResultCallback, MembershipPlan.this);
        mVolleyService.postStringRequest(this, "POST", "https://www.jobs-backend.example/apps/candidates/purchaseplan", getParamsForPayment(), HomeActivity.TOKEN);
    }

    protected Map<String, String> getParamsForPayment() {
        JSONObject jsonParameter = new JSONObject();
        try {
            // putOpt leaves out a key whose value is null, for example a plan whose id came back
            // null; an empty string is still included.
            jsonParameter.putOpt("transaction_id", transId);
            jsonParameter.putOpt("plan_id", planID);
            jsonParameter.putOpt("aplimp", apply);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonParameter.toString());
        return params;
    }

    void initVolleyCallbackPayment() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String responsemsg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // On success the server's message is shown, and its action calls finish,
                        // which also sets RESULT for the caller.
                        Utils.showDialogAction(context, responsemsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        Utils.dialog(context, responsemsg);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    // Despite its name, showToast opens a dialog through Utils.showDialog.
                    showToast(e.toString());
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // This callback uses the local error mapping, while the plans callback uses
                // Utils.getErrors.
                getErrors(error.toString());
            }
        };

    }

    /**
     * Turns a Volley error's text into a localized dialog by exact string match. For example,
     * "com.android.volley.TimeoutError" shows errorTimeOut. The no-connection case matches only
     * that one full message, so any other wording, and any unlisted error, falls to the default
     * server-error text.
     */
    private void getErrors(String toString) {


        switch (toString) {
            case "com.android.volley.TimeoutError":


                Utils.dialog(this,
                        getResources().getString(R.string.errorTimeOut));
                break;
            case "com.android.volley.NoConnectionError: java.net.UnknownHostException: Unable to resolve host \"legacy-api.example\": No address associated with hostname":


                Utils.dialog(this,
                        getResources().getString(R.string.errorNoInternet));
                break;
            case "com.android.volley.ServerError":


                Utils.dialog(this,
                        getResources().getString(R.string.serverError));
                break;
            default:


                Utils.dialog(this,
                        getResources().getString(R.string.serverError));
        }

    }

    @Override
    public void onBackPressed() {
        // The result is set before super so the caller receives RESULT when Back is pressed.
        setResult(RESULT);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Overriding finish covers the exits that call finish directly: the back icon and the
        // purchase success dialog.
        setResult(RESULT);
        super.finish();
    }

    private void callWebServiceForPlans() {
        initVolleyCallbackPlans();
        mVolleyService = new VolleyService(mResultCallback, MembershipPlan.this);
        mVolleyService.postStringRequest(this, "POST", "https://www.jobs-backend.example/apps/candidates/getplanslist", getParamsForPlans(), HomeActivity.TOKEN);
    }

    protected Map<String, String> getParamsForPlans() {
        Map<String, String> params = new HashMap<>();
        return params;

    }

    void initVolleyCallbackPlans() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String responsemsg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray planList = jsonObject.getJSONArray("response_data");
                        // Both statics take the plan count; for example, a list of 3 plans sets
                        // each to 3.
                        FIRST_PAGE = planList.length();
                        COUNT = planList.length();
                        for (int i = 0; i < planList.length(); i++) {
                            // Each plan object is mapped onto MembershipPlanData by Gson and
                            // appended in server order, which fixes the page order.
                            MembershipPlanData data = gson.fromJson(planList.getJSONObject(i).toString(), MembershipPlanData.class);
                            membershipPlanDatas.add(data);
                        }
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        // Integer division runs first: a 1080-pixel-wide screen gives 1080 / 8 =
                        // 135, then 135 * 2 = 270. The negative margin of -270 lets the
                        // neighbouring pages show at the sides.
                        int margin = metrics.widthPixels / 8 * 2;
                        pager.setPageMargin(-margin);
                        adapter = new CarouselPagerAdapter(MembershipPlan.this, getSupportFragmentManager(), membershipPlanDatas);
                        pager.setAdapter(adapter);
                        // The indicator is bound only after the adapter is set, so it can read the
                        // page count.
                        indicator.setViewPager(pager);
                        adapter.notifyDataSetChanged();
                        // The adapter also listens for page changes.
                        pager.addOnPageChangeListener(adapter);
                        pager.setCurrentItem(0);
                        // Keeps up to three pages on each side of the current one alive instead of
                        // recreating them.
                        pager.setOffscreenPageLimit(3);

                    } else {
                        if (responsemsg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context,
                                    getResources().getString(R.string.login_again), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HomeActivity.TOKEN = "";
                                            Preference.getInstance(context).putString("user_id", "");
                                            Preference.getInstance(context).putString("user_detail", "");
                                            Preference.getInstance(context).putString("token", "");
                                            startActivity(new Intent(context,
                                                    LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    });
                        } else {
                            Utils.dialog(context, responsemsg);
                        }
                    }
                } catch (JSONException e) {
                    // Unlike the payment callback, this one does not print the stack trace; it
                    // only shows the message.
                    showToast(e.getLocalizedMessage());
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(MembershipPlan.this, error.toString());

            }
        };

    }

    public void showToast(String toast) {
        Utils.showDialog(context, toast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelectPlan:
                try {
                    // If the plans have not loaded, get throws IndexOutOfBoundsException. The
                    // catch below only prints it, so the button does nothing.
                    int curItem = pager.getCurrentItem();
                    planID = membershipPlanDatas.get(curItem).getId();
                    planPrice = membershipPlanDatas.get(curItem).getAmount();
                    // Exact text match: "0.00" counts as free, while "0" or "0.0" would go to the
                    // payment screen.
                    if (planPrice.equals("0.00")) {
                        // For a free plan, a random number from Utils is sent as transaction_id
                        // and no payment screen is shown.
                        transId = Utils.getRandonNumber();
                        callWebServiceForPayment();
                    } else {
                        DropInRequest dropInRequest = new DropInRequest()
                                .clientToken("YOUR_BRAINTREE_CLIENT_TOKEN");
                        // The Drop-in screen returns to onActivityResult with
                        // BRAINTREE_REQUEST_CODE.
                        startActivityForResult(dropInRequest.getIntent(MembershipPlan.this), BRAINTREE_REQUEST_CODE);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BRAINTREE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("getTransactionID", "Done Sucess");
                // Sends the purchase with the planID, apply flag and transId as they stand at this
                // moment.
                callWebServiceForPayment();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
                Utils.showDialog(this, getString(R.string.payment_cancle));
            } else {
                // handle errors here, an exception may be available in the result data

                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                // Any result code other than OK or cancel is only logged; no message is shown to
                // the user.
                Log.d("TAG", " error exception");
            }
        }


    }


}
