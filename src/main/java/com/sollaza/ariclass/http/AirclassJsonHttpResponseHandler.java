/*
 * Turns loopj's text callbacks into three hooks for subclasses, all of which do nothing by
 * default. Closing the prompt goes through closePrompt on success only, so a subclass can keep the
 * prompt open for successful replies.
 */
package com.sollaza.ariclass.http;

import com.loopj.android.http.TextHttpResponseHandler;
import com.sollaza.airclass.bean.StatusBean;
import com.sollaza.airclass.prompt.Prompt;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 服务器应答处理：应答到达时关闭加载提示；每个应答都交给 onSuccess(String)，"status" 不是 "200" 时
 * 先交给 onErrorStatus；超时或失败交给 onFailures。
 */
public class AirclassJsonHttpResponseHandler extends TextHttpResponseHandler {

	public void onSuccess(String jsonData) {
	}

	public void onFailures() {
	}

	public void onErrorStatus(StatusBean status) {
	}

	/** 应答到达时关闭加载提示 */
	protected void closePrompt() {
		Prompt.cloase();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		closePrompt();
		try {
			JSONObject object = new JSONObject(responseString);
			// A body that is not a JSON object, or has no "status", skips onErrorStatus; a body
			// with status "404" calls onErrorStatus with "404" and then onSuccess with the whole
			// body.
			if (object.has("status") && !object.getString("status").equals("200")) {
				StatusBean status = new StatusBean();
				status.setStatus(object.getString("status"));
				onErrorStatus(status);
			}
		} catch (JSONException e) {
			// not a JSON object: handed on as it is
		}
		// Runs even after onErrorStatus, so a subclass overriding both sees both for one reply.
		onSuccess(responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Calls Prompt directly rather than closePrompt, so overriding closePrompt does not keep
		// the prompt open on failures.
		Prompt.cloase();
		onFailures();
	}
}
