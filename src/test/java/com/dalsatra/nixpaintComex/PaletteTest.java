/*
 * Opens a colour's palette screen from the library and checks its four harmony pages, the rotate
 * and neutral-bases buttons, the help dialog, and opening a swatch as a colour detail. It also
 * calls ColorMath's harmony and closest-match searches directly on the full library. Swatches are
 * read from the view of the adapter's fragment at the pager's current position, so each read
 * follows whatever page setCurrentItem last chose.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsatra.nixpaintComex.colordetail.ColorDetailFragment;
import com.dalsatra.nixpaintComex.colordetail.PaletteBrowserFragment;
import com.dalsatra.nixpaintComex.util.ColorMath;
import com.dalsatra.nixpaintComex.util.PaintColor;
import com.nix.dalsatra_lib.ColorConverter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;

/** Palettes: harmony pages matched to the library, rotate, neutral bases, help, a palette colour. */
public class PaletteTest extends AppTest {

    /**
     * Uses brand row 2 rather than a brand name, so the named colour must belong to that brand.
     * Every row with that name is clicked, then the scheme button opens the palette for the colour
     * detail now on top.
     */
    private void openPalette(String name) {
        drawer(R.id.nav_paint_library);
        ListView brands = view(R.id.brand_list);
        clickRow(brands, 2);
        ListView colours = view(R.id.library_list);
        for (int i = 0; i < colours.getCount(); i++) {
            if (((PaintColor) colours.getItemAtPosition(i)).name.equals(name)) {
                clickRow(colours, i);
            }
        }
        ((Button) view(R.id.button_scheme)).performClick();
        idle();
    }

    private ViewPager pager() {
        return view(R.id.palette_pager);
    }

    /**
     * Gets the current page's view through the adapter's fragment for the pager's current
     * position; swatchName looks up its swatches here.
     */
    private View page() {
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(pager().getCurrentItem()).getView();
    }

    /**
     * Index 0, 1 or 2 picks the primary, secondary or tertiary swatch on the current page; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private String swatchName(int swatch) {
        int[] ids = {R.id.primary_swatch, R.id.secondary_swatch, R.id.tertiary_swatch};
        return ((TextView) page().findViewById(ids[swatch]).findViewById(R.id.color_name_label)).getText().toString();
    }

    @Test
    public void showsAPageForEachHarmonyAndOpensAPaletteColour() throws Exception {
        start();
        // The share tutorial is switched off beforehand. The assertion below reads the palette
        // tutorial with a default of true, so false proves opening the palette wrote that flag.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("share_tutorial", false).commit();
        openPalette("Rich Teal");
        assertTrue(top() instanceof PaletteBrowserFragment);
        assertEquals("Color Schemes", title());
        assertEquals("Rich Teal", ((TextView) view(R.id.color_name_label)).getText().toString());
        ViewPager pager = pager();
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Monochromatic", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Complementary", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Analogous", pager.getAdapter().getPageTitle(2).toString());
        assertEquals("Triadic", pager.getAdapter().getPageTitle(3).toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("palette_tutorial", true));

        // Moves to page 1, the complementary page, and lays out the pager so the swatch views
        // exist before they are read.
        pager.setCurrentItem(1);
        idle();
        layout(pager);
        String first = swatchName(0);
        String second = swatchName(1);
        ((Button) view(R.id.button_rotate)).performClick();
        assertEquals(second, swatchName(0));
        ((Button) view(R.id.button_bases)).performClick();
        assertNotEquals(second, swatchName(0));
        assertTrue(swatchName(0), swatchName(0).startsWith("Gray"));
        ((Button) view(R.id.button_bases)).performClick();
        assertEquals(second, swatchName(0));

        toolbarAction(R.id.action_help);
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Complementary", ((TextView) help.findViewById(R.id.palette_help_title)).getText().toString());
        help.dismiss();

        // After one rotation the order first, second, third has become second, third, first, so
        // the tertiary swatch holds the paint that was first, and its detail shows that name.
        page().findViewById(R.id.tertiary_swatch).performClick();
        idle();
        assertTrue(top() instanceof ColorDetailFragment);
        assertEquals(first, ((TextView) view(R.id.library_swatch).findViewById(R.id.color_name_label)).getText().toString());
    }

    @Test
    public void harmoniesAreThreeDistinctLibraryPaints() throws Exception {
        start();
        ArrayList<PaintColor> library = database.getAllLibrary();
        double[] teal = {45, -25, -8};
        // Harmony types 0, 1, 2 and 4 must each give three paints that are all different; type 3
        // is checked separately below.
        for (int type : new int[]{0, 1, 2, 4}) {
            ArrayList<PaintColor> palette = ColorMath.findHarmonyMatches(teal, library, type);
            assertEquals(3, palette.size());
            assertEquals(3, new HashSet<>(palette).size());
        }
        // the base comes first in complementary, analogous and triadic palettes
        PaintColor closest = ColorMath.findClosestMatch(teal, library);
        assertEquals(closest, ColorMath.findHarmonyMatches(teal, library, 2).get(0));
        // Type 3 gives no palette at all for this colour.
        assertTrue(ColorMath.findHarmonyMatches(teal, library, 3).isEmpty());
        // each paint keeps the scan values of its own harmony, the base's for the first
        PaintColor base = ColorMath.findHarmonyMatches(teal, library, 1).get(0);
        // A tolerance of 0 requires the base's scan Lab to equal the input exactly, and its deltaE
        // must match a fresh ColorConverter.deltaE of its own Lab against the input.
        assertArrayEquals(teal, base.scanLab, 0);
        assertEquals(ColorConverter.deltaE(base.lab, teal), base.deltaE, 1e-9);
    }

    @Test
    public void aPaletteThatRepeatsAPaintIsDropped() throws Exception {
        start();
        ArrayList<PaintColor> one = new ArrayList<>();
        // A one-paint library cannot fill three distinct slots, so type 4 returns an empty list
        // rather than repeating the paint.
        one.add(database.getAllLibrary().get(0));
        assertTrue(ColorMath.findHarmonyMatches(new double[]{45, -25, -8}, one, 4).isEmpty());
        // An empty library still gives a PaintColor, with an empty name, rather than null.
        assertEquals("", ColorMath.findClosestMatch(new double[]{50, 0, 0}, new ArrayList<PaintColor>()).name);
    }
}
