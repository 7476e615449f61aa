/*
 * Shows the paint list handed in through setPaints as a tappable list in which each tap flips one
 * paint's selected flag and rebuilds the adapter. A select-all menu item selects every paint, or
 * clears every paint when all are already selected. The confirm button stays disabled until at
 * least one paint is selected, and it then passes the same list object back to the hosting
 * activity. The host must implement PaintCollectionBrowserListener, and onAttach checks this.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.adapter.CollectionAdapter;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.CollectionPaint;

import java.util.ArrayList;

/**
 * This fragment shows a selectable list of paint collections.
 */
public class CollectionBrowserFragment extends Fragment {

    // This interface must be implemented to use this Fragment in other Activities.
    public interface PaintCollectionBrowserListener {
        // Callback to provide the selected paints back to the hosting activity.
        void onPaintsSelected(ArrayList<CollectionPaint> paints);
    }

    /**
     * Kept across onCreateView calls, so the layout is inflated and bound only once per instance.
     */
    private View rootView;
    private FragmentActivity activity;
    private Context context;
    private FirebaseAnalytics analytics;
    /**
     * Set from the attached context's class name and sent to analytics with the screen name.
     */
    private static String screenName;
    /**
     * The selection is stored in place in these objects, and this same list is later passed to the
     * listener.
     */
    private ArrayList<CollectionPaint> paints;
    private ListView collectionList;
    private Button confirmButton;
    private CollectionAdapter adapter;
    PaintCollectionBrowserListener listener;

    // Bind ID's to views.
    private void bindViews(){

        // List view.
        collectionList = rootView.findViewById(R.id.collection_list);
        // A zero height and a null divider together remove the separator lines between cells.
        collectionList.setDividerHeight(0);
        collectionList.setDivider(null);

        // Bind certain items to views.
        confirmButton = rootView.findViewById(R.id.confirm_button);
        // Starts disabled and is only enabled by refreshPaints once a selected paint is found.
        confirmButton.setEnabled(false);

        // Load custom typeface.
        confirmButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf"));
    }

    // Rebuild the list adapter and enable the confirm button when anything is selected.
    private void refreshPaints(){
        // A new adapter is built over the same list on every refresh, so the cells redraw with the
        // current selected flags.
        adapter = new CollectionAdapter(context, R.layout.paint_collection_cell, paints);
        if(adapter != null){
            collectionList.setAdapter(adapter);
        }

        // For example, three paints with one selected enables the button, while an empty list or
        // no selection leaves it disabled.
        Boolean selected = false;
        for(CollectionPaint paint : paints){
            if(paint.selected){
                selected = true;
            }
        }
        confirmButton.setEnabled(selected);
    }

    // Standard fragment methods.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
        try {
            // getActivity() is cast to the listener, and a failed cast is rethrown with a message
            // naming the activity.
            listener = (PaintCollectionBrowserListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PaintCollectionBrowserListener");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppUtils.applyFont(this.context, "fonts/ComexP-Bold.otf", getString(R.string.title_collection_select)));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having already stored context and activity, which the fragment
        // lifecycle runs before onCreate.
        screenName = this.context.getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(this.activity);
        this.setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_paint_collection_browser, container, false);
            bindViews();
        }
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // paints must already be set through setPaints, or this iteration fails.
        refreshPaints();
        collectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CollectionPaint paint = paints.get(position);
                paint.setSelected(!paint.selected);
                // Writes the same object back at the same index, so the list size and order do not
                // change.
                paints.set(position, paint);
                refreshPaints();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole list is passed, including unselected paints, so the receiver has to
                // check each selected flag.
                listener.onPaintsSelected(paints);
            }
        });

        analytics.setCurrentScreen(activity, "Paint Collection Browser", screenName);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_collection_browser_action_items, menu);
        MenuItem menuItem = menu.findItem(R.id.action_select_all);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int selected = 0;
                for(CollectionPaint paint : paints){
                    if(paint.selected){
                        selected++;
                    }
                }
                // If all are selected this is false and clears them; otherwise it selects all. For
                // example, 2 of 5 selected gives true, and 5 of 5 gives false. An empty list gives
                // false and changes nothing.
                Boolean select = selected != paints.size();
                for(CollectionPaint paint : paints){
                    int index = paints.indexOf(paint);
                    paint.setSelected(select);
                    paints.set(index, paint);
                }
                refreshPaints();

                return true;
            }
        });
    }

    public void setPaints(ArrayList<CollectionPaint> paints){
        this.paints = paints;
    }
}
