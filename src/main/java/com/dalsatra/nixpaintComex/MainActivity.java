/*
 * Hosts the navigation drawer and a FragNavController with three root tabs: scan, swatches and
 * paint library. It is also the listener for the child screens, so each screen's callback here
 * builds the next fragment and then pushes it, switches tab or clears the stack. Brand and
 * collection choices load paints from InteriorDatabaseHelper into the shared samples list.
 * showLibraryDirectly decides whether those paints open a library browser, or replace the scan
 * fragment's matches and are saved to preferences. The scan fragment is found only through the tag
 * it reports in setScanFragmentTag, and drawer items read or change its device, haptic and debug
 * state. Transaction callbacks keep the drawer's checked item and the hamburger or back-arrow icon
 * in step with the fragment stack.
 */
package com.dalsatra.nixpaintComex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ncapdevi.fragnav.FragNavController;
import com.dalsatra.nixpaintComex.colordetail.CollectionBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.ColorDetailFragment;
import com.dalsatra.nixpaintComex.colordetail.DisclaimersFragment;
import com.dalsatra.nixpaintComex.colordetail.LibraryBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.PaintBrandBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.PaletteBrowserFragment;
import com.dalsatra.nixpaintComex.colordetail.PaletteFragment;
import com.dalsatra.nixpaintComex.colordetail.RegulatoryFragment;
import com.dalsatra.nixpaintComex.colordetail.ScanFragment;
import com.dalsatra.nixpaintComex.colordetail.SwatchBrowserFragment;
import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.dalsatra.nixpaintComex.util.AppUtils;
import com.dalsatra.nixpaintComex.util.CollectionPaint;
import com.dalsatra.nixpaintComex.util.PaintColor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Main application activity.
 * Provides navigation across the app
 */
public class MainActivity extends AppCompatActivity implements FragNavController.RootFragmentListener, FragNavController.TransactionListener, ColorDetailFragment.ColorDetailListener, LibraryBrowserFragment.LibraryBrowserListener, NavigationView.OnNavigationItemSelectedListener, PaintBrandBrowserFragment.PaintBrandBrowserListener, CollectionBrowserFragment.PaintCollectionBrowserListener, PaletteFragment.PaletteListener, ScanFragment.ScanListener, SwatchBrowserFragment.SwatchBrowserListener {

    /**
     * Drawer menu; the callbacks below check its items, retitle them with the app font, and show
     * or hide the device section.
     */
    NavigationView navigationView;

    //is the back arrow shown
    private boolean backArrowShown = false;
    //whether brand/collection selection opens the library browser rather than updating scan matches
    private Boolean showLibraryDirectly = true;
    //all paint library colors, used by the palette browser
    ArrayList<PaintColor> libraryColors;
    //debug mode tracker - pressing on app version x times will enable it
    private int appVersionTaps = 0;

    // fragment navigator to handle fragment navigation events
    private FragNavController fragmentNavigator;

    //tag used to look up the scan fragment
    private String scanFragmentTag;

    //shared prefs for all screens
    private SharedPreferences preferences;

    //action bar toggle
    ActionBarDrawerToggle drawerToggle;

    //palette browser
    PaletteBrowserFragment paletteBrowser;

    //paint samples for the current selection
    ArrayList<PaintColor> samples;

    private static final String TAG = MainActivity.class.getSimpleName();


