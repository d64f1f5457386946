/*
 * Lets the user create a job alert, or edit one passed in, pairing a location with a designation.
 * Each edit of the location field starts PlacesTask, which fetches Places autocomplete JSON
 * through downloadUrl and hands it to ParserAutoTask; that task parses the suggestions with
 * PlaceJSONParser and attaches them to the field as a SimpleAdapter. A tap on the designation
 * field loads the list from the backend into designationData and opens DialogSelectCourse, and the
 * choice returns through onFinishEditDialog, which sets desiId. Save runs validate, which posts to
 * the update endpoint when the Type extra is "Edit" and to the save endpoint otherwise. Every
 * backend call shares the resultCallback and mVolleyService fields, and each request replaces
 * both.
 */
package com.fenmelio.jobs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.fenmelio.jobs.R;
import com.fenmelio.jobs.dialog.DialogSelectCourse;
import com.fenmelio.jobs.model.AlertData;
import com.fenmelio.jobs.model.DesignationData;
import com.fenmelio.jobs.networkcall.IResult;
import com.fenmelio.jobs.networkcall.VolleyService;
import com.fenmelio.jobs.utility.CustomAutoCompleteTextView;
import com.fenmelio.jobs.utility.HideKeyboard;
import com.fenmelio.jobs.utility.PlaceJSONParser;
import com.fenmelio.jobs.utility.Preference;
import com.fenmelio.jobs.utility.ReloadFragmentInterface;
import com.fenmelio.jobs.utility.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener for its own clicks and, through ReloadFragmentInterface, for the
 * designation dialog's result.
 */
