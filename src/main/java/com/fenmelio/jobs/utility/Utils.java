/*
 * Dialog helpers and input checks. Both dialog builders title the dialog with the app name and
 * give it one OK button. getErrors maps a network error's text to one of three messages, and
 * isValidEmail and getRandonNumber serve forms and free plans.
 */
package com.fenmelio.jobs.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenmelio.jobs.R;

import java.util.Random;

public class Utils {

    public static void dialog(Context context, String message) {
        showDialog(context, message);
    }

    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // OK runs the listener with the button, then the dialog closes.
    public static void showDialogAction(Context context, String message, final View.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getButton(which) gives the listener the tapped positive button as its
                        // View, because the dialog callback supplies only the dialog and a button
                        // id.
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                })
                .show();
    }

    public static void getErrors(Context context, String error) {
        // Matching is on the whole string, so only text exactly equal to a case picks the timeout
        // or no-connection message. Any other text, even with extra detail, gets the generic
        // server error.
        switch (error) {
            case "com.android.volley.TimeoutError":
                dialog(context, context.getResources().getString(R.string.errorTimeOut));
                break;
            case "com.android.volley.NoConnectionError: java.net.UnknownHostException: Unable to resolve host \"legacy-api.example\": No address associated with hostname":
                dialog(context, context.getResources().getString(R.string.errorNoInternet));
                break;
            default:
                dialog(context, context.getResources().getString(R.string.serverError));
        }
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input is rejected before the pattern runs, and the whole string must match
        // the platform's email pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Transaction id for a free plan: "FREE" and ten random digits.
    public static String getRandonNumber() {
        Random random = new Random();
        StringBuilder id = new StringBuilder("FREE");
        // Each pass appends one digit from 0 to 9, so the result is always 14 characters, e.g.
        // FREE0371920564.
        for (int i = 0; i < 10; i++) {
            id.append(random.nextInt(10));
        }
        return id.toString();
    }
}
