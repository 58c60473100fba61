/*
 * Retrofit interface whose single GET appends the given IP to the bandwidth base URL and parses a
 * JSON list.
 */
package com.renlalin.vpnsdk.rest;

import com.renlalin.vpnsdk.rest.model.BandwidthResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiBandwidth {
    @GET("{ip}")
    Call<List<BandwidthResponse>> getBandwidth(@Path("ip") String ip);
}
