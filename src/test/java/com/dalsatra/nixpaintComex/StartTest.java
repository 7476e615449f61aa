/*
 * Robolectric tests of what the app shows and stores once start() has run. Each test calls start()
 * first and reads state through helpers and fields inherited from AppTest: the top fragment, the
 * toolbar title, the navigation menu and the database. They check the drawer's state on the scan
 * screen and that the bundled paint library was imported with its XYZ values converted to Lab.
 * They also check that a re-import keeps a progress dialog up until its task has run, and that
 * refusing location shows a toast.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.dalsatra.nixpaintComex.colordetail.PaintBrandBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.ScanFragment;
import com.dalsatra.nixpaintComex.util.PaintColor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTest {

    @Test
    public void startsOnTheScanScreenWithTheLibraryImported() throws Exception {
        start();
        assertTrue(top() instanceof ScanFragment);
        assertEquals("Scan Color", title());
        assertTrue(navigation().findItem(R.id.nav_scan_color).isChecked());
        assertEquals("Version 1.0", navigation().findItem(R.id.nav_app_version).getTitle().toString());
        assertFalse(navigation().findItem(R.id.device_info_section).isVisible());
        // The three brands and 105 colours are the same figures the re-import test expects again
        // afterwards.
        assertEquals(Arrays.asList("Alba Paints", "Northwind Coatings", "Terra Color"), database.getBrandNames());
        assertEquals(105, database.getAllLibrary().size());
        assertEquals(Arrays.asList("Bold Accents", "Interior Classics", "Modern Neutrals"),
                database.getCollectionNames("Alba Paints"));
    }

    @Test
    public void importConvertsTheLibraryXyzToLab() throws Exception {
        start();
        // "Gray 50" is stored as the XYZ of Lab (50, 0.5, 1) under the library's white
        PaintColor gray = null;
        for (PaintColor color : database.getLibraryByBrand("Terra Color")) {
            if (color.name.equals("Gray 50")) {
                gray = color;
            }
        }
        assertEquals(50, gray.lab[0], 0.05);
        assertEquals(0.5, gray.lab[1], 0.1);
        assertEquals(1.0, gray.lab[2], 0.1);
        assertEquals("Interior", gray.aliases[0]);
        assertEquals("", gray.aliases[2]);
    }

    @Test
    public void aNewImportShowsTheUpdatingDialogUntilItFinishes() throws Exception {
        start();
        List<Runnable> importTask = new ArrayList<>();
        // The executor only collects tasks, so the import queued by the next steps stays pending
        // and the dialog can be caught while it shows.
        ShadowPausedAsyncTask.overrideExecutor(importTask::add);
        // The upgrade hook is called directly; after it, opening the library must show the
        // progress dialog asserted below.
        database.onUpgrade(database.getWritableDatabase(), 13, 14);
        drawer(R.id.nav_paint_library);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());

        // Runs the held import on the test thread, so the dialog must be gone once awaitImport()
        // returns.
        importTask.get(0).run();
        awaitImport();
        assertFalse(dialog.isShowing());
        assertTrue(top() instanceof PaintBrandBrowserFragment);
        ListView brands = view(R.id.brand_list);
        // One row per brand plus one further row.
        assertEquals(3 + 1, brands.getCount());
        // Still 105 after importing again, so a second import does not duplicate library entries.
        assertEquals(105, database.getAllLibrary().size());
    }

    @Test
    public void asksForLocationAndWarnsWhenRefused() throws Exception {
        start();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is delivered by calling the callback directly with request code 1, since
        // Robolectric records the request but does not answer it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());

        // Clears the refusal toast, so the null check below sees only what the grant produces.
        ShadowToast.reset();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
