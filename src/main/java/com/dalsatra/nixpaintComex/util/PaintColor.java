/*
 * Holds one paint's catalog data and Lab color, plus the Lab of a scan it is compared against and
 * the resulting delta E. setScanLab sets scanLab and deltaE together, and compareTo orders by that
 * delta E so a list sorts nearest first. IndexComparator orders by sortIndex instead. Equality and
 * hashing look only at brand and the lowercased name.
 */
package com.dalsatra.nixpaintComex.util;

import com.nix.dalsatra_lib.ColorConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class PaintColor implements Comparable<PaintColor>, Cloneable {
    public double[] lab = new double[3];
    public double[] scanLab = new double[3];

    public int sortIndex;
    public int duplicateId;
    public double deltaE;

    public String country;
    public String brand;
    public String collection;
    public String name;
    public String number;
    public String customerName;

    public String roomName;
    public String province;

    public String[] aliases = new String[10];
    public String userNote;
    public String colorSource;

    /**
     * Every string, including each of the ten aliases, starts empty rather than null, which lets
     * getSearchTerms and equals call methods on them directly.
     */
    public PaintColor() {
        Arrays.fill(lab, 0.0);
        Arrays.fill(scanLab, 0.0);
        Arrays.fill(aliases, "");
        sortIndex = -1;
        duplicateId = -1;
        deltaE = 0.0;

        country = "";
        province = "";
        brand = "";
        collection = "";
        name = "";
        number = "";
        customerName = "";
        roomName = "";
        userNote = "";
        colorSource = "";
    }

    public void setScanLab(double[] lab) {
        // The passed array is stored, not copied, so later writes to it change scanLab but leave
        // the already computed deltaE as it was.
        scanLab = lab;
        deltaE = ColorConverter.deltaE(this.lab, lab);
    }

    /**
     * A shallow copy: a later setScanLab on either one leaves the other's scanLab and deltaE as
     * they were.
     */
    public PaintColor copy() {
        try {
            return (PaintColor) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof PaintColor))
            return false;

        PaintColor otherColor = (PaintColor) other;

        // Brand must match exactly while name is compared case-insensitively, and Lab, number and
        // the other fields play no part. hashCode hashes the same two values, so equal paints hash
        // alike.
        return this.brand.equals(otherColor.brand) &&
                this.name.toLowerCase(Locale.CANADA).equals(otherColor.name.toLowerCase(Locale.CANADA));
    }

    @Override
    public int hashCode() {
        return (brand + name.toLowerCase(Locale.CANADA)).hashCode();
    }

    public ArrayList<String> getSearchTerms(Boolean secondaryAliases) {
        ArrayList<String> searchTerms = new ArrayList<>();

        if (!userNote.isEmpty()) {
            searchTerms.add(userNote);
        }

        // Aliases that start with a dot are skipped. A null secondaryAliases throws on unboxing.
        if (secondaryAliases) {
            for (String alias : aliases) {
                if (!alias.isEmpty() && !alias.startsWith(".")) {
                    searchTerms.add(alias);
                }
            }
        }

        return searchTerms;
    }

    @Override
    public int compareTo(PaintColor o) {
        // Compare paints according to delta E
        return Double.compare(deltaE, o.deltaE);
    }

    public static class IndexComparator implements Comparator<PaintColor> {

        @Override
        public int compare(PaintColor o1, PaintColor o2) {
            // The int indices are compared as doubles in ascending order, so the -1 default sorts
            // before any index that has been set.
            return Double.compare(o1.sortIndex, o2.sortIndex);
        }
    }
}
