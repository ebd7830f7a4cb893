// Stand-in for the virtual-app engine's VUserManager: the virtual users, kept in memory; user 0 exists from the
// start, the others once createUserByUserId made them.
package com.torrabex.virtual.os;

import java.util.HashMap;
import java.util.Map;

public class VUserManager {
    private static VUserManager instance;

    private final Map<Integer, VUserInfo> users = new HashMap<>();

    private VUserManager() {
        users.put(0, new VUserInfo(0, "Owner", 0));
    }

    public static synchronized VUserManager get() {
        if (instance == null) {
            instance = new VUserManager();
        }
        return instance;
    }

    public synchronized VUserInfo createUserByUserId(String name, int userId, int flags) {
        VUserInfo user = users.get(userId);
        if (user == null) {
            user = new VUserInfo(userId, name, flags);
            users.put(userId, user);
        }
        return user;
    }

    public synchronized VUserInfo getUserInfo(int userId) {
        return users.get(userId);
    }
}
