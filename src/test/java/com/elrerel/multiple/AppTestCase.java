package com.elrerel.multiple;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.business.DragManager;
import com.elrerel.multiple.business.LauncherManager;
import com.elrerel.multiple.database.AppInfoDao;
import com.elrerel.multiple.database.CloneSqliteHelper;
import com.elrerel.multiple.model.AppItem;
import com.elrerel.multiple.storage.AppPaths;
import com.elrerel.multiple.storage.FileHelper;
import com.elrerel.multiple.storage.PrefsHelper;
import com.elrerel.multiple.storage.StorageDirs;
import com.elrerel.multiple.storage.Throttle;
import com.torrabex.ads.AdsManager;
import com.torrabex.config.ConfigManager;
import com.torrabex.virtual.client.core.VirtualCore;
import com.torrabex.virtual.client.ipc.VActivityManager;
import com.torrabex.virtual.os.VUserManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests. The app keeps its state in Kotlin objects and in the engine stand-ins,
 * which outlive one Robolectric test in the JVM; what a process restart clears is cleared here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Clears what a new process of the app starts without: the launcher's in-memory state. */
    protected static void restart() throws Exception {
        LauncherManager.INSTANCE.getItems();
        ((List<?>) get(LauncherManager.class, "items")).clear();
        set(LauncherManager.class, "loaded", false);
        set(LauncherManager.class, "refreshPending", false);
        com.elrerel.multiple.business.AppBusiness.INSTANCE.getWhiteList().clear();
        relazy(DragManager.class, "instance$delegate", DragManager::new);
    }

    @After
    public void clearProcessState() throws Exception {
        waitFor(() -> true);
        restart();
        relazy(AppInfoDao.class, "mDB$delegate", () -> CloneSqliteHelper.Companion.getInstance().getWritableDatabase());
        relazy(CloneSqliteHelper.class, "instance$delegate", () -> new CloneSqliteHelper(App.instance));
        ((Map<?, ?>) get(PrefsHelper.class, "prefsCache")).clear();
        set(Throttle.class, "lastRunTime", 0L);
        set(StorageDirs.class, "cachedExternalDir", null);
        for (Object platform : AdsManager.INSTANCE.getAdsPlatforms().values()) {
            Field caches = com.torrabex.ads.impl.AdsBase.class.getDeclaredField("adsCaches");
            caches.setAccessible(true);
            ((Map<?, ?>) caches.get(platform)).clear();
        }
        set(ConfigManager.class, "config", new JSONObject());
        set(VirtualCore.class, "instance", null);
        set(VActivityManager.class, "instance", null);
        set(VUserManager.class, "instance", null);
    }

    /** Makes a `by lazy` property compute its value again, as in a new process. */
    private static void relazy(Class<?> owner, String name, Function0<?> initializer) throws Exception {
        Object lazy = get(owner, name);
        Field value = lazy.getClass().getDeclaredField("_value");
        Field init = lazy.getClass().getDeclaredField("initializer");
        value.setAccessible(true);
        init.setAccessible(true);
        value.set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
        init.set(lazy, initializer);
    }

    protected static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper and lets background work go on until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 5_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.nanoTime() < end);
        throw new AssertionError("condition not reached");
    }

    /** Puts a launcher app on the phone, as a user's phone has it. */
    protected static PackageInfo installPhoneApp(String packageName, String label) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.name = label;
        application.nonLocalizedLabel = label;
        application.processName = packageName;
        application.sourceDir = "/data/app/" + packageName + "/base.apk";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = application;
        packageInfo.versionCode = 7;
        packageInfo.versionName = "7.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        return packageInfo;
    }

    /** Starts the home screen the way the phone's launcher does. */
    protected static HomeActivity startHome() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        waitFor(() -> true);
        return home;
    }

    /** The app names shown in the grid page that is on screen. */
    protected static List<String> gridNames(HomeActivity home) {
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewpager);
        ViewGroup grid = pager.findViewWithTag(pager.getCurrentItem());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                names.add(((android.widget.TextView) item.findViewById(R.id.tv_app_name)).getText().toString());
            }
        }
        return names;
    }
}
