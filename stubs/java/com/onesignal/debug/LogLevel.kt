// Stand-in for the OneSignal push SDK: see com.onesignal.OneSignal.
package com.onesignal.debug

enum class LogLevel { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

interface IDebugManager {
    var logLevel: LogLevel
}
