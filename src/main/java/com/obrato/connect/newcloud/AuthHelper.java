/*
 * Sends account requests (register, login, logout, password-reset mail, activation mail) as form
 * POSTs to the auth server and turns each reply into an AuthRetResult. Every public call builds a
 * form map and asks getUrl for the endpoint with its sign and devid query values. It then takes
 * the HttpResult that send() returns and, on success, parses the body with Gson and sets
 * isSuccessful itself. On failure the caller gets a blank AuthRetResult whose isSuccessful stays
 * false, so that flag must be checked before reading code, msg or token.
 */
package com.obrato.connect.newcloud;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import tools.androidtools.L;
import tools.httptools.HttpManager;
import tools.tools.CommonTool;

public class AuthHelper {
	/**
	 * One HttpManager from getInstantial() is shared by every AuthHelper instance.
	 */
	private static final HttpManager http = HttpManager.getInstantial();
	private String sign;
	private String devid;

	private Gson gson = new Gson();

	/**
	 * Returns a new helper on every call, so each caller gets its own Gson; only http is shared.
	 */
	public static AuthHelper getDefault() {
		return new AuthHelper();
	}

	/**
	 *
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param devid
	 *            设备ID
	 * @param client_id
	 *            手机唯一标识
	 * @param email
	 *            邮箱
	 */
	public AuthRetResult register(String username, String password,
			String devid, String client_id, String email) {
		AuthRetResult authResult = new AuthRetResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		// The password goes through CommonTool.getMD5 before it is put in the form, so the server
		// receives getMD5's output rather than the value passed in.
		String codePassword = CommonTool.getMD5(password);
		map.put("password", codePassword);
		map.put("client_id", client_id);
		map.put("email", email);
		// devid from the caller goes into the query string, while sign is the fixed literal
		// "xxxx".
		String url = getUrl(ActionEnum.REGISTER, "xxxx", devid);
		HttpManager.HttpResult result = http.postUrlMap(url, map).send();
		// Without success the blank AuthRetResult built above is returned unchanged, with
		// isSuccessful false and code 0.
		if (result.isSuccessful) {
			authResult = gson.fromJson(result.body, AuthRetResult.class);
			// Set after parsing so a successful reply is flagged even when the body has no
			// isSuccessful field.
			authResult.isSuccessful = true;
		}
		return authResult;

	}

	/**
	 * 用户登录
	 * 
	 * @param username
	 *            用户名账号
	 * @param password
	 *            密码
	 * @param client_id
	 *            手机ID
	 */
	public AuthRetResult login(String username, String password, String client_id) {
		AuthRetResult authResult = new AuthRetResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		String codePassword = CommonTool.getMD5(password);
		map.put("password", codePassword);
		map.put("client_id", client_id);
		// Unlike register, both sign and devid in the query are fixed literals here.
		String url = getUrl(ActionEnum.LOGIN, "xxxx", "xxxxxx");
		HttpManager.HttpResult result = http.postUrlMap(url, map).send();
		if (result.isSuccessful) {
			authResult = gson.fromJson(result.body, AuthRetResult.class);
			authResult.isSuccessful = true;
		}
		return authResult;

	}

	/**
	 * 登出
	 * @param token
	 */
	public AuthRetResult logout(String token) {
		AuthRetResult authResult = new AuthRetResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		String url = getUrl(ActionEnum.LOGUT, "xxxx", "xxxxxx");
		HttpManager.HttpResult result = http.postUrlMap(url, map).send();
		L.i(result.body);
		if (result.isSuccessful) {
			authResult = gson.fromJson(result.body, AuthRetResult.class);
			authResult.isSuccessful = true;
		}
		return authResult;
	}

	public AuthRetResult resetPassword(String email) {
		AuthRetResult authResult = new AuthRetResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("email", email);
		String url = getUrl(ActionEnum.RESETPASSWOED, "xxxx", "xxxxxx");
		HttpManager.HttpResult result = http.postUrlMap(url, map).send();
		L.i(result.body);
		if (result.isSuccessful) {
			authResult = gson.fromJson(result.body, AuthRetResult.class);
			authResult.isSuccessful = true;
		}
		return authResult;
	}

	/**
	 * 激活用户账号
	 *
	 */
	public AuthRetResult activeUser(String username, String password,
			String client_id) {
		AuthRetResult authResult = new AuthRetResult();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		// The password is sent as given, without the getMD5 step that register and login apply.
		map.put("password", password);
		map.put("client_id", client_id);
		String url = getUrl(ActionEnum.ACTIVEUSER, "xxxx","xxxxxx");
		HttpManager.HttpResult result = http.postUrlMap(url, map).send();
		L.i(result.body);
		if (result.isSuccessful) {
			authResult = gson.fromJson(result.body, AuthRetResult.class);
			authResult.isSuccessful = true;
		}
		return authResult;
	}

	/**
	 * Each action sets url through its own if, and all five enum constants are matched. sign and
	 * devid are concatenated as given: REGISTER with sign "xxxx" and devid "d1" ends in
	 * "/web/auth/register?sign=xxxx&devid=d1".
	 */
	private String getUrl(ActionEnum action, String sign, String devid) {
		String url = "";
		if (action.equals(ActionEnum.REGISTER))
			url = "https://wifi.vendor.example:5080"
					+ "/web/auth/register?sign=" + sign + "&devid=" + devid;
		if (action.equals(ActionEnum.LOGIN))
			url = "https://wifi.vendor.example:5080"
					+ "/web/auth/login?sign=" + sign + "&devid=" + devid;
		if (action.equals(ActionEnum.LOGUT))
			url = "https://wifi.vendor.example:5080"
					+ "/web/auth/login?sign=" + sign + "&devid=" + devid;
		if (action.equals(ActionEnum.RESETPASSWOED))
			url = "https://wifi.vendor.example:5080"
					+ "/web/auth/send_resetmail?sign=" + sign + "&devid=" + devid;
		if (action.equals(ActionEnum.ACTIVEUSER))
			url = "https://wifi.vendor.example:5080"
					+ "/web/auth/send_activate_mail?sign=" + sign + "&devid=" + devid;
		return url;
	}

	private enum ActionEnum {
		REGISTER, LOGIN, LOGUT, RESETPASSWOED, ACTIVEUSER
	}

	/**
	 * Reply holder that Gson fills from the body's code, msg, token, uid and client_secret fields.
	 * isSuccessful is forced true by the calling method after a successful request.
	 */
	public class AuthRetResult {
		public boolean isSuccessful = false;
		private int code;
		private String msg;
		private String token;
		private String uid;
		private String client_secret;

		public AuthRetResult() {

		}

		public AuthRetResult(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public AuthRetResult(int code, String msg, String token,
				String client_secret) {
			this.code = code;
			this.msg = msg;
			this.token = token;
			this.client_secret = client_secret;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getClient_secret() {
			return client_secret;
		}

		public void setClient_secret(String client_secret) {
			this.client_secret = client_secret;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

	}

}
