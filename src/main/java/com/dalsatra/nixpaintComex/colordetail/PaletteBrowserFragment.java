/*
 * Shows one base paint color and a pager of palette pages built around it. setSchemes must run
 * before onStart and onViewCreated, because both read the scheme. onStart creates a page for each
 * palette index from 0 to 7 and keeps only the pages whose palette is not empty. onViewCreated
 * paints the base swatch and its labels. The rotate and bases buttons and the help menu item all
 * act on the pager's current page. The fragment is retained across configuration changes, so the
 * pages, the bound views and the saved page index persist, and a first-run tutorial is shown until
 * a preference flag is cleared.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.nix.dalsatra_lib.ColorConverter;
import com.nix.dalsatra_lib.ReferenceWhite;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.adapter.SwatchPagerAdapter;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.util.ArrayList;

public class PaletteBrowserFragment extends Fragment{

    private FragmentActivity activity;
    private Context context;
    ShowcaseView showcaseView;
    private TextView brandLabel;
    private TextView collectionLabel;
    private TextView nameLabel;
    private TextView idLabel;
    private Button rotateButton;
    private Button basesButton;
    private ArrayList<PaintColor> schemes;
    private PaintColor scheme;
    /**
     * The pager position captured in onPause and restored in onResume; it is 0 before the first
     * pause.
     */
    private int savedPage = 0;
    private ViewPager palettePager;
    private SwatchPagerAdapter pagerAdapter;
    private View baseSwatch;
    private SharedPreferences prefs;
    private View rootView;

    /**
     * Both values are stored as given and must be set before the fragment starts.
     */
    public void setSchemes(ArrayList<PaintColor> schemes, PaintColor scheme) {
        this.schemes = schemes;
        this.scheme = scheme;
    }

    // Show an alert explaining the palette type.
    private void showHelp(int paletteIndex){
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this.context);
        View layout = View.inflate(this.context, R.layout.dialog_palette_help, null);
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();

        // Bind views.
        TextView paletteTitle = layout.findViewById(R.id.palette_help_title);
        TextView paletteText = layout.findViewById(R.id.palette_help_text);
        ImageView paletteImage = layout.findViewById(R.id.palette_help_image);
        // Indexes 0, 1, 2 and 4 fill in the title, text and image; any other index reaches default
        // and leaves those views as inflated.
        switch(paletteIndex){

            case 0:
                paletteTitle.setText(this.context.getString(R.string.palette_monochromatic));
                paletteText.setText(this.context.getString(R.string.palette_monochromatic_help));
                paletteImage.setImageDrawable(
                        ContextCompat.getDrawable(this.context, R.drawable.palette_monochromatic));
                break;
            case 1:
                paletteTitle.setText(this.context.getString(R.string.palette_complementary));
                paletteText.setText(this.context.getString(R.string.palette_complementary_help));
                paletteImage.setImageDrawable(
                        ContextCompat.getDrawable(this.context, R.drawable.palette_complementary));
                break;
            case 2:
                paletteTitle.setText(this.context.getString(R.string.palette_analogous));
                paletteText.setText(this.context.getString(R.string.palette_analogous_help));
                paletteImage.setImageDrawable(
                        ContextCompat.getDrawable(this.context, R.drawable.palette_analogous));
                break;
            case 4:
                paletteTitle.setText(this.context.getString(R.string.palette_triadic));
                paletteText.setText(this.context.getString(R.string.palette_triadic_help));
                paletteImage.setImageDrawable(
                        ContextCompat.getDrawable(this.context, R.drawable.palette_triadic));
                break;
            default:
                break;
        }

        // Load custom fonts.
        Typeface bold = Typeface.createFromAsset(this.context.getAssets(), "fonts/ComexP-Bold.otf");
        Typeface light = Typeface.createFromAsset(this.context.getAssets(), "fonts/ComexP-Light.otf");

        paletteTitle.setTypeface(bold);
        paletteText.setTypeface(light);

        // Show the dialog.
        alertDialog.show();
    }

    // Bind ID's to views.
    private void bindViews(){

        // Get views.
        baseSwatch = this.rootView.findViewById(R.id.base_swatch);
        brandLabel = this.rootView.findViewById(R.id.color_brand_label);
        collectionLabel = this.rootView.findViewById(R.id.color_collection_label);
        nameLabel = this.rootView.findViewById(R.id.color_name_label);
        idLabel = this.rootView.findViewById(R.id.color_id_label);
        palettePager = this.rootView.findViewById(R.id.palette_pager);
        basesButton = this.rootView.findViewById(R.id.button_bases);
        rotateButton = this.rootView.findViewById(R.id.button_rotate);

        // Set up ViewPager.
        pagerAdapter = new SwatchPagerAdapter(getChildFragmentManager());
        PagerTabStrip paletteTitleStrip =
                this.palettePager.findViewById(R.id.palette_pager_title);
        paletteTitleStrip.setDrawFullUnderline(false);
        paletteTitleStrip.setTextColor(Color.BLACK);
        paletteTitleStrip.setTabIndicatorColor(ContextCompat.getColor(this.context, R.color.colorAccent));

        // Load custom fonts.
        Typeface light = Typeface.createFromAsset(this.context.getAssets(), "fonts/ComexP-Light.otf");
        Typeface bold = Typeface.createFromAsset(this.context.getAssets(), "fonts/ComexP-Bold.otf");

        brandLabel.setTypeface(light);
        collectionLabel.setTypeface(light);
        nameLabel.setTypeface(light);
        idLabel.setTypeface(light);
        basesButton.setTypeface(light);
        rotateButton.setTypeface(light);

        // Set button callbacks.
        this.rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter returns the page at the pager's current position, and the cast
                // assumes every page is a PaletteFragment.
                PaletteFragment page = (PaletteFragment)pagerAdapter.getItem(palettePager.getCurrentItem());
                page.rotatePalette();
            }
        });

        this.basesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaletteFragment page = (PaletteFragment)pagerAdapter.getItem(palettePager.getCurrentItem());
                page.swapPalettes();
            }
        });

        // Change the text style of the ViewPager page titles (they are standard TextViews)
        for(int i = 0; i < paletteTitleStrip.getChildCount(); i++){
            View v = paletteTitleStrip.getChildAt(i);
            if(v instanceof TextView){
                ((TextView)v).setTypeface(bold);
            }
        }
    }

    private void showTutorial(){

        // Nothing is shown or recorded while the fragment has no activity or isVisible() returns false.
        if(this.activity != null && isVisible()){

            int titleId = R.id.palette_pager_title;

            // Create TextPaints.
            Typeface light = Typeface.createFromAsset(
                    this.activity.getAssets(), "fonts/ComexP-Light.otf");
            Typeface bold = Typeface.createFromAsset(
                    this.activity.getAssets(), "fonts/ComexP-Bold.otf");
            TextPaint messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            messagePaint.setTypeface(light);
            messagePaint.setTextAlign(Paint.Align.LEFT);
            TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setTypeface(bold);
            titlePaint.setTextAlign(Paint.Align.LEFT);

            // A new showcase is built only when none exists or the previous one is no longer
            // showing, so two are never stacked.
            if(this.showcaseView == null || !this.showcaseView.isShowing()) {

                // Set up Target and ShowcaseView builder.
                ViewTarget titleTarget =
                        new ViewTarget(titleId, activity);
                final ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);
                builder.setTarget(titleTarget); // Setup title target.
                builder.setContentTitle(getString(R.string.tutorial_palette_title));
                builder.setContentText(getString(R.string.tutorial_palette_message));
                builder.setStyle(R.style.CustomShowcaseTheme);
                builder.setContentTitlePaint(titlePaint);
                builder.setContentTextPaint(messagePaint);
                showcaseView = builder.build();
            }

            // Cleared whenever the guarded branch runs, even if a showcase was already visible, so
            // later resumes skip the tutorial.
            this.prefs.edit().putBoolean("palette_tutorial", false).apply();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Record the palette page.
        this.savedPage = this.palettePager.getCurrentItem();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Set the ActionBar title.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppUtils.applyFont(this.context,
                    "fonts/ComexP-Bold.otf",
                    this.context.getString(R.string.title_color_schemes)));
        }

        // Set adapter.
        this.palettePager.setAdapter(pagerAdapter);
        this.palettePager.setCurrentItem(savedPage);
        // Assigned here before showTutorial runs, because showTutorial writes through prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        // Show the tutorial on the first run.
        if(prefs.getBoolean("palette_tutorial", true)){
            showTutorial();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // If no color set has been created, create new palette Fragments.
        if(this.pagerAdapter.getCount() == 0){
            for(int i = 0; i < 8; i++) {
                PaletteFragment page = new PaletteFragment();
                // The scheme's lab value is the base color for every page, and i selects the
                // palette type.
                page.configure(this.context, this.schemes, this.scheme.lab, i);
                page.generatePalettes();
                page.applyPaletteType(this.context, i);
                // For example, if types 3 and 6 produce empty palettes, six pages are added and
                // each later page moves down in position.
                if(!page.palette.isEmpty()){
                    this.pagerAdapter.addPage(page);
                }
            }
        }
    }

    // Standard fragment methods.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the adapter, pages and rootView through recreation, while onAttach
        // refreshes context and activity for the new host.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_palette_browser, container, false);
            this.bindViews();
        }
        return this.rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scheme's lab values are converted under ReferenceWhite.DEFAULT and then to RGB for
        // the swatch background.
        short[] baseRgb = ColorConverter.xyzToRgb(ColorConverter.labToXyz(this.scheme.lab, ReferenceWhite.DEFAULT), ReferenceWhite.DEFAULT);
        GradientDrawable paint = new GradientDrawable();
        paint.setColor(Color.rgb(baseRgb[0], baseRgb[1], baseRgb[2]));
        this.baseSwatch.setBackground(paint);

        // The text color is derived from the same RGB value as the swatch, so all four labels
        // share one color.
        int textColor = AppUtils
                .contrastTextColor(Color.rgb(baseRgb[0], baseRgb[1], baseRgb[2]));

        brandLabel.setText(scheme.brand);
        collectionLabel.setText(scheme.collection);
        nameLabel.setText(scheme.name);
        idLabel.setText(scheme.number);

        brandLabel.setTextColor(textColor);
        collectionLabel.setTextColor(textColor);
        nameLabel.setTextColor(textColor);
        idLabel.setTextColor(textColor);

        brandLabel.setVisibility(View.VISIBLE);
        collectionLabel.setVisibility(View.VISIBLE);
        nameLabel.setVisibility(View.VISIBLE);
        idLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.fragment_palette_browser_action_items, menu);
        MenuItem helpButton = menu.findItem(R.id.action_help);
        // Forces the help item into the action bar instead of the overflow menu.
        helpButton.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        helpButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                PaletteFragment page = (PaletteFragment)pagerAdapter.getItem(palettePager.getCurrentItem());
                // Uses the page's own paletteIndex rather than the pager position, since skipped
                // types shift the positions.
                showHelp(page.paletteIndex);
                return true;
            }
        });
    }
}
