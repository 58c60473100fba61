package com.lordanor.firevpn.application.notification

import androidx.core.app.NotificationCompat
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import com.onesignal.notifications.INotificationServiceExtension
import com.lordanor.firevpn.R
import com.lordanor.firevpn.application.MainApplication
import locale.LocaleHelper
import app.prefs.AppPreferences
import java.util.Locale

class NotificationServiceExtension : INotificationServiceExtension {
    private var title: String? = null
    private var body: String? = null

    private val isArabic: Boolean
        get() {
            // A null locale makes the nullable equals call return false, so a missing locale falls
            // back to the non-Arabic keys.
            val locale: Locale? = LocaleHelper.getLocale(MainApplication.appContext())
            return locale?.language.equals("ar", ignoreCase = true)
        }

    override fun onNotificationReceived(event: INotificationReceivedEvent) {
        val notification: IDisplayableMutableNotification = event.notification
        title = notification.title
        body = notification.body
        val additionalData = notification.additionalData

        title = notification.title
        body = notification.body

        // A title or message key that the data payload lacks leaves the text as sent. This lookup
        // runs before the version and type checks.
        additionalData?.let {
            if (isArabic) {
                title = it.optString("title_ar", title)
                body = it.optString("message_ar", body)
            } else {
                title = it.optString("title", title)
                body = it.optString("message", body)
            }

            // Drop the notification when its version is not newer than 127
            if (it.has("version")) {
                val pushVersion = it.getInt("version")
                // Example: version 127 is dropped here and version 128 goes on.
                if (127 >= pushVersion) {
                    event.preventDefault()
                    return
                }
            }

            // Type 2 is dropped only when the VIP update preference is set. Otherwise it falls
            // through to the icon step like any other payload.
            if (it.has("type") && it.getInt("type") == 2 && AppPreferences(MainApplication.appContext()).isVipUpdate()) {
                event.preventDefault()
                return
            }
        }

        notification.setExtender { builder: NotificationCompat.Builder ->
            applyDefaultIcon(builder).setContentTitle(title).setContentText(body)
        }
    }

    companion object {
        private val TAG = NotificationServiceExtension::class.java.simpleName

        private fun applyDefaultIcon(builder: NotificationCompat.Builder): NotificationCompat.Builder {
            return builder.setSmallIcon(R.drawable.ic_stat_onesignal_default)
        }
    }
}
