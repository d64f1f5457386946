/*
 * Tests the profile's cover letter and skill editors against the stub server, after signing in and
 * opening ProfileActivity from Home. Cover letters are added, edited and removed through
 * CoverLetterActivity and AddCoverLetterActivity, and skills through AddSkillsActivity. Both lists
 * are RecyclerViews read by the shared row and rows helpers, which look up rvCoverLetter in
 * whichever activity they are given.
 */
package com.fenmelio.jobs.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;
import com.fenmelio.jobs.model.CoverLetterData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CoverLetterSkillTest extends ScreenTestBase {
    /**
     * Kept so the skills test can pause and resume the profile, which makes it reload the saved
     * skills.
     */
    private ActivityController<ProfileActivity> profile;

    private ProfileActivity profile() {
        HomeActivity home = open(signIn("asha@example.com", "secret1"));
        click(home, R.id.ivUserImg);
        profile = Robolectric.buildActivity(ProfileActivity.class, started(home)).setup();
        return profile.get();
    }

    /**
     * The cover letter list and the skills list both use the id rvCoverLetter, so one helper reads
     * either. A forced 1000 by 2000 layout binds the visible rows, and an unbound position gives
     * null.
     */
    private static View row(Activity a, int i, int id) {
        RecyclerView rv = a.findViewById(R.id.rvCoverLetter);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView.findViewById(id);
    }

    /** Waits until the list's rows read as given. */
    private static void rows(Activity a, String... expected) {
        idleUntil(() -> {
            List<String> seen = new ArrayList<>();
            // Stops at the first unbound position, so the check compares the visible titles in
            // order, e.g. General then Design.
            for (int i = 0; row(a, i, R.id.tvCoverLetter) != null; i++) {
                seen.add(((TextView) row(a, i, R.id.tvCoverLetter)).getText().toString());
            }
            return seen.equals(Arrays.asList(expected));
        });
    }

    private void saveLetter(AddCoverLetterActivity add, String title, String reply) {
        type(add, R.id.etCoverTitle, title);
        click(add, R.id.btnSave);
        assertEquals(reply, message());
        ok();
        assertTrue(add.isFinishing());
    }

    /** Adds, edits and removes cover letters; the list reloads each time and shows tvNoData when empty. */
    @Test
    public void coverLettersAddEditRemove() {
        ProfileActivity p = profile();
        click(p, R.id.tvCoverLetters);
        // Kept as a controller so pause and resume can refresh the list after each save.
        ActivityController<CoverLetterActivity> c = Robolectric.buildActivity(CoverLetterActivity.class, started(p)).setup();
        CoverLetterActivity l = c.get();
        rows(l, "General");
        click(l, R.id.tvAddCover);
        AddCoverLetterActivity add = open(started(l));
        type(add, R.id.etCoverLetter, "I draw.");
        saveLetter(add, "Design", "Cover letter added successfully.");
        c.pause().resume();
        rows(l, "General", "Design");
        row(l, 0, R.id.llMain).performClick();
        Intent edit = started(l);
        // Tapping the first row passes that letter as a serializable extra; the stub's first
        // letter has id 1.
        assertEquals("1", ((CoverLetterData) edit.getSerializableExtra("Cover")).getId());
        add = open(edit);
        assertEquals("General", text(add, R.id.etCoverTitle));
        saveLetter(add, "Main", "Cover letter updated successfully.");
        c.pause().resume();
        rows(l, "Main", "Design");
        // Two passes. The first deletes row 1 (Design) and leaves Main. The second, with null,
        // deletes row 0 (Main) and empties the list, so there is nothing to compare.
        for (String left : new String[] {"Main", null}) {
            row(l, left == null ? 0 : 1, R.id.ivCross).performClick();
            // Each removal first asks for confirmation. OK confirms it, and the server's reply
            // follows as a second dialog.
            assertEquals(l.getString(R.string.are_you_sure_you_want_to_delete_cover_letter), message());
            ok();
            assertEquals("Cover letter removed successfully.", message());
            ok();
            if (left != null) {
                rows(l, left);
            }
        }
        idleUntil(() -> l.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    /** Save asks for the title first, then the letter. */
    @Test
    public void coverLetterChecksTitleThenLetter() {
        AddCoverLetterActivity add = start(AddCoverLetterActivity.class);
        click(add, R.id.btnSave);
        assertEquals(add.getString(R.string.title_error), message());
        type(add, R.id.etCoverTitle, "T");
        click(add, R.id.btnSave);
        assertEquals(add.getString(R.string.cover_letter_error), message());
    }

    /** Refuses empty and listed skills, adds a picked one, removes one, saves; the profile shows the list. */
    @Test
    public void skillsPickAddRemoveSave() {
        ProfileActivity p = profile();
        click(p, R.id.tvEditSkills);
        AddSkillsActivity s = open(started(p));
        rows(s, "Java", "Android");
        click(s, R.id.tvAddSkill);
        assertEquals(s.getString(R.string.select_one_skill), message());
        type(s, R.id.etSkill, "Android");
        click(s, R.id.tvAddSkill);
        assertEquals(s.getString(R.string.skill_already), message());
        // The picker's names load asynchronously, so the test waits until 11 have arrived before
        // opening it.
        idleUntil(() -> s.skillNames.size() == 11);
        click(s, R.id.etSkill);
        AlertDialog d = (AlertDialog) dialog();
        ListView lv = d.getListView();
        assertEquals("Kotlin", lv.getAdapter().getItem(2));
        // Clicking position 2 picks Kotlin, which the picker copies into etSkill before closing.
        lv.performItemClick(null, 2, 2);
        idleUntil(() -> !d.isShowing());
        assertEquals("Kotlin", text(s, R.id.etSkill));
        click(s, R.id.tvAddSkill);
        rows(s, "Java", "Android", "Kotlin");
        // Adding a skill also clears the input box.
        assertEquals("", text(s, R.id.etSkill));
        row(s, 0, R.id.ivCross).performClick();
        rows(s, "Android", "Kotlin");
        click(s, R.id.tvSave);
        assertEquals("Skills updated successfully.", message());
        ok();
        assertTrue(s.isFinishing());
        profile.pause().resume();
        // The profile shows the saved skills joined by a comma and a space.
        idleUntil(() -> text(p, R.id.tvSkills).equals("Android, Kotlin"));
    }
}
