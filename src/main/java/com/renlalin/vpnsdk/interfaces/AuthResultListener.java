/*
 * Callback receiving either the recommended protocol list on success or a bare failure.
 */
package com.renlalin.vpnsdk.interfaces;

import com.renlalin.vpnsdk.rest.model.RecommendedProtocol;

import java.util.List;

public interface AuthResultListener {
    void onSuccess(List<RecommendedProtocol> supportedProtocols);

    void onFailed();
}
