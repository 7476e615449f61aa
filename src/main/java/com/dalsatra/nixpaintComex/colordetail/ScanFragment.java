/*
 * Runs a Bluetooth color sensor through connecting, scanning and matching paint colors. The bottom
 * button acts on connectionState: in the disconnected state it opens a device chooser, and in the
 * connected state it starts a scan. The SensorCallback methods then move that state forward and
 * update the screen. A finished scan stores its Lab values in sampleValues, and showMatches ranks
 * the paint library loaded from the database against them. It keeps at most 25 entries under Delta
 * E 5. A shared 10-second timer guards each scan, and the host activity must implement
 * ScanListener because onAttach casts it and later callbacks call it.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nix.dalsatra_lib.ColorMeasurement;
import com.nix.dalsatra_lib.SensorCallback;
import com.nix.dalsatra_lib.SensorDevice;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.adapter.LibraryBrowserAdapter;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.CollectionPaint;
import com.dalsatra.nixpaintComex.util.PaintAnalytics;
import com.dalsatra.nixpaintComex.util.PaintColor;
import com.dalsatra.nixpaintComex.util.PassiveVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Its views, state and loaded library live as long as the fragment instance, because onCreateView
 * inflates and binds the layout only once.
 */
public class ScanFragment extends Fragment {
    /**
     * Replaced by a new SensorDevice on each connect, either from the saved address or from the
     * device picked in the chooser. Every instance reports to sensorCallback.
     */
    public SensorDevice sensor;

    private static final String TAG = ScanFragment.class.getSimpleName();

    /**
     * Transitions in the shown code: the button or a connect starts from disconnected,
     * onConnecting sets connecting, and onConnected promotes only from connecting. The button
     * moves connected to scanning. Scan completion, an ambient-light error or the timeout return
     * to connected, a failed GATT status sets gattError, and onDisconnected always ends in
     * disconnected. Nothing here sets searching.
     */
    public enum ConnectionState {
        disconnected,
        searching,
        connecting,
        connected,
        scanning,
        gattError
    }

    private View rootView;
    private Context context;
    private FirebaseAnalytics analytics;
    private FragmentActivity activity;
    private SharedPreferences preferences;
    /**
     * Static, so every instance shares the last value set in onCreate: the simple class name of
     * the attached context, passed to analytics as the screen class.
     */
    private static String screenName;

    private RelativeLayout infoContainer;
    private TextView infoHeader;
    private TextView infoHint;
    private PassiveVideoView videoContainer;
    private Button bottomButton;

    private ProgressBar scanProgress;

    private RelativeLayout scannedSwatch;
    private ImageView swatchImage;
    private ImageView swatchStatus;
    private View swatch;
    private TextView colorBrandLabel;

    /**
     * The whole candidate library, not just the displayed rows. showMatches sets the scan Lab on
     * every entry and sorts this list in place, and the match list's scroll and click handlers
     * index into it.
     */
    private ArrayList<PaintColor> matches;
    private LibraryBrowserAdapter matchAdapter;
    private ListView matchList;
    private RelativeLayout matchListContainer;
    private TextView matchTitle;
    /**
     * Present only while the best match falls in the good range; showMatches removes it before
     * rebuilding, so the list never carries two headers.
     */
    private View matchHeader;

    private ShowcaseView menuShowcase;
    private ShowcaseView swatchShowcase;

    private Typeface lightTypeface;
    private Typeface boldTypeface;

    /**
     * Lab values of the last applied scan, or null when no result is on screen. Starting a scan
     * and disconnecting clear it, and onResume uses it to choose the hint and to decide whether to
     * rebuild the match list.
     */
    private double[] sampleValues;

    public ConnectionState connectionState;
    /**
     * Raw value from the sensor; only the text and the value passed to the dialog are clamped to
     * 100.
     */
    public int batteryLevel;
    public String batteryLevelText;
    public String deviceModel;
    public String deviceSerial;
    public String deviceId;
    public String deviceAddress;
    public String firmwareVersion;

    // User preferences
    public Boolean hapticEnabled;
    /**
     * Both flags are read from preferences in onResume: "haptic" defaults to true and "debug_mode"
     * to false.
     */
    public Boolean debugMode;

    private Vibrator vibrator;

    /**
     * Set in onAttach from the host activity.
     */
    ScanListener listener;

    /**
     * A new dialog is created on each button press while disconnected; the callbacks later dismiss
     * it or show a timeout or battery level on it.
     */
    private ConnectDeviceDialog connectDialog;

    /**
     * Created only when the database is importing at view creation; the database change listener
     * dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * The localized phone or tablet word, chosen by the isTab resource and inserted into the
     * connect hint.
     */
    private String deviceType;

