package com.cyridor.dispatch.shift;

import static com.cyridor.dispatch.shift.ShiftScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.cyridor.dispatch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The account screens of the main menu against the stand-in: permits, finances and statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccountScreensTest {
    ShiftScreens s;

    @Before
    public void start() throws Exception {
        s = new ShiftScreens().signIn();
    }

    @After
    public void stop() {
        s.server.stop();
    }

    @Test
    public void permitsListTheDriversCategoriesAndOpenOne() throws Exception {
        s.menu(R.string.Permits);
        assertEquals("PermitsFragment", s.screen());
        waitFor(() -> s.shows("Taxi licence"));
        // a category for another role is not the driver's
        assertTrue(!s.shows("Dispatch only"));

        s.click("Taxi licence");
        assertEquals("PermitFragment", s.screen());
        assertTrue(s.texts(), s.shows(s.activity.getString(R.string.Valid_between)));
    }

    @Test
    public void financesShowTheBalanceAndItsWarning() throws Exception {
        s.menu(R.string.Finances);
        assertEquals("FinancesFragment", s.screen());
        waitFor(() -> s.server.calls().contains("bank_account"));
        s.idle();
        assertEquals("12.50", ((android.widget.TextView) s.activity.findViewById(R.id.fragment_finances_text_balance)).getText().toString());
        assertEquals("EUR", ((android.widget.TextView) s.activity.findViewById(R.id.fragment_finances_text_currency)).getText().toString());
        assertEquals(View.VISIBLE, s.activity.findViewById(R.id.fragment_finances_low_funds).getVisibility());
    }

    @Test
    public void statisticsLoadTheServersDashboardPage() throws Exception {
        s.menu(R.string.Statistics);
        assertEquals("DashboardFragment", s.screen());
        WebView web = s.activity.findViewById(R.id.act_driver_dashboard_web_view);
        waitFor(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + s.server.port() + "/dashboard/overview?dispatch_origin="));
        assertTrue(url, url.endsWith("otp-4711"));
    }
}
