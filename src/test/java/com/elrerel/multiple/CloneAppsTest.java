/*
 * Tests for cloning phone apps into the virtual engine. Picking apps in AddAppDialog and
 * confirming installs them in VirtualCore, stores them through AppInfoDao with an icon file on
 * disk, and shows them on the home grid. Confirming with nothing picked changes nothing. Cloning
 * an already cloned package gives clone index 1, a launchable user 1 and a "clone 1" label on the
 * icon. findFirstGapIndex is checked against rows inserted straight into the DAO.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.adapter.HomeHolder;
import com.elrerel.multiple.database.AppInfoDao;
import com.elrerel.multiple.dialog.AddAppDialog;
import com.elrerel.multiple.model.AppItem;
import com.elrerel.multiple.model.BaseAppItem;
import com.elrerel.multiple.view.CustomImageView;
import com.torrabex.virtual.client.core.VirtualCore;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class CloneAppsTest extends AppTestCase {

    /**
     * The title carries the picked/total counter that the test follows.
     */
    private static String title(AddAppDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    @Test
    public void pickedPhoneAppsAreClonedStoredAndShown() {
        installPhoneApp("com.example.chat", "Chat");
        installPhoneApp("com.example.mail", "Mail");
        installPhoneApp("com.example.notes", "Notes");
        HomeActivity home = startHome();

        AddAppDialog dialog = openAddDialog(home);
        RecyclerView list = dialog.findViewById(R.id.recycleView);
        // Three installed phone apps give three rows. The title goes from 0/3 to 2/3 after the
        // first two rows are tapped.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Select apps (0/3)", title(dialog));
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("Select apps (2/3)", title(dialog));
        dialog.findViewById(R.id.btn_positive).performClick();
        // The dialog closes only after the confirm has been handled, so the test waits for that
        // before checking the grid.
        waitFor(() -> !dialog.isShowing());

        assertEquals(Arrays.asList("Chat", "Mail"), gridNames(home));
        assertTrue(VirtualCore.get().isAppInstalled("com.example.chat"));
        assertTrue(VirtualCore.get().isAppInstalled("com.example.mail"));
        List<BaseAppItem> stored = AppInfoDao.INSTANCE.getAppList();
        assertEquals(2, stored.size());
        for (BaseAppItem item : stored) {
            // Each stored item is an AppItem whose icon was written out as a file at getIconPath.
            assertTrue(new File(((AppItem) item).getIconPath()).isFile());
        }
    }

    @Test
    public void confirmingWithNothingPickedOnlyCloses() {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();

        // With no names, cloneApps only confirms the empty dialog.
        cloneApps(home);

        assertTrue(gridNames(home).isEmpty());
        assertFalse(VirtualCore.get().isAppInstalled("com.example.chat"));
    }

    @Test
    public void cloningAClonedAppGivesTheNextCloneIndex() throws Exception {
        installPhoneApp("com.example.chat", "Chat");
        HomeActivity home = startHome();

        cloneApps(home, "Chat");
        cloneApps(home, "Chat");

        // Each grid child keeps its HomeHolder as its tag. Child 1 is the second Chat clone.
        HomeHolder second = (HomeHolder) grid(home).getChildAt(1).getTag();
        assertEquals(1, second.getData().getAppItem().getCloneCount());
        // desc is private in CustomImageView, so it is read by reflection. Clone index 1 gives
        // "clone 1", and the first clone (index 0) has null.
        java.lang.reflect.Field desc = CustomImageView.class.getDeclaredField("desc");
        desc.setAccessible(true);
        assertEquals("clone 1", desc.get(second.getIconView()));
        assertEquals(null, desc.get(((HomeHolder) grid(home).getChildAt(0).getTag()).getIconView()));
        // A launch intent for user 1 shows that the second clone is installed for that user in the
        // engine.
        assertTrue(VirtualCore.get().getLaunchIntent("com.example.chat", 1) != null);
    }

    @Test
    public void firstFreeCloneIndexFillsGaps() {
        for (int count : new int[] {0, 1, 3}) {
            store("com.example.a", count);
        }
        store("com.example.b", 1);
        store("com.example.b", 2);
        for (int count : new int[] {0, 1, 2}) {
            store("com.example.c", count);
        }

        // Worked cases: a has 0, 1 and 3, so the first gap is 2; b has 1 and 2, so it is 0. c has
        // 0, 1 and 2 with no gap, so the result is the next index, 3. A package with no rows gives
        // 0.
        assertEquals(2, AppInfoDao.INSTANCE.findFirstGapIndex("com.example.a"));
        assertEquals(0, AppInfoDao.INSTANCE.findFirstGapIndex("com.example.b"));
        assertEquals(3, AppInfoDao.INSTANCE.findFirstGapIndex("com.example.c"));
        assertEquals(0, AppInfoDao.INSTANCE.findFirstGapIndex("com.example.none"));
    }

    /**
     * Inserts a row straight into the DAO with a made-up apk path. Nothing is installed, and only
     * the stored clone indexes matter.
     */
    private static void store(String packageName, int cloneCount) {
        AppItem item = new AppItem();
        item.setPackageName(packageName);
        item.setApkPath("/data/app/" + packageName + "/base.apk");
        item.setCloneCount(cloneCount);
        AppInfoDao.INSTANCE.insertAppInfo(item);
    }
}