    // The host activity must implement this interface
    // in order to receive event callbacks
    public interface ScanListener {
        /**
         * The host gets refreshView after connection or battery changes, setScanFragmentTag once
         * in onCreate, openLibrarySelect from the menu item, onMatchSelected on a row tap, and
         * onMatchesLoaded with each freshly loaded library before duplicates are removed.
         */
        void refreshView();
        void setScanFragmentTag(String tag);
        void openLibrarySelect();
        void onMatchSelected(PaintColor color);
        void onMatchesLoaded(ArrayList<PaintColor> matches);
    }

    /**
     * Passed to every SensorDevice; each method runs a step of the connection state machine and
     * repaints the matching part of the screen.
     */
    private SensorCallback sensorCallback = new SensorCallback() {
        @Override
        public void onConnecting() {
            // The button is hidden while connecting so a second tap cannot act during the attempt.
            // Its text is already set to scan for when it reappears.
            connectionState = ConnectionState.connecting;
            bottomButton.setVisibility(View.INVISIBLE);
            bottomButton.setText(context.getString(R.string.action_scan));
        }

        // Promotes only an attempt marked as connecting, so a late onConnected after a GATT error
        // or disconnect changes nothing.
        @Override
        public void onConnected() {
            if (connectionState == ConnectionState.connecting) {
                connectionState = ConnectionState.connected;
                applyDeviceInfo();

                // Save the address to the shared preference (for easier reconnects)
                SharedPreferences.Editor editor = preferences.edit();
                // onResume reads this back into deviceAddress, and the next press while
                // disconnected builds a SensorDevice straight from it.
                editor.putString("device_address", sensor.getAddress());
                editor.apply();

                listener.refreshView();

                if (connectionState != ConnectionState.scanning) {
                    bottomButton.setVisibility(View.VISIBLE);
                }

                // Switches the screen from the connect prompt to the scan prompt and shows the
                // swatch area that scan results paint.
                playScanAnimation();
                infoHeader.setText(context.getString(R.string.title_get_started));
                infoHint.setText(context.getString(R.string.scan_hint, context.getString(R.string.action_scan)));
                scannedSwatch.setVisibility(View.VISIBLE);
                sensor.configure(10);

                PaintAnalytics.logDeviceConnected(analytics, deviceId);
            }
        }

        // Refreshes the battery text, clamping above 100. A reading of 104 becomes "100%" and 87
        // becomes "87%".
        @Override
        public void onBatteryLevelUpdated() {
            batteryLevel = sensor.getBatteryLevel();
            batteryLevelText = String.format(Locale.US, "%d%%", batteryLevel > 100 ? 100 : batteryLevel);
            listener.refreshView();
        }

        // Resets the screen to the connect prompt whatever the state was, and clears sampleValues
        // so onResume will not rebuild matches for a lost session.
        @Override
        public void onDisconnected() {
            swatchImage.setVisibility(View.VISIBLE);
            scannedSwatch.setVisibility(View.GONE);
            matchListContainer.setVisibility(View.GONE);
            scanProgress.setVisibility(View.INVISIBLE);
            infoHeader.setText(context.getString(R.string.title_get_started));
            infoHint.setText(context.getString(R.string.connect_hint, deviceType, context.getString(R.string.action_connect)));
            playConnectAnimation();
            infoContainer.setVisibility(View.VISIBLE);
            bottomButton.setText(context.getString(R.string.action_connect));
            bottomButton.setVisibility(View.VISIBLE);
            sampleValues = null;

            // A drop while connecting counts as a failed attempt: the dialog shows its timeout,
            // and the saved address is cleared so the next press only opens the chooser.
            if (connectionState == ConnectionState.connecting) {
                connectDialog.showConnectTimeout();
                deviceAddress = "";
                preferences.edit().putString("device_address", deviceAddress).apply();
            } else if (connectionState == ConnectionState.scanning || connectionState == ConnectionState.gattError) {
                // The timer is cancelled so its onFinish cannot later overwrite the disconnected
                // screen. The error dialog and the address reset happen only while the fragment is
                // resumed.
                scanProgress.setVisibility(View.INVISIBLE);
                scanTimeout.cancel();

                if (isResumed()) {
                    if (connectDialog.isResumed()) {
                        connectDialog.dismiss();
                    }
                    showDisconnectError();
                    deviceAddress = "";
                    preferences.edit().putString("device_address", deviceAddress).apply();
                }
            }

            // Every path through this method ends disconnected, which makes the next button press
            // open the chooser.
            if (connectionState != ConnectionState.disconnected) {
                connectionState = ConnectionState.disconnected;
            }
            listener.refreshView();
        }

        // Cancels the timer before checking state, so any arriving result stops it. The result is
        // applied only while scanning, so one that arrives after the timeout has returned the
        // state to connected is dropped. Only the first measurement in the list is used.
        @Override
        public void onScanComplete(ArrayList<ColorMeasurement> spectrumList) {
            scanTimeout.cancel();
            ColorMeasurement spectrum = spectrumList.get(0);
            if (connectionState == ConnectionState.scanning) {
                connectionState = ConnectionState.connected;

                if (hapticEnabled) {
                    // Android vibration patterns alternate off and on times in milliseconds, so
                    // this waits 0, buzzes 100, pauses 50 and buzzes 100; -1 means no repeat.
                    long[] pattern = {0, 100, 50, 100};
                    vibrator.vibrate(pattern, -1);
                }
                infoHeader.setText(context.getString(R.string.title_get_started));
                infoHint.setText(context.getString(R.string.library_hint, context.getString(R.string.action_select_library)));
                short[] rgb = spectrum.getRgb();
                GradientDrawable gradientDrawable = new GradientDrawable();
                // The short RGB components are widened to int for Color.rgb, which expects each
                // channel in 0 to 255.
                gradientDrawable.setColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                swatch.setBackground(gradientDrawable);
                // The brand label gets a text color that contrasts with the scanned color so it
                // stays readable on the swatch.
                colorBrandLabel.setTextColor(AppUtils.contrastTextColor(Color.rgb(rgb[0], rgb[1], rgb[2])));
                // Must be stored before showMatches, which sets these Lab values on every library
                // entry before sorting.
                sampleValues = spectrum.getLab();
                showMatches();
                bottomButton.setText(context.getString(R.string.action_scan));
                bottomButton.setVisibility(View.VISIBLE);
                scanProgress.setVisibility(View.INVISIBLE);
                swatchImage.setVisibility(View.INVISIBLE);
                bottomButton.setVisibility(View.VISIBLE);
                PaintAnalytics.logColorScanned(analytics, sampleValues);
            }
        }

        // Only status 2 is handled. Any other status is just logged, leaving the state scanning
        // and the timer running, so the timeout eventually restores the connected screen.
        @Override
        public void onScanError(int status, String errorMessage) {
            Log.d(TAG, errorMessage);
            // Status 2: too much ambient light
            if (status == 2) {
                scanTimeout.cancel();
                Log.e(TAG, "Too much ambient light");
                connectionState = ConnectionState.connected;
                scanProgress.setVisibility(View.INVISIBLE);
                swatchStatus.setVisibility(View.VISIBLE);
                if (hapticEnabled) {
                    // Three pulses instead of the two used for a successful scan, so the error can
                    // be told apart by touch.
                    long[] pattern = {0, 100, 50, 100, 50, 100}; // pause, vibrate, pause, vibrate, etc.
                    vibrator.vibrate(pattern, -1);
                }
                bottomButton.setVisibility(View.VISIBLE);
                infoHeader.setText(context.getString(R.string.title_attention));
                String hint = context.getString(R.string.light_hint) + " " + context.getString(R.string.scan_hint, context.getString(R.string.action_scan));
                infoHint.setText(hint);
                playScanErrorAnimation();
                infoContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStatusUpdate() {
        }

        // Resets the screen through onDisconnected, then shows the lock string in a dialog whose
        // copy button puts it on the clipboard under the label "lockString".
        @Override
        public void onApiCheckFailed( String lockString) {
            connectDialog.dismiss();
            onDisconnected();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.api_check_fail_title));
            builder.setMessage(context.getString(R.string.api_check_fail_message) + "\n\n" + context.getString(R.string.title_note) + ": " + lockString);
            builder.setCancelable(true);
            builder.setPositiveButton(AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", context.getString(R.string.copy)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("lockString", lockString);
                            clipboard.setPrimaryClip(clip);
                        }
                    });

