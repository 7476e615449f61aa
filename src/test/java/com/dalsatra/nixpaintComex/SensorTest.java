/*
 * Tests connecting a sensor from the scan screen. The Bluetooth LE search is fed fake results
 * through the Robolectric adapter shadow, and the test checks which device is picked and the
 * connect dialog's errors for Bluetooth off, two strong devices and timeouts. It also covers the
 * API check dialog and its clipboard copy, reconnecting from a saved address, and the battery,
 * device info and disconnect drawer items. bluetoothOn runs before every test and enables the
 * default adapter, so tapConnect starts a search unless a test turns Bluetooth off.
 */
package com.dalsatra.nixpaintComex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsatra.nixpaintComex.colordetail.ConnectDeviceDialog;
import com.dalsatra.nixpaintComex.colordetail.ScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Connecting a sensor: the Bluetooth LE pick, its errors, the API check and the device drawer items. */
public class SensorTest extends AppTest {
    /**
     * The default adapter, whose shadow every test uses to switch Bluetooth and deliver scan
     * results.
     */
    private BluetoothAdapter bluetooth;

    @Before
    public void bluetoothOn() throws Exception {
        start();
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
    }

    /**
     * Pressing the bottom button should open the connect dialog, found by its tag; null means no
     * dialog is showing, as when Bluetooth is off.
     */
    private ConnectDeviceDialog tapConnect() {
        ((Button) view(R.id.bottom_button)).performClick();
        idle();
        return (ConnectDeviceDialog) activity.getSupportFragmentManager().findFragmentByTag("connect_dialog");
    }

    /**
     * Delivers one advertisement with the given signal strength and an empty scan record to the
     * single registered LE callback; getSingleLeScanCallback expects exactly one active search.
     */
    private void found(String address, int rssi) {
        BluetoothDevice device = bluetooth.getRemoteDevice(address);
        shadowOf(bluetooth).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0]);
    }

    private String dialogText(ConnectDeviceDialog dialog, int id) {
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void picksTheOneStrongSensorThenItsApiCheckRefuses() throws Exception {
        // A device's later, stronger report counts. The first address is heard at -75 and then
        // -52, the other only at -80, and after seven seconds the first is the chosen sensor.
        tapConnect();
        found("AA:BB:CC:DD:EE:02", -75);
        found("AA:BB:CC:DD:EE:03", -80);
        found("AA:BB:CC:DD:EE:02", -52);
        idleFor(7);

        ScanFragment scan = scanFragment();
        assertEquals("AA:BB:CC:DD:EE:02", scan.sensor.getAddress());
        // The link then fails its API check and stays disconnected. The dialog message ends with a
        // code after the last ": ", which the positive button copies to the clipboard.
        assertEquals(ScanFragment.ConnectionState.disconnected, scan.connectionState);
        AlertDialog apiCheck = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.api_check_fail_title), shadowOf(apiCheck).getTitle().toString());
        String message = shadowOf(apiCheck).getMessage().toString();
        String lock = message.substring(message.lastIndexOf(": ") + 2);
        assertFalse(lock.isEmpty());

        apiCheck.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(lock, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void bluetoothOffClosesTheDialogWithAnError() {
        shadowOf(bluetooth).setEnabled(false);
        assertNull(tapConnect());
        assertNull(scanFragment().sensor);
        assertEquals(activity.getString(R.string.bluetooth_state_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoStrongSensorsAreAnError() {
        ConnectDeviceDialog dialog = tapConnect();
        // Two devices at -50 and -58 make the pick ambiguous, so no sensor is set and the dialog
        // shows the multiple-device error.
        found("AA:BB:CC:DD:EE:02", -50);
        found("AA:BB:CC:DD:EE:03", -58);
        idleFor(7);
        assertNull(scanFragment().sensor);
        assertEquals(activity.getString(R.string.device_search_multiple, "phone"), dialogText(dialog, R.id.connection_error));
    }

    @Test
    public void noStrongSensorTimesOutAScanWindowAfterTheLastResume() {
        ConnectDeviceDialog dialog = tapConnect();
        found("AA:BB:CC:DD:EE:02", -70);
        idleFor(10);
        // Pausing and resuming restarts the search window. No error is shown 25 seconds after the
        // resume, but the timeout appears by 31, so the window ends between the two.
        controller.pause().resume();
        idleFor(25);
        assertNotEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.connection_error).getVisibility());
        idleFor(6);
        assertNull(scanFragment().sensor);
        assertEquals(activity.getString(R.string.device_search_timeout), dialogText(dialog, R.id.connection_error));
    }

    @Test
    public void aLinkThatNeverComesUpTimesOut() throws Exception {
        ConnectDeviceDialog dialog = tapConnect();
        ScanFragment scan = scanFragment();
        // Sets an address and sensor as if a link were being made. A disconnect before the link
        // comes up shows the connect timeout, clears the address and leaves the state
        // disconnected.
        scan.deviceAddress = ADDRESS;
        scan.sensor = new com.nix.dalsatra_lib.SensorDevice(activity, ADDRESS, licensedSensor());
        screenCallback().onDisconnected();
        assertEquals(activity.getString(R.string.device_connect_timeout), dialogText(dialog, R.id.connection_error));
        assertEquals("", scan.deviceAddress);
        assertEquals(ScanFragment.ConnectionState.disconnected, scan.connectionState);
    }

    @Test
    public void aSavedAddressReconnectsWithoutScanning() {
        // With an address saved, going to swatches and back brings the scan screen up again. The
        // connect then uses that address directly, registers no LE search, and again meets the
        // failing API check.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("device_address", ADDRESS).commit();
        drawer(R.id.nav_swatches);
        drawer(R.id.nav_scan_color);
        tapConnect();
        assertEquals(ADDRESS, scanFragment().sensor.getAddress());
        assertTrue(shadowOf(bluetooth).getLeScanCallbacks().isEmpty());
        assertEquals(activity.getString(R.string.api_check_fail_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aConnectedSensorShowsItsBatteryAndInfoUntilDisconnected() throws Exception {
        // The battery level comes in through a system property and appears in the drawer as
        // "Battery: 55%".
        System.setProperty("nix.sensor.battery", "55");
        ScanFragment scan = connect();
        assertEquals(ScanFragment.ConnectionState.connected, scan.connectionState);
        assertTrue(navigation().findItem(R.id.device_info_section).isVisible());
        MenuItem battery = navigation().findItem(R.id.nav_battery);
        assertEquals("Battery: 55%", battery.getTitle().toString());
        assertEquals(ADDRESS, PreferenceManager.getDefaultSharedPreferences(activity).getString("device_address", ""));

        drawer(R.id.nav_device_id);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ADDRESS, ((TextView) info.findViewById(R.id.device_name_label)).getText().toString());
        assertEquals("AABBCCDDEE01", ((TextView) info.findViewById(R.id.device_serial_label)).getText().toString());
        assertEquals(scan.sensor.getModel(), ((TextView) info.findViewById(R.id.device_hardware_label)).getText().toString());
        assertEquals(scan.sensor.getFirmwareVersion(), ((TextView) info.findViewById(R.id.device_firmware_label)).getText().toString());

        drawer(R.id.nav_disconnect);
        assertEquals(ScanFragment.ConnectionState.disconnected, scan.connectionState);
        assertFalse(navigation().findItem(R.id.device_info_section).isVisible());
        // The default of "x" makes this check prove that disconnect wrote an empty address, rather
        // than the key simply being missing.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("device_address", "x"));
        assertEquals("Connect", ((Button) view(R.id.bottom_button)).getText().toString());
    }
}
