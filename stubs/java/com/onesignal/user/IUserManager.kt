// Stand-in for the OneSignal push SDK: see com.onesignal.OneSignal.
package com.onesignal.user

interface IUserManager {
    fun addTag(key: String, value: String)
}
