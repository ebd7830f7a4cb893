// Stand-in for the virtual-app engine's InstallResult: the outcome of VirtualCore.installPackage.
package com.torrabex.virtual.remote;

public class InstallResult {
    public boolean isSuccess;
    public String packageName;
    public String error;
}
