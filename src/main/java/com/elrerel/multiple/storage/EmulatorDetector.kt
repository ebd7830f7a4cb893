/*
 * Treats the device as an emulator when ro.product.cpu.abi, read through the hidden
 * SystemProperties class by reflection, contains x86 or x32. Any reflection or cast failure is
 * swallowed and yields false.
 */
package com.elrerel.multiple.storage

object EmulatorDetector {
    val isEmulator: Boolean
        get() {
            try {
                val method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String::class.java)
                val abi = method.invoke(null, "ro.product.cpu.abi") as String
                if (abi.contains("x86") || abi.contains("x32")) {
                    return true
                }
            } catch (e: Throwable) {
            }

            return false
        }
}
