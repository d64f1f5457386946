package com.fenmelio.jobs.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmelio.jobs.R;
import com.fenmelio.jobs.ScreenTestBase;

import org.junit.Test;

public class SmokeTest extends ScreenTestBase {
    @Test
    public void guestSeesJobs() {
        LoginRegistrationActivity entry = start(LoginRegistrationActivity.class);
        click(entry, R.id.tvGuestVisit);
        Intent home = started(entry);
        HomeActivity screen = open(home);
        RecyclerView list = screen.findViewById(R.id.rvJobList);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(8, list.getAdapter().getItemCount());
    }
}
