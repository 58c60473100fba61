/*
 * Receives notifications as a type string and a content string.
 */
package com.renlalin.vpnsdk.interfaces;

public interface NotificationListener {
    void onNotify(String type, String content);
}
