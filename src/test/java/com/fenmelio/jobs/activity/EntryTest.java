/*
 * Tests the entry flow: the guest visit, join now and sign in choices on
 * LoginRegistrationActivity, plus the login, registration and forgot password screens. Each form's
 * checks are walked in order, one dialog per tap, and the server replies come from the stub, which
 * holds the one valid account used here. The says and from helpers pair a tap with its dialog or
 * with the screen it opens.
 */
package com.fenmelio.jobs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.utility.Preference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EntryTest extends ScreenTestBase {

    /**
     * Taps the view, expects exactly this message in the next dialog, then dismisses it with OK so
     * the next tap's dialog counts as new.
     */
    private void says(Activity a, int id, String msg) {
        click(a, id);
        assertEquals(msg, message());
        ok();
    }

    private void says(Activity a, int id, int msg) {
        says(a, id, a.getString(msg));
    }

    /**
     * Taps the view and opens the activity it starts, typed as the caller's variable.
     */
    private static <T extends Activity> T from(Activity a, int id) {
        click(a, id);
        return open(started(a));
    }

    /** Guest visit opens Home, whose jobs load with the visitor token, and finishes the entry. */
    @Test
    public void guestVisit() {
        LoginRegistrationActivity e = start(LoginRegistrationActivity.class);
        HomeActivity h = from(e, R.id.tvGuestVisit);
        assertTrue(e.isFinishing());
        RecyclerView jobs = h.findViewById(R.id.rvJobList);
        // Waits for the job list to fill, which happens only after the stub answers the request.
        idleUntil(() -> jobs.getAdapter().getItemCount() > 0);
    }

    /** Join now signs up; OK opens Login on a cleared task; the same email again is refused. */
    @Test
    public void register() {
        RegistrationActivity r = from(start(LoginRegistrationActivity.class), R.id.tvJoinNow);
        type(r, R.id.etFirstName, "Ann");
        type(r, R.id.etLastName, "Lee");
        type(r, R.id.etEmailReg, "ann@example.com");
        type(r, R.id.etPassword, "secret3");
        says(r, R.id.tvSignUp, "Registration successful. Please log in.");
        Intent i = started(r);
        // Exact equality, so no flag other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertTrue(open(i) instanceof LoginActivity);
        // The form keeps its fields, so a second tap resubmits the same email, which the stub now
        // knows.
        says(r, R.id.tvSignUp, "This email address is already registered.");
        // A refusal starts no activity; the earlier Login intent was already taken by started().
        assertNull(shadowOf(r).getNextStartedActivity());
    }

    /** Sign in stores the user, id and token and opens Home, which greets the user. */
    @Test
    public void signInFromEntry() {
        LoginActivity l = from(start(LoginRegistrationActivity.class), R.id.tvSignIn);
        type(l, R.id.etEmailAddress, "asha@example.com");
        type(l, R.id.etPassword, "secret1");
        HomeActivity h = from(l, R.id.tvLogIn);
        assertTrue(l.isFinishing());
        Preference p = Preference.getInstance(h);
        assertEquals("1", p.getString("user_id"));
        // The static token and the stored one must match after sign in.
        assertEquals(HomeActivity.TOKEN, p.getString("token"));
        assertEquals("Hello Asha", text(h, R.id.tvUserName));
    }

    /** Forgot password checks as Login does, shows the replies and closes on OK after success. */
    @Test
    public void forgotPassword() {
        LoginActivity l = from(start(LoginRegistrationActivity.class), R.id.tvSignIn);
        ForgotPasswordActivity f = from(l, R.id.tvForgotPassword);
        // A single space counts as empty, so the input is checked after trimming.
        type(f, R.id.etEmailAddress, " ");
        says(f, R.id.tvSend, R.string.email_error);
        type(f, R.id.etEmailAddress, "asha@");
        says(f, R.id.tvSend, R.string.valid_email_error);
        type(f, R.id.etEmailAddress, "no@example.com");
        says(f, R.id.tvSend, "No account found with this email address.");
        // A refused address leaves the screen open; only the success reply finishes it, after OK.
        assertFalse(f.isFinishing());
        type(f, R.id.etEmailAddress, "asha@example.com");
        says(f, R.id.tvSend, "A password reset link has been sent to your email address.");
        assertTrue(f.isFinishing());
        ForgotPasswordActivity g = start(ForgotPasswordActivity.class);
        click(g, R.id.ivBack);
        assertTrue(g.isFinishing());
    }

    /** Registration checks its fields in order, one dialog per tap. */
    @Test
    public void registrationOrder() {
        RegistrationActivity r = start(RegistrationActivity.class);
        type(r, R.id.etFirstName, " ");
        says(r, R.id.tvSignUp, R.string.first_error);
        type(r, R.id.etFirstName, "Ann");
        says(r, R.id.tvSignUp, R.string.last_error);
        type(r, R.id.etLastName, "Lee");
        says(r, R.id.tvSignUp, R.string.email_error);
        // An address without a domain suffix passes the empty check but fails the email form
        // check.
        type(r, R.id.etEmailReg, "ann@example");
        says(r, R.id.tvSignUp, R.string.valid_email_error);
        type(r, R.id.etEmailReg, "ann@example.com");
        says(r, R.id.tvSignUp, R.string.password_error);
        // Five characters trips the length check, so the minimum length is above five.
        type(r, R.id.etPassword, "12345");
        says(r, R.id.tvSignUp, R.string.pass_length_error);
        // Six taps, six dialogs: each tap reports only the first field that fails.
        assertEquals(6, ShadowDialog.getShownDialogs().size());
    }

    /** Login checks emptiness, the email's form, the password; the server refuses a wrong one. */
    @Test
    public void loginOrderAndRefusal() {
        LoginActivity l = start(LoginActivity.class);
        says(l, R.id.tvLogIn, R.string.email_error);
        type(l, R.id.etEmailAddress, "asha");
        says(l, R.id.tvLogIn, R.string.valid_email_error);
        type(l, R.id.etEmailAddress, "asha@example.com");
        // A password of spaces alone counts as empty.
        type(l, R.id.etPassword, "   ");
        says(l, R.id.tvLogIn, R.string.password_error);
        type(l, R.id.etPassword, "secret2");
        says(l, R.id.tvLogIn, "Invalid email address or password.");
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    /** On both forms the first tap on the eye shows the password, the next hides it. */
    @Test
    public void eye() {
        // The same check runs on both screens, since each has etPassword and ivEye.
        for (Activity a : new Activity[]{start(LoginActivity.class), start(RegistrationActivity.class)}) {
            EditText p = a.findViewById(R.id.etPassword);
            ImageView eye = a.findViewById(R.id.ivEye);
            // The first tap switches to the eye-off icon and plain text; the second restores the
            // eye-on icon and masking.
            click(a, R.id.ivEye);
            assertEquals(R.drawable.ic_eyeoff, shadowOf(eye.getDrawable()).getCreatedFromResId());
            assertSame(HideReturnsTransformationMethod.getInstance(), p.getTransformationMethod());
            click(a, R.id.ivEye);
            assertEquals(R.drawable.ic_eyeon, shadowOf(eye.getDrawable()).getCreatedFromResId());
            assertSame(PasswordTransformationMethod.getInstance(), p.getTransformationMethod());
        }
    }
}
