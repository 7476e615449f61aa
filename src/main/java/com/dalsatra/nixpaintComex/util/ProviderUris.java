/*
 * Holds the fixed content URIs that the app's provider answers for; both are built once, when the
 * class loads.
 */
package com.dalsatra.nixpaintComex.util;

import android.net.Uri;

/**
 * Content URIs of the library and swatches lists
 */

public final class ProviderUris {

    /**
     * Both share the app package as authority; only the path differs.
     */
    public static final Uri libraryListUri = Uri.parse("content://com.dalsatra.nixpaintComex/library_list");
    public static final Uri swatchesListUri = Uri.parse("content://com.dalsatra.nixpaintComex/swatches_list");
}
