/*
 * Tests the saved-swatch browser, which goes from customers to their rooms, then to a room's
 * swatches and on to a colour's detail screen. save() writes swatches straight into the database
 * before the drawer opens the browser, so each test starts from known rows. list() and rows() read
 * whichever level is showing, and longPress() opens a row's popup for choosePopupItem() and
 * rename(). The tests cover the empty state, browsing, renaming and deleting customers and rooms,
 * and emptying a room by deleting its last swatch. They also check that sharing a room puts each
 * swatch's number and name into the shared text.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalsatra.nixpaintComex.colordetail.ColorDetailFragment;
import com.dalsatra.nixpaintComex.colordetail.SwatchBrowserFragment;
import com.dalsatra.nixpaintComex.util.PaintColor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** Saved swatches and sharing a room's list. */
public class SwatchesTest extends AppTest {

    /**
     * Sets the owner fields on the library colour at libraryIndex and stores it as a swatch. The
     * same object is returned, so later assertions compare its name and number with what the
     * browser shows.
     */
    private PaintColor save(int libraryIndex, String customer, String room, String note) {
        PaintColor color = database.getAllLibrary().get(libraryIndex);
        color.customerName = customer;
        color.roomName = room;
        color.userNote = note;
        database.insertSwatch(color);
        return color;
    }

    /**
     * Looked up again on every call, because customers, rooms and swatches all appear in a list
     * with this id, so a reference taken before a navigation is not reused.
     */
    private ListView list() {
        return view(R.id.swatch_browser_list);
    }

    /**
     * Customer and room rows compare equal to plain Strings in the assertions; swatch rows are
     * cast to PaintColor.
     */
    private ArrayList<Object> rows() {
        ArrayList<Object> rows = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            rows.add(list().getItemAtPosition(i));
        }
        return rows;
    }

    private void longPress(int position) {
        // Without a layout pass the list has no child views, and getChildAt would hand null to the
        // listener.
        layout(list());
        // The position is passed again as the row id.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(position), position, position);
        idle();
    }

    @Test
    public void nothingSavedShowsTheEmptyState() throws Exception {
        start();
        drawer(R.id.nav_swatches);
        assertEquals("Select Customer", title());
        assertEquals(View.VISIBLE, view(R.id.info_container).getVisibility());
        // The empty-state hint is formatted with the scan screen's title.
        assertEquals(activity.getString(R.string.hint_no_saved, "Scan Color"), ((TextView) view(R.id.info_hint)).getText().toString());
    }

    @Test
    public void browsesCustomersRoomsAndSwatchesToASavedColour() throws Exception {
        start();
        PaintColor saved = save(5, "Ana", "Kitchen", "North wall");
        save(6, "Ana", "Bathroom", "");
        save(7, "Ben", "Office", "");
        drawer(R.id.nav_swatches);
        // Ana has two swatches but is listed once; customers appear in name order.
        assertEquals(Arrays.asList("Ana", "Ben"), rows());

        clickRow(list(), 0);
        assertEquals("Select Room", title());
        // Bathroom comes first even though Kitchen was saved first, so rooms are listed by name.
        assertEquals(Arrays.asList("Bathroom", "Kitchen"), rows());
        clickRow(list(), 1);
        assertEquals("Kitchen", title());
        assertEquals(saved.name, ((PaintColor) list().getItemAtPosition(0)).name);

        clickRow(list(), 0);
        assertTrue(top() instanceof ColorDetailFragment);
        assertEquals(saved.name, ((TextView) view(R.id.library_swatch).findViewById(R.id.color_name_label)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.notes_values).getVisibility());
        // The swatch was saved with one note, and one child is expected here.
        assertEquals(1, ((android.view.ViewGroup) view(R.id.notes_layout)).getChildCount());
        idle();
        // The save action is hidden when the colour opened is already a saved swatch.
        assertFalse(toolbar().getMenu().findItem(R.id.action_save).isVisible());
    }

    /**
     * Expects a row's popup to be open, which longPress() does. The dialog is found by its
     * fragment tag, and idle() lets the rename reach the list before the caller reads it.
     */
    private void rename(String newName) {
        choosePopupItem("Rename");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rename_dialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.name_field)).setText(newName);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void renamesAndDeletesCustomersAndRooms() throws Exception {
        start();
        save(5, "Ana", "Kitchen", "");
        save(6, "Ana", "Bathroom", "");
        save(7, "Ben", "Kitchen", "");
        drawer(R.id.nav_swatches);

        longPress(0);
        rename("Anna");
        assertEquals(Arrays.asList("Anna", "Ben"), rows());

        clickRow(list(), 0);
        longPress(1);
        rename("Main kitchen");
        assertEquals(Arrays.asList("Bathroom", "Main kitchen"), rows());
        // Only Anna's Kitchen was renamed; Ben's room of the same name keeps its name.
        assertEquals(Arrays.asList("Kitchen"), database.getRoomNames("Ben"));

        longPress(0);
        // Row 0 is Bathroom, leaving Main kitchen alone.
        choosePopupItem("Delete");
        assertEquals(Arrays.asList("Main kitchen"), rows());

        // Back at the customer list, row 1 is Ben, and deleting him removes his Kitchen too.
        activity.onBackPressed();
        idle();
        longPress(1);
        choosePopupItem("Delete");
        assertEquals(Arrays.asList("Anna"), rows());
    }

    @Test
    public void deletesASwatchAndLeavesAnEmptyRoom() throws Exception {
        start();
        save(5, "Ana", "Kitchen", "");
        // Two swatches in one room, deleted one at a time, empty that room.
        save(6, "Ana", "Kitchen", "");
        drawer(R.id.nav_swatches);
        clickRow(list(), 0);
        clickRow(list(), 0);
        longPress(1);
        choosePopupItem("Delete");
        assertEquals(1, list().getCount());
        longPress(0);
        choosePopupItem("Delete");
        // an emptied room goes back to the customers, where none is left
        assertTrue(top() instanceof SwatchBrowserFragment);
        assertEquals("Select Customer", title());
        assertEquals(View.VISIBLE, view(R.id.info_container).getVisibility());
    }

    @Test
    public void sharesARoomsSwatches() throws Exception {
        start();
        PaintColor first = save(5, "Ana", "Kitchen", "");
        // Indexes 5 and 30 give two different library colours, so both must appear in the shared
        // text.
        PaintColor second = save(30, "Ana", "Kitchen", "");
        drawer(R.id.nav_swatches);
        clickRow(list(), 0);
        clickRow(list(), 0);
        toolbarAction(R.id.action_share);
        // The started intent is a chooser, and the share intent itself is carried in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a failing run prints what was shared.
        assertTrue(text, text.contains(first.number + " " + first.name) && text.contains(second.number + " " + second.name));
    }
}
