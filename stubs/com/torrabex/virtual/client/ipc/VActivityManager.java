// Stand-in for the virtual-app engine's VActivityManager: keeps in memory which (package, virtual user) pairs
// run. Starting a process or an activity sends the broadcasts a launched app's process sends in a real virtual
// space ("application.create", "activity.resume", with extra "package_name"), through VirtualCore's context.
package com.torrabex.virtual.client.ipc;

import android.content.Context;
import android.content.Intent;
import com.torrabex.virtual.client.core.VirtualCore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VActivityManager {
    private static VActivityManager instance;

    private final Map<String, Set<Integer>> runningUsers = new HashMap<>();
    private List<String> processWhiteList = new ArrayList<>();

    public static synchronized VActivityManager get() {
        if (instance == null) {
            instance = new VActivityManager();
        }
        return instance;
    }

    public void initProcess(String packageName, String processName, int userId) {
        markRunning(packageName, userId);
        sendBroadcast("application.create", packageName);
    }

    /**
     * Starts the intent as an ordinary phone activity in a new task and always returns 0; userId
     * is only recorded, whereas the engine starts it inside that virtual user.
     */
    public int startActivity(Intent intent, int userId) {
        Intent launch = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VirtualCore.get().getContext().startActivity(launch);
        String packageName = intent.getPackage();
        if (packageName == null && intent.getComponent() != null) {
            packageName = intent.getComponent().getPackageName();
        }
        if (packageName != null) {
            markRunning(packageName, userId);
        }
        sendBroadcast("activity.resume", packageName);
        return 0;
    }

    public synchronized boolean isAppRunning(String packageName, int userId) {
        Set<Integer> users = runningUsers.get(packageName);
        return users != null && users.contains(userId);
    }

    public synchronized void setProcessWhiteList(List<String> packageNames) {
        processWhiteList = packageNames != null ? new ArrayList<>(packageNames) : new ArrayList<>();
    }

    /**
     * Only forgets the running marks of packages not on the white list; no process is killed,
     * unlike the engine.
     */
    public synchronized void killAllApps() {
        Iterator<String> running = runningUsers.keySet().iterator();
        while (running.hasNext()) {
            if (!processWhiteList.contains(running.next())) {
                running.remove();
            }
        }
    }

    private synchronized void markRunning(String packageName, int userId) {
        Set<Integer> users = runningUsers.get(packageName);
        if (users == null) {
            users = new HashSet<>();
            runningUsers.put(packageName, users);
        }
        users.add(userId);
    }

    private void sendBroadcast(String action, String packageName) {
        Context context = VirtualCore.get().getContext();
        Intent broadcast = new Intent(action).putExtra("package_name", packageName);
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }
}
