/*
 * Receives traffic counters: two totals and two differences, all longs.
 */
package com.renlalin.vpnsdk.interfaces;

public interface BytesUpdatedListener {
    void updateByteCount(long bytesIn, long bytesOut, long diffIn, long diffOut);
}
