/*
 * Authentication reply with a list of recommendations, each naming a protocol. Success means the
 * result is exactly "success", compared so that a null result reads as failure.
 */
package com.renlalin.vpnsdk.rest.model;

import java.util.ArrayList;
import java.util.List;

public class AuthResponse extends CommonResponse {
    public List<Recommendation> geoRecommendation = new ArrayList<>();

    public boolean isSuccess() {
        return "success".equals(result);
    }

    public static class Recommendation {
        RecommendedProtocol protocol;

        public RecommendedProtocol getProtocol() {
            return protocol;
        }
    }
}
