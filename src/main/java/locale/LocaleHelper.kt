package locale

import android.content.Context
import java.util.Locale

/** Reads and applies the app's language. */
object LocaleHelper {
    /**
     * The first of the configured locales, which Android treats as the preferred one.
     */
    fun currentLocale(context: Context): Locale? = context.resources.configuration.locales[0]

    fun getLocale(context: Context): Locale? = currentLocale(context)

    /** Makes the locale the default and applies it to the context's and the application's resources. */
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        // A set, so the resources are updated only once when the context is the application
        // itself.
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val configuration = resources.configuration
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }
}

fun setLocale(context: Context, locale: Locale) = LocaleHelper.setLocale(context, locale)
