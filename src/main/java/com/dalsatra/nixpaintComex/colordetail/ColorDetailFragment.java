/*
 * Shows the details of one paint colour: it converts the colour's Lab value to RGB for a swatch,
 * lists its notes, can show a second swatch for scanned values, and offers purchase, palette,
 * colour-value, save and share actions. The host calls setColor and the optional visibility
 * setters before the view exists, because initViews and onResume read that state directly.
 * onAttach stores the context, activity and listener, and onCreate loads typefaces and analytics.
 * onCreateView inflates once and wires the views, and onResume refills them on every resume. Two
 * showcase tutorials are chained through preference flags, and saving goes through
 * SaveDialogFragment into InteriorDatabaseHelper.
 */
package com.dalsatra.nixpaintComex.colordetail;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nix.dalsatra_lib.ColorConverter;
import com.nix.dalsatra_lib.ReferenceWhite;
import com.dalsatra.nixpaintComex.R;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.PaintAnalytics;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A {@link Fragment} subclass, which is responsible for displaying color value information
 */
public class ColorDetailFragment extends Fragment {

    /**
     * Static, so every instance shares it and the last onCreate wins; it is passed as the screen
     * class name to analytics in onViewCreated.
     */
    private static String className;

    /**
     * The host activity, cast in onAttach; purchase and palette clicks are forwarded to it.
     */
    ColorDetailListener listener;
    private FragmentActivity activity;
    private Context context;
    private FirebaseAnalytics analytics;
    private SharedPreferences preferences;

    /**
     * Set only through setColor; initViews reads its brand and onResume reads its Lab value, so it
     * must be set before the view is created.
     */
    private PaintColor colorEntry;
    /**
     * Lab triple of a scanned colour, taken from colorEntry.scanLab; it stays null when the colour
     * carries no scan.
     */
    private double[] scanValues;
    private ArrayList<String> notes;
    /**
     * Defaults: palette button and save action shown, scan swatch hidden until
     * setScanVisible(true).
     */
    private Boolean schemeVisible = true;
    private Boolean saveVisible = true;
    private Boolean scanVisible = false;

    /**
     * Kept so a later call can check isShowing() and avoid building a second showcase over a
     * visible one.
     */
    private ShowcaseView toolbarTutorial;
    private ShowcaseView purchaseTutorial;
    /**
     * Loaded in onCreate, which the lifecycle runs before onCreateView calls initViews, where
     * these are first used.
     */
    private Typeface boldTypeface;
    private Typeface lightTypeface;

    private View rootView;
    private View libraryRow;
    private View scanRow;
    private TextView nameLabel;
    private TextView idLabel;
    private TextView brandLabel;
    private TextView collectionLabel;
    private TextView scanBrandLabel;
    private LinearLayout notesLayout;
    private LinearLayout notesContainer;
    private Button purchaseButton;
    private Button schemeButton;
    private Button valuesButton;

    /**
     * Parent Activity should implement this interface to be notified of the user's
     * interactions with the Fragment
     */
    public interface ColorDetailListener {
        void onPurchaseClicked(String url);
        void onSchemeClicked(PaintColor selection);
    }

