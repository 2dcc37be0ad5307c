/*
 * Retrofit endpoint that posts the same ConfigRequest body that AdvApi and ConfigApi use, this
 * time to the issue list path, and returns a list of IssueObj through the callback.
 */
package com.bit.uniondaily.restinterface;

import com.bit.uniondaily.object.ConfigRequest;
import com.bit.uniondaily.object.IssueObj;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface IssueApi {
    @POST("/issues/issue_list")
    void postJson(@Body ConfigRequest mConfigRequest, Callback<List<IssueObj>> callback);
}
