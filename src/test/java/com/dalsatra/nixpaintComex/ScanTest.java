/*
 * Tests the scan screen with a connected sensor. Each scan's Lab sample is passed through a system
 * property, and the test checks the match list, its title and band headers, the detail a match
 * opens, and the no-match, too-much-light, timeout, disconnect and debug long-press paths.
 * connected runs before every test, so each test starts on a scan screen with its ScanFragment in
 * scan. Some tests replace the candidate paints with setMatches before scanning.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatra.nixpaintComex.colordetail.ColorDetailFragment;
import com.dalsatra.nixpaintComex.colordetail.ScanFragment;
import com.dalsatra.nixpaintComex.util.PaintColor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Scanning a colour: matches by ΔE, their titles, and each way a scan can fail. */
public class ScanTest extends AppTest {
    /**
     * The fragment returned by connect in setup; tests read its connectionState and feed it
     * candidate paints.
     */
    private ScanFragment scan;

    @Before
    public void connected() throws Exception {
        start();
        scan = connect();
    }

    /**
     * A null sample leaves the previous property value in place. Tests use this when they only
     * need a scan started, which they then answer through screenCallback or leave to time out.
     */
    private void scanSample(String lab) {
        if (lab != null) {
            System.setProperty("nix.sensor.sample", lab);
        }
        ((Button) view(R.id.bottom_button)).performClick();
        idle();
    }

    private ListView matchList() {
        return view(R.id.scan_match_list);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A paint on the neutral axis with a = b = 0, so its distance from a 50,0,0 scan depends on l
     * alone; l = 52.5 is 2.5 away in L.
     */
    private static PaintColor paint(String name, double l) {
        PaintColor color = new PaintColor();
        color.brand = "Test";
        color.name = name;
        color.lab = new double[]{l, 0, 0};
        return color;
    }

    @Test
    public void scanListsLibraryMatchesBestFirstAndOpensOne() {
        PaintColor target = database.getLibraryByBrand("Terra Color").get(7);
        // Raising only L by 0.5 keeps the target the closest paint while making the match inexact.
        scanSample(target.lab[0] + 0.5 + "," + target.lab[1] + "," + target.lab[2]);

        assertEquals(View.VISIBLE, view(R.id.scan_match_list_container).getVisibility());
        assertEquals("Great matches", text(R.id.match_title));
        ListView list = matchList();
        // Under the "Great matches" title the list has no header row, so adapter item 0 is the
        // best match.
        assertEquals(0, list.getHeaderViewsCount());
        PaintColor best = (PaintColor) list.getAdapter().getItem(0);
        assertEquals(target.name, best.name);
        // Every later match must have a deltaE under 5 and no smaller than the one before it, so
        // the list is sorted in ascending order.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            PaintColor match = (PaintColor) list.getAdapter().getItem(i);
            assertTrue(match.deltaE < 5 && match.deltaE >= ((PaintColor) list.getAdapter().getItem(i - 1)).deltaE);
        }

        clickRow(list, 0);
        assertTrue(top() instanceof ColorDetailFragment);
        assertEquals(target.name, text(R.id.color_name_label));
        assertEquals(View.VISIBLE, view(R.id.scan_swatch).getVisibility());
        assertEquals("scan_match", best.colorSource);
    }

    @Test
    public void keepsAtMostTwentyFiveMatchesUnderDeltaEFive() {
        ArrayList<PaintColor> colors = new ArrayList<>();
        // The forty close paints run from L 52.5 to 54.45 in steps of 0.05, and one far paint sits
        // at L 70. Only 25 matches are kept.
        for (int i = 0; i < 40; i++) {
            colors.add(paint("Close " + i, 52.5 + i * 0.05));
        }
        colors.add(paint("Far", 70));
        scan.setMatches(colors);
        scanSample("50,0,0");

        ListView list = matchList();
        // The 25 matches plus one header row; the header takes position 0, so the closest paint,
        // "Close 0", is at position 1.
        assertEquals(1 + 25, list.getCount());
        assertEquals("Good matches", text(R.id.match_title));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Close 0", ((PaintColor) list.getItemAtPosition(1)).name);
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnBandDivider() {
        ArrayList<PaintColor> colors = new ArrayList<>();
        colors.add(paint("Near", 50.5));
        colors.add(paint("Further", 53));
        scan.setMatches(colors);
        scanSample("50,0,0");

        ListView list = matchList();
        // Passing row 0's view back as the convertView for row 1 checks that a reused row hides
        // the divider it showed before.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.divider_title).getVisibility());
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.divider_title).getVisibility());
    }

    @Test
    public void noMatchUnderDeltaEFiveShowsTheHint() {
        // A strongly saturated sample leaves no paint under deltaE 5, so the list is hidden and
        // the attention header and deltaE hint are shown.
        scanSample("50,90,-90");
        assertEquals(View.GONE, view(R.id.scan_match_list_container).getVisibility());
        assertEquals(activity.getString(R.string.title_attention), text(R.id.info_header));
        assertEquals(activity.getString(R.string.deltaE_hint), text(R.id.info_hint));
    }

    @Test
    public void tooMuchLightIsReported() throws Exception {
        // A completed scan comes first; the second scan is left unanswered, so the error below
        // arrives while a scan is running.
        scanSample("50,0,0");
        scanSample(null);
        // After the light error the fragment returns to connected rather than disconnecting, and
        // the hint starts with the light advice.
        screenCallback().onScanError(2, "Too much ambient light");
        assertEquals(ScanFragment.ConnectionState.connected, scan.connectionState);
        assertEquals(activity.getString(R.string.title_attention), text(R.id.info_header));
        assertTrue(text(R.id.info_hint).startsWith(activity.getString(R.string.light_hint)));
    }

    @Test
    public void aScanWithoutAnAnswerTimesOut() {
        scanSample(null);
        assertEquals(ScanFragment.ConnectionState.scanning, scan.connectionState);
        // Eleven seconds with no answer returns the fragment from scanning to connected and shows
        // the timeout message built around the scan hint.
        idleFor(11);
        assertEquals(ScanFragment.ConnectionState.connected, scan.connectionState);
        assertEquals(activity.getString(R.string.error_scan_timeout, activity.getString(R.string.scan_hint, "Scan")),
                text(R.id.info_hint));
    }

    @Test
    public void aDisconnectDuringTheScanIsAnError() throws Exception {
        scanSample(null);
        // A disconnect while scanning raises an alert with the during-scan message and leaves the
        // state disconnected.
        screenCallback().onDisconnected();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_disconnect_during_scan), shadowOf(error).getMessage().toString());
        assertEquals(ScanFragment.ConnectionState.disconnected, scan.connectionState);
    }

    @Test
    public void debugModeShowsDeltaEOnLongPress() {
        scanSample("50,0,1");
        ListView list = matchList();
        layout(list);
        // Without debug mode the long press is not consumed, so the listener returns false.
        assertTrue(!list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("debug_mode", true).commit();
        // Going to swatches and back brings the scan screen up again with debug mode on, and the
        // match list is fetched afresh.
        drawer(R.id.nav_swatches);
        drawer(R.id.nav_scan_color);
        list = matchList();
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        PaintColor best = (PaintColor) list.getItemAtPosition(0);
        // The toast shows deltaE to one decimal in the CANADA locale; a deltaE of 0.84 gives
        // "Delta E: 0.8".
        assertEquals(String.format(java.util.Locale.CANADA, "Delta E: %.1f", best.deltaE), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps Robolectric's shadowOf for alert dialogs, since this class does not import it
     * statically.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