    /**
     *  Sets actionbar state
     * @param showArrow Whether arrow or hamburger icon is show
     */
    private void updateNavigationIcon(boolean showArrow) {
        // The back arrow replaces the drawer icon whenever the current tab is not at its root;
        // onFragmentTransaction and onTabTransaction pass !isRootFragment() here after each
        // change.
        if (showArrow) {
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!backArrowShown) {
                // The click listener is installed only on the switch from hamburger to arrow, so
                // repeated pushes keep a single listener. A tap goes through onBackPressed, which
                // closes an open drawer before popping.
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                backArrowShown = true;
            }
        } else {
            // Returning to the root removes the listener and clears the flag, so the next push
            // installs the listener again.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.setToolbarNavigationClickListener(null);
            backArrowShown = false;
        }
    }


    /**
     * Retrieves application version from package manager
     * @return app version name
     */
    private String appVersionTitle() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the stack trace is printed and the title is formatted with
        // an empty version string instead of throwing.
        return getString(R.string.title_app_version, pInfo != null ? pInfo.versionName : "");
    }

    /**
     * Shows whatever samples holds last: paints of a brand, of chosen collections, or the scan
     * matches reported through onMatchesLoaded.
     */
    private void showLibraryBrowser() {
        LibraryBrowserFragment libraryFragment = new LibraryBrowserFragment();
        libraryFragment.setColors(samples);
        fragmentNavigator.pushFragment(libraryFragment);
    }

    @Override
    public Fragment getRootFragment(int index) {
        // Called by FragNavController for each of the three tabs declared in onCreate. The index
        // is the tab position used by switchTab, so any index other than 0 to 2 throws.
        switch (index) {
            case 0:
                //scan fragment
                return ScanFragment.newInstance(0);
            case 1:
                // swatchbook
                return SwatchBrowserFragment.newInstance(0);
            case 2:
                // paint library
                return PaintBrandBrowserFragment.newInstance(0);
            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    @Override
    public void onBrandSelected(String brand) {
        InteriorDatabaseHelper database = InteriorDatabaseHelper.getInstance(getApplicationContext());
        // determine if brand has multiple collections
        ArrayList<String> availableCollections = database.getCollectionNames(brand);

        // A brand with exactly one collection skips the collection browser and loads its paints at
        // once. Zero or several collections go to the browser with one entry per name, so zero
        // gives an empty browser.
        if (availableCollections.size() == 1) {
            // samples is replaced here even when, in scan-match mode, the scan fragment is not
            // found and nothing else happens.
            samples = database.getLibraryByBrand(brand);
            Log.d("MainActivity", String.format(Locale.CANADA, "Fetched %d samples", samples.size()));
            if (showLibraryDirectly) {

                showLibraryBrowser();

            } else {
                ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
                // Nothing is stored or navigated if the scan fragment cannot be found under
                // scanFragmentTag.
                if (scanFragment != null) {
                    scanFragment.setMatches(samples);
                    SharedPreferences.Editor editor = preferences.edit();
                    // With a single collection there is no choice to record, so an empty
                    // collection set is stored; onPaintsSelected stores the chosen names instead.
                    editor.putString("selected_brand", brand);
                    Set<String> selectedCollections = new HashSet<>();
                    editor.putStringSet("selected_collections", selectedCollections);
                    editor.apply();
                    // Pops the brand and collection pickers pushed since openLibrarySelect,
                    // returning the current tab to its root with the new matches set.
                    fragmentNavigator.clearStack();
                }
            }

        } else {
            // Each collection name becomes a CollectionPaint paired with the brand. For example, a
            // brand with collections A and B yields two entries, and the browser reports the
            // chosen ones through onPaintsSelected.
            ArrayList<CollectionPaint> codes = new ArrayList<>();
            for (String collection : availableCollections)
                codes.add(new CollectionPaint(brand, collection));

            //show collection browser
            CollectionBrowserFragment collectionFragment = new CollectionBrowserFragment();
            collectionFragment.setPaints(codes);
            fragmentNavigator.pushFragment(collectionFragment);

        }

    }

    /**
     * Open palette browser
     *
     * @param swatchColor selected color
     */
    @Override
    public void onSchemeClicked(PaintColor swatchColor) {

        // The full library is queried only while the list is empty, so the first scheme request
        // loads it and later ones reuse it. If the query returns nothing, the next call queries
        // again.
        if (libraryColors.size() == 0)
            libraryColors = InteriorDatabaseHelper.getInstance(getApplicationContext())
                    .getAllLibrary();

        // The browser is kept in the paletteBrowser field as well as being pushed on the current
        // tab's stack.
        paletteBrowser = new PaletteBrowserFragment();
        paletteBrowser.setSchemes(libraryColors, swatchColor);
        fragmentNavigator.pushFragment(paletteBrowser);
    }


    /**
     * Opens color detail for a selected color from a paint scheme
     * @param color selected paint
     */
    @Override
    public void onPaletteColorSelected(PaintColor color) {
        // Same detail screen as onColorSelected, but with the scheme section made visible.
        ColorDetailFragment selectedColor = new ColorDetailFragment();
        selectedColor.setColor(color);
        selectedColor.setSchemeVisible(true);
        fragmentNavigator.pushFragment(selectedColor);
    }

    /**
     * Returns to the previous screen
     */
    @Override
    public void onEmpty() {
        // Clears the current tab's whole stack back to its root, not only the top screen.
        fragmentNavigator.clearStack();
    }

    /**
     * Updates device info in the navigation menu
     */
    @Override
    public void refreshView() {
        ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
        try {
            // Acts only when the scan fragment is found by its tag. The connected state shows the
            // device section, the disconnected state hides it, and any other state leaves the menu
            // unchanged.
            if (scanFragment != null && scanFragment.connectionState == ScanFragment.ConnectionState.connected) {
                Menu menu = navigationView.getMenu();
                MenuItem section = menu.findItem(R.id.device_info_section);
                section.setVisible(true);

                String batteryTitle;
                // The title is formatted with the current battery level, and applyFontToTitle runs
                // again because setTitle replaces the styled text.
                batteryTitle = getString(R.string.device_battery_level, scanFragment.batteryLevel);

                MenuItem battery = menu.findItem(R.id.nav_battery);
                battery.setTitle(batteryTitle);
                applyFontToTitle(battery);

                // Below 20 a fixed alert icon is used. At 20 or more, the full-battery bitmap and
                // the level go to AppUtils.batteryIcon, and its result becomes the icon. For
                // example, 15 shows the alert icon and 80 the drawn one.
                if (scanFragment.batteryLevel < 20) {
                    battery.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_battery_alert_black_24dp));
                } else {
                    Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_battery_full_black_24dp);
                    Bitmap actualIcon = AppUtils.batteryIcon(scanFragment.batteryLevel, icon);
                    battery.setIcon(new BitmapDrawable(getResources(), actualIcon));
                }
            } else if (scanFragment != null && scanFragment.connectionState == ScanFragment.ConnectionState.disconnected) {
                Menu menu = navigationView.getMenu();
                MenuItem section = menu.findItem(R.id.device_info_section);
                section.setVisible(false);
            }
        }
        catch (NullPointerException e) {
            // A NullPointerException from a menu lookup or from the scan fragment's fields is
            // printed, and that refresh is dropped.
            e.printStackTrace();
        }
    }

    @Override
    public void openLibrarySelect() {
        // Switches brand and collection picks into scan-match mode until the drawer's paint
        // library item sets the flag back to true. The brand browser is pushed on the current tab
        // instead of switching to the library tab.
        showLibraryDirectly = false;
        fragmentNavigator.pushFragment(new PaintBrandBrowserFragment());
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Back handling runs in this order: an open drawer closes first, then a pushed screen
            // pops, then a non-first tab returns to tab 0. Only at tab 0's root does the default
            // behavior close the activity.
            if (!fragmentNavigator.isRootFragment())
                fragmentNavigator.popFragment();
            else if (fragmentNavigator.getCurrentStackIndex() != 0)
                fragmentNavigator.switchTab(0);
            else
                super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On Android 6.0 and later, coarse location is requested at runtime before super.onCreate.
        // Request code 1 is the one onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // set app bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // side menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; updateNavigationIcon
        // later swaps its indicator for a back arrow.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //load paint brand names
        InteriorDatabaseHelper.getInstance(getApplicationContext()).getBrandNames();

        // Starts empty so onSchemeClicked loads the library on first use.
        libraryColors = new ArrayList<>();

        // The default preferences hold the haptic, debug, device, tutorial and selected-library
        // values that the handlers below read and write.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Fragment Navigation Controller
        FragNavController.Builder navBuilder =
                FragNavController.newBuilder(savedInstanceState,
                        getSupportFragmentManager(),
                        R.id.contentContainer);
        // Registering this activity makes onTabTransaction and onFragmentTransaction fire on tab
        // and stack changes, keeping the drawer check and the navigation icon current.
        navBuilder.transactionListener(this);

        //root fragments determine which tabs will be shown
        navBuilder.rootFragmentListener(this, 3);

        // fragmentNavigator stays null until build returns, which is why onTabTransaction checks
        // it before use.
        fragmentNavigator = navBuilder.build();

        Menu menu = navigationView.getMenu();

        // selects default menu item
        menu.findItem(R.id.nav_scan_color).setChecked(true);
        menu.findItem(R.id.nav_app_version).setTitle(appVersionTitle());

        // The haptic icon starts from the stored flag, which counts as enabled when nothing is
        // saved.
        updateHapticIcon(preferences.getBoolean("haptic", true));

        // Each top-level item, and each item of its submenu, gets its title restyled with the app
        // font.
        for (int j = 0; j < menu.size(); j++) {
            MenuItem mi = menu.getItem(j);

            //for sub menu items
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int k = 0; k < subMenu.size(); k++) {
                    MenuItem subMenuItem = subMenu.getItem(k);
                    applyFontToTitle(subMenuItem);
                }
            }
            applyFontToTitle(mi);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //clean up cache
        if(!isChangingConfigurations()) {
            // The cache directory is deleted only when the activity is finishing for good, not
            // when it is recreated for a configuration change such as rotation.
            File cache = getCacheDir();
            deleteRecursively(cache);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1, the location request from onCreate, is handled. An empty grant
        // array counts as a denial and shows the permission error toast.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Coarse location permission granted");
                } else {
                    Log.e(TAG, "Can't access location permission, scan will be impossible");

                    String fontPath = "fonts/ComexP-Light.otf";
                    CharSequence text = getResources().getText(R.string.permission_error);
                    Toast.makeText(this, AppUtils.applyFont(this, fontPath, text), Toast.LENGTH_LONG).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens selected url in internet browser
     *
     * @param url source url
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            // If no installed app can handle the view intent, the ActivityNotFoundException is
            // caught and an error toast is shown instead.
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            //Message no default web browser
            Toast.makeText(this, this.getString(R.string.web_browser_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchaseClicked(String url) {
        openUrl(url);
    }

    /**
     * Opens color detail fragment
     *
     * @param color color
     */
    @Override
    public void onColorSelected(PaintColor color) {
        // A plain detail screen with default sections, pushed on the current tab's stack.
        ColorDetailFragment selectedColor = new ColorDetailFragment();
        selectedColor.setColor(color);
        fragmentNavigator.pushFragment(selectedColor);
    }

    @Override
    public void setScanFragmentTag(String tag) {
        // Tag supplied by the scan fragment; every lookup of that fragment in this activity uses
        // it.
        scanFragmentTag = tag;
    }

    /**
     * Loads paints for the selected collections
     *
     * @param codes selected brand and collection entries
     */
    @Override
    public void onPaintsSelected(ArrayList<CollectionPaint> codes) {

        InteriorDatabaseHelper database = InteriorDatabaseHelper.getInstance(getApplicationContext());
        // The database returns the paints for the given brand and collection entries, and they
        // replace samples.
        samples = database.getEntriesForSelections(codes);
        Log.d("MainActivity", String.format(Locale.CANADA, "Fetched %d samples", samples.size()));
        if (showLibraryDirectly) {

            showLibraryBrowser();

        } else
        {
            ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
            if (scanFragment != null) {
                scanFragment.setMatches(samples);
                SharedPreferences.Editor editor = preferences.edit();
                Set<String> selectedCollections = new HashSet<>();
                // The brand is read from the first entry, so codes must be non-empty. Only entries
                // flagged selected add their collection names. For example, entries A (selected)
                // and B (not) store just A.
                String brand = codes.get(0).brand;
                editor.putString("selected_brand", brand);
                for (CollectionPaint collection : codes) {
                    if (collection.selected)
                        selectedCollections.add(collection.collection);
                }
                editor.putStringSet("selected_collections", selectedCollections);
                editor.apply();
                fragmentNavigator.clearStack();
            }

        }
    }


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The three top-level items map to tab indices 0, 1 and 2 from getRootFragment. Choosing
        // the library tab here also restores direct library browsing.
        if (id == R.id.nav_scan_color) {
            fragmentNavigator.switchTab(0);
        } else if (id == R.id.nav_swatches) {
            fragmentNavigator.switchTab(1);
        } else if (id == R.id.nav_paint_library) {
            showLibraryDirectly = true;
            fragmentNavigator.switchTab(2);
        } else if (id == R.id.nav_haptic) {
            // The preference flips even when the scan fragment is missing. The fragment's flag,
            // the toast and the checkbox icon change only when the fragment is found.
            if (preferences.getBoolean("haptic", true)) {
                //disable haptic feedback
                preferences.edit().putBoolean("haptic", false).apply();
                ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
                if (scanFragment != null) {
                    scanFragment.hapticEnabled = false;
                    String fontPath = "fonts/ComexP-Light.otf";
                    CharSequence text = getResources().getText(R.string.haptic_disabled);
                    Toast.makeText(this, AppUtils.applyFont(this, fontPath, text), Toast.LENGTH_SHORT).show();

                    updateHapticIcon(false);
                }
            } else {
                //enable haptic feedback
                preferences.edit().putBoolean("haptic", true).apply();
                ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
                if (scanFragment != null) {
                    scanFragment.hapticEnabled = true;
                    String fontPath = "fonts/ComexP-Light.otf";
                    CharSequence text = getResources().getText(R.string.haptic_enabled);
                    Toast.makeText(this, AppUtils.applyFont(this, fontPath, text), Toast.LENGTH_SHORT).show();

                    updateHapticIcon(true);
                }
            }
        } else if (id == R.id.nav_device_id) {
            // The device dialog opens only while the scan fragment reports a connected state. It
            // fills four labels from that fragment's fields and applies light and bold typefaces
            // loaded from assets.
            ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
            if (scanFragment != null) {
                if (scanFragment.connectionState == ScanFragment.ConnectionState.connected) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.dialog_device_id, null);
                    builder.setView(view);

                    TextView deviceNameLabel = view.findViewById(R.id.device_name_label);
                    TextView deviceSerialLabel = view.findViewById(R.id.device_serial_label);
                    TextView modelLabel = view.findViewById(R.id.device_hardware_label);
                    TextView firmwareLabel = view.findViewById(R.id.device_firmware_label);

                    deviceNameLabel.setText(scanFragment.deviceId);
                    deviceSerialLabel.setText(scanFragment.deviceSerial);
                    modelLabel.setText(scanFragment.deviceModel);
                    firmwareLabel.setText(scanFragment.firmwareVersion);

                    Typeface boldFont = Typeface.createFromAsset(getAssets(), "fonts/ComexP-Bold.otf");
                    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/ComexP-Light.otf");

                    deviceNameLabel.setTypeface(font);
                    deviceSerialLabel.setTypeface(font);
                    modelLabel.setTypeface(font);
                    firmwareLabel.setTypeface(font);

                    ((TextView) view.findViewById(R.id.device_name_title)).setTypeface(boldFont);
                    ((TextView) view.findViewById(R.id.hardware_version_title)).setTypeface(boldFont);
                    ((TextView) view.findViewById(R.id.firmware_version_title)).setTypeface(boldFont);
                    ((TextView) view.findViewById(R.id.serial_title)).setTypeface(boldFont);

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } else if (id == R.id.nav_disconnect) {
            ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
            if (scanFragment != null) {
                // After disconnecting, the device address is emptied in memory, and the stored
                // address and name are emptied in preferences.
                scanFragment.sensor.disconnect();
                scanFragment.deviceAddress = "";

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("device_address", "");
                editor.putString("device_name", "");
                editor.apply();
            }
        } else if (id == R.id.nav_tutorials) {
            // enable tutorials
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Sets all five tutorial flags to true so those tutorials show again.
            editor.putBoolean("menu_tutorial", true);
            editor.putBoolean("swatch_tutorial", true);
            editor.putBoolean("purchase_tutorial", true);
            editor.putBoolean("share_tutorial", true);
            editor.putBoolean("palette_tutorial", true);

            editor.apply();

            String fontPath = "fonts/ComexP-Light.otf";
            CharSequence text = getResources().getText(R.string.action_tutorials);
            Toast.makeText(this, AppUtils.applyFont(this, fontPath, text), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_help) {
            openUrl("https://dalsatra.com/nix-faq/");
        } else if (id == R.id.nav_about_comex) {
            openUrl("https://www.comex.com.mx/");
        } else if (id == R.id.nav_about_us) {
            openUrl("https://dalsatra.com/about-nix/");
        } else if (id == R.id.nav_regulatory_information) {
            // These screens are pushed on the current tab's stack; onTabTransaction pops one when
            // a tab transaction passes it in.
            fragmentNavigator.pushFragment(new RegulatoryFragment());
        } else if (id == R.id.nav_disclaimers) {
            fragmentNavigator.pushFragment(new DisclaimersFragment());
        } else if (id == R.id.nav_app_version) {
            //enable debug mode
            if (preferences.getBoolean("debug_mode", false)) {
                //reset taps
                appVersionTaps = 0;
            } else {
                // The post-increment compares the old count. Taps one to ten see 0 to 9 and fail;
                // the eleventh sees 10 and stores debug mode. The counter resets here only if the
                // scan fragment is found.
                if (appVersionTaps++ > 9) {
                    //enable debug mode
                    preferences.edit().putBoolean("debug_mode", true).apply();
                    ScanFragment scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentByTag(scanFragmentTag);
                    if (scanFragment != null) {
                        scanFragment.debugMode = true;
                        String fontPath = "fonts/ComexP-Light.otf";
                        CharSequence text = "Debug mode enabled";
                        Toast.makeText(this, AppUtils.applyFont(this, fontPath, text), Toast.LENGTH_SHORT).show();

                        //reset taps
                        appVersionTaps = 0;
                    }
                }
            }
            // Returning here skips the drawer close and tap reset below, so consecutive version
            // taps keep counting; any other item resets the count.
            return true;

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        appVersionTaps = 0;

        return true;
    }

    /**
     * Opens color detail for a selected color (saved color)
     * @param color selected paint
     */
    @Override
    public void onSwatchSelected(PaintColor color) {
        ColorDetailFragment selectedColor = new ColorDetailFragment();
        // The passed color object itself is tagged as a saved color before display, and the save
        // action is hidden.
        color.colorSource = "saved_color";
        selectedColor.setColor(color);
        selectedColor.setSaveVisible(false);
        fragmentNavigator.pushFragment(selectedColor);
    }

    /**
     * Applies font to menu items
     * @param mi item in menu
     */
    private void applyFontToTitle(MenuItem mi) {
        // The title is rebuilt from its current text through AppUtils.applyFont with the light
        // typeface path.
        String fontPath = "fonts/ComexP-Light.otf";
        CharSequence title = mi.getTitle();
        mi.setTitle(AppUtils.applyFont(this, fontPath, title));
    }

    @Override
    public void onTabTransaction(Fragment fragment, int index) {
        // Maintain state across the three navigation items
        Menu menu = navigationView.getMenu();
        // Checks the drawer item of the tab being shown; any other index leaves the checked item
        // unchanged.
        switch (index) {
            case 0:
                menu.findItem(R.id.nav_scan_color).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.nav_swatches).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.nav_paint_library).setChecked(true);
                break;
        }

        // If the fragment passed in is a disclaimers or regulatory screen, it is popped from the
        // stack.
        if ((fragment instanceof DisclaimersFragment || fragment instanceof RegulatoryFragment)) {
            fragmentNavigator.popFragment();
        }
        // fragmentNavigator is assigned only when navBuilder.build() returns in onCreate. This guard
        // covers calls that arrive before then.
        if (fragmentNavigator != null)
            updateNavigationIcon(!fragmentNavigator.isRootFragment());
    }

    @Override
    public void onFragmentTransaction(Fragment fragment, FragNavController.TransactionType transitionType) {
        // Runs after each push, pop or similar stack change; the back arrow appears whenever the
        // current tab is not at its root.
        updateNavigationIcon(!fragmentNavigator.isRootFragment());
    }

    /**
     * Opens color detail for a selected color (lookup color)
     *
     * @param color selected paint
     */
    @Override
    public void onMatchSelected(PaintColor color) {
        ColorDetailFragment selectedColor = new ColorDetailFragment();
        selectedColor.setColor(color);
        // Detail screen opened from scan matches, with the scan section made visible.
        selectedColor.setScanVisible(true);
        fragmentNavigator.pushFragment(selectedColor);
    }

    @Override
    public void onMatchesLoaded(ArrayList<PaintColor> scanResultMatches) {
        // Scan matches replace samples, so a library browser opened afterwards shows them until a
        // brand or collection choice loads new paints.
        samples = scanResultMatches;
    }

    @Override
    public void onCustomerSelected(String customer) {
        // A swatch browser from newInstance(1), given the customer, is pushed on the current tab's
        // stack.
        SwatchBrowserFragment swatchBrowserFragment = SwatchBrowserFragment.newInstance(1);
        swatchBrowserFragment.setCustomer(customer);
        fragmentNavigator.pushFragment(swatchBrowserFragment);
    }

    @Override
    public void onRoomSelected(String customer, String room) {
        // Same as onCustomerSelected but from newInstance(2), given both customer and room.
        SwatchBrowserFragment swatchBrowserFragment = SwatchBrowserFragment.newInstance(2);
        swatchBrowserFragment.setSelection(customer, room);
        fragmentNavigator.pushFragment(swatchBrowserFragment);
    }

    private void updateHapticIcon(Boolean value) {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_haptic);
        // A filled checkbox shows haptic feedback is on; an empty one shows it is off.
        if (value)
            item.setIcon(R.drawable.ic_check_box_white_24dp);
        else
            item.setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);
    }

    /**
     * Unnecessary cache files - clean them up
     * @param fileOrDirectory the initial file
     */
    private boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted before their directory, since File.delete fails on a non-empty
        // directory. A null listing skips the children. The result reports only whether the top
        // path was deleted, and onDestroy ignores it.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if(files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }

        return fileOrDirectory.delete();
    }
}
