/*
 * Robolectric tests for the home tab's buttons. Each test builds its own MainActivity through
 * main(), acts as a user would, and checks one outcome. That outcome is the intent a button
 * starts, the navigation destination, the URL the tutorial WebView loads, or whether the activity
 * is finishing.
 */
package com.briravo.easygeom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.navigation.Navigation;

import com.briravo.eflib.App;
import com.briravo.eflib.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The buttons of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Accepts the agreement before building the activity, then idles the looper so the work posted
     * during setup runs before any click.
     */
    private MainActivity main() {
        App.Companion.getInstance().agreementAccept();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newDrawingOpensThePainterWithANewDrawing() {
        MainActivity activity = main();
        activity.findViewById(R.id.btn_home_new_drawing).performClick();
        // getNextStartedActivity also removes the intent, so the shadow's queue is empty for any
        // later check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PainterActivity.class.getName(), next.getComponent().getClassName());
        // The painter is told what to do through the "command" string extra. Here it is the same
        // text command the painter tests send.
        assertEquals("file new_drawing", next.getStringExtra("command"));
    }

    @Test
    public void myDrawingsMovesToTheDrawingsTab() {
        MainActivity activity = main();
        activity.findViewById(R.id.btn_home_drawings).performClick();
        // Navigation is posted, so the looper must idle before the current destination changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_graphic,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void tutorialTabLoadsTheTutorialPage() {
        MainActivity activity = main();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) activity.findViewById(R.id.bottom_nav))
                .setSelectedItemId(R.id.points);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = activity.findViewById(R.id.wbvTutorial);
        // The expected URL comes from EfWebsite with the same app name, so the test follows
        // whatever URL that class builds.
        assertEquals(new com.briravo.eflib.network.EfWebsite().getUrlTutorial("easygeom"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backTwiceLeavesTheAppAndOnceOnlyWarns() {
        MainActivity activity = main();
        // The first back press only warns. The idle lets posted work run, and the activity still
        // must not be finishing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        // A second press right after the first, with no time advanced in between, leaves the app.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legalButtonsOpenTheirPagesInTheBrowser() {
        MainActivity activity = main();
        activity.findViewById(R.id.btn_home_privacy_policy).performClick();
        // Each click's intent is taken from the queue in turn, so privacy and agreement are the
        // intents of their own buttons.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        activity.findViewById(R.id.btn_home_user_agreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertTrue(agreement.getStringExtra("start_page").contains("easygeom"));
        // The two legal buttons must lead to different start pages, though both pages name the
        // app.
        assertTrue(!agreement.getStringExtra("start_page").equals(privacy.getStringExtra("start_page")));
    }
}
