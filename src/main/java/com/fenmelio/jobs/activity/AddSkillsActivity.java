/*
 * Lets the signed-in candidate edit the skills on their profile. onCreate fires two POST requests
 * back to back. One loads the profile's current skills into skillList, which the adapter shows as
 * rows with a remove cross. The other loads the catalogue of names into skillNames for the picker
 * dialog. A name picked into etSkill or typed there is added to skillList, and on save the list is
 * joined with commas and posted back; a success reply shows the server message and its button
 * closes the screen. Each request stores its own handler in the shared resultCallback field just
 * before building its VolleyService, so that order must be kept.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.dialog.DialogSelectSkill;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;
import com.fenmelio.jobs.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSkillsActivity extends Activity implements View.OnClickListener,ReloadFragmentInterface {

    /**
     * Set to this activity in onCreate; the callbacks and the adapter use it for dialogs,
     * preferences, Picasso-free intents and resources.
     */
    Context context;
    ImageView ivBack;
    TextView tvAddSkill, tvSave, tvNoData;
    RecyclerView rvCoverLetter;
    /**
     * Reads skillList directly, so every change to that list must be followed by
     * notifyDataSetChanged or the rows go stale.
     */
    SkillAdapter skillAdapter = new SkillAdapter();
    /**
     * Skills shown on screen and sent on save; filled from the profile reply, then changed by the
     * add button and each row's cross.
     */
    ArrayList<String> skillList = new ArrayList<>();
    /**
     * Overwritten by each initCallback method; a VolleyService keeps whichever handler the field
     * held when it was constructed.
     */
    private IResult resultCallback;
    private VolleyService mVolleyService;
    /**
     * Catalogue of selectable skill names from getskillslist, kept in server order so picker
     * indexes map back to it.
     */
    ArrayList<String> skillNames = new ArrayList<>();
    EditText etSkill;
    /**
     * Comma-joined skills, rebuilt on each save and trimmed in getParamsAddSkills before sending.
     */
    String list = "";
    /**
     * Static, so it is shared by every instance of this screen; reset to -1 each time the picker
     * opens and read by onFinishEditDialog as an index into skillNames.
     */
    public static int skillPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_skills);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvSave = findViewById(R.id.tvSave);
        rvCoverLetter = findViewById(R.id.rvCoverLetter);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        rvCoverLetter.setLayoutManager(layoutManager1);
        rvCoverLetter.setAdapter(skillAdapter);
        tvNoData = findViewById(R.id.tvNoData);
        etSkill = findViewById(R.id.etSkill);
        tvAddSkill = findViewById(R.id.tvAddSkill);

        // Tapping the skill field opens the picker through showSkills, in addition to focusing it.
        etSkill.setOnClickListener(this);
        tvAddSkill.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Both replies arrive asynchronously in no fixed order; each fills a different list, so
        // neither depends on the other.
        getUserData();
        getSkillList();
    }

    private void getUserData() {
        // Must run before the VolleyService is built, because the service is handed the
        // resultCallback current at that moment.
        initCallbackViewProfile();
        mVolleyService = new VolleyService(resultCallback, context);
        // Sends no body parameters; the only per-user value passed is HomeActivity.TOKEN.
        mVolleyService.postStringRequest(context, "POST", "https://portal.example/apps/candidates/viewprofile", getParamsViewProfile(), HomeActivity.TOKEN);

    }

    private Map<String, String> getParamsViewProfile() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response1) {
                try {
                    // A malformed body or any missing key throws JSONException, which is only
                    // printed, leaving the screen unchanged.
                    JSONObject obj = new JSONObject(response1);
                    String status = obj.getString("response_status");
                    String msg = obj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Cleared first so a reply replaces the list instead of appending to it.
                        skillList.clear();
                        // Here the skills sit under response_data.skills as an array of plain
                        // strings.
                        JSONArray skills = obj.getJSONObject("response_data").getJSONArray("skills");
                        // An empty array shows the no-data text and hides the list; the adapter is
                        // not notified because the list is hidden.
                        if (skills.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvCoverLetter.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvCoverLetter.setVisibility(View.VISIBLE);
                            for (int i = 0; i < skills.length(); i++) {
                                skillList.add(skills.getString(i));
                            }
                            skillAdapter.notifyDataSetChanged();
                        }
                    } else if (msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs only when the dialog's button is tapped: clears the
                                // in-memory token and the stored user id, token and user details,
                                // then starts login with NEW_TASK and CLEAR_TASK so the existing
                                // activity stack is discarded and back cannot return here.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure shows the server's own message.
                        Utils.dialog(context, msg);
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
        switch (view.getId()) {
            case R.id.ivBack: {
                finish();
                break;
            }
            case R.id.etSkill:
                showSkills();
                break;
            case R.id.tvAddSkill: {
                // The text is neither trimmed nor case-folded, and contains uses String.equals:
                // with skillList ["Java"], typing "java" or " Java" adds a new entry, while "Java"
                // shows the already-added dialog.
                String s = etSkill.getText().toString();
                if (!s.equals("")) {
                    if (!skillList.contains(s)) {
                        skillList.add(s);
                        skillAdapter.notifyDataSetChanged();
                        etSkill.setText("");
                    } else {
                        Utils.showDialog(context, getResources().getString(R.string.skill_already));
                    }
                } else {
                    Utils.showDialog(context, getResources().getString(R.string.select_one_skill));
                }
                // Reveals the list after the first add when the profile started with no skills.
                if (skillList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    rvCoverLetter.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.tvSave: {
                // Reset before each save so repeated taps do not append to the previous join. For
                // ["A","B"] this builds "A,B,", and getParamsAddSkills trims it to "A,B".
                list = "";
                for (String data : skillList) {
                    list = list + data + ",";
                }
                // addSkills reads list through getParamsAddSkills, so list must be rebuilt before
                // this call.
                addSkills();
            }
        }
    }

    private void getSkillList() {
        // Replaces resultCallback with the catalogue handler; the service built in getUserData
        // already holds the profile handler, so its reply is still routed there.
        initCallbackSkillList();
        // skillNames is filled asynchronously. Until this reply arrives, the picker opens with no
        // choices.
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://portal.example/apps/candidates/getskillslist", getParamsSkillList(), HomeActivity.TOKEN);

    }

    private Map<String, String> getParamsSkillList() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    private void initCallbackSkillList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response1) {
                try {
                    JSONObject obj = new JSONObject(response1);
                    String status = obj.getString("response_status");
                    String msg = obj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Cleared so a repeated reply does not duplicate names; unlike the profile
                        // reply, response_data here is itself a flat array of strings.
                        skillNames.clear();
                        JSONArray data = obj.getJSONArray("response_data");
                        for (int i = 0; i < data.length(); i++) {
                            skillNames.add(data.getString(i));
                        }
                    } else if (msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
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
                Utils.getErrors(context, error.toString());
            }
        };
    }


    private void showSkills() {
        // Reset so each opening of the picker starts with no selection.
        skillPosition = -1;
        // Copied in the same order as skillNames, so an index chosen in the dialog maps straight
        // back to skillNames.get(index).
        String[] item = new String[skillNames.size()];
        for (int i = 0; i < skillNames.size(); i++) {
            item[i] = skillNames.get(i);
        }
        // The dialog receives the names, the current index and this activity as its
        // ReloadFragmentInterface, through which onFinishEditDialog is reached.
        DialogSelectSkill dialogSelectSkill = new DialogSelectSkill(item, skillPosition, this);
        dialogSelectSkill.show(getFragmentManager(), "Data");
    }

    @Override
    public void onFinishEditDialog(int position) {
        // Only a -1 argument applies the selection, taken from skillPosition.
        if (position == -1) {
            // skillPosition must hold a valid index into skillNames at this point; -1 here would
            // throw IndexOutOfBoundsException.
            etSkill.setText(skillNames.get(skillPosition));
        }
    }

    /**
     * Binds one row per skillList entry, showing the skill name and a cross that deletes that
     * entry.
     */
    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skill_new, parent, false);
            Holder holder = new Holder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {

            holder.tvCoverLetter.setText(skillList.get(position));
            holder.ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes by the position captured when the row was bound, then redraws every
                    // row so the remaining rows rebind with their new positions.
                    skillList.remove(position);
                    skillAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return skillList.size();
        }

        /**
         * Caches the row's views once so binding only sets text and listeners.
         */
        public class Holder extends RecyclerView.ViewHolder {

            TextView tvCoverLetter;
            ImageView ivCross;
            LinearLayout llMain;

            public Holder(View itemView) {
                super(itemView);
                tvCoverLetter = itemView.findViewById(R.id.tvCoverLetter);
                ivCross = itemView.findViewById(R.id.ivCross);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

    /**
     * Posts the edited list to updateSkills; on success the server message is shown and its button
     * closes the screen.
     */
    private void addSkills() {
        initCallbackAddSkills();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://portal.example/apps/candidates/updateSkills", getParamsAddSkills(), HomeActivity.TOKEN);

    }

    private Map<String, String> getParamsAddSkills() {
        // Drops the single trailing comma left by the save loop; an empty skillList leaves list as
        // an empty string, which is sent as it is.
        if (list.endsWith(",")) {
            list = list.substring(0, list.length() - 1);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("skills", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        // The server receives one form field, jsonData, whose value is JSON text such as
        // {"skills":"A,B"}.
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallbackAddSkills() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response1) {
                try {
                    JSONObject obj = new JSONObject(response1);
                    String status = obj.getString("response_status");
                    String msg = obj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // The screen closes only when the user taps the dialog's button, not as
                        // soon as the reply arrives.
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else if (msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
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
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
