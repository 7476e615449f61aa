/*
 * Swaps in a given typeface whenever text is drawn or measured, and fakes bold and italic that the
 * old typeface had but the new one lacks.
 */
package com.dalsatra.nixpaintComex.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    private void applyTypeface(Paint p) {
        int style;
        int oldStyle;
        Typeface old = p.getTypeface();
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps only the style bits the old typeface had and the new one lacks. For example, old
        // BOLD|ITALIC with new ITALIC gives BOLD, so only fake bold is applied.
        style = oldStyle & ~typeface.getStyle();
        if ((style & Typeface.BOLD) != 0) {
            p.setFakeBoldText(true);
        }

        if ((style & Typeface.ITALIC) != 0) {
            p.setTextSkewX(-0.25f);
        }

        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint p) {
        applyTypeface(p);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyTypeface(p);
    }
}
