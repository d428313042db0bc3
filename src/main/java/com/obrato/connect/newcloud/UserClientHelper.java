/*
 * Reads and changes the gateway's user-client settings by posting SendDataFormat JSON envelopes to
 * /oapi with setTimeout(5). Results are posted to the bus from sendGetData or sendPostData. Both
 * request methods store their result in the shared revdata field, replacing it each time.
 */
package com.obrato.connect.newcloud;

import com.google.gson.reflect.TypeToken;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.SendDataFormat;
import com.obrato.connect.newcloud.bean.UserClient;
import com.obrato.connect.newcloud.bean.UserClientAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tools.androidtools.L;
import tools.httptools.HttpManager;
import tools.tools.CommonTool;

@SuppressWarnings("boxing")
public class UserClientHelper extends BaseHelper implements SendDataHelperable {
	/**
	 * Replaced by each request method, so only the last result is kept.
	 */
	private RevDataFormat revdata;

	/**
	 * 获取用户终端列表
	 *
	 * @param devid
	 * @param client_id
	 * @param token
	 */
	public RevDataFormat<HashMap<String, ArrayList<UserClient>>> getUserClient(
			String devid, String client_id, String token) {
		// The method field is "api_user_client" and the parameter map is empty.
		SendDataFormat sdf = new SendDataFormat(token, "android", client_id,
				CommonTool.getTimestamp(), Method.GET_USER_CLIENT.toString(),
				new HashMap());
		String json = gson.toJson(sdf);
		String url = "https://wifi.vendor.example:5080" + "/oapi?sign=xxxx&devid=" + devid;
		HttpManager.HttpResult result = http.postUrl(url, json).setTimeout(5).send();
		L.i(url);
		L.i(result.body);
		revdata = new RevDataFormat();
		if (result.isSuccessful) {
			RevDataFormat<Object> rr = new RevDataFormat<Object>();
			// A first, loose parse lets app_data be checked before the typed parse into a map of
			// client lists.
			rr = gson.fromJson(
					result.body,
					new TypeToken<RevDataFormat<Object>>() {
					}.getType());
			// app_data 不是对象时按空结果处理
			if (!(rr.getApp_data() instanceof Map)) {
				// A reply whose app_data is an array, a string or absent yields an empty map
				// carrying the server's code and msg.
				revdata.isSuccessful = true;
				revdata.setCode(rr.getCode());
				revdata.setMsg(rr.getMsg());
				revdata.setApp_data(new HashMap<String, ArrayList<UserClient>>());
			} else {
				revdata = gson
						.fromJson(
								result.body,
								new TypeToken<RevDataFormat<HashMap<String, ArrayList<UserClient>>>>() {
								}.getType());
				revdata.isSuccessful = true;
			}
		}
		return revdata;
	}

	/**
	 * 设置用户终端
	 *
	 * @param devid
	 * @param client_id
	 * @param token
	 * @param action
	 */
	public RevDataFormat<UserClientAction> setUserClient(String devid,
			String client_id, String token, UserClientAction action) {
		// The UserClientAction becomes the envelope's parameters and is serialised by Gson with
		// the rest.
		SendDataFormat sdf = new SendDataFormat(token, "android", client_id,
				CommonTool.getTimestamp(), Method.SET_USER_CLIENT.toString(),
				action);
		String json = gson.toJson(sdf);
		String url = "https://wifi.vendor.example:5080" + "/oapi?sign=xxxx&devid=" + devid;
		HttpManager.HttpResult result = http.postUrl(url, json).setTimeout(5).send();
		L.i(url);
		L.i(result.body);
		revdata = new RevDataFormat<UserClientAction>();
		if (result.isSuccessful) {
			revdata = gson
					.fromJson(
							result.body,
							new TypeToken<RevDataFormat<UserClientAction>>() {
							}.getType());
			revdata.isSuccessful = true;
		}
		return revdata;
	}

	@Override
	public void sendGetData(String method, String tag) {
		// Uses the inherited devid, client_id and token fields directly; an unmatched method posts
		// nothing.
		if (method.equals(Method.GET_USER_CLIENT.toString()))
			bus.post(getUserClient(devid, client_id, token), tag);
	}

	@Override
	public void sendPostData(String method, Object obect, String tag) {
		// obect must be a UserClientAction, otherwise the cast throws ClassCastException.
		if (method.equals(Method.SET_USER_CLIENT.toString()))
			bus.post(
					setUserClient(devid, client_id, token,
							(UserClientAction) obect), tag);
	}

	/**
	 * toString gives the wire name, used both as the dispatch key and as the envelope's method.
	 */
	public enum Method {
		GET_USER_CLIENT("api_user_client"), SET_USER_CLIENT(
				"api_user_conf_cli");

		private final String method;

		private Method(String method) {
			this.method = method;
		}

		@Override
		public String toString() {
			return method;
		}
	}

}
