// Stand-in for the virtual-app engine's VUserInfo: one virtual user.
package com.torrabex.virtual.os;

public class VUserInfo {
    public int id;
    public String name;
    public int flags;

    public VUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }
}
