package util

import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

object CountryUtils {
    /** The SIM's country code, upper case, or the locale's country when there is no SIM. */
    fun getCountryZipCode(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val iso = telephony?.simCountryIso
        // An empty code, as without a SIM, falls back to the locale's country, which may itself be
        // empty.
        return if (iso.isNullOrEmpty()) Locale.getDefault().country else iso.uppercase(Locale.ROOT)
    }
}
