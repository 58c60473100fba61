// Stand-in for the OneSignal push SDK, which no registry here serves. There is no push server: a
// push reaches the app through deliver(), which runs the NotificationServiceExtension that the
// manifest names; a click on it runs the click listeners.
package com.onesignal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.onesignal.debug.IDebugManager
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotification
import com.onesignal.notifications.INotificationClickEvent
import com.onesignal.notifications.INotificationClickListener
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension
import com.onesignal.notifications.INotificationsManager
import com.onesignal.user.IUserManager
import org.json.JSONObject

object OneSignal {
    var appId: String? = null
        private set
    var context: Context? = null
        private set

    @JvmStatic
    val Debug: IDebugManager = object : IDebugManager {
        // Only stored; no logging here follows it.
        override var logLevel = LogLevel.WARN
    }

    @JvmStatic
    val Notifications = NotificationsManager()

    class NotificationsManager : INotificationsManager {
        internal val clickListeners = ArrayList<INotificationClickListener>()

        override fun addClickListener(listener: INotificationClickListener) {
            clickListeners.add(listener)
        }
    }

    @JvmStatic
    val User = object : IUserManager {
        val tags = HashMap<String, String>()

        // Tags stay in this map; OneSignal sends them to its server.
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

    /**
     * A push arrives: the manifest's NotificationServiceExtension sees it first, then, unless it
     * called preventDefault, it is shown as the extension left it (or as sent, when the extension throws), with the app's icon unless its extender sets another. click() opens it.
     */
    @JvmStatic
    fun deliver(title: String?, body: String?, additionalData: JSONObject?, launchURL: String?): Push {
        val context = context!!
        val push = Push(title, body, additionalData, launchURL)
        var prevented = false
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        info.metaData?.getString("com.onesignal.NotificationServiceExtension")?.let { name ->
            val extension = Class.forName(name).getDeclaredConstructor().newInstance() as INotificationServiceExtension
            try {
                extension.onNotificationReceived(object : INotificationReceivedEvent {
                    override val notification = push
                    override fun preventDefault() {
                        prevented = true
                    }
                })
            } catch (e: Exception) {
                // an extension that throws leaves the notification as it stands
                Log.e("OneSignal", "The NotificationServiceExtension threw", e)
            }
        }
        if (prevented) return push
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT))
        val builder = NotificationCompat.Builder(context, "push")
            .setContentTitle(title).setContentText(body).setSmallIcon(info.icon).setAutoCancel(true)
        push.extender?.let { builder.extend(it) }
        manager.notify(push.id, builder.build())
        return push
    }

    class Push internal constructor(override val title: String?, override val body: String?,
                                    override val additionalData: JSONObject?, override val launchURL: String?) :
        IDisplayableMutableNotification {
        val id = (System.nanoTime() and 0x7fffffff).toInt()
        internal var extender: NotificationCompat.Extender? = null

        override fun setExtender(extender: NotificationCompat.Extender?) {
            this.extender = extender
        }

        /** The user taps the notification: the click listeners run. */
        fun click() {
            val event = object : INotificationClickEvent {
                override val notification: INotification = this@Push
            }
            Notifications.clickListeners.forEach { it.onClick(event) }
        }
    }
}
