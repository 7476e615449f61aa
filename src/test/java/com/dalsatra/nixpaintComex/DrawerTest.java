/*
 * Exercises the drawer items and back navigation from a fresh start. Each test checks an item's
 * effect on the stored preferences, the scan screen's flags, the toolbar title, the top fragment
 * and the toast shown. The back test walks the whole stack down to finishing the activity, and the
 * last test connects a sensor and scans to reach the first-match tutorials and analytics events.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalsatra.nixpaintComex.colordetail.DisclaimersFragment;
import com.dalsatra.nixpaintComex.colordetail.LibraryBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.PaintBrandBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.RegulatoryFragment;
import com.dalsatra.nixpaintComex.colordetail.ScanFragment;
import com.dalsatra.nixpaintComex.colordetail.SwatchBrowserFragment;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The drawer's settings and pages, back and tabs, the scan tutorials and analytics. */
public class DrawerTest extends AppTest {

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void hapticFeedbackTogglesOffAndOn() throws Exception {
        start();
        // Each tap flips both the stored flag and the scan screen's copy of it, with a toast
        // naming the new state.
        drawer(R.id.nav_haptic);
        assertFalse(preferences().getBoolean("haptic", true));
        assertFalse(scanFragment().hapticEnabled);
        assertEquals(activity.getString(R.string.haptic_disabled), ShadowToast.getTextOfLatestToast());
        drawer(R.id.nav_haptic);
        assertTrue(preferences().getBoolean("haptic", false));
        assertTrue(scanFragment().hapticEnabled);
        assertEquals(activity.getString(R.string.haptic_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialsShowAgain() throws Exception {
        start();
        preferences().edit().putBoolean("menu_tutorial", false).putBoolean("palette_tutorial", false).commit();
        // The item sets the tutorial flags back to true, so the overlays show again.
        drawer(R.id.nav_tutorials);
        assertTrue(preferences().getBoolean("menu_tutorial", false));
        assertTrue(preferences().getBoolean("palette_tutorial", false));
        assertEquals(activity.getString(R.string.action_tutorials), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEleventhTapOnTheVersionTurnsOnDebugMode() throws Exception {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so that the test can check it stays open through
        // the taps.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // Ten taps change nothing; the eleventh turns debug mode on, both in preferences and on
        // the scan screen.
        for (int i = 0; i < 10; i++) {
            drawer(R.id.nav_app_version);
        }
        assertFalse(preferences().getBoolean("debug_mode", false));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer(R.id.nav_app_version);
        assertTrue(preferences().getBoolean("debug_mode", false));
        assertTrue(scanFragment().debugMode);
        assertEquals("Debug mode enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensRegulatoryInformationAndDisclaimers() throws Exception {
        start();
        drawer(R.id.nav_regulatory_information);
        assertTrue(top() instanceof RegulatoryFragment);
        assertEquals("Regulatory Information", title());
        drawer(R.id.nav_disclaimers);
        assertTrue(top() instanceof DisclaimersFragment);
        assertEquals("Disclaimers", title());
    }

    @Test
    public void backClosesTheDrawerPopsReturnsToScanThenLeaves() throws Exception {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer(R.id.nav_paint_library);
        assertTrue(navigation().findItem(R.id.nav_paint_library).isChecked());
        // Row 2 of the brand list opens that brand's colour list, one level below the tab's root.
        clickRow(view(R.id.brand_list), 2);
        assertTrue(top() instanceof LibraryBrowserFragment);
        // the back arrow instead of the drawer icon, off the root only
        assertFalse(activity.drawerToggle.isDrawerIndicatorEnabled());

        // The window is laid out so the drawer has a size, and closing it on back then runs as a
        // settling slide that the listener can see.
        layout(drawer);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        List<Integer> drawerStates = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        // Back closes an open drawer before anything else, leaving the top fragment unchanged.
        activity.onBackPressed();
        idle();
        // the drawer starts closing
        assertTrue(drawerStates.contains(DrawerLayout.STATE_SETTLING));
        assertTrue(top() instanceof LibraryBrowserFragment);
        // Closing the drawer at once, without animation, lets the next back reach the fragment
        // stack.
        drawer.closeDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof PaintBrandBrowserFragment);
        activity.onBackPressed();
        idle();
        // Popping past the tab's root returns to the scan tab, whose drawer item is checked again.
        assertTrue(top() instanceof ScanFragment);
        assertTrue(navigation().findItem(R.id.nav_scan_color).isChecked());
        assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());
        drawer(R.id.nav_swatches);
        assertTrue(top() instanceof SwatchBrowserFragment);
        // Back from another tab's root also returns to scan, and only back on the scan screen
        // finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof ScanFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstMatchesShowTheMenuThenTheSwatchTutorialAndScansAreRecorded() throws Exception {
        start();
        connect();
        // The sample for the scan is set as a system property before the scan button is pressed.
        System.setProperty("nix.sensor.sample", "50,0,1");
        ((Button) view(R.id.bottom_button)).performClick();
        idle();
        ShowcaseView menuTutorial = showcase();
        assertNotNull(menuTutorial);
        // The match list is laid out before the overlay is hidden, so its rows exist for whatever
        // is shown next.
        layout(view(R.id.scan_match_list));
        menuTutorial.hide();
        idle();
        assertFalse(preferences().getBoolean("menu_tutorial", true));
        assertFalse(preferences().getBoolean("swatch_tutorial", true));
        assertTrue(showcase() != menuTutorial);

        // The connect, the scan and the scan screen each leave a line in the analytics log.
        assertTrue(logged("event device_connected"));
        assertTrue(logged("event color_scanned"));
        assertTrue(logged("screen Scan Color"));
    }

}
