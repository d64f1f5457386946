/*
 * Robolectric tests that drive HomeActivity and the screens it starts (search, filter, job detail,
 * profile, login) through clicks, typed text and editor actions, then check list counts, texts and
 * started intents. Each test reaches Home either by signing in or through the guest link on
 * LoginRegistrationActivity. Each test then waits with loaded, because the job list fills after
 * the screen opens. The private helpers build on one another: next checks the class of the latest
 * started intent, jobOf taps a row and reads its JOBID, and filter and search open the filter
 * screen or fire the keyboard search action. The static HomeActivity.TOKEN is written directly to
 * make requests fail, so tests share that static state.
 */
package com.fenmelio.jobs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test uses the static helpers inherited from ScreenTestBase (open, start, started, signIn,
 * click, type, text, message, ok, dialog, idleUntil).
 */
public class HomeTest extends ScreenTestBase {

    /** Signed in: both lists, the greeting, rows open their jobs, the picture opens the profile. */
    @Test
    public void signedInHomeListsJobs() {
        HomeActivity h = open(signIn("asha@example.com", "secret1"));
        RecyclerView jobs = loaded(h, R.id.rvJobList);
        RecyclerView rec = h.findViewById(R.id.rvRecommend);
        // For this account the main list holds 8 jobs and the recommended list holds 2.
        assertEquals(8, jobs.getAdapter().getItemCount());
        assertEquals(2, rec.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, h.findViewById(R.id.llRecommend).getVisibility());
        assertEquals("Hello Asha", text(h, R.id.tvUserName));
        // Row 0 of the main list opens job "1" and row 1 of the recommended list opens job "2";
        // jobOf also asserts that each tap starts JobDetailActivity.
        assertEquals("1", jobOf(h, jobs, 0));
        assertEquals("2", jobOf(h, rec, 1));
        click(h, R.id.ivUserImg);
        next(h, ProfileActivity.class);
    }

