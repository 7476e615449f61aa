/*
 * Lists paint colors for the user to pick one, with a search action that narrows the list. The
 * host must call setColors before the view is created and must implement LibraryBrowserListener,
 * which receives the tapped color. filterColors builds a new filtered list, and populateList sorts
 * it and rebuilds the adapter, so a tapped position maps straight into filteredColors. Each resume
 * sets the action bar title, and each view creation reports the screen to Firebase Analytics.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.adapter.LibraryBrowserAdapter;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.util.ArrayList;
import java.util.Collections;

public class LibraryBrowserFragment extends Fragment{
    /**
     * Static, so every instance shares it; each onCreate overwrites it with the host's class name.
     */
    private static String screenName;
    private FirebaseAnalytics analytics;

    private FragmentActivity activity;
    private Context context;
    private ListView listView;
    private LibraryBrowserAdapter adapter;
    private View rootView;
    private ArrayList<PaintColor> allColors;
    private ArrayList<PaintColor> filteredColors;

    LibraryBrowserListener listener;

    public interface LibraryBrowserListener {
        void onColorSelected(PaintColor color);
    }

    /**
     * Matches case-insensitively on the color number or name and leaves allColors unchanged. For
     * example, the query "azu" keeps a color named "Azul" or one numbered "AZU-12". An empty query
     * keeps every color, since every string contains the empty string, and both fields must be
     * non-null or toLowerCase throws.
     */
    private void filterColors(String query) {
        filteredColors = new ArrayList<PaintColor>();
        for(PaintColor color : allColors){
            if(color.number.toLowerCase().contains(query.toLowerCase()) || color.name.toLowerCase().contains(query.toLowerCase())) {
                filteredColors.add(color);
            }
        }
        populateList();
    }

    private void setupListView() {
        listView = rootView.findViewById(R.id.library_list);

        // set list view frame with zero height will remove panels
        // between each collection library.
        listView.setDividerHeight(0);
        listView.setDivider(null);
    }
    private void populateList() {
        // Sorts in place; right after setColors, filteredColors and allColors are the same list,
        // so this also reorders allColors.
        Collections.sort(filteredColors, new PaintColor.IndexComparator());
        // A new adapter each time makes the list show exactly the current filteredColors.
        adapter = new LibraryBrowserAdapter(context,
                R.layout.library_browser_cell, filteredColors, false);

        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(AppUtils.applyFont(
                    context, "fonts/ComexP-Bold.otf",
                    getString(R.string.title_color_select)
            ));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context was set in onAttach, which runs before onCreate.
        screenName = context.getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(activity);
        // Required for onCreateOptionsMenu to be called, which is where the search action is
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        try {
            // Fails with a clearer message when the host activity does not implement the listener.
            listener = (LibraryBrowserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LibraryBrowserListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so list setup runs once per fragment
        // instance, while onViewCreated still repopulates the list each time.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_library_browser, container, false);
            setupListView();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from filteredColors, the same list the adapter was built from, so the
                // position matches the shown row even after filtering.
                PaintColor color = filteredColors.get(position);
                // Tags the choice as coming from the manual search list before handing it to the
                // host.
                color.colorSource = "manual_search";
                listener.onColorSelected(color);
            }
        });
        analytics.setCurrentScreen(activity, "Library Browser", screenName);
    }

    /**
     * Points both fields at the same list; filtering later replaces only filteredColors.
     */
    public void setColors(ArrayList<PaintColor> colors) {
        allColors = colors;
        filteredColors = colors;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if(actionBar == null) { // No action bar to work with
            return;
        }

        final MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = new SearchView(actionBar.getThemedContext());
        searchView.setQueryHint(getString(R.string.ui_search_color));
        // The search view collapses to an icon that expands when tapped, and it shows in the bar
        // only if there is room.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);

        // Only onQueryTextSubmit filters the list; onQueryTextChange ignores the text.
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterColors(query);
                // Returning false lets SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        };
        searchView.setOnQueryTextListener(listener);
    }

}
