/*
 * Edits a job-search filter that arrives as twelve string extras, then hands it on by launching a
 * new HomeActivity. onCreate copies the extras into fields, fills the three text boxes and four
 * spinners, and registers this activity as the listener for clicks and spinner changes. Spinner
 * choices and the category dialog update the fields as the user works. The text boxes are read
 * only when Apply is pressed. The category list is fetched each time the category text is tapped,
 * and its reply fills categoryIds and categoryNames, which showCategory reads by a shared index.
 */
package com.fenmelio.jobs.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the filter HomeActivity passed in (its twelve extras) and lets the user change it. Apply
 * opens a fresh HomeActivity with the new values; Reset opens one with none.
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Context context;
    ImageView ivBack;
    TextView tvCategory;
    Spinner spExperience, spSalary, spWorkType, spSort;
    EditText etLocation, etSkill, etDesignation;
    Button btnApply, btnReset;
    private IResult resultCallback;
    private VolleyService mVolleyService;
    /**
     * The eight values HomeActivity sends as filter parameters. Each starts as "", meaning no
     * filter on that key.
     */
    String sort = "", category_id = "", location = "", exp = "", salary = "", skill = "", designation = "", work_type = "";
    /**
     * Display labels kept beside the values and passed back under their own keys. For the spinners
     * the label and value are the same text. For the category, cat holds the name while
     * category_id holds the id.
     */
    String cat = "", experience = "", sal = "", work = "";
    /**
     * Parallel lists filled from one category reply, so index i in each belongs to the same
     * category; showCategory and its click handler rely on this.
     */
    ArrayList<String> categoryIds = new ArrayList<>();
    ArrayList<String> categoryNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        context = this;
        new HideKeyboard().setupUI(findViewById(R.id.ll), FilterActivity.this);

        ivBack = findViewById(R.id.ivBack);
        tvCategory = findViewById(R.id.tvCategory);
        spExperience = findViewById(R.id.spExperience);
        spSalary = findViewById(R.id.spSalary);
        spWorkType = findViewById(R.id.spWorkType);
        spSort = findViewById(R.id.spSort);
        etLocation = findViewById(R.id.etLocation);
        etSkill = findViewById(R.id.etSkill);
        etDesignation = findViewById(R.id.etDesignation);
        btnApply = findViewById(R.id.btnApply);
        btnReset = findViewById(R.id.btnReset);

        // Every field is overwritten from the launching intent, and a missing extra becomes ""
        // through getExtra.
        sort = getExtra("sort");
        category_id = getExtra("category_id");
        location = getExtra("location");
        exp = getExtra("exp");
        salary = getExtra("salary");
        skill = getExtra("skill");
        designation = getExtra("designation");
        work_type = getExtra("work_type");
        cat = getExtra("cat");
        // The experience label travels under the key "exe", not "exp". Apply writes it back under
        // the same key.
        experience = getExtra("exe");
        sal = getExtra("sal");
        work = getExtra("work");

        // tvCategory shows the name only; category_id stays in its field until Apply sends it.
        tvCategory.setText(cat);
        etLocation.setText(location);
        etSkill.setText(skill);
        etDesignation.setText(designation);
        setSpinner(spExperience, R.array.experience_array, exp);
        setSpinner(spSalary, R.array.salary_array, salary);
        setSpinner(spWorkType, R.array.work_type_array, work_type);
        setSpinner(spSort, R.array.sort_array, sort);

        ivBack.setOnClickListener(this);
        tvCategory.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    /**
     * A key HomeActivity did not get itself comes back as null; it means no filter.
     */
    private String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    /**
     * Builds an ArrayAdapter over the string array, selects the entry whose text equals chosen,
     * and attaches this activity as the listener. All four spinners therefore report to the one
     * onItemSelected.
     */
    private void setSpinner(Spinner spinner, int arrayId, String chosen) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, getResources().getStringArray(arrayId));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // "" (or a value not in the array) selects the first item, "Any".
        spinner.setSelection(Math.max(adapter.getPosition(chosen), 0));
        // One listener serves every spinner, and onItemSelected tells them apart by view id.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen text is both the value sent and its label; "Any" (position 0) means "".
        String value = position == 0 ? "" : parent.getItemAtPosition(position).toString();
        // Each spinner writes the same text to its value field and its label field. Sort has no
        // label field, so only sort changes.
        switch (parent.getId()) {
            case R.id.spExperience:
                exp = value;
                experience = value;
                break;
            case R.id.spSalary:
                salary = value;
                sal = value;
                break;
            case R.id.spWorkType:
                work_type = value;
                work = value;
                break;
            case R.id.spSort:
                sort = value;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvCategory:
                // Nothing is cached: each tap posts a new request, and the dialog opens only when
                // that reply succeeds.
                getCategoryList();
                break;
            case R.id.btnApply:
                // The text boxes are read and trimmed only here, so "  Sales  " is sent as
                // "Sales".
                location = etLocation.getText().toString().trim();
                skill = etSkill.getText().toString().trim();
                designation = etDesignation.getText().toString().trim();

                // The old HomeActivity is cleared; the new one reads these in getFilterData().
                Intent intent = new Intent(context, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // These are the same twelve keys onCreate reads through getExtra.
                intent.putExtra("sort", sort);
                intent.putExtra("category_id", category_id);
                intent.putExtra("location", location);
                intent.putExtra("exp", exp);
                intent.putExtra("salary", salary);
                intent.putExtra("skill", skill);
                intent.putExtra("designation", designation);
                intent.putExtra("work_type", work_type);

                intent.putExtra("cat", cat);
                intent.putExtra("exe", experience);
                intent.putExtra("sal", sal);
                intent.putExtra("work", work);
                startActivity(intent);
                finish();
                break;
            case R.id.btnReset:
                // No extras: HomeActivity starts unfiltered.
                startActivity(new Intent(context, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }
    }

    private void getCategoryList() {
        // The callback is built first because VolleyService receives it in its constructor.
        initCallbackCategoryList();
        mVolleyService = new VolleyService(resultCallback, context);
        // Sends the shared HomeActivity.TOKEN with an empty parameter map.
        mVolleyService.postStringRequest(context, "POST", "https://www.jobboard.example/apps/candidates/getcategorylist", getParamsCategoryList(), HomeActivity.TOKEN);
    }

    /**
     * The category list request sends no body fields; only the token goes along.
     */
    private Map<String, String> getParamsCategoryList() {
        Map<String, String> params = new HashMap<>();
        return params;
    }

    /**
     * Creates the handler for the category reply. On a case-insensitive "success" it refills both
     * lists and opens the dialog. On the exact message "Token is invalid." it offers a way back to
     * login. Any other message is shown in a dialog.
     */
    private void initCallbackCategoryList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Both lists are cleared first, so repeated taps do not stack duplicate
                        // entries.
                        categoryIds.clear();
                        categoryNames.clear();
                        // Each element needs "id" and "name". If one is missing, the JSONException
                        // jumps to the catch below and showCategory is not reached.
                        JSONArray jsonArray = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            categoryIds.add(jsonArray.getJSONObject(i).getString("id"));
                            categoryNames.add(jsonArray.getJSONObject(i).getString("name"));
                        }
                        showCategory();
                    } else if (msg.equals("Token is invalid.")) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Signs out by emptying the shared token and the three stored user
                                // keys, then starts LoginActivity in a cleared task.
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
                    // A reply that is not JSON, or that lacks response_status or response_msg, is
                    // only logged, and no dialog appears.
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

    private void showCategory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.job_category));
        // The current category, if any, starts checked.
        builder.setSingleChoiceItems(categoryNames.toArray(new String[0]), categoryIds.indexOf(category_id), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes both lists at once. Apply sends the id, and the name goes back
                // under "cat".
                category_id = categoryIds.get(which);
                cat = categoryNames.get(which);
                tvCategory.setText(cat);
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
