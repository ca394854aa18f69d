/*
 * Checks the driver's job offers. Each test creates offers on the test server, then calls
 * requestOffer on the app's offer manager with the server's offer id, as the app does on an offer
 * push. The offer screen it starts is taken from the application's shadow and built, and the test
 * checks the active job, the toast or the offers list. The last test drives JobOfferAdapter
 * directly, to check that a reused row rebuilds its tag list.
 */
package com.cyridor.dispatch.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.dispatch.R;
import com.cyridor.common.data.config.tags.CustomTagsDisplayInfo;
import com.cyridor.dispatch.activity.JobOfferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.offers.JobOfferAdapter;

/** An offer the server pushes opens the offer screen; accepting it puts the job on the route. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class OffersTest {
    JobScreens s;

    @Before
    public void signedInOnShift() throws Exception {
        // Signed in and on shift before any offer is requested, since accepting an offer puts the
        // job on the active route.
        s = new JobScreens().start().shift();
    }

    @After
    public void stop() throws Exception {
        s.stop();
    }

    @Test
    public void anOfferTakenMeanwhileIsReportedExpired() throws Exception {
        // The expiry is one minute ahead, so the offer is still open while the test runs.
        s.jobs.offerJob("Harbour", 59.31, 18.09, "Airport", 59.65, 17.93, "Ben", "+46700000002",
                System.currentTimeMillis() + 60000);
        // Only the first offer id is used; the cast fits requestOffer's int parameter.
        long id = s.jobs.offerIds().get(0);
        s.app.getJobOfferManager().requestOffer((int) id);
        // The offer screen is started from the application context, so the test watches s.app's
        // shadow and not an activity's.
        JobScreens.waitFor(() -> Shadows.shadowOf(s.app).peekNextStartedActivity() != null);
        Activity offer = JobScreens.open(Shadows.shadowOf(s.app).getNextStartedActivity());
        // Withdrawn after the screen is shown, so the screen still shows the offer but the server
        // turns the accept down.
        s.jobs.withdrawOffer(id);
        offer.findViewById(R.id.joboffer_accept_button).performClick();
        JobScreens.waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals(offer.getString(R.string.Sorry_offer_has_expired), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // After the refusal, no job may become active.
        assertEquals(null, s.app.getJobController().getActiveJob());
    }

    @Test
    public void theOffersTabListsAnOpenOffer() throws Exception {
        s.jobs.offerJob("Harbour", 59.31, 18.09, "Airport", 59.65, 17.93, "Ben", "+46700000002",
                System.currentTimeMillis() + 60000);
        s.app.getJobOfferManager().requestOffer(s.jobs.offerIds().get(0).intValue());
        // The offers tab reads pending offers during setup, so the test waits for one before
        // building it.
        JobScreens.waitFor(() -> s.app.getJobOfferManager().hasPendingOffer());
        Activity offers = JobScreens.open(new Intent(s.app, com.cyridor.driver.broadcast.activity.BroadcastedJobsActivity.class));
        android.widget.ListView list = offers.findViewById(R.id.broadcast_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(JobScreens.text(offers).contains("Harbour"));
    }

    @Test
    public void pushedOfferIsAcceptedFromTheOfferScreen() throws Exception {
        s.jobs.offerJob("Harbour", 59.31, 18.09, "Airport", 59.65, 17.93, "Ben", "+46700000002",
                System.currentTimeMillis() + 60000);
        // what the app does on the server's offer push (datagram command 10); the push itself is
        // left out, since runs on this machine share the stand-in's UDP port
        s.app.getJobOfferManager().requestOffer(s.jobs.offerIds().get(0).intValue());
        JobScreens.waitFor(() -> Shadows.shadowOf(s.app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(s.app).getNextStartedActivity();
        // The pushed offer must open JobOfferActivity, not some other screen.
        assertEquals(JobOfferActivity.class.getName(), intent.getComponent().getClassName());
        Activity offer = JobScreens.open(intent);
        assertTrue(JobScreens.text(offer).contains("Harbour"));
        offer.findViewById(R.id.joboffer_accept_button).performClick();
        // The accept is answered in the background; the job becomes active only after that.
        JobScreens.waitFor(() -> s.app.getJobController().getActiveJob() != null);
        assertEquals("Harbour", s.app.getJobController().getActiveJob().route.fromText);
    }

    @Test
    public void aReusedOfferRowDropsTheTagsOfItsEarlierOffer() throws Exception {
        // A tag display that maps the key "pet" to the label "Pet", loaded into the session so the
        // adapter can show the tag.
        CustomTagsDisplayInfo display = new CustomTagsDisplayInfo();
        CustomTagsDisplayInfo.TagDisplayInfo pet = new CustomTagsDisplayInfo.TagDisplayInfo();
        pet.label = "Pet";
        display.tags.put("pet", pet);
        s.app.getSessionManager().getTagsDisplay().load(display);
        s.jobs.offerJob("Harbour", 59.31, 18.09, "Airport", 59.65, 17.93, "Ben", "+46700000002",
                System.currentTimeMillis() + 60000);
        s.jobs.offerJob("Station", 59.33, 18.06, "Airport", 59.65, 17.93, "Ann", "+46700000003",
                System.currentTimeMillis() + 60000);
        for (Long id : s.jobs.offerIds()) {
            s.app.getJobOfferManager().requestOffer(id.intValue());
        }
        List<app.offers2.JobOffer> offers = new ArrayList<>();
        // loadOffers appends to the list it is given, so the list is cleared on each poll and the
        // loop ends once both offers have loaded.
        JobScreens.waitFor(() -> {
            offers.clear();
            s.app.getJobOfferManager().loadOffers(offers);
            return offers.size() == 2;
        });
        // The first offer gets one tag and the second none, so a reused row must drop from one to
        // zero tags.
        offers.get(0).job.extra.tags = new HashSet<>(Collections.singleton("pet"));
        offers.get(1).job.extra.tags = new HashSet<>();
        // The comparator ranks every pair as equal, leaving the order as given.
        JobOfferAdapter adapter = new JobOfferAdapter(s.main, JobOfferAdapter.OfferFilter.BOTH, (a, b) -> 0);
        adapter.updateItems(offers.subList(0, 1));
        // A null convertView makes the adapter build a new row.
        View row = adapter.getView(0, null, null);
        RecyclerView tags = row.findViewById(R.id.tags_list);
        assertEquals(1, tags.getAdapter().getItemCount());
        // the tag is drawn in its outline
        tags.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        tags.layout(0, 0, 480, tags.getMeasuredHeight());
        assertEquals("Pet", ((TextView) tags.getChildAt(0).findViewById(R.id.job_tag)).getText().toString());
        adapter.updateItems(offers.subList(1, 2));
        // Passing the earlier row back reuses it, as a list does when scrolling, so the same tags
        // view is checked again.
        adapter.getView(0, row, null);
        assertEquals(0, tags.getAdapter().getItemCount());
    }
}
