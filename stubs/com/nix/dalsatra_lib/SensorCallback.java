// Stand-in for the colour sensor SDK's callback (com.nix.dalsatra_lib is not served): see README.
package com.nix.dalsatra_lib;

import java.util.ArrayList;

/**
 * What a SensorDevice reports, on the main thread.
 */
public interface SensorCallback {
    void onConnecting();

    void onConnected();

    void onBatteryLevelUpdated();

    void onDisconnected();

    void onScanComplete(ArrayList<ColorMeasurement> measurements);

    void onScanError(int status, String errorMessage);

    void onStatusUpdate();

    void onApiCheckFailed(String lockString);

    void onGattStatus(int errorCode, String errorMessage);
}