public class AddAlertActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
	Context context;
	Button btnSave;
	ImageView ivBack;
	/**
	 * Filled in server order by the designation-list reply, so positions here match the names
	 * shown in the dialog.
	 */
	ArrayList<DesignationData> designationData = new ArrayList<>();
	private Gson gson=new Gson();
	TextView tvTitle;
	EditText etDesignation;
	CustomAutoCompleteTextView etLocation1;
	String alertId = "";
	/**
	 * Set only in validate, from the field's text, so the save and update parameters must be built
	 * after validate has run.
	 */
	String location = "";
	/**
	 * Empty means no designation is chosen yet, and validate then refuses to save.
	 */
	String desiId = "";
	/**
	 * Only the exact value "Edit" sends an update. Any other value creates a new alert.
	 */
	String type = "";
	AlertData alertData;
	/**
	 * Each init method replaces this, and VolleyService is built from its current value, so the
	 * init call must come before the service is created.
	 */
	private IResult resultCallback;
	private VolleyService mVolleyService;
	/**
	 * Reassigned to a new list on every parse result, so each adapter keeps the list it was built
	 * with.
	 */
	ArrayList<HashMap<String, String>> al_data = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alert);
		new HideKeyboard().setupUI(findViewById(R.id.ll), AddAlertActivity.this);
		context = AddAlertActivity.this;

		ivBack = findViewById(R.id.ivBack);
		tvTitle = findViewById(R.id.tvTitle);
		etLocation1 = findViewById(R.id.etLocation1);
		etDesignation = findViewById(R.id.etDesignation);
		btnSave = findViewById(R.id.btnSave);

		btnSave.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		etLocation1.setOnClickListener(this);
		etDesignation.setOnClickListener(this);
		// Prefill from the passed alert. desiId and alertId come from it, so an edited alert can
		// be saved without reopening the designation list. Without extras, type stays "" and a
		// save creates a new alert.
		if (getIntent().getExtras() != null) {
			// Any extras are taken to carry an AlertData under JOBDATA. If that key is absent,
			// alertData is null and getId throws.
			alertData = (AlertData) getIntent().getExtras().getSerializable("JOBDATA");

			alertId = alertData.getId();
			etLocation1.setText(alertData.getLocation());
			etDesignation.setText(alertData.getName());
			desiId = alertData.getDesignation();
			// type must be non-null from here on, because validate calls type.equals on it.
			type = getIntent().getExtras().getString("Type");

		}
		etLocation1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				// This runs after every edit, so arg0 is the text as it now reads. Each
				// keystroke starts its own lookup, and the replies replace the suggestions in
				// whatever order they finish.
				new PlacesTask().execute(arg0.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Opens a connection, reads the whole body line by line and returns it as one string. Any
	 * failure inside the try is logged, and "" is returned. Only the close in finally can throw
	 * the declared IOException.
	 */
	private String downloadUrl(String strUrl) throws IOException {

		String data = "";

		InputStream iStream = null;

		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();

			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			// readLine strips line endings, so the lines are joined with no separator. This is
			// harmless for JSON, where whitespace between tokens does not matter.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			Log.d("Exception in url", e.toString());
		} finally {
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}

	/**
	 * Runs the fetch off the UI thread. onPostExecute then runs on the UI thread and starts the
	 * parse in a second background task.
	 */
	private class PlacesTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... place) {

			String data = "";

			String input = "";

			try {
				// URL-encodes the typed text, so "New York" becomes "input=New+York". If encoding
				// fails, input stays "" and the request is sent with no input parameter.
				input = "input=" + URLEncoder.encode(place[0], "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// Sensor enabled

			String sensor = "sensor=true";

			// Building the parameters to the web service

			String parameters = input + "&" + sensor + "&" + "key=YOUR_API_KEY" + "&location=" + "0.000000,0.000000";

			// Output format

			String output = "json";

			// Building the url to the web service

			String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;

			try {

				// Fetching the data from web service

				data = downloadUrl(url);

			} catch (Exception e) {

				Log.d("Background Task", e.toString());

			}

			return data;

		}

		// Executed after the complete execution of doInBackground() method

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// A new ParserAutoTask is needed for each result, since an AsyncTask can be executed
			// only once.
			ParserAutoTask parserTask = new ParserAutoTask();

			// Start parsing the Google places in JSON format

			parserTask.execute(result);

		}

	}

	/**
	 * Parses the autocomplete JSON off the UI thread and then installs the suggestions on the
	 * location field.
	 */
	private class ParserAutoTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

		JSONObject jObject;

		// Invoked by execute() method of this object

		@Override
		protected List<HashMap<String, String>> doInBackground(String... jsonData) {

			// Stays null when the body is not valid JSON. An empty string from a failed download
			// also ends up here.
			List<HashMap<String, String>> sources = null;
			PlaceJSONParser placeJsonParser = new PlaceJSONParser();

			try {

				jObject = new JSONObject(jsonData[0]);

				sources = placeJsonParser.parse(jObject);

			} catch (Exception e) {

				Log.d("Exception", e.toString());

			}

			return sources;

		}

		// Executed after the complete execution of doInBackground() method

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {

			// When result is null, addAll throws and the catch swallows it. al_data is already
			// reset by then, but the adapter on the field is left alone, so the last suggestions
			// remain.
			try {

				al_data = new ArrayList<>();
				al_data.addAll(result);
				// The "description" value of each map fills text1 of the built-in one-line row.
				String[] from = new String[]{"description"};

				int[] to = new int[]{android.R.id.text1};

				SimpleAdapter adapter = new SimpleAdapter(AddAlertActivity.this, al_data, android.R.layout.simple_list_item_1, from, to);
				etLocation1.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * Order matters: the callback is set first so that the new VolleyService reports to it.
	 */
	private void saveAlert() {


		initCallbackSaveAlert();
		mVolleyService = new VolleyService(resultCallback, context);
		mVolleyService.postStringRequest(context, "POST", "https://backend.example/apps/candidates/saveAlert", getParamsSaveAlert(), HomeActivity.TOKEN);

	}

	/**
	 * Sends one form field, jsonData, that holds the JSON text, for example
	 * {"location":"Paris","designation":"12"}.
	 */
	private Map<String, String> getParamsSaveAlert() {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("location", location);
			jsonObject.put("designation", desiId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<>();
		params.put("jsonData", jsonObject.toString());

		return params;
	}

	/**
	 * Handles the save reply. A malformed reply is only logged, with no dialog.
	 */
	private void initCallbackSaveAlert() {

		resultCallback = new IResult() {
			@Override
			public void notifySuccess(String requestType, String response) {
				try {
					JSONObject object = new JSONObject(response);
					String responseStatus = object.getString("response_status");
					String message = object.getString("response_msg");
					// The status check ignores case, but the token message must match exactly,
					// including the final period.
					if (responseStatus.equalsIgnoreCase("success")) {
						Utils.showDialogAction(context, message, new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								finish();

							}
						});

					} else if (message.equals("Token is invalid.")) {
						Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								// Clears the in-memory token and the three stored session values
								// before opening login. The NEW_TASK and CLEAR_TASK flags leave
								// login as the only screen in the task.
								HomeActivity.TOKEN = "";
								Preference.getInstance(context).putString("user_id", "");
								Preference.getInstance(context).putString("token", "");
								Preference.getInstance(context).putString("user_detail", "");
								Intent intent = new Intent(context, com.fenmelio.jobs.activity.LoginActivity.class);
								startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
							}
						});
					} else {
						Utils.dialog(context, message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void notifyError(String requestType, final VolleyError error) {

				// Network and HTTP failures go to Utils.getErrors as the error's string form.
				Utils.getErrors(context, error.toString());
			}
		};
	}

	/**
	 * Same flow as saveAlert, but the parameters also carry the alert's id.
	 */
	private void updateAlert() {
		initCallbackUpdateAlert();
		mVolleyService = new VolleyService(resultCallback, context);
		mVolleyService.postStringRequest(context, "POST", "https://backend.example/apps/candidates/updateAlert", getParamsUpdateAlert(), HomeActivity.TOKEN);

	}

	private Map<String, String> getParamsUpdateAlert() {
		JSONObject jsonObject = new JSONObject();
		try {

			// alertId is taken from JOBDATA. It stays "" when the screen was opened
			// without extras.
			jsonObject.put("id", alertId);
			jsonObject.put("location", location);
			jsonObject.put("designation", desiId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<>();
		params.put("jsonData", jsonObject.toString());

		return params;
	}

	private void initCallbackUpdateAlert() {

		resultCallback = new IResult() {
			@Override
			public void notifySuccess(String requestType, String response) {
				try {
					JSONObject object = new JSONObject(response);
					String responseStatus = object.getString("response_status");
					String message = object.getString("response_msg");
					if (responseStatus.equalsIgnoreCase("success")) {
						Utils.showDialogAction(context, message, new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								finish();

							}
						});

					} else if (message.equals("Token is invalid.")) {
						Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								HomeActivity.TOKEN = "";
								Preference.getInstance(context).putString("user_id", "");
								Preference.getInstance(context).putString("token", "");
								Preference.getInstance(context).putString("user_detail", "");
								Intent intent = new Intent(context, com.fenmelio.jobs.activity.LoginActivity.class);
								startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
							}
						});
					} else {
						Utils.dialog(context, message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void notifyError(String requestType, final VolleyError error) {

				Utils.getErrors(context, error.toString());
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Only the back button, designation field and save button are handled. Any other view id
		// is ignored.
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.etDesignation:

				getDesignationList();
				break;
			case R.id.btnSave:
				validate();
				break;

		}

	}

	/**
	 * Fetches the list again on every tap. The request sends an empty parameter map.
	 */
	private void getDesignationList() {

		initCallbackDesignationList();
		mVolleyService = new VolleyService(resultCallback, context);
		mVolleyService.postStringRequest(context, "POST", "https://backend.example/apps/candidates/getDesignationList", getParamsDesignationList(), HomeActivity.TOKEN);
	}

	private Map<String, String> getParamsDesignationList() {
		return new HashMap<>();
	}

	private void initCallbackDesignationList() {

		resultCallback = new IResult() {
			@Override
			public void notifySuccess(String requestType, String response) {
				try {
					JSONObject object = new JSONObject(response);
					String responseStatus = object.getString("response_status");
					String message = object.getString("response_msg");
					if (responseStatus.equalsIgnoreCase("success")) {
						// Cleared before refilling so that repeated taps do not add the same
						// designations twice.
						designationData.clear();
						JSONArray jsonArray = object.getJSONArray("response_data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							// Each array element is re-serialized and mapped onto DesignationData
							// by Gson field names.
							DesignationData data = gson.fromJson(jsonObject.toString(), DesignationData.class);
							designationData.add(data);
						}
						showDesignations();
					} else if (message.equals("Token is invalid.")) {
						Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								HomeActivity.TOKEN = "";
								Preference.getInstance(context).putString("user_id", "");
								Preference.getInstance(context).putString("token", "");
								Preference.getInstance(context).putString("user_detail", "");
								Intent intent = new Intent(context, com.fenmelio.jobs.activity.LoginActivity.class);
								startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
							}
						});
					} else {
						Utils.dialog(context, message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void notifyError(String requestType, final VolleyError error) {

				Utils.getErrors(context, error.toString());
			}
		};
	}

	/**
	 * Builds names parallel to designationData, so index i in the dialog is
	 * designationData.get(i). designationPosition is passed as the current choice, and this
	 * activity receives the result.
	 */
	private void showDesignations() {
		String[] stringArray = new String[designationData.size()];
		for (int i = 0; i < designationData.size(); i++) {
			stringArray[i] = designationData.get(i).getName();
		}

		DialogSelectCourse dialogFragment = new DialogSelectCourse(stringArray, designationPosition, AddAlertActivity.this);
		dialogFragment.show(getFragmentManager(), "Data");

	}

	/**
	 * Static, so it is shared by every instance and keeps its value after this screen closes. It
	 * starts at -1.
	 */
	public static int		designationPosition	= -1;
	/**
	 * The checks run in order: empty location first, then a missing designation, then a choice
	 * between update and save.
	 */
	private void validate() {
		location = etLocation1.getText().toString();

		if (location.isEmpty()) {
			Utils.showDialog(context, getResources().getString(R.string.enter_location));
		} else if (desiId.equals("")) {
			Utils.showDialog(context, getResources().getString(R.string.select_designation));
		} else if (type.equals("Edit")) {
			updateAlert();
		} else {
			saveAlert();
		}

	}

	@Override
	public void onFinishEditDialog(int pos) {
		// Acts only when pos is -1, and then reads the choice from designationPosition rather than pos.
		// designationPosition must be a valid index into designationData, or get throws.
		if (pos == -1) {
			etDesignation.setText(designationData.get(designationPosition).getName());
			desiId = designationData.get(designationPosition).getId();
		}

	}

}
