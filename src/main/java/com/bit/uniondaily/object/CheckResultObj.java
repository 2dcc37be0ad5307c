package com.bit.uniondaily.object;

import com.google.gson.annotations.Expose;

/**
 * Gson model of GET /api/check_issue/{issue_id}.
 */
public class CheckResultObj {
	@Expose
	private int result;
	@Expose
	private String message;
}
