/*
 * Static helpers used across the screens; each builds its result from its arguments alone and
 * keeps no state between calls. The text helpers return a font span or a black-or-white text
 * colour, and batteryIcon returns a newly drawn bitmap. The two share methods build a plain-text
 * description of one or more colours through describe and pass it to share, which opens a send
 * chooser.
 */
package com.dalsatra.nixpaintComex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;

/**
 * Helpers shared by the screens: font spans, readable text colours, the battery icon, dialog
 * set-up and share intents.
 */
public class AppUtils {

    /**
     * Wraps the text in a span of the font at fontPath (an asset), for titles, toasts and menu
     * items, which take no typeface of their own.
     */
    public static CharSequence applyFont(Context context, String fontPath, CharSequence text) {
        // A new Typeface is built from the asset on every call, and the span covers the whole
        // text, from 0 to its length.
        SpannableString styled = new SpannableString(text);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        styled.setSpan(new CustomTypefaceSpan(typeface), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /**
     * Black text on light colours, white on dark ones, whichever contrasts more with the colour.
     */
    public static int contrastTextColor(int color) {
        // Alpha is forced to full because calculateContrast needs an opaque background, and a tie
        // goes to black. White, for example, has contrast 21 with black and 1 with itself, so it
        // gets black text.
        return ColorUtils.calculateContrast(Color.BLACK, color | 0xFF000000)
                >= ColorUtils.calculateContrast(Color.WHITE, color | 0xFF000000) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Draws the battery level onto a copy of the full-battery icon: the empty share of the cell,
     * from the top, is cleared, so 25 leaves the lower quarter filled.
     */
    public static Bitmap batteryIcon(int level, Bitmap fullBattery) {
        // The copy is mutable because a Canvas draws only on a mutable bitmap, and the caller's
        // bitmap is left untouched.
        Bitmap icon = fullBattery.copy(Bitmap.Config.ARGB_8888, true);
        // Out-of-range levels are clamped, so -5 draws as empty and 120 as full.
        int percent = Math.max(0, Math.min(100, level));
        Paint clear = new Paint();
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The cell's terminal takes the top sixth of the icon and stays drawn.
        int top = icon.getHeight() / 6;
        // With a 60-pixel-high icon, top is 10 and level 25 clears (50 * 75) / 100 = 37 rows, from
        // row 10 to row 47; at 100 nothing is cleared.
        int emptyHeight = (icon.getHeight() - top) * (100 - percent) / 100;
        // Only the middle half of the width is cleared, from a quarter to three quarters, so the
        // cell's outline stays.
        new Canvas(icon).drawRect(icon.getWidth() / 4f, top, icon.getWidth() * 3 / 4f, top + emptyHeight, clear);
        return icon;
    }

    /**
     * Sets whether a touch outside the dialog closes it.
     */
    public static void configureDialog(Dialog dialog, boolean cancelOnTouchOutside) {
        // A null dialog is ignored.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    public static void shareColor(Context context, PaintColor color) {
        share(context, describe(color));
    }

    public static void shareSwatches(Context context, ArrayList<PaintColor> swatches) {
        StringBuilder text = new StringBuilder();
        // Each description is followed by a blank line, which trim then drops after the last one;
        // an empty list shares an empty string.
        for (PaintColor color : swatches) {
            text.append(describe(color)).append("\n\n");
        }
        share(context, text.toString().trim());
    }

    private static String describe(PaintColor color) {
        // With brand B, collection C, number 12 and name N this gives "B - C\n12 N"; an empty
        // collection drops the " - C" part.
        StringBuilder text = new StringBuilder(color.brand);
        if (!color.collection.isEmpty()) {
            text.append(" - ").append(color.collection);
        }
        return text.append("\n").append(color.number).append(" ").append(color.name).toString();
    }

    private static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
