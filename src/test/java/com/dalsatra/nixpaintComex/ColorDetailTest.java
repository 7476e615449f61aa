/*
 * Drives the colour detail screen from the paint library. openDetail moves through the drawer, the
 * brand list and the colour list to one colour, and returns that row's PaintColor for the tests to
 * compare against labels, saved rows, share text and intents. Most tests first turn off the share
 * and purchase tutorials so that no overlay covers the screen; the last test leaves them on to
 * check their order. save and SaveDialogFields open the save dialog through the toolbar action and
 * fill it in.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalsatra.nixpaintComex.colordetail.ColorDetailFragment;
import com.dalsatra.nixpaintComex.colordetail.PaintBrandBrowserFragment;
import com.dalsatra.nixpaintComex.util.PaintColor;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A colour's detail, saving and sharing it, its purchase link, tutorials and analytics. */
public class ColorDetailTest extends AppTest {

    /** Opens the detail of a library colour through the paint library. */
    PaintColor openDetail(String brand, String name) throws Exception {
        drawer(R.id.nav_paint_library);
        // Back is pressed until the brand list is on top, because the library tab may still show a
        // detail or colour list left by an earlier call.
        while (!(top() instanceof PaintBrandBrowserFragment)) {
            activity.onBackPressed();
            idle();
        }
        ListView brands = view(R.id.brand_list);
        for (int i = 0; i < brands.getCount() - 1; i++) {
            // The brand list's rows are brand names, compared here with equals.
            if (brands.getItemAtPosition(i).equals(brand)) {
                clickRow(brands, i);
            }
        }
        ListView colours = view(R.id.library_list);
        for (int i = 0; i < colours.getCount(); i++) {
            // The colour list's rows are PaintColor items; the first whose name matches is opened
            // and returned, and if none matches the test fails.
            PaintColor color = (PaintColor) colours.getItemAtPosition(i);
            if (color.name.equals(name)) {
                clickRow(colours, i);
                return color;
            }
        }
        throw new AssertionError(name);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void noTutorials() {
        // commit writes synchronously, so the flags are in place before the detail screen opens.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("share_tutorial", false).putBoolean("purchase_tutorial", false).commit();
    }

    @Test
    public void showsTheColourWithReadableLabelsAndItsValues() throws Exception {
        start();
        noTutorials();
        PaintColor pale = openDetail("Terra Color", "Pale Olive");
        assertTrue(top() instanceof ColorDetailFragment);
        assertEquals("Color Details", title());
        View swatch = view(R.id.library_swatch);
        assertEquals("Pale Olive", text(swatch, R.id.color_name_label));
        assertEquals(pale.number, text(swatch, R.id.color_id_label));
        assertEquals("Terra Color", text(swatch, R.id.color_brand_label));
        assertEquals("Earth Tones", text(swatch, R.id.color_collection_label));
        // A pale colour gets black text here, and a deep one gets white text further down.
        assertEquals(Color.BLACK, ((TextView) swatch.findViewById(R.id.color_name_label)).getCurrentTextColor());
        // The scan swatch is hidden when the detail is opened from the library.
        assertEquals(View.GONE, view(R.id.scan_swatch).getVisibility());

        ((Button) view(R.id.button_values)).performClick();
        idle();
        Dialog values = ShadowDialog.getLatestDialog();
        String paint = text(values.findViewById(android.R.id.content), R.id.paint_value_label);
        // The value text is three whole RGB numbers, a newline, then four CMYK percentages; the
        // text also serves as the failure message.
        assertTrue(paint, paint.matches("RGB: \\d+, \\d+, \\d+\nCMYK: \\d+%, \\d+%, \\d+%, \\d+%"));
        assertEquals(View.GONE, values.findViewById(R.id.scan_value_label).getVisibility());

        // openDetail backs out of this detail to the brand list before opening the next colour.
        openDetail("Terra Color", "Deep Indigo");
        assertEquals(Color.WHITE, ((TextView) view(R.id.library_swatch).findViewById(R.id.color_name_label)).getCurrentTextColor());
    }

    @Test
    public void scanMatchValuesShowTheScanToo() throws Exception {
        start();
        noTutorials();
        connect();
        // The sample is supplied through a system property before the scan button is pressed.
        System.setProperty("nix.sensor.sample", "50,0,0");
        ((Button) view(R.id.bottom_button)).performClick();
        idle();
        // Opening the first match goes to the detail screen, which now also shows the scanned
        // swatch.
        clickRow(view(R.id.scan_match_list), 0);
        assertEquals(View.VISIBLE, view(R.id.scan_swatch).getVisibility());
        ((Button) view(R.id.button_values)).performClick();
        idle();
        Dialog values = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, values.findViewById(R.id.scan_value_label).getVisibility());
        String scan = text(values.findViewById(android.R.id.content), R.id.scan_value_label);
        assertTrue(scan, scan.matches("RGB: \\d+, \\d+, \\d+\nCMYK: \\d+%, \\d+%, \\d+%, \\d+%"));
    }

    private SaveDialogFields save() {
        toolbarAction(R.id.action_save);
        // The dialog is found by its fragment tag after the toolbar action has been idled through.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("save_dialog");
        return new SaveDialogFields((AlertDialog) dialog.getDialog());
    }

