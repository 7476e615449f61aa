/*
 * Sorts pairs of a device and its RSSI, reading only the Integer half of each pair.
 */
package com.dalsatra.nixpaintComex.util;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

/**
 * Orders scanned devices by signal strength, strongest (highest RSSI) first.
 */
public class RssiComparator implements Comparator<Pair<BluetoothDevice, Integer>> {
    @Override
    public int compare(Pair<BluetoothDevice, Integer> o1, Pair<BluetoothDevice, Integer> o2) {
        // Swapping the arguments gives descending order, so -40 sorts before -70; Integer.compare
        // avoids a subtraction that could overflow.
        return Integer.compare(o2.second, o1.second);
    }
}
