/*
 * Tests the paint library flow through the running activity. The drawer opens a brand list; a
 * brand leads either to its collection list or straight to its colours; confirmed collections lead
 * to a colour list, and a colour opens its detail. The same brand and collection pickers are also
 * opened from the scan screen's toolbar, where the choice is written to the default shared
 * preferences and limits later scan matches. The helpers use the activity and database fields from
 * AppTest. pickBrand needs the brand list on screen, and scanSample needs a connected scan screen.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.dalsatra.nixpaintComex.colordetail.CollectionBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.ColorDetailFragment;
import com.dalsatra.nixpaintComex.colordetail.LibraryBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.PaintBrandBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.ScanFragment;
import com.dalsatra.nixpaintComex.util.CollectionPaint;
import com.dalsatra.nixpaintComex.util.PaintColor;

import org.junit.Test;

import java.util.Collections;
import java.util.HashSet;

/** Browsing the paint library and choosing the scan's match library. */
public class LibraryTest extends AppTest {

    /**
     * Walks every adapter position of the brand list and clicks the first item equal to the name.
     * equals is called on the argument, so a row whose item is not a matching string, such as the
     * footer, never matches.
     */
    private void pickBrand(String brand) {
        ListView brands = view(R.id.brand_list);
        for (int i = 0; i < brands.getCount(); i++) {
            if (brand.equals(brands.getItemAtPosition(i))) {
                clickRow(brands, i);
                return;
            }
        }
        // Reaching this point means no row matched, so the test fails with the missing brand's
        // name instead of carrying on from the brand list.
        throw new AssertionError(brand);
    }

    /**
     * Writes the colour's Lab triple as "L,a,b" into the sample property, then presses the scan
     * button, so the scan result follows that colour. For example, lab {45.0, -25.0, -8.0} becomes
     * "45.0,-25.0,-8.0". idle lets the result reach the screen before the caller asserts.
     */
    private void scanSample(PaintColor color) {
        System.setProperty("nix.sensor.sample", color.lab[0] + "," + color.lab[1] + "," + color.lab[2]);
        ((Button) view(R.id.bottom_button)).performClick();
        idle();
    }

    /**
     * Returns the first colour of the brand, in database order, whose collection equals the name,
     * and fails if the brand has no such collection.
     */
    private PaintColor color(String brand, String collection) {
        for (PaintColor color : database.getLibraryByBrand(brand)) {
            if (color.collection.equals(collection)) {
                return color;
            }
        }
        throw new AssertionError(collection);
    }

    @Test
    public void browsesBrandsCollectionsAndColoursToADetail() throws Exception {
        start();
        drawer(R.id.nav_paint_library);
        assertEquals("Select Brand", title());
        ListView brands = view(R.id.brand_list);
        // The extra item beyond the three brands is the footer row that is clicked further down.
        assertEquals(3 + 1, brands.getCount());
        // A ListView has no child views until it is laid out, so getChildAt(0) needs this call
        // first.
        layout(brands);
        assertEquals(View.VISIBLE, brands.getChildAt(0).findViewById(R.id.brand_label).getVisibility());
        assertEquals("Alba Paints", ((TextView) brands.getChildAt(0).findViewById(R.id.brand_label)).getText().toString());
        clickRow(brands, 3); // the disclaimer footer does nothing
        assertTrue(top() instanceof PaintBrandBrowserFragment);

        pickBrand("Alba Paints");
        assertTrue(top() instanceof CollectionBrowserFragment);
        ListView collections = view(R.id.collection_list);
        Button confirm = view(R.id.confirm_button);
        assertEquals(3, collections.getCount());
        // With no collection chosen, confirm starts disabled; selecting the third row must both
        // mark its item selected and enable confirm.
        assertFalse(confirm.isEnabled());
        clickRow(collections, 2);
        assertTrue(((CollectionPaint) collections.getItemAtPosition(2)).selected);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        idle();

        assertTrue(top() instanceof LibraryBrowserFragment);
        assertEquals("Select Color", title());
        ListView colours = view(R.id.library_list);
        // The colour list must hold exactly the database entries for that one chosen collection,
        // built here as a single selected brand-collection pair.
        assertEquals(database.getEntriesForSelections(new java.util.ArrayList<>(Collections.singletonList(
                selected("Alba Paints", "Modern Neutrals")))).size(), colours.getCount());
        PaintColor first = (PaintColor) colours.getItemAtPosition(0);
        clickRow(colours, 0);
        assertTrue(top() instanceof ColorDetailFragment);
        assertEquals(first.name, ((TextView) view(R.id.color_name_label)).getText().toString());
        // Colours opened from the browser are tagged manual_search, while colours opened from a
        // scan match are tagged scan_match in ScanTest.
        assertEquals("manual_search", first.colorSource);
    }

