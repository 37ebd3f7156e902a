/*
 * Listens for package install and removal broadcasts and for multi-app broadcasts. Any intent that
 * has an action makes AppInfoUtils refresh its app list. register creates one receiver and
 * registers it with two filters on the application context. The caller must keep the returned
 * instance and hand it to unregister, which is the only way to stop delivery.
 */
package com.oplus.obteRo.workbench.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.oplus.obteRo.common.utils.ORiderLog
import com.oplus.obteRo.workbench.utils.AppInfoUtils

class WorkbenchPackageReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Register and return the receiver so the caller can later [unregister] it.
         */
        @JvmStatic
        fun register(applicationContext: Context): WorkbenchPackageReceiver {
            // The receiver is bound to the application context, not the caller's context, so it
            // outlives any single screen; unregister unwraps to the same application context.
            val context = applicationContext.applicationContext
            val receiver = WorkbenchPackageReceiver()

            // Register for package-related broadcasts (added, removed, multi-app).
            val packageFilter = IntentFilter().apply {
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
                addAction("oplus.intent.action.MULTI_APP_PACKAGE_ADDED")
                addAction("oplus.intent.action.MULTI_APP_PACKAGE_REMOVED")
                // A filter that declares a data scheme only matches intents whose data uses that
                // scheme, so the config and rename actions are put in a separate filter without
                // one.
                addDataScheme("package")
            }

            // Register for multi-app configuration changes and rename events.
            val configFilter = IntentFilter().apply {
                addAction("oplus.intent.action.MULTI_APP_CONFIG_CHANGED")
                addAction("oplus.intent.action.MULTI_APP_RENAME")
            }

            // RECEIVER_NOT_EXPORTED stops other apps from sending to this receiver.
            ContextCompat.registerReceiver(
                context,
                receiver,
                packageFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            // The same instance is registered a second time, so one unregisterReceiver call
            // removes both filters.
            ContextCompat.registerReceiver(
                context,
                receiver,
                configFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            return receiver
        }

        /**
         * Unregister a previously registered receiver via its returned instance.
         */
        @JvmStatic
        fun unregister(applicationContext: Context, receiver: WorkbenchPackageReceiver?) {
            receiver ?: return
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example on a second call; runCatching swallows it.
            runCatching {
                applicationContext.applicationContext.unregisterReceiver(receiver)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // An intent with no action is ignored. Every other action, from either filter, triggers
        // the same full refresh without checking which one arrived.
        intent?.action ?: return
        ORiderLog.d("WorkbenchPackageReceiver", "onReceive, action=${intent.action}")
        AppInfoUtils.receiveUpdateAppList(context)
    }
}
