/*
 * Checks that app records written into the database before restart() come back as the home grid's
 * titles, in the order asserted, once the home screen starts.
 */
package com.elrerel.multiple;

import static org.junit.Assert.assertEquals;

import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.database.AppInfoDao;
import com.elrerel.multiple.model.AppItem;
import java.util.Arrays;
import org.junit.Test;

public class HomeScreenTest extends AppTestCase {

    /**
     * Builds an AppItem whose apk path comes from the package name and inserts it through the DAO
     * singleton. For example, com.example.chat gives /data/app/com.example.chat/base.apk.
     */
    private static void storeClone(String packageName, String title, int cloneCount, int position) {
        AppItem item = new AppItem();
        item.setPackageName(packageName);
        item.setTitle(title);
        item.setApkPath("/data/app/" + packageName + "/base.apk");
        item.setCloneCount(cloneCount);
        item.setPosition(position);
        AppInfoDao.INSTANCE.insertAppInfo(item);
    }

    @Test
    public void launcherIntentOpensHomeScreenWithStoredClones() throws Exception {
        storeClone("com.example.chat", "Chat", 0, 0);
        storeClone("com.example.chat", "Chat work", 1, 1);
        restart();

        HomeActivity home = startHome();

        assertEquals(Arrays.asList("Chat", "Chat work"), gridNames(home));
    }
}
