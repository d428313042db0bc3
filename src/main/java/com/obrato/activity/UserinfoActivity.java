/*
 * Shows the current account and session options: in direct mode the name is fixed and the temprl
 * row is hidden, otherwise the cloud username held by the application object is shown. A toggle
 * mirrors and writes three remember/auto-login flags in the shared preferences, and the buttons
 * exit the application, return to the login screen after clearing saved login state, or log
 * version details. A device-serial lookup chains a Volley POST to the gateway with a background
 * task that asks the remote server for the bound account and writes the answer into the name view.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.constants.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.L;
import tools.androidtools.ToastUs;
import tools.httptools.HttpManager;

public class UserinfoActivity extends Activity implements View.OnClickListener
{
	private TextView backTv;

	private ObraToApplication application = null;

	private Button userinfoExit;

	private Button userinfoRelogBtn;

	private Button userinfoVerBtn;

	private RelativeLayout lr;

	private ToggleButton userinfoRemberTb;

	private TextView labelNameTv;

	private TextView userinfoNameTv;

	private ProgressBar pbar;
	
	private RequestQueue que;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		application = (ObraToApplication) getApplication();
		// The shared queue must be assigned before getDirectDevSn adds a request to it.
		que = application.getRequestQueue();
		// initData writes into views that initWidgets looks up, so this order is required or
		// setText would hit null fields.
		initWidgets();
		initData();
	}

	private void initData()
	{

		labelNameTv.setText("当前用户名:");

		if (application.getConnectType() == ConnectType.DIRECT)
		{
			// INVISIBLE hides the temprl row but keeps its space in the layout.
			lr.setVisibility(View.INVISIBLE);
			userinfoNameTv.setText("admin");
		}
		else
		{
			userinfoNameTv.setText(application.getCloudUsername());
		}

	}

	/**
	 * 内网 获取设备sn号
	 */
	private void getDirectDevSn()
	{
		// The bar is hidden again only by the error listener below or by
		// GetUserNameTask.onProgressUpdate.
		pbar.setVisibility(View.VISIBLE);
		// The gateway IP is prefixed directly, so it must already carry the scheme and host.
		String url = application.getGatewayIP() + "/api/system/sysinfo";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>()
				{
					@Override
					public void onResponse(JSONObject response)
					{
						try
						{
							String sn = response.getString("sn");
							// The serial from the "sn" field is handed to a background task
							// because HttpManager.send returns its result synchronously.
							new GetUserNameTask().execute(sn);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						pbar.setVisibility(View.INVISIBLE);
						ToastUs.showShortly(UserinfoActivity.this, "获取设备Sn失败!");
					}
				});
		que.add(jsonObjectRequest);
	}

	private void initWidgets()
	{
		backTv = (TextView) findViewById(R.id.wifi_power_activity_back_tv);
		userinfoRemberTb = (ToggleButton) findViewById(R.id.userinfoRemberTb);
		userinfoNameTv = (TextView) findViewById(R.id.userinfoNameTv);
		userinfoExit = (Button) findViewById(R.id.userinfoExit);
		userinfoVerBtn = (Button) findViewById(R.id.userinfoVerBtn);
		userinfoRelogBtn = (Button) findViewById(R.id.userinfoRelogBtn);
		lr = (RelativeLayout) findViewById(R.id.temprl);
		labelNameTv = (TextView) findViewById(R.id.userinfoLabelNameTv);

		userinfoRelogBtn.setOnClickListener(this);
		userinfoExit.setOnClickListener(this);
		userinfoVerBtn.setOnClickListener(this);
		backTv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			}
		});

		// The saved state is applied before the listener is attached, so this setChecked does not
		// trigger a preference write.
		userinfoRemberTb.setChecked(application.getSharedPreferences().getBoolean("rmb_password",
				false));
		userinfoRemberTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				// All three flags are set to the toggle's value, and commit writes them
				// synchronously before the callback returns.
				SharedPreferences.Editor editor = application.getSharedPreferences().edit();
				if (isChecked)
				{
					editor.putBoolean(getString(R.string.keyIsAutoLogging), true);
					editor.putBoolean("rmb_password", true);
					editor.putBoolean("rmb_hiddenChoo", true);
				}
				else
				{
					editor.putBoolean(getString(R.string.keyIsAutoLogging), false);
					editor.putBoolean("rmb_password", false);
					editor.putBoolean("rmb_hiddenChoo", false);
				}
				editor.commit();
			}
		});
		pbar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// The cast holds because only the three Buttons are registered with this listener; backTv
		// has its own.
		Button btn = (Button) v;
		if (btn == userinfoExit)
		{
			finish();
			application.exit();
		}

		if (btn == userinfoRelogBtn)
		{
			// Clears the device serial and auto-login; in direct mode the saved direct password is
			// also blanked, while cloud credentials are left as they are.
			application.setDevSn("");
			SharedPreferences.Editor editor = application.getSharedPreferences().edit();
			editor.putBoolean(getString(R.string.keyIsAutoLogging), false);
			if (application.getConnectType() == ConnectType.DIRECT)
			{
				editor.putString("direct_password", "");
			}
			editor.commit();

			Intent i = new Intent(this, LoginActivity.class);
			// With CLEAR_TOP, if LoginActivity is already in the task, every activity above it,
			// this one included, is finished.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);

		}

		if (btn == userinfoVerBtn)
		{
			PackageInfo packageInfo;
			try
			{
				packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				// Version name, version code and package name only go to the log; nothing is shown
				// to the user.
				L.i(packageInfo.versionName);
				L.i(packageInfo.versionCode + "");
				L.i(this.getPackageName());
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the account bound to a serial and reports through publishProgress, where the
	 * argument count is the signal: two values carry text for the name view, one value carries a
	 * failure message.
	 */
	class GetUserNameTask extends AsyncTask<String, String, Integer>
	{
		/**
		 * 外网 获取用户名
		 */
		@Override
		protected Integer doInBackground(String... params)
		{
			String sn = params[0];
			// The serial goes between single quotes, e.g. serial ABC gives
			// ...Getusername?sn='ABC'&response=application/json.
			String url = ServerAddress.SERVER_ADDRESS + "/api/services/dev/Getusername?sn='" + sn
					+ "'&response=application/json";
			HttpManager.HttpResult result = HttpManager.getInstantial().getUrl(url).setTimeout(3).send();

			if (result.isSuccessful)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result.body);
					// Any "@nil" in the body counts as no bound account; the body must still parse
					// as JSON first, otherwise the catch swallows it and nothing is published.
					if (result.body.indexOf("@nil") != -1)
					{
						publishProgress("该设备没有被绑定", "knight");
					}
					else
					{
						String username = jsonObject.getJSONObject("GetusernameResponse").getString(
								"return");
						// The second value is only a marker that makes the array length two.
						publishProgress(username, "knight");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				publishProgress("获取不到绑定账户信息");
			}
			// The return value is not read, since onPostExecute is not overridden.
			return 0;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			pbar.setVisibility(View.INVISIBLE);
			// Length one means the request failed: the name view gets fixed error text and the
			// message is toasted.
			if (values.length == 1)
			{
				userinfoNameTv.setText("网络错误");
				ToastUs.showShortly(UserinfoActivity.this, values[0]);
			}
			else
			{
				userinfoNameTv.setText(values[0]);
			}
		}
	}
}
