// Stand-in for the virtual-app engine's CrashHandler: receives the uncaught exceptions of virtual apps.
package com.torrabex.virtual.client.core;

public interface CrashHandler {

    void handleUncaughtException(Thread thread, Throwable throwable);
}
