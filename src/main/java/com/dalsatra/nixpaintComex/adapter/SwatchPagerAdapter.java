/*
 * Serves palette fragments as pager pages in the order they were added with addPage. The page
 * count and the titles come straight from that list, each title being the fragment's paletteName.
 */
package com.dalsatra.nixpaintComex.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalsatra.nixpaintComex.colordetail.PaletteFragment;

import java.util.ArrayList;
import java.util.List;

public class SwatchPagerAdapter extends FragmentPagerAdapter {
    
    private List<PaletteFragment> pages = new ArrayList<>();
    
    public SwatchPagerAdapter(FragmentManager fm) {
        super(fm);
        pages.clear();
    }
    
    // Number of pages
    @Override
    public int getCount() {
        return pages.size();
    }
    
    // Fragment shown at the given page
    @Override
    public Fragment getItem(int position) {
        // A null entry stored by addPage yields a fresh PaletteFragment instead of null.
        if (pages.get(position) != null)
            return pages.get(position);
        return new PaletteFragment();
    }
    
    // Title of the given page
    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).paletteName;
    }
    
    public void addPage(PaletteFragment f) {
        pages.add(f);
    }

}
