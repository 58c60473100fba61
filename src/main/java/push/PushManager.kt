package push

import com.onesignal.OneSignal
import com.onesignal.user.IUserManager

/** The push service's view of this user, for tags such as "premium". */
object PushManager {
    /**
     * Read from OneSignal on each call rather than kept here.
     */
    fun getUser(): IUserManager = OneSignal.User
}
