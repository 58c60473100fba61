/*
 * Single callback that receives a configuration as a string.
 */
package com.renlalin.vpnsdk.interfaces;

public interface ConfigListener {
    void onConfigReceived(String config);
}
