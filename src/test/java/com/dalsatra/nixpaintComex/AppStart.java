/*
 * Starts MainActivity under Robolectric and waits for the database import to finish. It then
 * prints the toolbar title, the visible drawer menu, and the imported brand names and colour
 * count.
 */
package com.dalsatra.nixpaintComex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dalsatra.nixpaintComex.provider.InteriorDatabaseHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the first screen shows. It asserts
 * nothing; surefire's default includes leave it out, so it runs only by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        // setup takes the activity through create, start and resume, so its views exist when they
        // are looked up below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        InteriorDatabaseHelper database = InteriorDatabaseHelper.getInstance(activity);
        // The main looper is paused under Robolectric, so each pass sleeps to let the import
        // progress and then runs the tasks it has posted; the loop ends only when importing turns
        // false.
        while (database.importing) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle runs whatever the import posted as it finished.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Screen: " + toolbar.getTitle());
        System.out.println("Drawer:");
        print(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), "  ");
        System.out.println("Brands imported: " + database.getBrandNames());
        System.out.println("Colours imported: " + database.getAllLibrary().size());
    }

    private static void print(Menu menu, String indent) {
        // Hidden items are skipped together with their submenus, and each deeper submenu level
        // adds two spaces of indent.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println(indent + item.getTitle());
                if (item.hasSubMenu()) {
                    print(item.getSubMenu(), indent + "  ");
                }
            }
        }
    }
}
