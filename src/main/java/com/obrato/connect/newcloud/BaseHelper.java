/*
 * Gives cloud helper subclasses shared protected state: a token, a client id and a device serial
 * that stay null until their setters run, plus one Gson, the default event bus and the shared
 * HttpManager.
 */
package com.obrato.connect.newcloud;

import com.google.gson.Gson;

import org.simple.eventbus.EventBus;

import tools.httptools.HttpManager;

/**
 * 云端业务的公共状态：令牌、客户端ID、当前设备
 */
public class BaseHelper {
	protected String token;
	protected String client_id;
	protected String devid;
	protected Gson gson = new Gson();
	protected EventBus bus = EventBus.getDefault();
	protected HttpManager http = HttpManager.getInstantial();

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}
}
