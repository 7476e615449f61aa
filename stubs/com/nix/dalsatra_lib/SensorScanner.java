// Stand-in for the colour sensor SDK's scanner (com.nix.dalsatra_lib is not served): see README.
package com.nix.dalsatra_lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands on to the platform's Bluetooth LE scan. A scan doesn't start while Bluetooth is off or
 * missing, and stops by itself after its time.
 */
public class SensorScanner {
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter.LeScanCallback callback;
    private boolean scanning = false;

    public SensorScanner(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    @SuppressWarnings("deprecation")
    public void startScan(BluetoothAdapter.LeScanCallback callback, int timeoutMillis) {
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        this.callback = callback;
        scanning = adapter.startLeScan(callback);
        if (scanning) {
            handler.postDelayed(this::stopScan, timeoutMillis);
        }
    }

    @SuppressWarnings("deprecation")
    public void stopScan() {
        handler.removeCallbacksAndMessages(null);
        if (scanning) {
            adapter.stopLeScan(callback);
            scanning = false;
        }
    }

    public boolean isScanning() {
        return scanning;
    }
}
