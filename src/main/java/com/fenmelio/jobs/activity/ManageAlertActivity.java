/*
 * Shows the user's saved job alerts in a list and lets them delete one, edit one or add a new one.
 * Each time the screen resumes, getAlertList posts to the backend with the stored token, and its
 * callback refills alertData, the list that alertAdapter reads. A row's delete icon stores the
 * row's id in alertId and then calls deleteAlert; after the user confirms the success dialog, the
 * list is fetched again. Before each request, resultCallback is replaced with the handler for that
 * request, and a new VolleyService is built around it. If the server rejects the token, the stored
 * credentials are cleared and the login screen opens on a fresh task.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.AlertData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageAlertActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack;
    TextView tvDone, tvNoData;
    RecyclerView rvAlerts;
    private VolleyService mVolleyService;
    /**
     * Holds whichever handler was built last. It must be assigned before a VolleyService is
     * constructed, because the constructor receives it; this keeps each service paired with the
     * handler for its own request.
     */
    private IResult resultCallback;
    private Gson gson = new Gson();
    AlertAdapter alertAdapter = new AlertAdapter();
    /**
     * The adapter reads this list directly. It is cleared and refilled in place, so the adapter
     * never needs a new list reference.
     */
    ArrayList<AlertData> alertData = new ArrayList<>();
    /**
     * Id of the alert chosen for deletion. A row click sets it just before deleteAlert runs, and
     * getParamsDeleteAlert reads it from here. It stays empty until the first delete.
     */
    String alertId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_alert);
        context = this;

        ivBack = findViewById(R.id.ivBack);
        tvDone = findViewById(R.id.tvDone);
        tvNoData = findViewById(R.id.tvNoData);
        rvAlerts = findViewById(R.id.rvAlerts);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvAlerts.setLayoutManager(mLayoutManager);
        // The adapter is attached while alertData is still empty; rows appear only after the first
        // fetch fills the list.
        rvAlerts.setAdapter(alertAdapter);

        ivBack.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list on return from AddAlertActivity,
        // so alerts just added or edited show up.
        getAlertList();
    }

    private void getAlertList() {
        // The callback is created first, because the VolleyService on the next line takes the
        // current value of resultCallback.
        initCallbackAlertList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobs-backend.example/apps/candidates/getAlertList", getParamsAlertList(), HomeActivity.TOKEN);

    }

    private Map<String, String> getParamsAlertList() {
        // Left empty, so only the token goes with this request.
        Map<String, String> params = new HashMap<>();


        return params;

    }

    private void initCallbackAlertList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if a key is missing. For example, a "success" reply with no
                    // response_msg still lands in the catch block and shows the generic server
                    // error.
                    String status = jsonObject.getString("response_status");
                    String responsemsg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Cleared before refilling so that a reload on each resume does not
                        // duplicate rows.
                        alertData.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("response_data");
                        // An empty array shows the no-data label and hides the list instead of
                        // showing an empty list.
                        if (dataArray.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvAlerts.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvAlerts.setVisibility(View.VISIBLE);
                            for (int i = 0; i < dataArray.length(); i++) {
                                // Each element is turned back into text and mapped onto AlertData
                                // by Gson, matching JSON keys to field names.
                                AlertData data = gson.fromJson(dataArray.getJSONObject(i).toString(), AlertData.class);
                                alertData.add(data);
                            }
                            // The adapter is notified once, after the whole loop, so the list
                            // redraws a single time.
                            alertAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // Exact, case-sensitive match on the server's message. Any other failure
                        // text is shown as-is in a dialog.
                        if (responsemsg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context,
                                    getResources().getString(R.string.login_again), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clears the in-memory token and the stored id, token
                                            // and user details. NEW_TASK together with CLEAR_TASK
                                            // drops the back stack, so Back cannot return to this
                                            // screen after logging out.
                                            HomeActivity.TOKEN = "";
                                            Preference.getInstance(context).putString("user_id", "");
                                            Preference.getInstance(context).putString("token", "");
                                            Preference.getInstance(context).putString("user_detail", "");
                                            startActivity(new Intent(context,
                                                    LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    });
                        } else {
                            Utils.dialog(context, responsemsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the list is redrawn with whatever alertData holds, and a
                    // generic server error is shown.
                    alertAdapter.notifyDataSetChanged();
                    Utils.dialog(context, getResources().getString(R.string.serverError));
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network failures are passed to Utils.getErrors as the Volley error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void deleteAlert() {
        // Replaces the list handler. This is why every later fetch goes through getAlertList,
        // which re-creates its own handler.
        initCallbackDeleteAlert();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.jobs-backend.example/apps/candidates/deleteAlert", getParamsDeleteAlert(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsDeleteAlert() {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonParameter = new JSONObject();
        try {
            // For an alert with id "42", the request carries jsonData = {"id":"42"}. A
            // JSONException here is only printed, and the params are still returned.
            jsonParameter.put("id", alertId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", jsonParameter.toString());

        return params;

    }

    private void initCallbackDeleteAlert() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String responsemsg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // The list is reloaded only when the user taps the dialog's action, so the
                        // deleted row stays visible until then.
                        Utils.showDialogAction(context, responsemsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getAlertList();
                            }
                        });


                    } else {
                        if (responsemsg.equals("Token is invalid.")) {
                            Utils.showDialogAction(context,
                                    getResources().getString(R.string.login_again), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            HomeActivity.TOKEN = "";
                                            Preference.getInstance(context).putString("user_id", "");
                                            Preference.getInstance(context).putString("token", "");
                                            Preference.getInstance(context).putString("user_detail", "");
                                            startActivity(new Intent(context,
                                                    LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    });
                        } else {
                            Utils.dialog(context, responsemsg);
                        }
                    }
                } catch (JSONException e) {
                    // Parse failures here are only printed; unlike the list callback, no dialog is
                    // shown.
                    e.printStackTrace();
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
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvDone:
                // Opens AddAlertActivity with no extras, which differs from a row click that
                // passes the alert and "Type" set to "Edit".
                startActivity(new Intent(context, AddAlertActivity.class));
                break;
        }
    }

    private class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_alert_data, parent, false);
            return new Holder(v);

        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // Held in a final local so both click listeners act on this row's alert, even after
            // the holder is later rebound to another position.
            final AlertData alert = alertData.get(position);
            holder.tvLocation.setText(alert.getLocation());
            // Rows are numbered from 1: position 0 shows "1.", position 4 shows "5.".
            String num = String.valueOf(position + 1);
            holder.tvNumber.setText(num + ".");
            holder.tvName.setText(alert.getName());

            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // alertId is set before deleteAlert runs, because getParamsDeleteAlert reads
                    // the field rather than taking a parameter.
                    alertId = alert.getId();
                    deleteAlert();

                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddAlertActivity.class);
                    // The whole AlertData goes into the intent under "JOBDATA", which requires it
                    // to be Serializable or Parcelable.
                    intent.putExtra("JOBDATA", alert);
                    intent.putExtra("Type", "Edit");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows alertData, so it changes only when that list is refilled and
            // the adapter is notified.
            return alertData.size();
        }

        /**
         * Looks up each row's views once, when the row is inflated, so binding only sets text and
         * listeners.
         */
        public class Holder extends RecyclerView.ViewHolder {
            ImageView tvDelete;
            TextView tvName, tvLocation, tvNumber;
            LinearLayout llMain;

            public Holder(View itemView) {
                super(itemView);
                tvDelete = itemView.findViewById(R.id.tvDelete);
                tvLocation = itemView.findViewById(R.id.tvLocation);
                tvName = itemView.findViewById(R.id.tvName);
                llMain = itemView.findViewById(R.id.llMain);
                tvNumber = itemView.findViewById(R.id.tvNumber);
            }
        }
    }
}
