/*
 * Offers three ways in: cloud login, registration, and a direct router connection. The cloud
 * button sets connect type CLOUD, opens LoginActivity and finishes this screen, while registration
 * opens RegisterActivity. The direct button runs CheckConnRouter off the UI thread, which probes
 * the Wi-Fi gateway's sysinfo endpoint and returns a state from 0 to 3. onPostExecute then turns
 * that state into a toast, a login or register screen, or the setup wizard. A saved preference can
 * skip the choice entirely from onStart.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.connect.newcloud.AuthHelper;

import java.util.Map;

import tools.androidtools.L;
import tools.androidtools.ToastUs;
import tools.httptools.HttpManager;

public class LoginChooseActivity extends Activity implements View.OnClickListener{

	private Button loginClodBtn;
	private Button loginDirectBtn;
	private Button loginRegBtn;
	
	private WifiManager wifiManager;
	private AuthHelper auth;
	
	private ObraToApplication application=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_choose);
		application=(ObraToApplication) getApplication();
		wifiManager=(WifiManager) this.getSystemService(WIFI_SERVICE);
		initWidgets();
		auth=AuthHelper.getDefault();
	}
	
	@Override
	protected void onStart() {
		super.onStart();		
		
		// On each start, if the stored rmb_hiddenChoo flag is true, a simulated cloud-button click
		// runs the cloud branch, which also finishes this activity.
		boolean flag=application.getSharedPreferences().getBoolean("rmb_hiddenChoo", false);
		if (flag) {
			loginClodBtn.performClick();
		}
	}

	private void initWidgets() {
		loginClodBtn=(Button) this.findViewById(R.id.login_activity_login_btn);
		loginRegBtn=(Button) this.findViewById(R.id.login_activity_reg_btn);
		loginDirectBtn=(Button) this.findViewById(R.id.login_activity_direct_btn);
		
		loginDirectBtn.setOnClickListener(this);
		loginRegBtn.setOnClickListener(this);
		loginClodBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Runs before the branch, so the activity is added to the application on every click,
		// including repeated ones.
		application.addActivity(this);
		Button btn=(Button) v;
		if (btn==loginClodBtn) {
			application.setConnectType(ConnectType.CLOUD);
			Intent i = new Intent(this,LoginActivity.class);
			this.startActivity(i);
			LoginChooseActivity.this.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
			this.finish();
		}
		else if (btn==loginRegBtn) {
			Intent i = new Intent(LoginChooseActivity.this,RegisterActivity.class);
			this.startActivity(i);
			LoginChooseActivity.this.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
		}
		else {
			// Passing 1 sends the task down its login path, since only 0 selects registration.
			new CheckConnRouter().execute(1);
		}
	}
	
	//判断直连的时候登陆还是注册
	class CheckConnRouter extends AsyncTask<Integer, String, Integer> {

		private int choose;
		@Override
		protected Integer doInBackground(Integer... params) {
			choose=params[0];   //0 注册
			// States: 0 means Wi-Fi is off, 1 means the router answered normally, and 2 means the
			// router replied with code -2. The default 3 covers a failed request, a body with
			// neither key, or a parse exception.
			int state=3;
			if (wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED) {
				DhcpInfo dhcp=wifiManager.getDhcpInfo();
				// DhcpInfo.gateway is an int IPv4 address, so it is converted to dotted text
				// before the request URL is built.
				String router=HttpManager.parserIp(dhcp.gateway);
				String url="http://"+router+"/api/system/sysinfo";
				HttpManager.HttpResult result=HttpManager.getInstantial().getUrl(url).setTimeout(2).send();
				if (result.isSuccessful) {
					Gson gson=new Gson();
					try {
						@SuppressWarnings("unchecked")
						Map<String, Object> map=gson.fromJson(result.body, new TypeToken<Map<String, Object>>(){}.getType());
						if (map.containsKey("code")) {
							L.i(map.toString());
							// Gson reads untyped JSON numbers as Double, hence the cast. For
							// example, {"code":-2} gives -2.0, so the state becomes 2, and
							// {"code":0} gives 1. A non-numeric code throws and is caught below,
							// leaving the state at 3.
							if (((Double)map.get("code")).intValue()==-2) {
								state=2;		
							}
							else {
								state=1;
							}
						}
						else if (map.containsKey("sn")) {
							// A reply with no code but an sn field also counts as a reachable
							// router.
							state=1;
						}						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			else {
				state=0;
			}
			
			return state;
		}
		
		/**
		 * Unlike the cloud path, neither branch finishes this activity, so Back returns here. Only
		 * the login branch sets the connect type to DIRECT.
		 */
		private void chooseIntent() {
			if (choose==0) {
				Intent i = new Intent(LoginChooseActivity.this,RegisterActivity.class);
				LoginChooseActivity.this.startActivity(i);
				LoginChooseActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}else {
				application.setConnectType(ConnectType.DIRECT);
				Intent i = new Intent(LoginChooseActivity.this,LoginActivity.class);
				LoginChooseActivity.this.startActivity(i);
				LoginChooseActivity.this.overridePendingTransition(R.anim.alpha_in,R.anim.alpha_out);
			}
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// Runs on the UI thread, which is why toasts and activity starts happen here and not
			// in doInBackground.
			switch (integer) {
			case 0:{
				ToastUs.showShortly(LoginChooseActivity.this, "请检查是否连接上WIFI");
				break;
			}
			case 1:{
				chooseIntent();  //选择跳转
				break;
			}
			case 2:{   //未设置
				// The wizard receives 2 when coming from login and 3 from registration. With the 1
				// passed from onClick, it gets 2.
				int actType=2;
				if (choose==0) {
					actType=3;
				}
				Intent intent = new Intent(LoginChooseActivity.this,WizardActivity.class); //设置
				intent.putExtra(WizardActivity.class.getName(), actType);
				LoginChooseActivity.this.startActivity(intent);
				LoginChooseActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				break;
			}
			case 3:{
				ToastUs.showShortly(LoginChooseActivity.this, "请先连接到X3路由!");
				break;
			}
			}
		}
	}
}
