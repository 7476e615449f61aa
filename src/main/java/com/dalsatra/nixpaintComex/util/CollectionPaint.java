/*
 * Holds a brand and collection pair with a selection flag, which starts false and changes through
 * setSelected or a direct write to the field.
 */
package com.dalsatra.nixpaintComex.util;

/**
 * One collection of a brand in the collection browser, with whether it is selected.
 */
public class CollectionPaint {
    public String brand;
    public String collection;
    public boolean selected = false;

    public CollectionPaint(String brand, String collection) {
        this.brand = brand;
        this.collection = collection;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
