/*
 * Checks the app start under Robolectric: the manifest's application is EfApp with product id
 * "easygeom", and what MainActivity shows depends on the agreement state held by App.instance.
 * With the agreement accepted, it shows a four-item bottom navigation wired to the NavController
 * and a floating ad container holding one view. With no agreement accepted, it starts
 * WelcomeActivity instead. Each test builds its own activity and idles the main looper so posted
 * work settles before asserting.
 */
package com.briravo.easygeom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.briravo.eflib.App;
import com.briravo.eflib.ui.activity.WelcomeActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the application of the manifest, then MainActivity with its bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainShowsFourTabsAndATapMovesTheNavController() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof EfApp);
        assertEquals("easygeom", App.Companion.getInstance().getProductId());
        // Accepting before the activity is built keeps MainActivity from starting the welcome
        // screen, which the last assertion checks.
        App.Companion.getInstance().agreementAccept();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView bottomNav = activity.findViewById(R.id.bottom_nav);
        assertEquals(4, bottomNav.getMenu().size());
        // The first and the last of the four items are checked by id, so the order of the menu
        // matters.
        assertEquals(R.id.expressions, bottomNav.getMenu().getItem(0).getItemId());
        assertEquals(R.id.toolbox, bottomNav.getMenu().getItem(3).getItemId());

        NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
        // The start destination matches the first item, nav_expression.
        assertEquals(R.id.nav_expression, controller.getCurrentDestination().getId());
        // Selecting by id runs the same selection listener a tap would; the idle lets the fragment
        // transaction finish before the destination is read.
        bottomNav.setSelectedItemId(R.id.points);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_point, controller.getCurrentDestination().getId());
        bottomNav.setSelectedItemId(R.id.toolbox);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_tool, controller.getCurrentDestination().getId());
        // An accepted agreement opens no welcome screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAcceptedAgreementShowsTheBannerOverTheMainScreen() {
        // Without this acceptance MainActivity would hand on to WelcomeActivity, as the last test
        // shows.
        App.Companion.getInstance().agreementAccept();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup container = activity.findViewById(R.id.floating_ad_container);
        // Exactly one child: the banner is added once.
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void anExpiredAgreementStartsWelcomeActivity() {
        // A fresh install has accepted no agreement version yet.
        assertTrue(App.Companion.getInstance().agreementExpired());
        // The welcome start is already recorded when setup returns, so no idle is needed before
        // reading it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
