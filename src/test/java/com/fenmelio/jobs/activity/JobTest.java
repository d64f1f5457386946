/*
 * Tests of JobDetailActivity and of the saved-jobs and applied-jobs lists, reached by tapping the
 * first row of Home's list or of a list opened from SettingActivity. firstRow clicks the first
 * laid-out row and returns the intent it started. detail opens that intent and waits for the
 * title, since the job loads after the screen opens. setting walks Home, then settings, then one
 * item. Two accounts are used: asha has one cover letter and ben has none. The static
 * HomeActivity.TOKEN is overwritten to make requests fail, and loggedOut checks the common result:
 * a login_again dialog, a cleared task into LoginActivity, and both TOKEN and the stored user_id
 * emptied.
 */
package com.fenmelio.jobs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.utility.Preference;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Uses the static helpers of ScreenTestBase for starting screens, reading dialogs and waiting on
 * the looper.
 */
public class JobTest extends ScreenTestBase {

    /** A guest sees every field of a Home row's job, but Save and Apply are refused. */
    @Test
    public void guestSeesDetailButCannotSaveOrApply() {
        LoginRegistrationActivity entry = start(LoginRegistrationActivity.class);
        click(entry, R.id.tvGuestVisit);
        // open(started(entry)) opens the guest Home that the guest link started.
        JobDetailActivity d = detail(firstRow(open(started(entry)), R.id.rvJobList));
        // ids and want are parallel arrays: want[i] is the text expected in view ids[i], so both
        // must keep the same order and length.
        int[] ids = {R.id.tvJobTitle, R.id.tvViews, R.id.tvJobDate, R.id.tvCompanyName, R.id.tvLocation,
                R.id.tvCategory, R.id.tvDesignation, R.id.tvCompanyName1, R.id.tvSalaryRange, R.id.tvJobType,
                R.id.tvSkills, R.id.tvJobDesc, R.id.tvCompanyName2, R.id.tvWebsite, R.id.tvContact,
                R.id.tvRecruiter, R.id.tvCompanyProfile};
        // The job date is expected as yesterday, written with the full month name, a two-digit day
        // and a four-digit year in US English.
        String[] want = {"Android Developer", "13 views",
                LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US)),
                "Aurora Byte Works", "Bangalore, India", "Software", "Android Developer", "2-5 years",
                "$30,000 - $60,000", "Full time", "Java, Android, Kotlin",
                "Build and ship features for our Android job search app.", "Aurora Byte Works",
                "https://www.aurorabyte.example", "+1 555 0101", "Priya Nair", "A small studio making mobile apps."};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], text(d, ids[i]));
        }
        RecyclerView skills = d.findViewById(R.id.rvJobSkills);
        // The skills "Java, Android, Kotlin" become one child each in rvJobSkills, so the wait is
        // for three children, and the third one reads Kotlin.
        idleUntil(() -> skills.getChildCount() == 3);
        assertEquals("Kotlin", ((TextView) skills.getChildAt(2)).getText().toString());

        click(d, R.id.tvSaveJobs);
        assertEquals(d.getString(R.string.save_job_error), message());
        // The save error dialog is dismissed first, so the next message read belongs to the apply
        // attempt.
        ok();
        click(d, R.id.tvApplyJobs);
        assertEquals(d.getString(R.string.apply_job_error), message());
    }

    /** Save: the label reads Saved, a second tap sends nothing, and the job stays saved on reopening. */
    @Test
    public void saveMarksJobSaved() {
        Intent job = firstRow(home("asha@example.com", "secret1"), R.id.rvJobList);
        JobDetailActivity d = detail(job);
        assertEquals(d.getString(R.string.save), text(d, R.id.tvSaveJobs));
        click(d, R.id.tvSaveJobs);
        assertEquals("Job saved successfully.", message());
        // The dialog is kept so that the later assertSame can prove the second tap showed no new
        // dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        assertEquals(d.getString(R.string.saved), text(d, R.id.tvSaveJobs));
        click(d, R.id.tvSaveJobs);
        // detail(job) opens the same intent in a new activity; it still reads Saved, so the state
        // comes from the loaded job and not from the first activity.
        assertEquals(d.getString(R.string.saved), text(detail(job), R.id.tvSaveJobs));
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** Apply: the dialog lists the letters, Cancel closes it, Apply sends the chosen one and the job reads Applied. */
    @Test
    public void applyWithChosenCoverLetter() {
        JobDetailActivity d = detail(firstRow(home("asha@example.com", "secret1"), R.id.rvJobList));
        click(d, R.id.tvApplyJobs);
        Dialog c = dialog();
        // Cancel only closes the dialog; the apply button is used again below with a fresh dialog.
        tap(c, R.id.btnCancel);
        assertFalse(c.isShowing());

        click(d, R.id.tvApplyJobs);
        c = dialog();
        RadioGroup letters = c.findViewById(R.id.rgCover);
        // asha has exactly one cover letter, so the group holds one radio button, labelled
        // General.
        assertEquals(1, letters.getChildCount());
        RadioButton general = (RadioButton) letters.getChildAt(0);
        assertEquals("General", general.getText().toString());
        general.performClick();
        tap(c, R.id.btnApply);
        assertEquals("Job applied successfully.", message());
        Dialog last = ShadowDialog.getLatestDialog();
        // The label changes only after the apply response arrives, so the test waits for it
        // instead of asserting at once.
        idleUntil(() -> text(d, R.id.tvApplyJobs).equals(d.getString(R.string.applied)));
        ok();
        // Once the job is applied, tapping apply opens no dialog; assertSame compares against the
        // dialog from before the tap.
        click(d, R.id.tvApplyJobs);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /** Share sends the job's url as plain text. */
    @Test
    public void shareSendsJobUrl() {
        JobDetailActivity d = detail(firstRow(home("asha@example.com", "secret1"), R.id.rvJobList));
        click(d, R.id.ivShare);
        Intent share = started(d);
        // The started intent is the ACTION_SEND itself and not a chooser wrapping it.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared URL ends in the id of the first job, "1".
        assertEquals("https://www.jobboard.example/jobs/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Saved jobs: the job shows with a delete icon (hidden on Home), its row opens it, delete empties the list on OK. */
    @Test
    public void savedJobsListOpensAndDeletes() {
        HomeActivity h = home("asha@example.com", "secret1");
        Intent job = firstRow(h, R.id.rvJobList);
        // Home's rows share the row layout that has ivDeleteJob, but keep that icon hidden.
        assertEquals(View.GONE, rowView(h, R.id.rvJobList, R.id.ivDeleteJob).getVisibility());
        click(detail(job), R.id.tvSaveJobs);
        // The save-success message is read and dismissed so that it does not count as the next
        // dialog.
        message();
        ok();

        Activity s = setting(h, R.id.tvSavedJobs);
        assertEquals("1", firstRow(s, R.id.rvSavedjobs).getStringExtra("JOBID"));
        assertEquals("Android Developer", ((TextView) rowView(s, R.id.rvSavedjobs, R.id.tvJobTitle)).getText());
        View delete = rowView(s, R.id.rvSavedjobs, R.id.ivDeleteJob);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("Job removed from saved jobs.", message());
        // While the removal message is still open, tvNoData stays hidden; the list shows as empty
        // only after OK.
        assertEquals(View.GONE, s.findViewById(R.id.tvNoData).getVisibility());
        ok();
        idleUntil(() -> s.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    /** Applied jobs: none shows tvNoData; after applying without a letter the job is listed and its row opens it. */
    @Test
    public void appliedJobsListAfterApplyingWithoutLetter() {
        // ben starts with no applied jobs and no cover letters.
        HomeActivity h = home("ben@example.com", "secret2");
        Activity none = setting(h, R.id.tvAppliedJobs);
        idleUntil(() -> none.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);

        JobDetailActivity d = detail(firstRow(h, R.id.rvJobList));
        click(d, R.id.tvApplyJobs);
        Dialog c = dialog();
        // With zero letters the group is empty, yet Apply is still accepted.
        assertEquals(0, ((RadioGroup) c.findViewById(R.id.rgCover)).getChildCount());
        tap(c, R.id.btnApply);
        assertEquals("Job applied successfully.", message());

        Intent job = firstRow(setting(h, R.id.tvAppliedJobs), R.id.rvAppliedJobs);
        assertEquals(JobDetailActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("Android Developer", text(detail(job), R.id.tvJobTitle));
    }

    /** An unknown token on the cover dialog, the detail and both lists shows login_again and logs out on OK. */
    @Test
    public void invalidTokenLogsOut() {
        HomeActivity h = home("asha@example.com", "secret1");
        Intent job = firstRow(h, R.id.rvJobList);
        JobDetailActivity d = detail(job);
        // TOKEN is set again before each step because loggedOut asserts that it was reset to "".
        HomeActivity.TOKEN = "made-up";
        click(d, R.id.tvApplyJobs);
        tap(dialog(), R.id.btnApply);
        loggedOut(d);

        HomeActivity.TOKEN = "made-up";
        // A newly opened detail screen loads the job with the bad token and is refused too.
        loggedOut(open(job));
        // Each list screen makes its own load request, so each is checked separately.
        for (int item : new int[]{R.id.tvSavedJobs, R.id.tvAppliedJobs}) {
            HomeActivity.TOKEN = "made-up";
            loggedOut(setting(h, item));
        }
    }

    private static HomeActivity home(String email, String password) {
        return open(signIn(email, password));
    }

    /** Taps the first row of a list and returns the intent it starts. */
    private static Intent firstRow(Activity screen, int list) {
        // llMain is the clickable root of a job row in every list used here.
        rowView(screen, list, R.id.llMain).performClick();
        return started(screen);
    }

    private static View rowView(Activity screen, int list, int id) {
        RecyclerView rv = screen.findViewById(list);
        // The wait is on laid-out children rather than adapter items, because the code reads the
        // view at index 0.
        idleUntil(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0).findViewById(id);
    }

    private static JobDetailActivity detail(Intent job) {
        JobDetailActivity d = open(job);
        // An empty title means the job has not loaded yet.
        idleUntil(() -> !text(d, R.id.tvJobTitle).isEmpty());
        return d;
    }

    /** Opens an item of SettingActivity from Home and returns the screen it starts. */
    private static Activity setting(HomeActivity home, int item) {
        // The screen started from the settings icon is opened first, then the chosen item on it is
        // tapped.
        click(home, R.id.ivSetting);
        Activity s = open(started(home));
        click(s, item);
        return open(started(s));
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs the work that the click posted, so dialogs and requests
        // settle before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loggedOut(Activity screen) {
        assertEquals(screen.getString(R.string.login_again), message());
        ok();
        Intent login = started(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Exact equality: the intent must carry NEW_TASK and CLEAR_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("", HomeActivity.TOKEN);
        assertEquals("", Preference.getInstance(screen).getString("user_id"));
    }
}
