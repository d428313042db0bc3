/*
 * Shows the details of one entry by hosting a UserDetailFragment in the same layout the user list
 * uses, retitled for device details. The launching intent's extras go to the fragment unchanged as
 * its arguments. The reload helper loads the saved connection settings into the application
 * object, once per activity instance.
 */
package com.obrato.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.fragment.UserDetailFragment;

public class UserDetailActivity extends Activity {

	private ObraToApplication application;

	private RequestQueue que;

	private TextView backTV = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list screen's layout is reused, so it must provide the frame, title and back views
		// looked up here.
		setContentView(R.layout.activity_user);

		//初始化控件
		initWidgets();

		Fragment f = new UserDetailFragment();
		// Whatever the caller put in the intent reaches the fragment as is; with no extras the
		// arguments are null.
		f.setArguments(getIntent().getExtras());
		// Added on the first creation only: a recreated activity gets its fragment back from the
		// saved state.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.user_activity_fl, f).commit();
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
		// Loads only while application is still null: a missing type counts as CLOUD, and only the
		// cloud branch restores the timestamp and device serial.
		if (application == null) {
			application = (ObraToApplication) getApplication();
			SharedPreferences sp = application.getSharedPreferences();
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

	private void initWidgets() {
		initButtons();
	}

	private void initButtons() {
		TextView titleTV = (TextView) findViewById(R.id.user_activity_title_tv);
		// The title is overwritten here because the shared layout is also used by the list screen.
		titleTV.setText(R.string.titleDevDetail);

		backTV = (TextView) findViewById(R.id.user_activity_back_tv);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserDetailActivity.this.onBackPressed();
			}
		});
	}

}
