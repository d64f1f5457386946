package com.fenmelio.jobs.stub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmelio.jobs.activity.LoginRegistrationActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the server stand-in, opens the launcher activity under
 * Robolectric (the app's host here) and prints the texts its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        System.out.println("Server stand-in on http://127.0.0.1:" + StubServer.start());
        print(Robolectric.buildActivity(LoginRegistrationActivity.class).setup().get().getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