    @Test
    public void turningThePhoneOnAColourListLeavesTheScanScreenAlone() throws Exception {
        start();
        drawer(R.id.nav_paint_library);
        pickBrand("Terra Color");
        assertTrue(top() instanceof LibraryBrowserFragment);

        // recreate stands in for turning the phone. The activity field must be reassigned because
        // the controller now holds a new instance, and idle lets the restored fragment
        // transactions run.
        controller.recreate();
        activity = controller.get();
        idle();
        // Counts fragments that are not detached. Exactly one, the scan screen, shows the library
        // stack was not restored on top of it.
        int attached = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            attached += fragment.isDetached() ? 0 : 1;
        }
        assertEquals(1, attached);
        assertTrue(top() instanceof ScanFragment);
        assertEquals("Scan Color", title());
        // nor is the brand list, which the old activity had detached, left behind
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragnav_2_1"));
    }

    /**
     * Builds a selection in the shape getEntriesForSelections takes: a brand-collection pair with
     * its selected flag set.
     */
    private static CollectionPaint selected(String brand, String collection) {
        CollectionPaint paint = new CollectionPaint(brand, collection);
        paint.setSelected(true);
        return paint;
    }

    @Test
    public void selectAllTogglesEveryCollection() throws Exception {
        start();
        drawer(R.id.nav_paint_library);
        pickBrand("Alba Paints");
        ListView collections = view(R.id.collection_list);
        // One row is selected first, so the first select-all press has to select the other rows
        // rather than clear the one already chosen.
        clickRow(collections, 0);

        toolbarAction(R.id.action_select_all);
        collections = view(R.id.collection_list);
        for (int i = 0; i < 3; i++) {
            assertTrue(((CollectionPaint) collections.getItemAtPosition(i)).selected);
        }
        // A second press, with all three rows selected, clears every one; with nothing left
        // selected, confirm is disabled again.
        toolbarAction(R.id.action_select_all);
        collections = view(R.id.collection_list);
        for (int i = 0; i < 3; i++) {
            assertFalse(((CollectionPaint) collections.getItemAtPosition(i)).selected);
        }
        assertFalse(view(R.id.confirm_button).isEnabled());
    }

    @Test
    public void searchFiltersByNameOrNumberIgnoringCase() throws Exception {
        start();
        drawer(R.id.nav_paint_library);
        pickBrand("Terra Color");
        assertTrue(top() instanceof LibraryBrowserFragment);
        // This brand skips the collection step and lands directly on its 35 colours.
        assertEquals(35, ((ListView) view(R.id.library_list)).getCount());

        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.search).getActionView();
        // Passing true submits the query. The lower-case "gray" still matching names that start
        // with "Gray" shows that case is ignored.
        search.setQuery("gray", true);
        ListView colours = view(R.id.library_list);
        assertEquals(3, colours.getCount());
        for (int i = 0; i < colours.getCount(); i++) {
            assertTrue(((PaintColor) colours.getItemAtPosition(i)).name.startsWith("Gray"));
        }
        // A number-style query narrows the list to one colour, so search covers colour numbers as
        // well as names.
        search.setQuery("tc-101", true);
        assertEquals(1, ((ListView) view(R.id.library_list)).getCount());
    }

    @Test
    public void aSingleCollectionBrandBecomesTheScanLibrary() throws Exception {
        start();
        connect();
        idle();
        // The library-select action is only checked after connect, and the test expects it to be
        // visible on the connected scan screen.
        assertTrue(toolbar().getMenu().findItem(R.id.scan_action_library_select).isVisible());
        toolbarAction(R.id.scan_action_library_select);
        assertTrue(top() instanceof PaintBrandBrowserFragment);
        // A one-collection brand is taken as the scan library at once, with no collection step,
        // and the app goes straight back to the scan screen.
        pickBrand("Terra Color");

        assertTrue(top() instanceof ScanFragment);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Terra Color", preferences.getString("selected_brand", ""));
        // An empty collection set is stored for this brand, and the scans below show its whole
        // library being used.
        assertTrue(preferences.getStringSet("selected_collections", null).isEmpty());
        // an Alba paint finds no match in Terra Color's library, a Terra paint finds itself
        scanSample(color("Alba Paints", "Modern Neutrals"));
        // A sample with no match in the chosen library shows the deltaE hint instead of a match
        // list.
        assertEquals(activity.getString(R.string.deltaE_hint), ((TextView) view(R.id.info_hint)).getText().toString());
        PaintColor terra = color("Terra Color", "Earth Tones");
        scanSample(terra);
        assertEquals(terra.name, ((PaintColor) ((ListView) view(R.id.scan_match_list)).getAdapter().getItem(0)).name);
    }

    @Test
    public void chosenCollectionsBecomeTheScanLibrary() throws Exception {
        start();
        connect();
        toolbarAction(R.id.scan_action_library_select);
        pickBrand("Alba Paints");
        // Selects the first collection row, which the preferences check below expects to be Bold
        // Accents.
        clickRow(view(R.id.collection_list), 0);
        ((Button) view(R.id.confirm_button)).performClick();
        idle();

        assertTrue(top() instanceof ScanFragment);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Alba Paints", preferences.getString("selected_brand", ""));
        assertEquals(new HashSet<>(Collections.singletonList("Bold Accents")),
                preferences.getStringSet("selected_collections", null));
        PaintColor accent = color("Alba Paints", "Bold Accents");
        scanSample(accent);
        ListView matches = view(R.id.scan_match_list);
        assertEquals(accent.name, ((PaintColor) matches.getAdapter().getItem(0)).name);
        // Every match must come from the chosen collection, not just the best one.
        for (int i = 0; i < matches.getAdapter().getCount(); i++) {
            assertEquals("Bold Accents", ((PaintColor) matches.getAdapter().getItem(i)).collection);
        }
    }
}
