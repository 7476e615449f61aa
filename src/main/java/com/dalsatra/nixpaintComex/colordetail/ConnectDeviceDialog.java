/*
 * Guides the user through finding and connecting to a nearby sensor in a modal dialog, with one
 * checklist row each for search, data, blink and battery. onResume either starts a Bluetooth LE
 * scan or, when an address was already given, only shows the reconnect state. During a scan,
 * leScanCallback gathers results in scannedDevices, and a CountDownTimer checks them every two
 * seconds until one device is clearly closest, several are close, or time runs out. The host
 * learns of each step through ConnectDeviceListener and drives the later rows by calling
 * setDataReceived, showBatteryLevel or showConnectTimeout.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.nix.dalsatra_lib.SensorScanner;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.Pair;
import com.dalsatra.nixpaintComex.util.RssiComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ConnectDeviceDialog extends DialogFragment {
    private static final String TAG = ConnectDeviceDialog.class.getSimpleName();

    private View dialogView;

    /**
     * Set through setDeviceAddress; when it is non-empty, onResume skips scanning and shows the
     * reconnecting label instead.
     */
    private String deviceAddress;
    /**
     * Set when the delayed close after the battery reading finds isResumed() false; onResume() then calls dismiss()
     * instead of starting a new scan.
     */
    private Boolean dismissPending = false;
    /**
     * One entry per device address with its latest RSSI, re-sorted by RssiComparator after every
     * scan callback; startScan clears it.
     */
    private ArrayList<Pair<BluetoothDevice, Integer>> scannedDevices = new ArrayList<Pair<BluetoothDevice, Integer>>();
    /**
     * Set once a tick reaches a decision (a single close device, or several), after which later
     * ticks and onFinish return at once; nothing shown here clears it.
     */
    private boolean deviceFound = false;
    /**
     * Counts timer ticks since startScan, so the first three can be skipped.
     */
    private int scanTickCount;

    private TextView progressLabel;
    private TextView searchingLabel;
    private TextView deviceDataLabel;
    private TextView blinkLabel;
    private TextView batteryLabel;
    private TextView connectionErrorView;

    private ImageView progressIcon;
    private ImageView searchingIcon;
    private ImageView deviceDataIcon;
    private ImageView blinkIcon;
    private ImageView batteryIcon;

    private ProgressBar progressBar;
    /**
     * Must be set through setConnectionListener before the dialog resumes, since onResume, the
     * timer and onDismiss call it without a null check.
     */
    ConnectDeviceListener connectionListener;

    private Context context;
    private AlertDialog dialog;
    private CountDownTimer scanTimer;
    private SensorScanner sensorScanner;

    private FragmentActivity activity;
    /**
     * The device word used in the multiple-devices message; onResume picks it from the isTab
     * boolean resource.
     */
    private String deviceTypeName;

    /**
     * Must run after dialogView is inflated. It also creates sensorScanner, which startScan and
     * onDismiss rely on, so onCreateDialog() has to run before either of them.
     */
    private void initViews() {
        searchingIcon = dialogView.findViewById(R.id.checkbox_searching);
        deviceDataIcon = dialogView.findViewById(R.id.checkbox_device_data);
        blinkIcon = dialogView.findViewById(R.id.checkbox_blink);
        batteryIcon = dialogView.findViewById(R.id.checkbox_battery);
        progressIcon = dialogView.findViewById(R.id.progress_icon);
        progressBar = dialogView.findViewById(R.id.progressBar);
        progressLabel = dialogView.findViewById(R.id.progress_label);
        searchingLabel = dialogView.findViewById(R.id.searching_label);
        deviceDataLabel = dialogView.findViewById(R.id.device_data_label);
        blinkLabel = dialogView.findViewById(R.id.device_blink_label);
        batteryLabel = dialogView.findViewById(R.id.device_battery_label);
        connectionErrorView = dialogView.findViewById(R.id.connection_error);

        searchingLabel.setText(getString(R.string.device_searching));
        deviceDataLabel.setText(getString(R.string.device_data_waiting));
        batteryLabel.setText(getString(R.string.device_battery_check));

        // Uses the context stored in onAttach, so onAttach must run before this.
        sensorScanner = new SensorScanner(context);
        // Starts non-cancelable; setButtonState later keeps cancelability in step with whether the
        // button is enabled.
        setCancelable(false);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");

        progressLabel.setTypeface(lightFont);
        searchingLabel.setTypeface(lightFont);
        deviceDataLabel.setTypeface(lightFont);
        blinkLabel.setTypeface(lightFont);
        batteryLabel.setTypeface(lightFont);
        connectionErrorView.setTypeface(lightFont);

    }

    /**
     * Merges repeated sightings by address: a known device just gets its newest RSSI, a new one is
     * appended, and the list is re-sorted each time so that entries 0 and 1 are the ones the timer
     * compares.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice scanResult, int rssi, byte[] scanRecord) {
            Boolean foundExisting = false;
            for (Pair<BluetoothDevice, Integer> pair: scannedDevices) {
                // compareTo returning 0 means the same address string; every matching entry is
                // updated, not only the first.
                if(pair.first.getAddress().compareTo(scanResult.getAddress()) == 0) {
                    pair.second = rssi;
                    foundExisting = true;
                }
            }
            if (!foundExisting) {
                scannedDevices.add(new Pair<BluetoothDevice, Integer>(scanResult, rssi));
            }

            Collections.sort(scannedDevices, new RssiComparator());
        }
    };

    /**
     * Hides every checklist row and the spinner, shows the static icon and the error text the
     * caller set beforehand, and re-enables the button as OK so the user can close the dialog.
     */
    private void showErrorState() {
        searchingIcon.setVisibility(View.GONE);
        deviceDataIcon.setVisibility(View.GONE);
        blinkIcon.setVisibility(View.GONE);
        batteryIcon.setVisibility(View.GONE);

        searchingLabel.setVisibility(View.GONE);
        deviceDataLabel.setVisibility(View.GONE);
        blinkLabel.setVisibility(View.GONE);
        batteryLabel.setVisibility(View.GONE);

        progressLabel.setVisibility(View.GONE);
        // INVISIBLE, unlike GONE, still takes up its layout space.
        progressBar.setVisibility(View.INVISIBLE);
        progressIcon.setVisibility(View.VISIBLE);
        connectionErrorView.setVisibility(View.VISIBLE);

        setButtonState(context.getString(R.string.ok), true);
    }

    private void startScan() {
        // A resume starts the scan again, so the earlier scan's timer stops first.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
        scanTickCount = 0;
        scannedDevices.clear();
        // The scanner is given the same 30000 that the timer below runs for.
        sensorScanner.startScan(leScanCallback, 30000);

        // If the scan did not start, the dialog closes, a toast shows the Bluetooth-state message,
        // and no timer is created.
        if (!sensorScanner.isScanning()) {
            dismiss();
            CharSequence errorMessage = AppUtils.applyFont(context, "fonts/ComexP-Light.otf", context.getString(R.string.bluetooth_state_error));
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // Runs for 30000 ms with a tick every 2000 ms; each counted tick looks at the first two
        // entries of scannedDevices.
        scanTimer = new CountDownTimer(30000, 2000) {
            public void onTick(long millisUntilFinished) {

                if (deviceFound) {
                    return;
                }
                // Ignore the first three ticks
                if (scanTickCount++ < 3) {
                    return;
                }

                // If nothing has been heard yet, the tick does nothing and the search continues
                // until onFinish.
                if (scannedDevices.size() > 0) {
                    long rssi = scannedDevices.get(0).second;
                    // With only one device, rssi2 stays -100, below the -60 cut, so that device
                    // counts as the only close one.
                    long rssi2 = -100;
                    if (scannedDevices.size() > 1) {
                        rssi2 = scannedDevices.get(1).second;
                    }

                    String address = scannedDevices.get(0).first.getAddress();
                    Log.d(TAG, "Found device " + address + " with RSSI " + String.format("%d", rssi));

                    // A device counts as close when its RSSI is above -60. For example, a top
                    // entry of -55 with a second of -58 gives the multiple-devices error; -55 with
                    // -70 (or no second device) picks the top device; and a top entry of -65
                    // leaves the tick waiting for a stronger reading.
                    if (rssi > -60) {
                        // Cancelling the timer and setting deviceFound keep later ticks and
                        // onFinish from acting a second time.
                        scanTimer.cancel();
                        deviceFound = true;
                        if (rssi2 > -60) { // Multiple nearby devices
                            sensorScanner.stopScan();
                            connectionErrorView.setText(getString(R.string.device_search_multiple, deviceTypeName));
                            showErrorState();
                        } else {
                            // While the host connects, the button reads Cancel but is disabled,
                            // which also blocks cancelling, until showBatteryLevel or an error
                            // state enables it again.
                            setButtonState(context.getString(R.string.cancel), false);
                            sensorScanner.stopScan();
                            // Hands the chosen device to the host; the later rows change only when
                            // the host calls back into this dialog.
                            connectionListener.onDeviceFound(scannedDevices.get(0).first);
                            searchingIcon.setVisibility(View.VISIBLE);
                            searchingIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bluetooth_connected_black_24dp));
                            searchingIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
                            searchingLabel.setText(getString(R.string.device_found));
                        }
                    }
                }

            }

            // Reached when the time runs out without a decision, including when devices were seen
            // but none was above -60.
            public void onFinish() {
                if(deviceFound) {
                    return;
                }
                connectionErrorView.setText(R.string.device_search_timeout);
                showErrorState();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.configureDialog(dialog, false);

        if (dismissPending) {
            dismiss();
        }else{
            // With an address set, no scan runs; only the label and icon switch to the
            // reconnecting state.
            if (deviceAddress != null && !deviceAddress.isEmpty()) {
                searchingLabel.setText(getString(R.string.device_reconnecting));
                searchingIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bluetooth_connected_black_24dp));
                searchingIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            } else {
                startScan();
            }
            // Assigning deviceTypeName after startScan still works, because the tick that reads it
            // comes only after the first three ticks are skipped.
            boolean isTablet = getResources().getBoolean(R.bool.isTab);
            if (isTablet) {
                deviceTypeName = getString(R.string.device_tablet);
            } else {
                deviceTypeName = getString(R.string.device_phone);
            }
            // Called on every resume that does not close the dialog, whether or not a scan
            // started.
            connectionListener.onScanRequested();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reuses a dialog built on an earlier call, so the views and scanner are created once per
        // fragment instance.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            dialogView = inflater.inflate(R.layout.dialog_connect, null);
            builder.setView(dialogView);
            builder.setNegativeButton(
                    AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", context.getString(R.string.cancel))
                    , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // dismiss() leads to onDismiss, which stops the scan and timer and tells the
                    // host.
                    dismiss();
                }
            });

            initViews();

            dialog = builder.create();
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops a scan that is still running and cancels the timer, so neither touches the
        // dialog's views after it closes.
        if (sensorScanner.isScanning()) {
            sensorScanner.stopScan();
        }

        if (scanTimer != null) {
            scanTimer.cancel();
        }
        connectionListener.onDialogDismissed();
    }

    /**
     * Shows the connect-timeout message in the error layout, with an enabled OK button.
     */
    void showConnectTimeout() {
        connectionErrorView.setText(R.string.device_connect_timeout);
        showErrorState();
    }

    /**
     * Has an effect only if called before the dialog resumes, because onResume reads deviceAddress
     * to choose between reconnecting and scanning.
     */
    void setDeviceAddress(String address) {
        deviceAddress = address;
    }

    void showBatteryLevel(int batteryLevel) {
        // A level below 20 uses a fixed alert icon; 20 or more uses an icon that
        // AppUtils.batteryIcon draws from the level and the full-battery bitmap. For example, 15
        // gives the alert icon and 80 gives the drawn one.
        if (batteryLevel < 20) {
            batteryIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_battery_alert_black_24dp));
        } else {
            Bitmap battery = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_battery_full_black_24dp);
            BitmapDrawable resource = new BitmapDrawable(getResources(), AppUtils.batteryIcon(batteryLevel, battery));
            batteryIcon.setImageDrawable(resource);
        }
        batteryIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));

        batteryLabel.setText(getString(R.string.device_battery_level, batteryLevel));

        // Marks the connection as done: the spinner is hidden, the check icon is shown and the
        // button is enabled as OK.
        progressLabel.setText(getString(R.string.device_connected));
        progressBar.setVisibility(View.INVISIBLE);
        progressIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_black_48dp));
        progressIcon.setVisibility(View.VISIBLE);
        setButtonState(context.getString(R.string.ok), true);

        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isResumed()) {
                    dismiss();
                } else {
                    // Closing is deferred; onResume() calls dismiss() when it next runs.
                    dismissPending = true;
                }

            }
        }, 3000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both are stored for later use: onCreateDialog builds with activity, and the rest of the
        // class uses context.
        this.context = context;
        this.activity = getActivity();
    }

    void setConnectionListener(ConnectDeviceListener listener) {
        connectionListener = listener;
    }

    /**
     * true turns on the data and blink rows with the accent color and their done labels; false
     * returns only the data row to waiting with a gray icon and leaves the blink row as it is.
     */
    void setDataReceived(Boolean isReceived) {
        if (isReceived) {
            deviceDataIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            blinkIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            deviceDataIcon.setVisibility(View.VISIBLE);
            blinkIcon.setVisibility(View.VISIBLE);
            deviceDataLabel.setText(getString(R.string.device_data_received));
            blinkLabel.setText(getString(R.string.device_blinked));
        } else {
            deviceDataLabel.setText(getString(R.string.device_data_waiting));
            deviceDataIcon.setColorFilter(ContextCompat.getColor(context, R.color.darkGray));
        }
    }

    /**
     * Needs the dialog already built by onCreateDialog(), since it reads the dialog's negative button.
     */
    public void setButtonState(String buttonText, boolean isEnabled) {
        Button button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setText(AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", buttonText));
        button.setEnabled(isEnabled);

        // When the button is disabled, back-press and outside-touch cancelling are disabled too.
        setCancelable(isEnabled);
    }

    /**
     * onScanRequested fires on each resume that does not close the dialog, onDeviceFound with the
     * single close device, and onDialogDismissed whenever the dialog closes.
     */
    public interface ConnectDeviceListener {
        void onScanRequested();
        void onDialogDismissed();
        void onDeviceFound(BluetoothDevice device);
    }
}
