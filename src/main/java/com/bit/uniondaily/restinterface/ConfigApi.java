/*
 * Retrofit endpoint that posts a ConfigRequest as JSON to the central path and hands the parsed
 * ConfigResponse to the callback asynchronously.
 */
package com.bit.uniondaily.restinterface;

import com.bit.uniondaily.object.ConfigRequest;
import com.bit.uniondaily.object.ConfigResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ConfigApi {

    @POST("/central/json")
    public void postJson(@Body ConfigRequest mConfigRequest, Callback<ConfigResponse> callback);
}
