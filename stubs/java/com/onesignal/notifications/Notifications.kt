// Stand-in for the OneSignal push SDK: see com.onesignal.OneSignal.
package com.onesignal.notifications

import androidx.core.app.NotificationCompat
import org.json.JSONObject

/**
 * Four of the SDK notification's fields; its notificationId and the rest are absent here.
 */
interface INotification {
    val title: String?
    val body: String?
    val additionalData: JSONObject?
    val launchURL: String?
}

interface IDisplayableMutableNotification : INotification {
    fun setExtender(extender: NotificationCompat.Extender?)
}

interface INotificationReceivedEvent {
    val notification: IDisplayableMutableNotification
    fun preventDefault()
}

interface INotificationServiceExtension {
    fun onNotificationReceived(event: INotificationReceivedEvent)
}

interface INotificationClickEvent {
    val notification: INotification
}

fun interface INotificationClickListener {
    fun onClick(event: INotificationClickEvent)
}

interface INotificationsManager {
    fun addClickListener(listener: INotificationClickListener)
}
