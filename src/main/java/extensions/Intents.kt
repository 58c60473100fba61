package extensions

import android.content.Intent

/** Lets an intent start an activity from a context that is not an activity, such as the application. */
fun Intent.withLaunchFlags(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