            builder.setNegativeButton(AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", context.getString(R.string.cancel)),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // Every status is logged. A non-success code marks gattError, so a following disconnect
        // shows the disconnect error, and dismissing the chooser calls disconnect.
        @Override
        public void onGattStatus(int errorCode, String errorMessage) {
            PaintAnalytics.logGattError(analytics, errorCode);
            if (errorCode != BluetoothGatt.GATT_SUCCESS) {
                connectionState = ConnectionState.gattError;
            }
        }
    };

    /**
     * Reads the battery, model, serial, firmware and device id into the public fields the host
     * displays. If a chooser dialog exists, it is told data arrived and given the battery level
     * clamped to 100.
     */
    private void applyDeviceInfo() {
        batteryLevel = sensor.getBatteryLevel();
        batteryLevelText = String.format(Locale.US, "%d%%", batteryLevel > 100 ? 100 : batteryLevel);
        deviceModel = sensor.getModel();
        deviceSerial = sensor.getSerialNumber();
        sensor.getHardwareVersion();
        firmwareVersion = sensor.getFirmwareVersion();
        sensor.getSoftwareVersion();
        deviceId = sensor.getDeviceId();
        if (connectDialog != null) {
            connectDialog.setDataReceived(true);
            connectDialog.showBatteryLevel(batteryLevel > 100 ? 100 : batteryLevel);
        }
    }

