package com.elrerel.multiple;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.elrerel.multiple.activity.HomeActivity;
import com.elrerel.multiple.business.AppBusiness;
import com.elrerel.multiple.business.DragManager;
import com.elrerel.multiple.business.LauncherManager;
import com.elrerel.multiple.database.AppInfoDao;
import com.elrerel.multiple.database.CloneSqliteHelper;
import com.elrerel.multiple.dialog.AddAppDialog;
import com.elrerel.multiple.storage.AppPaths;
import com.elrerel.multiple.storage.FileHelper;
import com.elrerel.multiple.storage.PrefsHelper;
import com.elrerel.multiple.storage.StorageDirs;
import com.elrerel.multiple.storage.Throttle;
import com.elrerel.multiple.view.gridview.DragGridView;
import com.torrabex.ads.AdsManager;
import com.torrabex.ads.impl.AdsBase;
import com.torrabex.config.ConfigManager;
import com.torrabex.virtual.client.core.VirtualCore;
import com.torrabex.virtual.client.ipc.VActivityManager;
import com.torrabex.virtual.os.VUserManager;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.jvm.functions.Function0;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Base of the app's tests. The app keeps its state in Kotlin objects and in the engine stand-ins,
 * which outlive one Robolectric test in the JVM; what a process restart clears is cleared here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Time moves only when a test moves it, from now on a phone that has been up a minute; makes the
     * folders AppPaths makes on its first use.
     */
    @Before
    public void makeAppFolders() {
        // saveIcon writes into this folder, and FileOutputStream fails if it is missing.
        FileHelper.INSTANCE.ensureDir(AppPaths.INSTANCE.getSaveImageDir());
        // Frames run only as looper time is moved on.
        ShadowChoreographer.setPaused(true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Clears what a new process of the app starts without: the launcher's in-memory state. */
    protected static void restart() throws Exception {
        // load holds the lock, so this waits out a load on another thread that could refill the
        // list after the clear.
        LauncherManager.INSTANCE.getItems();
        ((List<?>) get(LauncherManager.class, "items")).clear();
        set(LauncherManager.class, "loaded", false);
        set(LauncherManager.class, "refreshPending", false);
        // The shared map is emptied so the next load fills it from the prefs again.
        AppBusiness.INSTANCE.getWhiteList().clear();
        // The next use builds a new DragManager.
        relazy(DragManager.class, "instance$delegate", DragManager::new);
    }

    @After
    public void clearProcessState() throws Exception {
        // Runs whatever the main looper already holds before teardown.
        waitFor(() -> true);
        if (homeScreen != null) {
            // Destroyed before the state is cleared, so its callbacks can't touch the next test's
            // state.
            homeScreen.pause().stop().destroy();
            homeScreen = null;
        }
        restart();
        // Closed first. AppInfoDao's new initializer then asks for the helper, and the helper is
        // recreated on that use.
        CloneSqliteHelper.Companion.getInstance().close();
        relazy(AppInfoDao.class, "mDB$delegate", () -> CloneSqliteHelper.Companion.getInstance().getWritableDatabase());
        relazy(CloneSqliteHelper.class, "instance$delegate", () -> new CloneSqliteHelper(App.instance));
        ((Map<?, ?>) get(PrefsHelper.class, "prefsCache")).clear();
        set(Throttle.class, "lastRunTime", 0L);
        set(StorageDirs.class, "cachedExternalDir", null);
        // No cached ad may reach the next test.
        for (Object platform : AdsManager.INSTANCE.getAdsPlatforms().values()) {
            Field caches = AdsBase.class.getDeclaredField("adsCaches");
            caches.setAccessible(true);
            ((Map<?, ?>) caches.get(platform)).clear();
        }
        set(ConfigManager.class, "config", null);
        set(VirtualCore.class, "instance", null);
        set(VActivityManager.class, "instance", null);
        set(VUserManager.class, "instance", null);
    }

    /** Makes a `by lazy` property compute its value again, as in a new process. */
    private static void relazy(Class<?> owner, String name, Function0<?> initializer) throws Exception {
        Object lazy = get(owner, name);
        // Fields of Kotlin's synchronized lazy.
        Field value = lazy.getClass().getDeclaredField("_value");
        Field init = lazy.getClass().getDeclaredField("initializer");
        value.setAccessible(true);
        init.setAccessible(true);
        // The marker that lazy reads as "not yet computed".
        value.set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
        // The lazy drops its initializer once the value is computed, so it must be given one
        // again.
        init.set(lazy, initializer);
    }

    /** The bundled settings with these values changed, as ConfigManager reads them. */
    protected static void settings(String changes) throws Exception {
        // A fresh copy from the file, so changes from an earlier call are dropped. config is
        // edited in place, so ConfigManager sees the result.
        ConfigManager.INSTANCE.load();
        JSONObject config = (JSONObject) get(ConfigManager.class, "config");
        // org.json accepts unquoted keys, as in "{admob_enabled: false}".
        JSONObject changed = new JSONObject(changes);
        for (java.util.Iterator<String> keys = changed.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, changed.get(key));
        }
    }

    protected static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields only; the receiver is null.
        return field.get(null);
    }

    protected static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Lets background work go on, running the main looper a frame (16 ms) at a time, until the
     * condition holds (10 s of real time at most).
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses real time, as the shadow clock moves only when told.
        long end = System.nanoTime() + 10_000_000_000L;
        do {
            // Runs what is already queued before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real time for background threads to make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves looper time a frame on, so delayed posts and frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        } while (System.nanoTime() < end);
        throw new AssertionError("condition not reached");
    }

    /** Lets this much time pass on the main looper, a frame (16 ms) at a time. */
    protected static void pass(long millis) {
        // The last step may be shorter: 100 ms is six steps of 16 ms and one of 4 ms.
        for (long left = millis; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    /** Waits until the view is laid out and its layout is current. */
    protected static void waitForLayout(View view) {
        waitFor(() -> view.isLaidOut() && !view.isLayoutRequested());
    }

    /** Puts a launcher app on the phone, as a user's phone has it. */
    protected static PackageInfo installPhoneApp(String packageName, String label) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.name = label;
        // loadLabel returns nonLocalizedLabel when it is set, so no label resource is needed.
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
        // With the MAIN/LAUNCHER filter, queryIntentActivities finds it and getLocalApps lists it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        return packageInfo;
    }

    /** The home screen startHome started last. */
    protected static ActivityController<HomeActivity> homeScreen;

    /** Starts the home screen the way the phone's launcher does. */
    protected static HomeActivity startHome() {
        // This app's own launch intent, as the phone's launcher would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        homeScreen = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // Grid pages exist only once the pager is laid out.
        waitForLayout(homeScreen.get().findViewById(R.id.viewpager));
        return homeScreen.get();
    }

    /** The latest started activity of this class or package that is not yet looked at, or null. */
    protected static Intent started(String classOrPackage) {
        Intent intent;
        // Each intent is removed from the record as it is read; those that don't match are gone
        // for later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && (classOrPackage.equals(intent.getComponent().getClassName())
                    || classOrPackage.equals(intent.getComponent().getPackageName()))) {
                return intent;
            }
        }
        return null;
    }

    /** The grid page that is on screen. */
    protected static DragGridView grid(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.viewpager);
        waitForLayout(pager);
        // Each page view is tagged with its page index.
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    /** Taps the app with this name in the grid. */
    protected static void tap(HomeActivity home, String name) {
        DragGridView grid = grid(home);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tv_app_name)).getText().toString().equals(name)) {
                // Goes through the grid's click listener, as a tap does.
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    /** Taps "+" and waits for the add dialog's list of phone apps. */
    protected static AddAppDialog openAddDialog(HomeActivity home) {
        home.findViewById(R.id.btn_add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AddAppDialog dialog = (AddAppDialog) ShadowDialog.getLatestDialog();
        waitForLayout(dialog.findViewById(R.id.recycleView));
        return dialog;
    }

    /** Clones phone apps the way a user does: "+", pick them, confirm. */
    protected static void cloneApps(HomeActivity home, String... names) {
        AddAppDialog dialog = openAddDialog(home);
        RecyclerView list = dialog.findViewById(R.id.recycleView);
        for (String name : names) {
            // Only rows on screen are children; an app scrolled off can't be picked.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (((TextView) row.findViewById(R.id.tv_app_name)).getText().toString().equals(name)) {
                    row.performClick();
                }
            }
        }
        dialog.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> !dialog.isShowing());
        // Time for the picked apps to be saved and shown.
        pass(1000);
    }

    /** The app names shown in the grid page that is on screen. */
    protected static List<String> gridNames(HomeActivity home) {
        DragGridView grid = grid(home);
        List<String> names = new ArrayList<>();
        // grid is null when no page carries the current index; the list is then empty.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Invisible cells are left out.
            if (item.getVisibility() == View.VISIBLE) {
                names.add(((TextView) item.findViewById(R.id.tv_app_name)).getText().toString());
            }
        }
        return names;
    }
}
