/*
 * Tests MembershipPlan: the plan carousel and its page indicator, buying the free plan, the
 * apply-now checkbox, and a paid plan whose payment is cancelled. The static helpers of
 * ProfileTest handle sign-in, moving through settings and reading profile lists, so that file and
 * this one must stay in step. plans() stores the signed-in Home in the home field, so that a test
 * can later open the profile of the same session. dots draws the indicator onto a bare Canvas and
 * reads the circles that Robolectric's ShadowCanvas recorded, giving one paint colour per dot.
 */
package com.fenmelio.jobs.activity;

import static com.fenmelio.jobs.activity.ProfileTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.model.PaymentData;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCanvas;

public class PlanTest extends ScreenTestBase {

    /**
     * Only plans() sets this, so any test that calls ProfileTest.profile(home) must call plans()
     * first.
     */
    private HomeActivity home;

    private MembershipPlan plans() {
        home = ProfileTest.home();
        SettingActivity s = ProfileTest.settings(home);
        MembershipPlan m = open(ProfileTest.next(s, R.id.tvMembership, MembershipPlan.class));
        // pager is read straight from the activity; the wait ends once the plans have loaded and
        // an adapter is attached.
        idleUntil(() -> m.pager.getAdapter() != null);
        return m;
    }

    /**
     * ShadowCanvas records each drawCircle call, so this returns the dot colours in drawing order;
     * for three pages with the first one current it gives accent, grey, grey.
     */
    private static List<Integer> dots(MembershipPlan m) {
        Canvas c = new Canvas();
        m.findViewById(R.id.indicator).draw(c);
        ShadowCanvas sc = shadowOf(c);
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++) {
            colors.add(sc.getDrawnCircle(i).paint.getColor());
        }
        return colors;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" stamp into the "dd MMM yyyy" form the detail screen shows,
     * using US month names; any other input format makes parse throw.
     */
    private static String day(String stamp) {
        return LocalDateTime.parse(stamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }

    /** Each plan is a carousel page; the indicator has a dot per page and marks the current one. */
    @Test
    public void showsPlansInCarousel() {
        MembershipPlan m = plans();
        ViewPager pager = m.pager;
        idleUntil(() -> pager.getChildCount() == 3);
        // The child order of the pager is not assumed to match page order, so each page's name,
        // amount and description are compared as a set.
        Set<String> pages = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            View v = pager.getChildAt(i);
            pages.add(ProfileTest.text(v, R.id.tvPlanName) + " " + ProfileTest.text(v, R.id.tvAmount)
                    + " " + ProfileTest.text(v, R.id.tvDescription));
        }
        assertEquals(Set.of("Free $0.00 Apply to 5 jobs a month",
                "Silver $19.99 Apply to 50 jobs and show your profile to recruiters for 3 months",
                "Gold $49.99 Unlimited applications and a featured profile for a year"), pages);
        // The current page's dot uses colorAccent and every other dot uses textGrey.
        int on = m.getColor(R.color.colorAccent), off = m.getColor(R.color.textGrey);
        assertEquals(List.of(on, off, off), dots(m));
        pager.setCurrentItem(2);
        assertEquals(List.of(off, off, on), dots(m));
    }

    /** A free plan is bought at once; the profile then lists it and opens its detail. */
    @Test
    public void freePlanIsBoughtAndListed() {
        MembershipPlan m = plans();
        // The current page is the free plan, which is bought at once without the payment screen.
        click(m, R.id.btnSelectPlan);
        assertEquals("Plan purchased successfully.", message());
        ok();
        // The screen closes after OK on the success message.
        assertTrue(m.isFinishing());

        ProfileActivity p = ProfileTest.profile(home);
        View r = row(p, R.id.rvPayments, 0);
        assertEquals("Free", ProfileTest.text(r, R.id.tvPlanName));
        r.performClick();
        Intent i = started(p);
        // The DATA extra holds the PaymentData of the row, and its fields supply the expected id
        // and dates.
        PaymentData d = (PaymentData) i.getSerializableExtra("DATA");
        PaymentDetailActivity pd = open(i);
        assertEquals("$0.00", text(pd, R.id.tvAmount));
        assertEquals("Free", text(pd, R.id.tvPlanName));
        assertFalse(d.getTransaction_id().isEmpty());
        assertEquals(d.getTransaction_id(), text(pd, R.id.tvTransId));
        assertEquals(day(d.getStart_date()), text(pd, R.id.tvStartDate));
        assertEquals(day(d.getEnd_date()), text(pd, R.id.tvEndDate));
        // The paid date is shown after the paid_on label and a single space.
        assertEquals(pd.getString(R.string.paid_on) + " " + day(d.getCreated()), text(pd, R.id.tvPaidDate));
    }

    /** Ticking apply-now shows plan_apply_now_msg and makes the purchase send aplimp "1"; unticking "0". */
    @Test
    public void applyNowCheckbox() throws JSONException {
        MembershipPlan m = plans();
        // The first click ticks the box and shows the message; the second click below unticks it,
        // with no message expected.
        click(m, R.id.cbApply);
        assertEquals(m.getString(R.string.plan_apply_now_msg), message());
        ok();
        // getParamsForPayment returns a map whose "jsonData" entry is JSON text, and aplimp in it
        // follows the checkbox.
        assertEquals("1", new JSONObject(m.getParamsForPayment().get("jsonData")).getString("aplimp"));
        click(m, R.id.cbApply);
        assertEquals("0", new JSONObject(m.getParamsForPayment().get("jsonData")).getString("aplimp"));
    }

    /** A paid plan goes to the payment screen, which answers unpaid: payment_cancle, nothing bought. */
    @Test
    public void paidPlanUnpaid() {
        MembershipPlan m = plans();
        // Page 1 is a paid plan, so selecting it starts a screen for a result instead of buying at
        // once.
        m.pager.setCurrentItem(1);
        click(m, R.id.btnSelectPlan);
        IntentForResult sent = shadowOf(m).getNextStartedActivityForResult();
        Activity dropIn = open(sent.intent);
        // The payment screen has set a result code without any user action, and the test expects
        // it to be RESULT_CANCELED.
        int code = shadowOf(dropIn).getResultCode();
        assertEquals(Activity.RESULT_CANCELED, code);
        // receiveResult hands that code back to the plan screen with the same intent and null
        // data, as the system would on return.
        shadowOf(m).receiveResult(sent.intent, code, null);
        assertEquals(m.getString(R.string.payment_cancle), message());
        ok();
        assertFalse(m.isFinishing());
        ProfileActivity p = ProfileTest.profile(home);
        // A cancelled payment records nothing, so the profile's payment list stays empty.
        assertEquals(0, ProfileTest.count(p, R.id.rvPayments));
    }
}
