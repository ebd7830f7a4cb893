/*
 * Checks the recommended entries the home screen adds for certain phone apps, what tapping one
 * does, opening a clone's launch screen from a shortcut intent, and how the pager turns slots into
 * pages. A recommended entry is stored once and comes back after restart. Tapping it installs the
 * package in the virtual engine and opens the launch screen for it.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.activity.LaunchActivity;
import com.elrerel.multiple.adapter.AppPagerAdapter;
import com.elrerel.multiple.business.LauncherManager;
import com.elrerel.multiple.database.AppInfoDao;
import com.elrerel.multiple.model.AppItem;
import com.elrerel.multiple.model.ItemWrapper;
import com.elrerel.multiple.model.SpacerItem;
import com.elrerel.multiple.storage.ShortcutHelper;
import com.torrabex.virtual.client.core.VirtualCore;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RecommendedAndShortcutTest extends AppTestCase {

    @Test
    public void recommendedPhoneAppsAreAddedOnceWithTheRedDot() throws Exception {
        installPhoneApp("com.whatsapp", "WhatsApp");
        installPhoneApp("com.example.notes", "Notes");

        HomeActivity home = startHome();

        // Only WhatsApp gets an entry, with its red dot; Notes is on the phone but is not shown.
        // WhatsApp is not yet installed in the engine.
        assertEquals(Collections.singletonList("WhatsApp"), gridNames(home));
        assertEquals(View.VISIBLE, grid(home).getChildAt(0).findViewById(R.id.img_red).getVisibility());
        assertFalse(VirtualCore.get().isAppInstalled("com.whatsapp"));

        // After a restart the grid still has one WhatsApp entry and the database one row for it,
        // so the recommendation is not added twice.
        restart();
        assertEquals(Collections.singletonList("WhatsApp"), gridNames(startHome()));
        assertEquals(1, AppInfoDao.INSTANCE.countByPackage("com.whatsapp"));
    }

    @Test
    public void tappingARecommendedAppClearsTheDotInstallsAndLaunchesIt() {
        installPhoneApp("com.whatsapp", "WhatsApp");
        HomeActivity home = startHome();

        tap(home, "WhatsApp");

        // The test waits for the red dot to go, then expects the launch intent for the package,
        // the engine install, and the stored item no longer checked.
        waitFor(() -> grid(home).getChildAt(0).findViewById(R.id.img_red).getVisibility() == View.GONE);
        Intent launch = started(LaunchActivity.class.getName());
        assertEquals("com.whatsapp", launch.getStringExtra("package_name"));
        assertTrue(VirtualCore.get().isAppInstalled("com.whatsapp"));
        assertFalse(((AppItem) AppInfoDao.INSTANCE.getAppList().get(0)).isChecked());
    }

    @Test
    public void shortcutIntentOpensTheLaunchScreenOfItsClone() {
        AppItem clone = new AppItem();
        clone.setPackageName("com.example.chat");
        clone.setTitle("Chat work");
        clone.setRawName("Chat");
        clone.setCloneCount(1);
        // ShortcutHelper builds the intent from the item. The launch screen then gets
        // package_name, user_id 1 matching the clone count, and app_name from the title rather
        // than rawName, and the home screen finishes.
        Intent shortcut = ShortcutHelper.INSTANCE.createAppIntent(clone);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shortcut).setup().get();

        Intent launch = started(LaunchActivity.class.getName());
        assertEquals("com.example.chat", launch.getStringExtra("package_name"));
        assertEquals(1, launch.getIntExtra("user_id", -1));
        assertEquals("Chat work", launch.getStringExtra("app_name"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void pagerHasOnePagePerTwelveSlots() {
        List<ItemWrapper> items = LauncherManager.INSTANCE.getItems();
        // Each pair is a slot count and the expected pages, with twelve slots per page rounded up:
        // 0 gives 0, 12 gives 1, 13 gives 2 and 25 gives 3.
        int[][] pagesForSlots = {{0, 0}, {1, 1}, {12, 1}, {13, 2}, {24, 2}, {25, 3}};
        for (int[] pair : pagesForSlots) {
            // The adapter is built after LauncherManager's shared list is cleared and refilled
            // with spacers, so each count reflects only that round's slots.
            items.clear();
            for (int i = 0; i < pair[0]; i++) {
                items.add(new ItemWrapper(new SpacerItem(i)));
            }
            assertEquals(pair[1], new AppPagerAdapter().getCount());
        }
    }
}
