/*
 * A preference screen whose lifecycle callbacks only pass through to the framework. Its reload
 * helper copies the saved connection settings from the application's shared preferences into the
 * application object and takes the application's request queue, doing so at most once per activity
 * instance.
 */
package com.obrato.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;

public class SettingActivity extends PreferenceActivity {

	private ObraToApplication application;

	private RequestQueue que;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void reload() {
		// The null check limits loading to the first call; later calls keep whatever values the
		// application already holds.
		if (application == null) {
			// 初始化应用程序全局变量
			application = (ObraToApplication) getApplication();
			// 加载配置
			SharedPreferences sp = application.getSharedPreferences();
			// Without a stored type the default is CLOUD, and only an exact match on DIRECT's
			// string takes the direct branch, so any other stored text is treated as cloud.
			String type = sp.getString(getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
			if (ConnectType.DIRECT.toString().equals(type)) {
				application.setConnectType(ConnectType.DIRECT);
				application.setDirectPassword(sp.getString(getString(R.string.keyDirectPassword), ""));
				application.setDirectUsername(sp.getString(getString(R.string.keyDirectUser), ""));
			} else {
				application.setConnectType(ConnectType.CLOUD);
				application.setCloudPassword(sp.getString(getString(R.string.keyCloudPassword), ""));
				application.setCloudUsername(sp.getString(getString(R.string.keyCloudUser), ""));
				application.setTimestamp(sp.getLong(getString(R.string.keyTimestamp), 0));
				application.setDevSn(sp.getString(getString(R.string.keyDevID), ""));
			}

			que = application.getRequestQueue();
		}
	}

}