    /**
     * Receives the save dialog's result and writes the customer, room and note text into
     * colorEntry itself, so the caller's PaintColor object is changed too. It then inserts the
     * swatch, logs the save and shows a toast.
     */
    private SaveDialogFragment.SaveListener saveDialogListener =
        new SaveDialogFragment.SaveListener() {
            @Override
            public void onSaved(DialogFragment dialog) {
                colorEntry.customerName = ((SaveDialogFragment) dialog).customerField.getText().toString();
                colorEntry.roomName = ((SaveDialogFragment) dialog).roomField.getText().toString();
                colorEntry.userNote = ((SaveDialogFragment) dialog).noteField.getText().toString();
                // Only a non-null scan is attached; otherwise colorEntry.scanLab keeps whatever it
                // already held.
                if (scanValues != null) {
                    colorEntry.scanLab = scanValues;
                }
                InteriorDatabaseHelper dbHelper = InteriorDatabaseHelper.getInstance(context);
                dbHelper.insertSwatch(colorEntry);
                PaintAnalytics.logPaintColorSaved(context, analytics, colorEntry);

                Toast.makeText(context,
                                AppUtils.applyFont(context,
                                        "fonts/ComexP-Light.otf",
                                        context.getString(R.string.save_completed)),
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(DialogFragment dialog) {}
        };

    /**
     * Builds and shows a dialog with RGB and CMYK values. Each is derived Lab to XYZ to RGB or
     * CMYK against the same reference white. The scan block is filled and made visible only when
     * showScan is true; otherwise those views keep the visibility from the layout.
     */
    private void showColorValues(boolean showScan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_color_values, null);
        builder.setView(view);

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");

        TextView paintValuesTitle = view.findViewById(R.id.paint_value_title);
        TextView paintValues = view.findViewById(R.id.paint_value_label);
        TextView scanValuesTitle = view.findViewById(R.id.scan_value_title);
        // This local TextView shadows the scanValues field, which is why the Lab array below is
        // read through this.scanValues.
        TextView scanValues = view.findViewById(R.id.scan_value_label);

        double[] paintXyz = ColorConverter.labToXyz(this.colorEntry.lab, ReferenceWhite.DEFAULT);
        short[] paintRgb = ColorConverter.xyzToRgb(paintXyz, ReferenceWhite.DEFAULT);
        // CMYK components come back as fractions and are scaled by 100 in the format below; for
        // example, 0.253 prints as "25%" with %.0f.
        double[] paintCmyk = ColorConverter.toCmyk(context, paintXyz, ReferenceWhite.DEFAULT, Boolean.TRUE);

        String paintValuesFormat = "RGB: %d, %d, %d\nCMYK: %.0f%%, %.0f%%, %.0f%%, %.0f%%";
        // A fixed locale keeps the number formatting independent of the device language.
        String paintValuesStr =
            String.format(
                Locale.CANADA,
                paintValuesFormat,
                paintRgb[0],
                paintRgb[1],
                paintRgb[2],
                paintCmyk[0] * 100,
                paintCmyk[1] * 100,
                paintCmyk[2] * 100,
                paintCmyk[3] * 100);

        paintValues.setText(paintValuesStr);

        if (showScan) {
            double[] scanXyz = ColorConverter.labToXyz(this.scanValues, ReferenceWhite.DEFAULT);
            short[] scanRgb = ColorConverter.xyzToRgb(scanXyz, ReferenceWhite.DEFAULT);
            double[] scanCmyk = ColorConverter.toCmyk(context, scanXyz, ReferenceWhite.DEFAULT, Boolean.TRUE);

            // Reuses the paint format string so the scan text lines up with the paint text.
            String scanValuesStr =
                String.format(
                    Locale.CANADA,
                    paintValuesFormat,
                    scanRgb[0],
                    scanRgb[1],
                    scanRgb[2],
                    scanCmyk[0] * 100,
                    scanCmyk[1] * 100,
                    scanCmyk[2] * 100,
                    scanCmyk[3] * 100);

            scanValues.setText(scanValuesStr);
            scanValuesTitle.setVisibility(View.VISIBLE);
            scanValues.setVisibility(View.VISIBLE);
        }

        paintValuesTitle.setTypeface(boldFont);
        scanValuesTitle.setTypeface(boldFont);
        paintValues.setTypeface(lightFont);
        scanValues.setTypeface(lightFont);
        builder.create().show();
    }

    /**
     * Runs once per inflation. It looks up views, applies typefaces and wires the buttons. The
     * palette button's visibility is applied only here, so setSchemeVisible must be called before
     * the first onCreateView.
     */
    private void initViews() {
        purchaseButton = rootView.findViewById(R.id.button_purchase);
        schemeButton = rootView.findViewById(R.id.button_scheme);
        valuesButton = rootView.findViewById(R.id.button_values);
        libraryRow = rootView.findViewById(R.id.library_swatch);
        scanRow = rootView.findViewById(R.id.scan_swatch);
        // The library and scan rows contain the same label ids, so lookups are scoped to each row
        // to get the right instance.
        nameLabel = libraryRow.findViewById(R.id.color_name_label);
        idLabel = libraryRow.findViewById(R.id.color_id_label);
        brandLabel = libraryRow.findViewById(R.id.color_brand_label);
        collectionLabel = libraryRow.findViewById(R.id.color_collection_label);
        scanBrandLabel = scanRow.findViewById(R.id.color_brand_label);
        notesLayout = rootView.findViewById(R.id.notes_layout);
        notesContainer = rootView.findViewById(R.id.notes_values);

        purchaseButton.setTypeface(lightTypeface);
        schemeButton.setTypeface(lightTypeface);
        valuesButton.setTypeface(lightTypeface);
        nameLabel.setTypeface(lightTypeface);
        idLabel.setTypeface(lightTypeface);
        brandLabel.setTypeface(lightTypeface);
        collectionLabel.setTypeface(lightTypeface);
        scanBrandLabel.setTypeface(lightTypeface);

        TextView notesTitle = notesContainer.findViewById(R.id.note_title);
        notesTitle.setTypeface(boldTypeface);

        // Builds a resource name from the brand: lower-cased, with whitespace and hyphens removed,
        // then prefixed. For example, "Foo Bar-Paints" becomes "url_foobarpaints".
        final String key = "url_"+this.colorEntry.brand.toLowerCase().replaceAll("\\s+","").replaceAll("-","");
        // getIdentifier returns 0 when no string resource has that name.
        final int stringId = context.getResources().getIdentifier(key , "string", context.getPackageName());

        if (stringId == 0) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE used for the palette
            // button.
            purchaseButton.setVisibility(View.INVISIBLE);
        }

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // stringId is captured when the view is built, so the URL follows the brand that
                // was set before inflation.
                listener.onPurchaseClicked(context.getString(stringId));
                PaintAnalytics.logPurchasePaintSelected(analytics, colorEntry);
            }
        });

        schemeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onSchemeClicked(colorEntry);
                PaintAnalytics.logGeneratePaletteSelected(analytics, colorEntry);
            }
        });

        valuesButton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    // scanVisible is read at click time, so a later setScanVisible call affects
                    // this dialog.
                    showColorValues(scanVisible);
                }
            });

        if (this.schemeVisible) {
            schemeButton.setVisibility(View.VISIBLE);
        } else {
            schemeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs an attached activity and a visible fragment. It uses preferences, which onResume
     * assigns first. It is reached from tutorialListener once the toolbar showcase hides.
     */
    private void showPurchaseTutorial() {
        if (activity != null && isVisible()) {
            Typeface light = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Light.otf");
            Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Bold.otf");
            TextPaint lightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            lightPaint.setTypeface(light);
            lightPaint.setTextAlign(Paint.Align.LEFT);
            TextPaint boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setTypeface(bold);
            boldPaint.setTextAlign(Paint.Align.LEFT);

            // A new showcase is built only when none exists yet or the existing one fails the isShowing()
            // check, which keeps repeated calls from stacking showcases.
            if (purchaseTutorial == null || !purchaseTutorial.isShowing()) {
                Target position =
                    new Target() {
                        // The showcase evaluates this point lazily. It is the horizontal centre of
                        // the root view and the bottom edge of the purchase button in window
                        // coordinates; for example, a button top at 900 with height 120 gives y =
                        // 1020.
                        public Point getPoint() {
                            View button = purchaseButton;
                            int[] location = new int[2];
                            button.getLocationInWindow(location);
                            int x = rootView.getWidth() / 2;
                            int y = location[1] + button.getHeight();
                            return new Point(x, y);
                        }
                    };

                ShowcaseView.Builder buttonBuilder =
                    new ShowcaseView.Builder(activity);
                buttonBuilder.setTarget(position);
                buttonBuilder.setContentTitle(getString(R.string.tutorial_scheme_title));
                buttonBuilder.setContentText(getString(R.string.tutorial_scheme_message));
                buttonBuilder.setStyle(R.style.CustomShowcaseTheme);
                buttonBuilder.setContentTitlePaint(boldPaint);
                buttonBuilder.setContentTextPaint(lightPaint);
                purchaseTutorial = buttonBuilder.build();
                // Records that this tutorial has been shown.
                preferences.edit().putBoolean("purchase_tutorial", false).apply();
            }
        }
    }

    /**
     * Builds the toolbar showcase under the same guards as the purchase tutorial, and attaches
     * tutorialListener so that hiding it continues to the purchase tutorial.
     */
    private void showToolbarTutorial() {
        if (activity != null && isVisible()) {
            Typeface light = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Light.otf");
            Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/ComexP-Bold.otf");
            TextPaint lightPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            lightPaint.setTypeface(light);
            lightPaint.setTextAlign(Paint.Align.LEFT);
            TextPaint boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setTypeface(bold);
            boldPaint.setTextAlign(Paint.Align.LEFT);

            if (toolbarTutorial == null || !toolbarTutorial.isShowing()) {
                Target position =
                    new Target() {
                        public Point getPoint() {
                            View barView = activity.findViewById(R.id.toolbar);
                            int[] barLocation = new int[2];
                            barView.getLocationInWindow(barLocation);

                            // Aims at the centre of a square of toolbar height at the right end;
                            // for example, width 1080 and height 168 give x = 996 and y = toolbar
                            // top + 84.
                            int x = barView.getWidth() - (barView.getHeight() / 2);
                            int y = barLocation[1] + (barView.getHeight() / 2);
                            return new Point(x, y);
                        }
                    };

                ShowcaseView.Builder builder =
                    new ShowcaseView.Builder(activity);
                builder.setTarget(position);
                builder.setContentTitle(getString(R.string.tutorial_detail_menu_title));
                builder.setContentText(getString(R.string.tutorial_detail_menu_message));
                builder.setStyle(R.style.CustomShowcaseTheme);
                builder.setContentTitlePaint(boldPaint);
                builder.setContentTextPaint(lightPaint);
                toolbarTutorial = builder.build();
                toolbarTutorial.setOnShowcaseEventListener(tutorialListener);
            }
        }
    }

    /**
     * Only onShowcaseViewHide acts: it clears share_tutorial so later resumes skip the toolbar
     * showcase, then moves on to the purchase tutorial.
     */
    private OnShowcaseEventListener tutorialListener = new OnShowcaseEventListener() {
        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {}
        public void onShowcaseViewShow(ShowcaseView showcaseView) {}
        public void onShowcaseViewHide(ShowcaseView showcaseView) {
            preferences.edit().putBoolean("share_tutorial", false).apply();
            showPurchaseTutorial();
        }

        @Override
        public void onShowcaseViewTouchBlocked(MotionEvent event) {

        }
    };

    /**
     * Repopulates everything on each resume because the same rootView is reused across view
     * creations.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Show right action bar title */
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        // The cast requires the host to be an AppCompatActivity; getSupportActionBar can still
        // return null when there is no action bar.
        ActionBar actionBar = compatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(AppUtils.applyFont(context,
                    "fonts/ComexP-Bold.otf",
                    getString(R.string.title_color_detail)));
        }

        /* Prepare and display the color swatch */
        double[] xyz = ColorConverter.labToXyz(this.colorEntry.lab, ReferenceWhite.DEFAULT);
        short[] rgb = ColorConverter.xyzToRgb(xyz, ReferenceWhite.DEFAULT);
        // The converter's short components are passed directly as 0-255 channel values.
        int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
        // One text colour, computed from the swatch colour, is applied to all four labels that sit
        // on the swatch.
        int textColor = AppUtils.contrastTextColor(color);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        libraryRow.setBackground(drawable);

        nameLabel.setText(this.colorEntry.name);
        idLabel.setText(this.colorEntry.number);
        nameLabel.setTextColor(textColor);
        idLabel.setTextColor(textColor);
        brandLabel.setTextColor(textColor);
        collectionLabel.setTextColor(textColor);

        brandLabel.setText(colorEntry.brand);
        collectionLabel.setText(colorEntry.collection);

        nameLabel.setVisibility(View.VISIBLE);
        idLabel.setVisibility(View.VISIBLE);
        brandLabel.setVisibility(View.VISIBLE);
        collectionLabel.setVisibility(View.VISIBLE);

        // Cleared first so repeated resumes do not append duplicate notes.
        notesLayout.removeAllViews();
        for (String text : notes) {
            TextView note = (TextView) LayoutInflater.from(context).inflate(R.layout.note_textview_layout, null);
            note.setText(text);
            note.setTypeface(lightTypeface);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            notesLayout.addView(note, lp);
            // Set inside the loop, so the notes section becomes visible only when there is at
            // least one note.
            notesContainer.setVisibility(View.VISIBLE);
        }

        /* If necessary show the share tutorial */
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the tutorial runs until tutorialListener clears the flag.
        boolean showShareTutorial = preferences.getBoolean("share_tutorial", true);
        if (showShareTutorial) {
            showToolbarTutorial();
        }

        /* If necessary display scan info section */
        if (scanVisible && scanValues != null) {
            double[] scanXyz = ColorConverter.labToXyz(this.scanValues, ReferenceWhite.DEFAULT);
            short[] scanRgb = ColorConverter.xyzToRgb(scanXyz, ReferenceWhite.DEFAULT);
            int scanColor = Color.rgb(scanRgb[0], scanRgb[1], scanRgb[2]);

            GradientDrawable scanDrawable = new GradientDrawable();
            scanDrawable.setColor(scanColor);
            scanRow.setBackground(scanDrawable);

            // The scan label takes the contrast colour of the scan swatch it sits on.
            scanBrandLabel.setTextColor(AppUtils.contrastTextColor(scanColor));
            scanRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Define if the palette-generation button should be displayed on the view
     * @param schemeVisible boolean True if the button should be displayed; false otherwise
     */
    public void setSchemeVisible(Boolean schemeVisible) {
        // Read only in initViews, so it has no effect once the view has been inflated.
        this.schemeVisible = schemeVisible;
    }

    /**
     * context and activity were stored by onAttach, which the fragment lifecycle runs before
     * onCreate.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        className = context.getClass().getSimpleName();
        analytics = FirebaseAnalytics.getInstance(activity);

        setHasOptionsMenu(true);
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Bold.otf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ComexP-Light.otf");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();

        // Make sure that the parent Activity has implemented expected interface
        try {
            // A host that does not implement ColorDetailListener fails here, with the message
            // naming the activity.
            listener = (ColorDetailListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ColorDetailListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /* Inflate the layout only once and reuse the same view afterwards */
        if (rootView == null) {
            // Because rootView is cached, initViews and its click listeners run only once per
            // fragment instance.
            rootView = inflater.inflate(R.layout.fragment_color_detail, container, false);
            initViews();
        }

        return rootView;
    }

    /**
     * Define if the color swatch should be displayed on the view, for comparison to color values
     * @param scanVisible boolean True if the swatch and label should be displayed; false otherwise
     */
    public void setScanVisible(Boolean scanVisible) {
        this.scanVisible = scanVisible;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the screen to analytics under the static className set in onCreate.
        analytics.setCurrentScreen(activity, "Color Details", className);
    }

    /**
     * saveVisible is read each time the menu is built, so setSaveVisible takes effect on the next
     * menu creation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        /* Inflate the menu; this adds items to the action bar if it is present */
        inflater.inflate(R.menu.fragment_color_detail_action_items, menu);

        /* Set up save menu action */
        MenuItem saveAction = menu.findItem(R.id.action_save);
        saveAction.setVisible(this.saveVisible);
        saveAction.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        saveAction.setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    /* Show the save dialog to allow user to complete insert */
                    SaveDialogFragment saveDialog = new SaveDialogFragment();
                    saveDialog.setListener(saveDialogListener);
                    saveDialog.show(activity.getSupportFragmentManager(), "save_dialog");
                    return true;
                }
            });

        /* Set up share menu action */
        MenuItem shareAction = menu.findItem(R.id.action_share);
        shareAction.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        shareAction.setOnMenuItemClickListener(
            new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Shares colorEntry as it currently stands, including any fields filled in by
                    // an earlier save.
                    AppUtils.shareColor(context, colorEntry);
                    PaintAnalytics.logPaintColorShared(analytics, colorEntry);
                    return true;
                }
            });
    }

    /**
     * Display information about the specified colorentry
     * @param color PaintColor The color value to display
     */
    public void setColor(PaintColor color) {
        this.colorEntry = color;
        this.notes = this.colorEntry.getSearchTerms(false);
        if (colorEntry.scanLab != null) {
            // Replaced only when the new colour has a scan, so a scan from an earlier setColor
            // call remains when the new colour has none.
            this.scanValues = color.scanLab;
        }
    }

    /**
     * Define if the save option should be displayed when the view is created
     * @param saveVisible boolean True if the save action should be visible; false otherwise
     */
    public void setSaveVisible(Boolean saveVisible) {
        // Read in onCreateOptionsMenu to show or hide the save action.
        this.saveVisible = saveVisible;
    }
}
