/*
 * Retrofit endpoint that posts a ConfigRequest as the JSON body to the adv path; the parsed AdvObj
 * list arrives asynchronously through the callback.
 */
package com.bit.uniondaily.restinterface;

import com.bit.uniondaily.object.AdvObj;
import com.bit.uniondaily.object.ConfigRequest;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AdvApi {


    @POST("/adv/json")
    public void postJson(@Body ConfigRequest mConfigRequest, Callback<List<AdvObj>> callback);


}
