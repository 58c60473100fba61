// Stand-in for the OneSignal push SDK, which no registry here serves. There is no push server: a
// push reaches the app through deliver(), which runs the NotificationServiceExtension that the
// manifest names; a click on it runs the click listeners.
package com.onesignal

import android.content.Context
import com.onesignal.debug.IDebugManager
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationClickListener
import com.onesignal.notifications.INotificationsManager
import com.onesignal.user.IUserManager

object OneSignal {
    var appId: String? = null
        private set
    var context: Context? = null
        private set

    @JvmStatic
    val Debug: IDebugManager = object : IDebugManager {
        override var logLevel = LogLevel.WARN
    }

    @JvmStatic
    val Notifications = object : INotificationsManager {
        val clickListeners = ArrayList<INotificationClickListener>()

        override fun addClickListener(listener: INotificationClickListener) {
            clickListeners.add(listener)
        }
    }

    @JvmStatic
    val User = object : IUserManager {
        val tags = HashMap<String, String>()

        override fun addTag(key: String, value: String) {
            tags[key] = value
        }
    }

    @JvmStatic
    fun initWithContext(context: Context): Boolean {
        this.context = context.applicationContext
        return true
    }

    @JvmStatic
    fun initWithContext(context: Context, appId: String) {
        initWithContext(context)
        this.appId = appId
    }
}
