// Stand-in for the virtual-app engine's HCallbackStub: in this one-process stand-in there is no activity-thread
// hook, so the environment is never bad and inject() has nothing to do.
package com.torrabex.virtual.client.hook.proxies.am;

public class HCallbackStub {
    private static final HCallbackStub DEFAULT = new HCallbackStub();

    public static HCallbackStub getDefault() {
        return DEFAULT;
    }

    public boolean isEnvBad() {
        return false;
    }

    public void inject() {
    }
}