    private static class SaveDialogFields {
        final AlertDialog dialog;

        SaveDialogFields(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Sets all three fields, then presses the positive button; a refused save leaves the
         * dialog showing, so it can be filled again.
         */
        SaveDialogFields fill(String customer, String room, String note) {
            ((EditText) dialog.findViewById(R.id.customer_field)).setText(customer);
            ((EditText) dialog.findViewById(R.id.room_field)).setText(room);
            ((EditText) dialog.findViewById(R.id.note_field)).setText(note);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            return this;
        }
    }

    @Test
    public void savesForACustomerAndRoomAndRefusesEmptyOnes() throws Exception {
        start();
        noTutorials();
        PaintColor color = openDetail("Terra Color", "Soft Teal");
        SaveDialogFields dialog = save();
        // Each empty required field is refused with its own toast, customer before room, and
        // nothing is stored.
        dialog.fill("", "Kitchen", "");
        assertEquals(activity.getString(R.string.save_empty_customer), ShadowToast.getTextOfLatestToast());
        dialog.fill("Ana", "", "");
        assertEquals(activity.getString(R.string.save_empty_room), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.dialog.isShowing());
        assertTrue(database.getCustomerNames().isEmpty());

        // A complete save closes the dialog, stores one swatch under that customer and room with
        // the note, and remembers both names in preferences.
        dialog.fill("Ana", "Kitchen", "Window wall");
        assertFalse(dialog.dialog.isShowing());
        assertEquals(activity.getString(R.string.save_completed), ShadowToast.getTextOfLatestToast());
        ArrayList<PaintColor> saved = database.getSwatches("Ana", "Kitchen");
        assertEquals(1, saved.size());
        assertEquals(color.number, saved.get(0).number);
        assertEquals("Window wall", saved.get(0).userNote);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Ana", preferences.getString("last_customer", ""));
        assertEquals("Kitchen", preferences.getString("last_room", ""));

        // the next save starts from the last customer and room
        SaveDialogFields next = save();
        assertEquals("Ana", ((EditText) next.dialog.findViewById(R.id.customer_field)).getText().toString());
        assertEquals("Kitchen", ((EditText) next.dialog.findViewById(R.id.room_field)).getText().toString());

        // the pickers offer saved customers, and the usual rooms
        ((EditText) next.dialog.findViewById(R.id.customer_field)).setText("");
        next.dialog.findViewById(R.id.customer_button).performClick();
        choosePopupItem("Ana");
        assertEquals("Ana", ((EditText) next.dialog.findViewById(R.id.customer_field)).getText().toString());
        next.dialog.findViewById(R.id.room_button).performClick();
        choosePopupItem("Office");
        assertEquals("Office", ((EditText) next.dialog.findViewById(R.id.room_field)).getText().toString());
    }

    @Test
    public void sharesTheColourAsText() throws Exception {
        start();
        noTutorials();
        PaintColor color = openDetail("Terra Color", "Soft Teal");
        toolbarAction(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the brand and collection, then the number and name on a second line.
        assertEquals("Terra Color - Earth Tones\n" + color.number + " Soft Teal", share.getStringExtra(Intent.EXTRA_TEXT));
        // The share is also logged as an analytics event.
        assertTrue(logged("event paint_color_shared"));
    }

    @Test
    public void purchaseOpensTheBrandsLinkOrSaysNoBrowser() throws Exception {
        start();
        noTutorials();
        openDetail("Terra Color", "Soft Teal");
        Button purchase = view(R.id.button_purchase);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        purchase.performClick();
        // The purchase link opens as a VIEW intent on the brand's URL string resource.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.url_terracolor), browser.getDataString());

        // With activity checking on, an intent that no activity handles fails to start, and the
        // screen shows its browser error toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        purchase.performClick();
        assertEquals(activity.getString(R.string.web_browser_error), ShadowToast.getTextOfLatestToast());

        openDetail("Northwind Coatings", "Soft Jade");
        // A brand without a link hides the button as INVISIBLE, which keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, view(R.id.button_purchase).getVisibility());
    }

    @Test
    public void helpAndAboutOpenTheBrowser() throws Exception {
        start();
        drawer(R.id.nav_help);
        // Help and about each start a VIEW intent; only the action and a non-null URI are checked.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        drawer(R.id.nav_about_us);
        assertNotNull(shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void firstDetailShowsTheToolbarThenThePurchaseTutorial() throws Exception {
        start();
        // Only the menu tutorial is turned off, so the detail screen's own tutorials run in order.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("menu_tutorial", false).commit();
        openDetail("Terra Color", "Soft Teal");
        assertTrue(logged("screen Color Details"));
        ShowcaseView toolbarTutorial = showcase();
        assertNotNull(toolbarTutorial);
        // Hiding the toolbar overlay marks the share and purchase tutorials as seen and brings up
        // the next overlay, which is a different view.
        toolbarTutorial.hide();
        idle();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(preferences.getBoolean("share_tutorial", true));
        assertFalse(preferences.getBoolean("purchase_tutorial", true));
        assertTrue(showcase() != null && showcase() != toolbarTutorial);
    }
}