    /**
     * One shared timer for all scans: 10000 ms total with a 2000 ms tick that does nothing. The
     * scan button restarts it, and a scan result, an ambient-light error or a disconnect cancels
     * it.
     */
    private final CountDownTimer scanTimeout = new CountDownTimer(10000, 2000) {
        public void onTick(long millisUntilFinished) {

        }

        // Returns the state to connected so the next press starts a fresh scan, and replays the
        // scan prompt animation with a timeout message.
        public void onFinish() {
            Log.e(TAG, "Color scan timed out");
            connectionState = ConnectionState.connected;
            if (hapticEnabled) {
                long[] pattern = {0, 100, 50, 100, 50, 100}; // pause, vibrate, pause, vibrate, etc.
                vibrator.vibrate(pattern, -1);
            }
            bottomButton.setVisibility(View.VISIBLE);
            infoHeader.setText(context.getString(R.string.title_attention));
            infoHint.setText(context.getString(R.string.error_scan_timeout, context.getString(R.string.scan_hint, context.getString(R.string.action_scan))));
            playScanAnimation();
            infoContainer.setVisibility(View.VISIBLE);
            scanProgress.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Runs once, from the first onCreateView, after onCreate has loaded the typefaces it applies.
     * It also sets the initial disconnected state.
     */
    private void bindViews() {
        this.deviceType = getResources().getBoolean(R.bool.isTab) ? context.getString(R.string.device_tablet) :
                context.getString(R.string.device_phone);
        infoContainer = rootView.findViewById(R.id.info_container);
        infoHeader = rootView.findViewById(R.id.info_header);
        infoHint = rootView.findViewById(R.id.info_hint);
        videoContainer = rootView.findViewById(R.id.video_container);
        bottomButton = rootView.findViewById(R.id.bottom_button);
        scannedSwatch = rootView.findViewById(R.id.scanned_swatch);
        swatchImage = rootView.findViewById(R.id.swatch_image);
        swatchStatus = rootView.findViewById(R.id.swatch_status);
        scanProgress = rootView.findViewById(R.id.scan_progress);
        swatch = rootView.findViewById(R.id.swatch);
        colorBrandLabel = rootView.findViewById(R.id.color_brand_label);
        matchTitle = rootView.findViewById(R.id.match_title);
        matchListContainer = rootView.findViewById(R.id.scan_match_list_container);
        matchList = rootView.findViewById(R.id.scan_match_list);
        matchList.setDividerHeight(0);
        // Row spacing comes from the cell layout, so the ListView's own divider is removed
        // entirely.
        matchList.setDivider(null);

        videoContainer.setActivity(activity);

        colorBrandLabel.setTypeface(lightTypeface);
        infoHeader.setTypeface(boldTypeface);
        infoHint.setTypeface(lightTypeface);
        matchTitle.setTypeface(boldTypeface);
        bottomButton.setTypeface(lightTypeface);

        bottomButton.setText(context.getString(R.string.action_connect));
        connectionState = ConnectionState.disconnected;

        // Used for providing feedback to the user
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        matches = new ArrayList<>();

        preferences.getString("selected_brand", "");
        preferences.getStringSet("selected_collections", new HashSet<String>());

        // Dispatches on connectionState. In the connecting, searching, scanning and gattError
        // states a press does nothing.
        bottomButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (connectionState == ConnectionState.disconnected) {
                            connectDialog = new ConnectDeviceDialog();
                            connectDialog.setConnectionListener(deviceChooserListener);
                            connectDialog.setDeviceAddress(deviceAddress);
                            connectDialog.show(activity.getSupportFragmentManager(), "connect_dialog");
                            // With a saved address, a SensorDevice is built from it at once while
                            // the dialog is shown. With none, the sensor is only created when the
                            // dialog reports a found device.
                            if (!deviceAddress.isEmpty()) {
                                sensor = new SensorDevice(context, deviceAddress, sensorCallback);
                            }
                        } else if (connectionState == ConnectionState.connected) {
                            if (hapticEnabled) {
                                vibrator.vibrate(100);
                            }
                            // Clears the previous result from the screen and nulls sampleValues so
                            // a timeout or error leaves no stale match list.
                            scanProgress.setVisibility(View.VISIBLE);
                            swatchImage.setVisibility(View.VISIBLE);
                            swatchStatus.setVisibility(View.INVISIBLE);
                            matchListContainer.setVisibility(View.INVISIBLE);
                            bottomButton.setVisibility(View.INVISIBLE);
                            videoContainer.setVisibility(View.INVISIBLE);
                            infoContainer.setVisibility(View.INVISIBLE);
                            sampleValues = null;
                            // State is set before calling scan so that onScanComplete, whenever
                            // the result arrives, finds the scanning state it requires.
                            connectionState = ConnectionState.scanning;
                            scanTimeout.start();
                            sensor.scan(1, true);
                        }
                    }

                }
        );
        // Retitles the list from the Delta E of the top visible row, and only when that row
        // changes. The top row's adapter position minus header rows, floored at 0, indexes
        // matches. With one header and row 3 on top, matches index 2 is used.
        matchList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int headerViewCount = matchList.getHeaderViewsCount();
                if (firstVisibleItem != lastFirstVisibleItem) {
                    PaintColor topItem =  matches.get(firstVisibleItem - headerViewCount < 0 ? 0 : firstVisibleItem - headerViewCount);
                    double topItemDeltaE = topItem.deltaE;
                    // With the good-match header present and at the top, the title stays on great
                    // matches whatever the first entry's value is.
                    if (headerViewCount > 0 && firstVisibleItem == 0) {
                        matchTitle.setText(context.getString(R.string.title_great_matches));
                    } else if (topItemDeltaE < 2) {
                        matchTitle.setText(context.getString(R.string.title_great_matches));
                    } else if (topItemDeltaE < 5) {
                        matchTitle.setText(context.getString(R.string.title_good_matches));
                    } else {
                        matchTitle.setText(context.getString(R.string.title_poor_matches));
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Each animation helper loads a clip with a fallback image and a first-frame image, plays it
     * and makes the player visible.
     */
    private void playConnectAnimation() {
        videoContainer.setVideo(R.raw.an01_connect, R.drawable.an01_connect_fallback, R.drawable.an01_connect_first_frame);
        videoContainer.play();
        videoContainer.setVisibility(View.VISIBLE);
    }

    private void playScanAnimation() {
        videoContainer.setVideo(R.raw.an02_scan, R.drawable.an02_scan_fallback, R.drawable.an02_scan_first_frame);
        videoContainer.play();
        videoContainer.setVisibility(View.VISIBLE);
    }

    private void playScanErrorAnimation() {
        videoContainer.setVideo(R.raw.an03_scan_error, R.drawable.an03_scan_error_fallback, R.drawable.an03_scan_error_first_frame);
        videoContainer.play();
        videoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Events from the chooser dialog: a found device starts a connection, and dismissing the
     * dialog during a pending or failed attempt disconnects the sensor.
     */
    private ConnectDeviceDialog.ConnectDeviceListener deviceChooserListener = new ConnectDeviceDialog.ConnectDeviceListener() {
        @Override
        public void onScanRequested() {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            connectDevice(device);
        }

        @Override
        public void onDialogDismissed() {
            if (connectionState == ConnectionState.connecting || connectionState == ConnectionState.gattError) {
                Log.i(TAG, "Cancelling connection attempt");
                sensor.disconnect();
            }
        }
    };

    // Called when a device is selected in the device chooser dialog
    private void connectDevice(BluetoothDevice device) {
        // Constructing the SensorDevice is the only connect step here; progress then arrives
        // through sensorCallback.
        sensor = new SensorDevice(context, device, sensorCallback);
    }

    /**
     * Stores the section number in the arguments under "argsInstance".
     */
    public static ScanFragment newInstance(int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("argsInstance", sectionNumber);
        ScanFragment scanFragment = new ScanFragment();
        scanFragment.setArguments(args);
        return scanFragment;
    }

    /**
     * Relies on onAttach having set context, activity and listener, which the fragment lifecycle
     * does before onCreate. The typefaces loaded here are applied by bindViews in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = context.getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(activity);

        setHasOptionsMenu(true);
        listener.setScanFragmentTag(getTag());
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");
    }

    /**
     * Keeps the context and activity for later use and binds the host as the listener, failing
     * fast with a ClassCastException if the activity does not implement it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
        try {
            listener = (ScanListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ScanFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view returns the same hierarchy with its
        // state intact, and bindViews never runs twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_scan, container, false);
            bindViews();
        }
        return rootView;
    }

    /**
     * Wires row clicks, then loads the library. If the database is importing, a non-cancellable
     * progress dialog waits for its change callback. Otherwise the load happens now. Each load
     * replaces matches, reports it to the host and removes duplicates.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Header rows shift adapter positions. With the good-match header present,
                    // tapping position 1 selects matches index 0. The header itself was added as
                    // non-selectable.
                    PaintColor selectedColor =  matches.get(position - matchList.getHeaderViewsCount());
                    selectedColor.colorSource = "scan_match";
                    listener.onMatchSelected(selectedColor);

                    PaintAnalytics.logScanMatchSelected(analytics, selectedColor);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        matchList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only in debug mode does a long press show the row's Delta E and consume the
                // event. Otherwise it returns false and the press is not handled.
                if (debugMode) {
                    try {
                        PaintColor selectedColor =  matches.get(position - matchList.getHeaderViewsCount());
                        // Locale.CANADA keeps a period as the decimal mark, so 3.14 shows as
                        // "Delta E: 3.1".
                        String msg = String.format(Locale.CANADA,"Delta E: %.1f", selectedColor.deltaE);
                        Toast.makeText(context, AppUtils.applyFont(context, "fonts/ComexP-Light.otf", msg), Toast.LENGTH_SHORT).show();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        final InteriorDatabaseHelper interiorDatabaseHelper = InteriorDatabaseHelper.getInstance(context);
        interiorDatabaseHelper.setChangeListener(new InteriorDatabaseHelper.ChangeListener() {
            @Override
            public void onChanged() {
                // Runs when the database reports a change, including the end of an import; the new
                // library replaces whatever matches held.
                progressDialog.dismiss();

                matches = selectedLibrary(interiorDatabaseHelper);
                listener.onMatchesLoaded(matches);
                removeDuplicateMatches();
            }
        });
        if (interiorDatabaseHelper.importing) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(AppUtils.applyFont(context, "fonts/ComexP-Light.otf",
                    context.getString(R.string.status_database_updating)));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            matches = selectedLibrary(interiorDatabaseHelper);
            listener.onMatchesLoaded(matches);
            removeDuplicateMatches();
        }

        // Reports the screen to analytics as "Scan Color" with the stored class name.
        analytics.setCurrentScreen(activity, "Scan Color", screenName);
    }

    /**
     * The library that scans are matched against: the brand and collections stored by the library
     * selection, or the whole library when none is stored.
     */
    private ArrayList<PaintColor> selectedLibrary(InteriorDatabaseHelper database) {
        String brand = preferences.getString("selected_brand", "");
        Set<String> collections = preferences.getStringSet("selected_collections", new HashSet<String>());
        // No stored brand means the whole library; a brand with no stored collections means every
        // entry of that brand.
        if (brand.isEmpty()) {
            return database.getAllLibrary();
        } else if (collections.isEmpty()) {
            return database.getLibraryByBrand(brand);
        }
        // Otherwise one selected CollectionPaint is built for each stored collection name, and the
        // database returns entries for those selections.
        ArrayList<CollectionPaint> selections = new ArrayList<>();
        for (String collection : collections) {
            CollectionPaint selection = new CollectionPaint(brand, collection);
            selection.setSelected(true);
            selections.add(selection);
        }
        return database.getEntriesForSelections(selections);
    }

    /**
     * Keeps the first occurrence of each color in its original order, with equality as defined by
     * PaintColor. The result is a new list, so the list already handed to onMatchesLoaded is left
     * unchanged.
     */
    private void removeDuplicateMatches() {
        LinkedHashSet<PaintColor> hs = new LinkedHashSet<>(matches);
        matches = new ArrayList<>(hs);
    }

    /**
     * Shows the library selection item permanently in the action bar; a tap only asks the host to
     * open library selection.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_scan_action_items, menu);
        MenuItem selectLibraryMenuItem = menu.findItem(R.id.scan_action_library_select);
        selectLibraryMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        selectLibraryMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.openLibrarySelect();
                return true;
            }
        });
    }

    /**
     * Inflates the warning header naming the great and good match levels and adds it as a
     * non-selectable row above the matches.
     */
    private void addMatchHeader() {
        matchHeader = LayoutInflater.from(context).inflate(R.layout.match_list_header, null);

        TextView hint = matchHeader.findViewById(R.id.info_hint);
        TextView title = matchHeader.findViewById(R.id.divider_title);
        hint.setTypeface(lightTypeface);
        title.setTypeface(boldTypeface);
        hint.setText(context.getString(R.string.good_match_warning,  context.getString(R.string.title_great_matches),  context.getString(R.string.title_good_matches)));
        matchList.addHeaderView(matchHeader, null, false);
    }

    /**
     * Returns early without an activity or while the fragment is not visible. A new showcase is
     * built only if none exists or the previous one has closed, and its hide event chains into the
     * swatch tutorial.
     */
    private void showMenuTutorial() {
        if (activity == null) {
            return;
        }

        if (!isVisible()) {
            return;
        }

        // These locals shadow the fragment's typeface fields and are loaded from the activity's
        // assets for the showcase paints.
        Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Light.otf");
        Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Bold.otf");
        TextPaint lightTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        lightTextPaint.setTypeface(lightTypeface);
        lightTextPaint.setTextAlign(Paint.Align.LEFT);
        TextPaint boldTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        boldTextPaint.setTypeface(boldTypeface);
        boldTextPaint.setTextAlign(Paint.Align.LEFT);

        if (menuShowcase == null || !menuShowcase.isShowing()) {
            // Targets the toolbar's leading edge: x is half the toolbar height, y its vertical center
            Target toolbarMenuTarget = new Target() {
                @Override
                public Point getPoint() {
                    View actionBarOverflowMenuView = activity.findViewById(R.id.toolbar);
                    int[] location = new int[2];
                    actionBarOverflowMenuView.getLocationInWindow(location);
                    return new Point(actionBarOverflowMenuView.getHeight() / 2, location[1] + (actionBarOverflowMenuView.getHeight() / 2));
                }
            };
            ShowcaseView.Builder menuTutorialBuilder = new ShowcaseView.Builder(activity);
            menuTutorialBuilder.setTarget(toolbarMenuTarget);
            menuTutorialBuilder.setContentTitle(getString(R.string.tutorial_home_title));
            menuTutorialBuilder.setContentText(getString(R.string.tutorial_home_message));
            menuTutorialBuilder.setStyle(R.style.CustomShowcaseTheme);
            menuTutorialBuilder.setContentTextPaint(lightTextPaint);
            menuTutorialBuilder.setContentTitlePaint(boldTextPaint);
            menuShowcase = menuTutorialBuilder.build();
            menuShowcase.setOnShowcaseEventListener(showcaseListener);
        }
    }

    /**
     * Same guards as the menu tutorial. It points at the first visible match row and marks
     * "swatch_tutorial" false as soon as the showcase is built.
     */
    private void showSwatchTutorial() {
        if (activity == null) {
            return;
        }

        if (!isVisible()) {
            return;
        }

        Typeface lightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Light.otf");
        Typeface boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Bold.otf");
        TextPaint lightTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        lightTextPaint.setTypeface(lightTypeface);
        lightTextPaint.setTextAlign(Paint.Align.LEFT);
        TextPaint boldTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        boldTextPaint.setTypeface(boldTypeface);
        boldTextPaint.setTextAlign(Paint.Align.LEFT);

        if (swatchShowcase == null || !swatchShowcase.isShowing()) {
            Target matchListTarget = new Target() {
                @Override
                public Point getPoint() {
                    int firstVisibleMatch = matchList.getFirstVisiblePosition();
                    View firstMatchView = matchList.getChildAt(firstVisibleMatch);
                    int[] location = new int[2];
                    firstMatchView.getLocationInWindow(location);
                    return new Point(firstMatchView.getWidth() / 2, location[1] + (firstMatchView.getHeight() / 2));
                }
            };
            ShowcaseView.Builder swatchTutorialBuilder = new ShowcaseView.Builder(activity);
            swatchTutorialBuilder.setTarget(matchListTarget);
            swatchTutorialBuilder.setContentTitle(getString(R.string.tutorial_swatch_title));
            swatchTutorialBuilder.setContentText(getString(R.string.tutorial_swatch_message));
            swatchTutorialBuilder.setStyle(R.style.CustomShowcaseTheme);
            swatchTutorialBuilder.setContentTextPaint(lightTextPaint);
            swatchTutorialBuilder.setContentTitlePaint(boldTextPaint);
            swatchShowcase = swatchTutorialBuilder.build();
            preferences.edit().putBoolean("swatch_tutorial", false).apply();
        }

    }

    /**
     * Attached only to the menu showcase. Hiding it stores "menu_tutorial" false, which stops
     * showMatches from starting the tutorial again, and then opens the swatch tutorial.
     */
    private OnShowcaseEventListener showcaseListener = new OnShowcaseEventListener() {
        @Override
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
            preferences.edit().putBoolean("menu_tutorial", false).apply();
            showSwatchTutorial();
        }

        @Override
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewShow(ShowcaseView showcaseView) {

        }

        @Override
        public void onShowcaseViewTouchBlocked(MotionEvent me) {

        }
    };

    /**
     * A cancelable message-only dialog shown when the link drops during a scan or after a GATT
     * error.
     */
    private void showDisconnectError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.error_disconnect_during_scan)).setCancelable(true).create().show();
    }

    /**
     * Needs sampleValues to be set. With an empty library it returns and leaves the screen as it
     * is. Otherwise it rebuilds the list from scratch, so it can run again after each scan and on
     * every resume.
     */
    private void showMatches() {
        if (matches.isEmpty()) {
            return;
        }

        // Remove the header view for good matches
        if (matchList.getHeaderViewsCount() > 0) {
            matchList.removeHeaderView(matchHeader);
        }

        // Compute each color's Delta E against the scanned values
        for (int i = 0; i < matches.size(); i++) {
            // The same object is stored back, so the Lab values set here stay on the shared
            // PaintColor instances.
            PaintColor color = matches.get(i);
            color.setScanLab(sampleValues);
            matches.set(i, color);
        }

        // Sort the ArrayList in ascending order
        Collections.sort(matches);
        // Caps the candidates at 25 before filtering. A library of 300 colors yields 25
        // candidates, and one of 10 yields all 10.
        int num = matches.size() < 25 ? matches.size() : 25;
        ArrayList<PaintColor> partMatches = new ArrayList<>(matches.subList(0, num));

        // Remove matches with a Delta E of 5 or more
        Iterator<PaintColor> it = partMatches.iterator();
        // Filtering follows the cap, so at most 25 rows are shown and possibly none.
        while(it.hasNext()) {
            PaintColor match = it.next();
            if (match.deltaE >= 5) {
                it.remove();
            }
        }

        if (!partMatches.isEmpty()) {
            matchAdapter = new LibraryBrowserAdapter(context, R.layout.library_browser_cell, partMatches, true);

            if (matchList != null) {
                matchList.setAdapter(matchAdapter);
                matchListContainer.setVisibility(View.VISIBLE);
                infoContainer.setVisibility(View.GONE);
                // The title comes from the first entry of the sorted full list. A best Delta E of
                // 1.2 gives the great title with no header, and 3.4 gives the good title plus the
                // warning header.
                double bestMatchDeltaE = matches.get(0).deltaE;
                if (bestMatchDeltaE < 2) {
                    matchTitle.setText(context.getString(R.string.title_great_matches));
                } else if (bestMatchDeltaE < 5) {
                    matchTitle.setText(context.getString(R.string.title_good_matches));
                    addMatchHeader();
                }
            }

            // Show the tutorial
            if (preferences.getBoolean("menu_tutorial", true)) {
                showMenuTutorial();
            }
        } else {
            // When no candidate is under 5, the list is hidden and a Delta E hint replaces the
            // animation.
            infoHeader.setText(context.getString(R.string.title_attention));
            infoHint.setText(context.getString(R.string.deltaE_hint));
            videoContainer.setVisibility(View.INVISIBLE);
            matchListContainer.setVisibility(View.GONE);
            infoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops video playback when the fragment stops; any exception thrown while stopping is
     * swallowed.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            videoContainer.stopPlayback();
        } catch (Exception e) {}
    }

    /**
     * The player is hidden while paused, and onResume plays the animation that fits the current
     * state.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads the preferences on every resume, so settings changes take effect and deviceAddress
     * reflects the last saved or cleared address. The disconnected state gets the connect prompt.
     * Any other state gets the scan prompt, or the library hint when a result exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle( AppUtils.applyFont(context, "fonts/ComexP-Bold.otf", context.getString(R.string.title_scan_color)));
        }

        hapticEnabled = preferences.getBoolean("haptic", true);
        debugMode = preferences.getBoolean("debug_mode", false);
        deviceAddress = preferences.getString("device_address", "");

        switch (connectionState) {
            case disconnected:
                infoHeader.setText(context.getString(R.string.title_get_started));
                infoHint.setText(context.getString(R.string.connect_hint, deviceType,context.getString(R.string.action_connect)));
                playConnectAnimation();
                break;
            default:
                infoHeader.setText(context.getString(R.string.title_get_started));
                if (sampleValues == null) {
                    infoHint.setText(context.getString(R.string.scan_hint, context.getString(R.string.action_scan)));
                    playScanAnimation();
                } else {
                    infoHint.setText(context.getString(R.string.library_hint, context.getString(R.string.action_select_library)));
                }
                break;
        }
        // A stored result is matched again on resume, so it is ranked against whatever matches now
        // holds, such as a list passed in through setMatches.
        if (sampleValues != null) {
            showMatches();
        }
    }

    /**
     * Replaces the candidate list and removes duplicates; the change shows on the next showMatches
     * call, as on the next resume or scan.
     */
    public void setMatches(ArrayList<PaintColor> matches) {
        this.matches = matches;
        removeDuplicateMatches();
    }
}
