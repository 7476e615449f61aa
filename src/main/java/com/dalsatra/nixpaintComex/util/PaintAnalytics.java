/*
 * Sends paint, scan and device events to Firebase Analytics, each as a named event with a Bundle
 * of parameters. Events about a single paint share the brand, collection, name, number and color
 * source fields from buildBundle, and some add Lab or scan values. Several loggers hand the work
 * to AsyncTask.execute. Their bundle is built on a background thread from whatever the PaintColor
 * holds when the task runs, not when the method was called.
 */
package com.dalsatra.nixpaintComex.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsatra.nixpaintComex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PaintAnalytics {
    /**
     * PaintColor's constructor sets each of these strings to empty rather than null.
     */
    private static Bundle buildBundle(PaintColor paintColor) {
        Bundle bundle = new Bundle();
        bundle.putString("paint_brand", paintColor.brand);
        bundle.putString("paint_collection", paintColor.collection);
        bundle.putString("paint_name", paintColor.name);
        bundle.putString("paint_number", paintColor.number);
        bundle.putString("color_source", paintColor.colorSource);
        return bundle;
    }

    public static void logScanMatchSelected(final FirebaseAnalytics analytics,
                                            final PaintColor paintColor) {
        // Builds its own bundle instead of using buildBundle, so this event has no color_source.
        // It does carry the paint's Lab, the scanned Lab and their delta E.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("paint_brand", paintColor.brand);
                bundle.putString("paint_collection", paintColor.collection);
                bundle.putString("paint_name", paintColor.name);
                bundle.putString("paint_number", paintColor.number);
                bundle.putDouble("paint_L", paintColor.lab[0]);
                bundle.putDouble("paint_A", paintColor.lab[1]);
                bundle.putDouble("paint_B", paintColor.lab[2]);
                bundle.putDouble("scan_L", paintColor.scanLab[0]);
                bundle.putDouble("scan_A", paintColor.scanLab[1]);
                bundle.putDouble("scan_B", paintColor.scanLab[2]);
                bundle.putDouble("delta_E", paintColor.deltaE);
                analytics.logEvent("scan_match_selected", bundle);
            }
        });

    }

    public static void logPaintColorShared(FirebaseAnalytics analytics,
                                            PaintColor paintColor) {
        // Logged on the calling thread, unlike the scan-match, saved-color and list-shared events.
        analytics.logEvent("paint_color_shared", buildBundle(paintColor));

    }

    public static void logDeviceConnected(FirebaseAnalytics analytics,
                                           String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString("device_name", deviceName);
        analytics.logEvent("device_connected", bundle);

    }

    public static void logColorScanned(FirebaseAnalytics analytics,
                                        double[] scanLab) {
        Bundle bundle = new Bundle();
        bundle.putDouble("scan_L", scanLab[0]);
        bundle.putDouble("scan_A", scanLab[1]);
        bundle.putDouble("scan_B", scanLab[2]);
        analytics.logEvent("color_scanned", bundle);

    }

    public static void logPurchasePaintSelected(FirebaseAnalytics analytics,
                                                 PaintColor paintColor) {
        analytics.logEvent("purchase_paint_selected", buildBundle(paintColor));

    }

    public static void logPaintColorSaved(final Context context,
                                           final FirebaseAnalytics analytics,
                                           final PaintColor paintColor) {
        // The room list is read from resources on the calling thread, before the background task
        // starts, and only the finished list is captured by the task.
        final ArrayList<String> rooms =
                new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.rooms)));
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = buildBundle(paintColor);
                bundle.putDouble("paint_L", paintColor.lab[0]);
                bundle.putDouble("paint_A", paintColor.lab[1]);
                bundle.putDouble("paint_B", paintColor.lab[2]);
                // Scan values and delta E are sent only when the source is exactly scan_match.
                // colorSource must be non-null here or this call throws.
                if (paintColor.colorSource.equals("scan_match")) {
                    bundle.putDouble("scan_L", paintColor.scanLab[0]);
                    bundle.putDouble("scan_A", paintColor.scanLab[1]);
                    bundle.putDouble("scan_B", paintColor.scanLab[2]);
                    bundle.putDouble("delta_E", paintColor.deltaE);
                }
                // room_name is sent only when it equals one of the names in the rooms resource
                // array; any other value, including the empty default, is left out.
                if (rooms.contains(paintColor.roomName)) {
                    bundle.putString("room_name", paintColor.roomName);
                }
                analytics.logEvent("paint_color_saved", bundle);

            }
        });

    }

    public static void logGeneratePaletteSelected(FirebaseAnalytics analytics,
                                                   PaintColor paintColor) {
        analytics.logEvent("generate_palette_selected", buildBundle(paintColor));

    }

    public static void logPaintColorListShared(final FirebaseAnalytics analytics,
                                                 final ArrayList<PaintColor> paintColors) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                int index;
                for (PaintColor paintColor : paintColors) {
                    // The suffix is the position of the first entry that is equal by
                    // PaintColor.equals. For two distinct paints the keys are paint_brand_0 and
                    // paint_brand_1, and so on.
                    index = paintColors.indexOf(paintColor);
                    // Locale.CANADA fixes how the index digits are formatted, whatever the device
                    // locale is.
                    bundle.putString(String.format(Locale.CANADA, "%s_%d", "paint_brand", index),
                            paintColor.brand);
                    bundle.putString(String.format(Locale.CANADA, "%s_%d", "paint_collection", index),
                            paintColor.collection);
                    bundle.putString(String.format(Locale.CANADA, "%s_%d", "paint_name", index),
                            paintColor.name);
                    bundle.putString(String.format(Locale.CANADA, "%s_%d", "paint_number", index),
                            paintColor.number);
                }
                analytics.logEvent("paint_color_list_shared", bundle);
            }
        });

    }

    public static void logGattError(FirebaseAnalytics analytics,
                                     int nixDeviceErrorCode) {
        Bundle bundle = new Bundle();
        // The device error code is passed through unchanged as an int parameter.
        bundle.putInt("nix_device_error_code", nixDeviceErrorCode);
        analytics.logEvent("gatt_error", bundle);

    }
}
