package utils

import android.content.Context
import android.os.Build
import java.util.Locale

/** The device's language code, used until the user picks one. */
fun defaultLanguage(): String = Locale.getDefault().language

/** Maker, model and Android version, sent with a new account. */
fun getDeviceInfo(context: Context): String =
    "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"
