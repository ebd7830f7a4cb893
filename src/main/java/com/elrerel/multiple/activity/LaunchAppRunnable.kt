/*
 * Background task that asks VirtualAppManager to start the process of one package for one user.
 */
package com.elrerel.multiple.activity

import com.elrerel.multiple.business.VirtualAppManager

internal class LaunchAppRunnable(private val packageName: String, private val userId: Int) : Runnable {
    override fun run() {
        VirtualAppManager.instance.initProcess(packageName, userId)
    }
}