    /** A guest: no recommended section, no greeting, the picture opens nothing; back twice leaves. */
    @Test
    public void guestHomeAndBackTwice() throws Exception {
        HomeActivity h = guest();
        loaded(h, R.id.rvJobList);
        assertEquals(View.GONE, h.findViewById(R.id.llRecommend).getVisibility());
        assertEquals("", text(h, R.id.tvUserName));
        click(h, R.id.ivUserImg);
        // A null next-started activity shows that tapping the picture as a guest started nothing.
        assertNull(shadowOf(h).getNextStartedActivity());
        // set(null, ...) only works on a static field, so back_pressed outlives any one activity;
        // resetting it to 0 makes the first press below count as a fresh first press, which gives
        // the toast-then-finish order checked here.
        field(HomeActivity.class, "back_pressed").set(null, 0L);
        h.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    /** Pull to refresh asks again; an invalid token then logs out to a cleared LoginActivity. */
    @Test
    public void refreshWithInvalidTokenLogsOut() throws Exception {
        HomeActivity h = open(signIn("asha@example.com", "secret1"));
        loaded(h, R.id.rvJobList);
        // An unknown token makes the refresh request fail, which leads to the login_again dialog.
        HomeActivity.TOKEN = "made-up";
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener").get(h.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        assertEquals(h.getString(R.string.login_again), message());
        ok();
        // The mask only tests that CLEAR_TASK is set, so other flags on the intent do not matter
        // here.
        assertTrue((next(h, LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A fresh Home after the logout behaves like a guest's (no greeting, dead picture), which
        // shows the signed-in state was cleared for later screens.
        HomeActivity g = start(HomeActivity.class);
        assertEquals("", text(g, R.id.tvUserName));
        click(g, R.id.ivUserImg);
        assertNull(shadowOf(g).getNextStartedActivity());
    }

    /** Search from the field: its jobs, a row to its job, a search with no match, back. */
    @Test
    public void searchListsMatches() {
        HomeActivity h = guest();
        click(h, R.id.etSearch);
        // Tapping the field opens SearchActivity at once with an empty Keyword, before anything is
        // typed.
        assertEquals("", next(h, SearchActivity.class).getStringExtra("Keyword"));
        // The surrounding spaces are typed on purpose: the search screen shows the trimmed
        // "designer".
        type(h, R.id.etSearch, " designer ");
        search(h);
        SearchActivity s = open(next(h, SearchActivity.class));
        assertEquals("designer", text(s, R.id.etSearch));
        RecyclerView rv = loaded(s, R.id.rvJobList);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("4", jobOf(s, rv, 0));
        // "zzz" matches nothing, so the wait ends only when tvNoData shows, and the list is then
        // hidden.
        type(s, R.id.etSearch, "zzz");
        search(s);
        idleUntil(() -> s.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
        click(s, R.id.ivBack);
        assertTrue(s.isFinishing());
    }

    /** Filter: chosen values narrow Home and show again as chosen; no match shows tvNoData; Reset clears. */
    @Test
    public void filterNarrowsAndResets() {
        HomeActivity h = guest();
        FilterActivity f = filter(h);
        click(f, R.id.tvCategory);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        // Flattened pairs of spinner id then position to select; each loop steps by 2 and reads
        // picks[k] and picks[k + 1].
        int[] picks = {R.id.spExperience, 2, R.id.spSalary, 2, R.id.spWorkType, 3, R.id.spSort, 2};
        for (int k = 0; k < picks.length; k += 2) {
            ((Spinner) f.findViewById(picks[k])).setSelection(picks[k + 1]);
        }
        type(f, R.id.etLocation, "London");
        click(f, R.id.btnApply);
        Intent i = next(f, HomeActivity.class);
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Pairs of extra key then expected value; the key is also the assertion message, so a
        // failure names the extra. Each chosen label appears under two keys (exp/exe, salary/sal,
        // work_type/work), and skill and designation are empty because nothing was typed in them.
        String[] want = {"category_id", "2", "cat", "Design", "exp", "2-5 years", "exe", "2-5 years",
                "salary", "$30,000 - $60,000", "sal", "$30,000 - $60,000", "work_type", "Contract", "work", "Contract",
                "sort", "Oldest first", "location", "London", "skill", "", "designation", ""};
        for (int k = 0; k < want.length; k += 2) {
            assertEquals(want[k], want[k + 1], i.getStringExtra(want[k]));
        }
        // Only job "4" passes all of these filters at once.
        h = open(i);
        RecyclerView rv = loaded(h, R.id.rvJobList);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("4", jobOf(h, rv, 0));
        // getCreatedFromResId reports which resource the drawable was loaded from, which proves
        // the filter icon switched to ic_filteron.
        assertEquals(R.drawable.ic_filteron, shadowOf(((ImageView) h.findViewById(R.id.ivFilter)).getDrawable()).getCreatedFromResId());
        // Opening the filter from the filtered Home shows the earlier choices again, both the text
        // fields and each spinner position.
        f = filter(h);
        assertEquals("Design", text(f, R.id.tvCategory));
        assertEquals("London", text(f, R.id.etLocation));
        for (int k = 0; k < picks.length; k += 2) {
            assertEquals(picks[k + 1], ((Spinner) f.findViewById(picks[k])).getSelectedItemPosition());
        }
        // Adding the skill "Cobol" to the earlier choices leaves no job matching.
        type(f, R.id.etSkill, "Cobol");
        click(f, R.id.btnApply);
        HomeActivity none = open(next(f, HomeActivity.class));
        idleUntil(() -> none.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rvJobList).getVisibility());
        f = filter(none);
        click(f, R.id.btnReset);
        i = next(f, HomeActivity.class);
        // Reset starts Home with no extras at all, and the full list of 8 jobs comes back.
        assertNull(i.getExtras());
        assertEquals(8, loaded(open(i), R.id.rvJobList).getAdapter().getItemCount());
    }

    /** A VIEW link to the homescreen's host opens Home, which shows the action and the path. */
    @Test
    public void linkOpensHome() {
        HomeActivity h = guest();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jobboard.example/jobs/4"));
        // resolveActivity picks HomeActivity only if an intent filter on it accepts this host and
        // scheme.
        assertEquals(HomeActivity.class.getName(), h.getPackageManager().resolveActivity(i, 0).activityInfo.name);
        start(HomeActivity.class, i);
        // Home reports the action and the URL path joined by a newline.
        assertEquals(Intent.ACTION_VIEW + "\n/jobs/4", message());
    }

    /**
     * getDeclaredField finds only fields declared on c itself, at any access level, and
     * setAccessible lifts the private check so get and set work.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static HomeActivity guest() {
        LoginRegistrationActivity l = start(LoginRegistrationActivity.class);
        click(l, R.id.tvGuestVisit);
        return open(next(l, HomeActivity.class));
    }

    private static FilterActivity filter(HomeActivity h) {
        click(h, R.id.ivFilter);
        return open(next(h, FilterActivity.class));
    }

    /**
     * IME_ACTION_SEARCH is the keyboard's search key, so this runs the same editor-action handler
     * as a real search press.
     */
    private static void search(Activity a) {
        ((EditText) a.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static Intent next(Activity a, Class<?> screen) {
        Intent i = started(a);
        // The assertion fails when a different screen was started, so each caller also checks
        // where the tap led.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private static RecyclerView loaded(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // The adapter fills asynchronously, so the wait ends only once at least one item is
        // present.
        idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Taps the row at pos and returns the JOBID of the JobDetailActivity it opens. */
    private static String jobOf(Activity a, RecyclerView rv, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so pos
        // must be a row already on screen.
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return next(a, JobDetailActivity.class).getStringExtra("JOBID");
    }
}
