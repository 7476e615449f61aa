// Stand-in for the colour sensor (com.nix.dalsatra_lib is not served; the device is not rebuilt): see README.
package com.nix.dalsatra_lib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A sensor link. It reports connecting, then runs the sensor's API check, a licence check that
 * this stand-in always refuses: onApiCheckFailed with the device's lock string. No setting passes
 * it. What scan() measures comes from the system property "nix.sensor.sample" ("L,a,b" under
 * ReferenceWhite.DEFAULT), the battery level from "nix.sensor.battery".
 */
public class SensorDevice {
    public static final String SAMPLE_PROPERTY = "nix.sensor.sample";
    public static final String BATTERY_PROPERTY = "nix.sensor.battery";
    /** onScanError status when the sensor has no sample to measure. */
    public static final int STATUS_NO_SAMPLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SensorCallback callback;
    private final String address;
    private final String name;

    public SensorDevice(Context context, String address, SensorCallback callback) {
        this(address, address, callback);
    }

    public SensorDevice(Context context, BluetoothDevice device, SensorCallback callback) {
        this(device.getAddress(), device.getName() != null ? device.getName() : device.getAddress(), callback);
    }

    private SensorDevice(String address, String name, final SensorCallback callback) {
        this.address = address;
        this.name = name;
        this.callback = callback;
        callback.onConnecting();
        handler.post(() -> callback.onApiCheckFailed(lockString()));
    }

    private String lockString() {
        return String.format(Locale.US, "%08X", address.hashCode());
    }

    public String getAddress() {
        return address;
    }

    public void configure(int settings) {
    }

    public int getBatteryLevel() {
        return Integer.getInteger(BATTERY_PROPERTY, 0);
    }

    public String getModel() {
        return "Stand-in sensor";
    }

    public String getSerialNumber() {
        return address.replace(":", "");
    }

    public String getHardwareVersion() {
        return "0";
    }

    public String getFirmwareVersion() {
        return "0";
    }

    public String getSoftwareVersion() {
        return "0";
    }

    public String getDeviceId() {
        return name;
    }

    /**
     * Reports the configured sample, or a scan error without one.
     */
    public void scan(int count, boolean ambientCheck) {
        final String sample = System.getProperty(SAMPLE_PROPERTY, "");
        handler.post(() -> {
            String[] parts = sample.split(",");
            if (parts.length != 3) {
                callback.onScanError(STATUS_NO_SAMPLE, "No sample to measure");
                return;
            }
            double[] lab = new double[3];
            for (int i = 0; i < 3; i++) {
                lab[i] = Double.parseDouble(parts[i].trim());
            }
            ArrayList<ColorMeasurement> measurements = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                measurements.add(new ColorMeasurement(lab));
            }
            callback.onScanComplete(measurements);
        });
    }

    public void disconnect() {
        handler.post(callback::onDisconnected);
    }
}
