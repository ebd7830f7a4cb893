// Stand-in for the virtual-app engine's VirtualCore: one process, which is the main process. The packages
// installed in the virtual space are kept in memory per virtual user; an install takes an app already on the
// phone, and a launch uses the phone's launch intent.
package com.torrabex.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.torrabex.virtual.os.VUserManager;
import com.torrabex.virtual.remote.InstallResult;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class VirtualCore {
    private static VirtualCore instance;

    private Context context;
    private CrashHandler crashHandler;
    private final Set<String> visibleOutsidePackages = new HashSet<>();
    private final Map<Integer, Set<String>> installedPackages = new HashMap<>();
    private final Map<Intent, UiCallback> uiCallbacks = new WeakHashMap<>();

    public static synchronized VirtualCore get() {
        if (instance == null) {
            instance = new VirtualCore();
        }
        return instance;
    }

    public void startup(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext != null ? applicationContext : context;
    }

    public Context getContext() {
        return context;
    }

    public boolean isMainProcess() {
        return true;
    }

    public boolean isServerProcess() {
        return false;
    }

    public boolean isVAppProcess() {
        return false;
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    public void setCrashHandler(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    public void initialize(VirtualInitializer initializer) {
        if (isMainProcess()) {
            initializer.onMainProcess();
        } else if (isServerProcess()) {
            initializer.onServerProcess();
        } else if (isVAppProcess()) {
            initializer.onVirtualProcess();
        }
    }

    /**
     * The set is never read here, so the package gets no extra visibility, unlike the engine,
     * whose outside packages become visible to virtual apps.
     */
    public synchronized void addVisibleOutsidePackage(String packageName) {
        visibleOutsidePackages.add(packageName);
    }

    /**
     * Flags are ignored and no apk is parsed or copied: this succeeds only when a phone app has
     * exactly this source path and records it for user 0 alone, whereas the engine installs from
     * the apk file itself.
     */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.sourceDir != null && info.sourceDir.equals(apkPath)) {
                packagesOf(0).add(info.packageName);
                result.isSuccess = true;
                result.packageName = info.packageName;
                return result;
            }
        }
        result.error = "no installed app has the apk " + apkPath;
        return result;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        for (Set<String> packages : installedPackages.values()) {
            if (packages.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        if (!isAppInstalled(packageName) || VUserManager.get().getUserInfo(userId) == null) {
            return false;
        }
        packagesOf(userId).add(packageName);
        return true;
    }

    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        Set<String> packages = installedPackages.get(userId);
        return packages != null && packages.remove(packageName);
    }

    public synchronized boolean uninstallPackage(String packageName) {
        boolean removed = false;
        for (Set<String> packages : installedPackages.values()) {
            removed |= packages.remove(packageName);
        }
        return removed;
    }

    public synchronized Intent getLaunchIntent(String packageName, int userId) {
        Set<String> packages = installedPackages.get(userId);
        if (packages == null || !packages.contains(packageName)) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Callbacks are only stored, weakly keyed by the intent; nothing in this stub ever calls them.
     */
    public synchronized void setUiCallback(Intent intent, UiCallback callback) {
        uiCallbacks.put(intent, callback);
    }

    public String getLaunchProcessName(String packageName, int userId) {
        try {
            String processName = context.getPackageManager().getApplicationInfo(packageName, 0).processName;
            return processName != null ? processName : packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private Set<String> packagesOf(int userId) {
        Set<String> packages = installedPackages.get(userId);
        if (packages == null) {
            packages = new HashSet<>();
            installedPackages.put(userId, packages);
        }
        return packages;
    }

    public interface UiCallback {
    }

    public static abstract class VirtualInitializer {

        public void onMainProcess() {
        }

        public void onVirtualProcess() {
        }

        public void onServerProcess() {
        }
    }
}
