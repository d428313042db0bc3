/*
 * Runs the full-screen splash: onCreate stores a phone UUID, picks the connection type from the
 * saved preference and Wi-Fi status, then fades the layout in over 2000 ms. When the fade ends
 * with Wi-Fi enabled, a worker thread requests the default gateway address and checks whether the
 * request URL contains the wizard guide page. The outcome is posted as a message to a handler on
 * the main thread, which opens either the wizard or the login-choice screen and finishes this
 * activity. With Wi-Fi not enabled it goes straight to login choice.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import java.lang.ref.WeakReference;

import tools.androidtools.NetStatusUs;
import tools.httptools.HttpManager;
import tools.j2setools.StrUs;
import tools.tools.CommonTool;

/**
 * 程序欢迎界面
 * 
 */
@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity
{
	/**
	 * Message codes read by ActivityHandler.handleMessage.
	 */
	private static final int MSG_2_WIZARD = 1;

	private static final int MSG_2_LOGIN = 2;

	private ObraToApplication application = null;

	private WifiManager wifiManager;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread; the weak reference lets a finished activity be collected, and a cleared reference
	 * drops the message.
	 */
	private Handler handler = new ActivityHandler(this);

	private static class ActivityHandler extends Handler
	{
		public WeakReference<Activity> ref;

		public ActivityHandler(Activity activity)
		{
			ref = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			WelcomeActivity activity = (WelcomeActivity) ref.get();
			if (activity != null)
			{
				Intent i;
				switch (msg.what)
				{
					case MSG_2_WIZARD:
						i = new Intent(activity, WizardActivity.class);
						// The extra is keyed by the wizard class name and carries 0.
						i.putExtra(WizardActivity.class.getName(), 0);
						activity.startActivity(i);

						// overridePendingTransition is available only from API 5 (ECLAIR), hence
						// the guard.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
						{

							activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
						}
						activity.finish();
						break;
					case MSG_2_LOGIN:
						i = new Intent(activity, LoginChooseActivity.class);

						activity.startActivity(i);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
						{

							activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
						}
						activity.finish();
						break;
					default:
						super.handleMessage(msg);
				}
			}

		}
	}

	/**
	 * Written by the worker thread and copied into msg.what; the handler reads the message, not
	 * this field.
	 */
	private int msgwhat;

	private LinearLayout rl = null;

	/**
	 * Back presses are ignored so the splash cannot be left before the handler navigates.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_welcome);

		application = (ObraToApplication) getApplication();
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		application.setPhoneUUID(CommonTool.getUUID(this));
		// The connection type is settled here before the animation that leads to navigation is
		// attached.
		initNetStatus();
		initWidget();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget()
	{
		rl = (LinearLayout) findViewById(R.id.activity_welcome_rl);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// This checks that Wi-Fi is enabled, not that it is connected.
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
					new Thread()
					{
						@Override
						public void run()
						{
							HttpManager.HttpResult result = HttpManager.getInstantial()
									.getUrl(GateWayAddress.DEFAULT_ADDRESS).setTimeout(2).send();
							if (!result.isSuccessful || result.reqUrl.indexOf("/wizard/guide.html") == -1)
							{
								msgwhat = MSG_2_LOGIN;
								Message msg = handler.obtainMessage();
								msg.what = msgwhat;
								handler.sendMessage(msg);
							}
							else
							{
								msgwhat = MSG_2_WIZARD;
								Message msg = handler.obtainMessage();
								msg.what = msgwhat;
								handler.sendMessage(msg);
							}
						}
					}.start();
				else
				{
					msgwhat = MSG_2_LOGIN;
					Message msg = handler.obtainMessage();
					msg.what = msgwhat;
					handler.sendMessage(msg);
				}
			}
		});
		// setAnimation only attaches the fade; it runs when the view is next drawn, and its end
		// triggers navigation.
		rl.setAnimation(alphaAnimation);
	}

	/**
	 * 获取网络状态
	 */
	private void initNetStatus()
	{
		SharedPreferences sp = application.getSharedPreferences();
		sp.getBoolean(getString(R.string.keyFirstRun), true);
		String typeString = sp.getString(getString(R.string.keyConnectType), "");

		// DIRECT is chosen only when the saved type equals DIRECT's string form and Wi-Fi is
		// connected; a missing value, giving "", falls to CLOUD.
		if (ConnectType.DIRECT.toString().equals(typeString) && NetStatusUs.isWifiConnected(this))
		{
			application.setConnectType(ConnectType.DIRECT);
		}
		else
		{
			application.setConnectType(ConnectType.CLOUD);
		}

		// With D.FLAG set and no gateway IP stored, SERVER_ADDRESS falls back to DEFAULT_ADDRESS.
		if (D.FLAG && StrUs.isEmpty(application.getGatewayIP()))
		{
			GateWayAddress.SERVER_ADDRESS = GateWayAddress.DEFAULT_ADDRESS;
		}
	}
}
