/*
 * Shows the signed-in candidate's cover letters in a list and lets the user open, add or delete
 * them. Each time the screen resumes, getUserData posts to the profile endpoint, and its callback
 * refills the shared coverLetterData list that the inner adapter reads. Deleting goes through a
 * confirmation dialog. The dialog stores the chosen id in coverId, posts it, and on success
 * reloads the list through getUserData again. The two requests share the resultCallback and
 * mVolleyService fields, so each request installs its own callback just before building its
 * service. Both callbacks handle an invalid token by clearing the stored session and restarting at
 * LoginActivity.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.model.CoverLetterData;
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

/**
 * Handles clicks for the back icon and the add label itself; list rows get their own listeners in
 * the adapter.
 */
public class CoverLetterActivity extends Activity implements View.OnClickListener {
    ImageView ivBack;
    Context context;
    TextView tvAddCover;
    TextView tvNoData;
    RecyclerView rvCoverLetter;
    /**
     * Backing list for the adapter, which reads it directly. Only the profile callback clears and
     * refills it.
     */
    ArrayList<CoverLetterData> coverLetterData = new ArrayList<>();
    /**
     * Created at field initialisation so onCreate can attach it before any data arrives; it shows
     * zero rows until the first response.
     */
    CoverLetterAdapter coverLetterAdapter = new CoverLetterAdapter();
    private VolleyService mVolleyService;
    private IResult resultCallback;
    private Gson gson = new Gson();
    /**
     * Id of the letter picked for deletion. It stays empty until a delete is confirmed and keeps
     * the last value afterwards.
     */
    String coverId= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_letter);

        // Kept as a field because the callbacks, dialogs and row listeners all need an activity
        // context after onCreate.
        context = CoverLetterActivity.this;
        ivBack = findViewById(R.id.ivBack);
        tvAddCover = findViewById(R.id.tvAddCover);
        tvNoData = findViewById(R.id.tvNoData);
        rvCoverLetter = findViewById(R.id.rvCoverLetter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvCoverLetter.setLayoutManager(layoutManager);
        rvCoverLetter.setAdapter(coverLetterAdapter);

        ivBack.setOnClickListener(this);
        tvAddCover.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the screen returns to
        // the foreground, including after AddCoverLetterActivity finishes.
        getUserData();
    }


    private void getUserData() {
        // The service receives the value resultCallback holds when it is constructed, so the
        // profile handler has to be installed first or the response would reach whichever handler
        // was set last.
        initCallbackViewProfile();

        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.api.example/apps/candidates/viewprofile",
                getParamsViewProfile(), HomeActivity.TOKEN);
    }



    /**
     * No body fields are sent; the server identifies the user from HomeActivity.TOKEN passed
     * alongside.
     */
    private Map<String, String> getParamsViewProfile() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                String responseStatus , responseMsg ;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseStatus = jsonObject.getString("response_status");
                    responseMsg = jsonObject.getString("response_msg");
                    // The status check ignores case, but the token message below must match
                    // exactly, including the trailing full stop.
                    if (responseStatus.equalsIgnoreCase("success")) {

                        // Cleared before branching so an empty response leaves the list empty and
                        // getItemCount returns zero.
                        coverLetterData.clear();
                        // A missing response_data or coverletter key throws JSONException, which
                        // is only logged below, so the screen keeps its previous state.
                        JSONArray jsonArray = jsonObject.getJSONObject("response_data").getJSONArray("coverletter");

                        // For example, a response with "coverletter": [] shows the no-data label
                        // and hides the list.
                        if (jsonArray.length() == 0){
                            tvNoData.setVisibility(View.VISIBLE);
                            rvCoverLetter.setVisibility(View.GONE);
                        }else {
                            tvNoData.setVisibility(View.GONE);
                            rvCoverLetter.setVisibility(View.VISIBLE);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into a string and parsed by Gson
                                // into a CoverLetterData.
                                CoverLetterData coverLetterData1 = gson.fromJson(jsonArray.getJSONObject(i).toString(), CoverLetterData.class);
                                coverLetterData.add(coverLetterData1);
                            }
                            // One full refresh after all rows are added, rather than one per row.
                            coverLetterAdapter.notifyDataSetChanged();
                        }


                    } else if (responseMsg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Clears both the in-memory token and the stored session values
                                // before going to login.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                                // return to this screen with the cleared session.
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure just shows the server's message; the list is left as
                        // it was.
                        Utils.dialog(context, responseMsg);
                    }


                } catch (JSONException e) {
                    // Malformed responses are only logged, with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Transport-level failures, as opposed to a failure status in a parsed response,
                // are reported here.
                Utils.getErrors(context, error.toString());
            }
        };
    }


    /**
     * Reads coverId only indirectly, through getParamsDeleteCoverLetter while the request is
     * built.
     */
    private void deleteCoverLetter() {
        initCallbackDeleteCoverLetter();

        // Same ordering as getUserData: initCallbackDeleteCoverLetter first, so this request reports
        // to the removal handler.
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://www.api.example/apps/candidates/savecoverletter",
                getParamsDeleteCoverLetter(), HomeActivity.TOKEN);
    }



    /**
     * Wraps the id in a JSON string under the jsonData key. For example, coverId "7" gives
     * jsonData = {"id":"7"}.
     */
    private Map<String, String> getParamsDeleteCoverLetter() {
        JSONObject jsonStatusData = new JSONObject();
        try {
            jsonStatusData.put("id", coverId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", jsonStatusData.toString());
        return params;
    }

    /**
     * Mirrors the profile handler, except that success triggers a reload instead of parsing rows.
     */
    private void initCallbackDeleteCoverLetter() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                String responseStatus , responseMsg ;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    responseStatus = jsonObject.getString("response_status");
                    responseMsg = jsonObject.getString("response_msg");
                    if (responseStatus.equalsIgnoreCase("success")) {

                        // The reload runs from the dialog's click listener, so the deleted row
                        // stays visible until that listener fires.
                        Utils.showDialogAction(context,responseMsg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                getUserData();
                            }
                        });

                    } else if (responseMsg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Same session reset as in the profile handler.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, responseMsg);
                    }


                } catch (JSONException e) {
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
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvAddCover:

                // Started without an extra, which the next screen receives with no existing letter
                // attached, unlike a row tap.
                startActivity(new Intent(context, AddCoverLetterActivity.class));
                break;
        }
    }

    /**
     * Inner class so it can read coverLetterData and call deleteCoverLetter and startActivity on
     * the activity.
     */
    private class CoverLetterAdapter extends RecyclerView.Adapter<CoverLetterAdapter.Holder>{


        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Rows use the row_skill_new layout, which must contain the tvCoverLetter, ivCross and
            // llMain ids that Holder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skill_new,parent,false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int i) {

            // The item is captured as final so the listeners below act on this row's letter, not
            // on whatever position the holder is later rebound to.
            final CoverLetterData coverLetter = coverLetterData.get(i);
            holder.tvCoverLetter.setText(coverLetter.getTitle());

            holder.ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion only proceeds from the positive button; the negative button simply
                    // dismisses the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.app_name));
                    builder.setMessage(getString(R.string.are_you_sure_you_want_to_delete_cover_letter));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The id must be stored before deleteCoverLetter runs, because
                            // getParamsDeleteCoverLetter reads the field when the request is built.
                            coverId = coverLetter.getId();
                            deleteCoverLetter();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap passes the letter under the "Cover" key, unlike the add label,
                    // which passes nothing.
                    startActivity(new Intent(context , AddCoverLetterActivity.class).putExtra("Cover" , coverLetter));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Follows the live list size, so it changes as soon as the profile callback clears or
            // fills the list.
            return coverLetterData.size();
        }

        public class Holder extends RecyclerView.ViewHolder {

            TextView tvCoverLetter ;
            ImageView ivCross ;
            LinearLayout llMain ;

            /**
             * Looks up the row views once per holder so that binding only sets text and listeners.
             */
            public Holder(@NonNull View itemView) {
                super(itemView);

                tvCoverLetter = itemView.findViewById(R.id.tvCoverLetter);
                ivCross = itemView.findViewById(R.id.ivCross);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }
}
