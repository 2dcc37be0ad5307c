/*
 * Retrofit GET endpoint that puts the issue id into the check_issue path and returns a
 * CheckResultObj through the callback.
 */
package com.bit.uniondaily.restinterface;

import com.bit.uniondaily.object.CheckResultObj;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface CheckIssueApi {
    @GET("/api/check_issue/{issue_id}")
    public void getJson(@Path("issue_id") String issue_id, Callback<CheckResultObj> cb);


}
