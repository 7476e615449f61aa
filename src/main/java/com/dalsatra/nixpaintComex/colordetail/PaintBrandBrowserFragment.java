/*
 * Shows the brand names from the interior paint database for the user to choose from, and passes
 * the chosen brand to the host through PaintBrandBrowserListener. On resume it either fills the
 * list at once or, while the database is still importing, shows a blocking progress dialog and
 * waits for the database's change listener to fill the list. onPause removes that listener and the
 * dialog again, so the listener is set once per resume and cleared once per pause. The list ends
 * in a non-selectable disclaimer footer.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.adapter.BrandAdapter;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.dalsatra.nixpaintComex.util.AppUtils;

import java.util.ArrayList;

public class PaintBrandBrowserFragment extends Fragment {
    private static String screenName;
    private FirebaseAnalytics analytics;

    private FragmentActivity activity;
    private Context context;
    private ListView listView;
    private BrandAdapter adapter;
    private View rootView;
    private InteriorDatabaseHelper paintDatabase;
    private ProgressDialog progressDialog;

    PaintBrandBrowserListener listener;

    public interface PaintBrandBrowserListener {
        void onBrandSelected(String brand);
    }

    /**
     * Stores the given number under "argsInstance" in the fragment arguments.
     */
    public static PaintBrandBrowserFragment newInstance(int instanceNum) {
        PaintBrandBrowserFragment fragment = new PaintBrandBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argsInstance", instanceNum);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.brand_list);
    }
    private void populateBrands() {
        // Reads the names fresh on every call, so a reload after an import picks up new brands.
        final ArrayList<String> brands = paintDatabase.getBrandNames();

        // Adds the footer only once, since populateBrands runs on each resume and each change and
        // the list view is kept with rootView.
        if(listView.getFooterViewsCount() == 0) {
            TextView disclaimerFooter = (TextView) LayoutInflater.from(context).inflate(R.layout.short_disclaimer_textview, null);
            Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");
            disclaimerFooter.setTypeface(lightFont);
            // false marks the footer as not selectable.
            listView.addFooterView(disclaimerFooter, null, false);
        }
        adapter = new BrandAdapter(context.getApplicationContext(), R.layout.paint_brand_cell, brands);
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        // The click listener is replaced on each call and captures this call's brands list, so it
        // always matches the adapter just set.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer comes after the brand rows, at position brands.size(), so taps on it
                // are skipped. For example, with 5 brands, positions 0 to 4 select a brand and
                // position 5 is the footer.
                if (position >= brands.size()) {
                    return;
                }
                listener.onBrandSelected(brands.get(position));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(AppUtils.applyFont(
                    context, "fonts/ComexP-Bold.otf",
                    getString(R.string.title_brand_select)
            ));
        }
        // While the import runs, the list is not filled and the non-cancelable dialog blocks the
        // screen until onChanged or onPause.
        if (paintDatabase.importing) {
            progressDialog.show();
        } else {
            populateBrands();
        }

        // Replaces any earlier listener each time onResume() runs. On change it closes the progress
        // dialog and reloads the brands.
        paintDatabase.setChangeListener(new InteriorDatabaseHelper.ChangeListener() {
            @Override
            public void onChanged() {
                // Also runs when the list was already filled directly; the list is then simply
                // reloaded.
                progressDialog.dismiss();
                populateBrands();
            }
        });

    }

    /**
     * Lets go of what onResume set up: the change listener, which the database singleton would
     * keep, and the progress dialog, which onResume shows again while the import still runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        paintDatabase.setChangeListener(null);
        progressDialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and activity come from onAttach, which runs before onCreate.
        screenName = context.getClass().getSimpleName();
        this.analytics = FirebaseAnalytics.getInstance(activity);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(AppUtils.applyFont(
                context, "fonts/ComexP-Light.otf",
                context.getString(R.string.status_database_updating)
        ));
        // Not cancelable, so the user waits until the import finishes or the fragment pauses.
        progressDialog.setCancelable(false);
        // Passes the application context, which outlives this activity, to the shared helper.
        paintDatabase = InteriorDatabaseHelper.getInstance(context.getApplicationContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
        try {
            // Fails with a clearer message when the host does not implement the listener.
            listener = (PaintBrandBrowserListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PaintBrandBrowserListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, which is why populateBrands checks
        // before adding its footer.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_paint_brand_browser, container, false);
            initListView();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        analytics.setCurrentScreen(activity, "Paint Brand Browser", screenName);
    }
}
