/*
 * Base class for the UI tests. start builds MainActivity and waits for the database import; the
 * helpers then act as a user would, idling the paused main looper after each step so its effects
 * land before any assertion. Views are reached through the fragment on top, the toolbar, the
 * drawer menu or the window list, and connect brings the scan screen to a connected sensor. reset
 * runs after every test and clears state that would otherwise carry into the next one.
 */
package com.dalsatra.nixpaintComex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalsatra.nixpaintComex.colordetail.ScanFragment;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.navigation.NavigationView;
import com.nix.dalsatra_lib.SensorCallback;
import com.nix.dalsatra_lib.SensorDevice;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a user would and drives it through its views, menus and listeners.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The address that the sensor built in connect is given.
     */
    static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * These are set by start, and the helpers assume start has already run.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    InteriorDatabaseHelper database;

    @After
    public void reset() throws Exception {
        // The helper's singleton would outlive this test's application and database
        Field instance = InteriorDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // System properties last for the whole JVM, so a sample or battery value set by one test
        // would otherwise reach the next.
        System.clearProperty(SensorDevice.SAMPLE_PROPERTY);
        System.clearProperty(SensorDevice.BATTERY_PROPERTY);
    }

    MainActivity start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The helper is taken from this activity, so it is bound to this test's application.
        database = InteriorDatabaseHelper.getInstance(activity);
        awaitImport();
        return activity;
    }

    void awaitImport() throws InterruptedException {
        // The flag is polled with short sleeps while queued main-thread work runs, then the looper
        // is idled once more after the flag clears.
        while (database.importing) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Advances the paused clock by the given number of seconds, running any delayed tasks that
        // fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The screen on top of the current tab. */
    Fragment top() {
        Fragment shown = null;
        // The last fragment that is neither detached nor a dialog wins, so the newest screen is
        // returned; the result is null when there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isDetached() && !(fragment instanceof DialogFragment)) {
                shown = fragment;
            }
        }
        return shown;
    }

    ScanFragment scanFragment() {
        // Returns the first ScanFragment found, whether or not it is on top.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScanFragment) {
                return (ScanFragment) fragment;
            }
        }
        return null;
    }

    void drawer(int itemId) {
        // Fires the drawer item's action as a tap would, whether or not the drawer is open.
        navigation().performIdentifierAction(itemId, 0);
        idle();
    }

    Menu navigation() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    void toolbarAction(int itemId) {
        // Idling first lets the current screen put its toolbar menu in place before the item is
        // looked up.
        idle();
        toolbar().getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    String title() {
        return toolbar().getTitle().toString();
    }

    /** Clicks the list row at position, laying the list out first so that its rows exist. */
    static void clickRow(ListView list, int position) {
        layout(list);
        // Passing a null convertView makes the adapter build a fresh row view for the click.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Picks an item of the popup menu that is showing. */
    void choosePopupItem(String title) {
        // The popup is taken to be the last window added, and the first ListView inside it holds
        // the items, which are matched by toString; a title that matches nothing fails the test.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(title);
    }

    /** The tutorial overlay shown last, if any. */
    ShowcaseView showcase() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        ShowcaseView shown = null;
        // The last overlay child of the content view wins, and null means no overlay is showing.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView) {
                shown = (ShowcaseView) content.getChildAt(i);
            }
        }
        return shown;
    }

    /** Whether the analytics stand-in recorded a line starting so. */
    static boolean logged(String start) {
        // Reads the messages that Robolectric captured under that log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, checking the view itself before its children, and returns the
        // first match or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void layout(View view) {
        View root = view.getRootView();
        // Measures and lays out the whole window at a fixed 1080 by 1920 pixels, so that lists
        // create their rows and drawers get a size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    <T extends View> T view(int id) {
        // Returns null when the top screen has no view with that id.
        return top().getView().findViewById(id);
    }

    /**
     * Connects the scan screen as a licensed sensor would: the stand-in's API check always
     * refuses, so its refusal is held back and every other report reaches the screen.
     */
    ScanFragment connect() throws Exception {
        ScanFragment scan = scanFragment();
        // Bluetooth is reported as on so that pressing the bottom button takes the scan screen's
        // connect path.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((Button) view(R.id.bottom_button)).performClick();
        idle();
        SensorCallback licensed = licensedSensor();
        // The screen's sensor is replaced with one that reports through the filtering callback,
        // and onConnected is then called directly, as the sensor would report a connection.
        scan.sensor = new SensorDevice(activity, ADDRESS, licensed);
        licensed.onConnected();
        // the connect dialog shows the battery, then closes
        idleFor(4);
        return scan;
    }

    SensorCallback licensedSensor() throws Exception {
        SensorCallback screen = screenCallback();
        // Methods with no parameters arrive with null args, which Method.invoke accepts; for
        // onApiCheckFailed, null is returned and no call is made.
        return (SensorCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SensorCallback.class},
                (proxy, method, args) -> method.getName().equals("onApiCheckFailed") ? null : method.invoke(screen, args));
    }

    /** The scan screen's own callback, which the sensor reports to. */
    SensorCallback screenCallback() throws Exception {
        Field field = ScanFragment.class.getDeclaredField("sensorCallback");
        // The callback field is private, so it is read by reflection.
        field.setAccessible(true);
        return (SensorCallback) field.get(scanFragment());
    }
}
