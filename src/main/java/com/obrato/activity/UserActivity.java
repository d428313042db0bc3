/*
 * Shows the clients known to a device and refreshes them by pull-to-refresh. Each resume triggers
 * an automatic refresh, whose start posts the fetch operation code for the application's current
 * connection type to ActivityHandler. For a direct connection the handler issues a Volley request
 * through DirectGetUserManager, whose listener reports the outcome back as further handler
 * messages. For a cloud connection it starts UserClientHelper on a worker through
 * ThreadPollManager, and the result arrives at the event-bus subscriber getUserClient. Both
 * success paths build a DirectGetUserBean that bean2View shows in a UserListFragment, with the
 * client count written to cntTV.
 */
package com.obrato.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudGetUserManager;
import com.obrato.connect.direct.bean.DirectGetUserBean;
import com.obrato.connect.direct.bean.DirectUserBean;
import com.obrato.connect.direct.volley.DirectGetUserManager;
import com.obrato.connect.newcloud.UserClientHelper;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.UserClient;
import com.obrato.fragment.UserListFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.widget.PtrEasyHeader;

public class UserActivity extends BaseActivity {

	/**
	 * The codes are looked up once at class load from ConnectType's table, keyed by connection
	 * type, operation and message kind; handleMessage tests them in an if-else chain, so if two
	 * were equal the first matching branch would take both.
	 */
	private static final int MSG_DIRECT_GET_TERMINAL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.OP);
	private static final int MSG_DIRECT_GET_TERMINAL_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.FAIL);
	private static final int MSG_DIRECT_GET_TERMINAL_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.SUCC);

	private static final int MSG_CLOUD_GET_TERMINAL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.OP);
	private static final int MSG_CLOUD_GET_TERMINAL_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.FAIL);
	private static final int MSG_CLOUD_GET_TERMINAL_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.SUCC);

	private interface EventName {
		public static final String GET_USER_CLIENT = "getUserClient";
		public static final String GET_BAND_WIDTH = "getBandWidthEvent";
	}

	/**
	 * Given its token, device serial and client id in onCreate, so onCreate must run before any
	 * cloud refresh uses it.
	 */
	private UserClientHelper userHelper;

	private TextView backTV = null;

	private TextView cntTV = null;

	private PtrFrameLayout ptrFL = null;
	private PtrEasyHeader ptrHeader = null;

	private FrameLayout fragFL = null;

	private ObraToApplication application = null;

	private RequestQueue que = null;

	//连接直通车功能的请求
	private DirectGetUserManager directGetUserManager = null;
	private CloudGetUserManager cloudGetUserManager = null;

	/**
	 * A static handler holding the activity weakly, so queued messages such as the delayed auto
	 * refresh do not keep a finished activity alive; once it is collected, handleMessage does
	 * nothing.
	 */
	private Handler handler = new ActivityHandler(this);

	/**
	 * Turns both outcomes of the direct request into handler messages, so all UI updates happen in
	 * handleMessage.
	 */
	private VolleyDataListener<DirectGetUserBean> directGetUserListener = new VolleyDataListener<DirectGetUserBean>() {

		@Override
		public void onDataChanged(DirectGetUserBean data) {
			UserActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_TERMINAL_SUCC, data));
		}

		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			// Codes -2 and -3 are device-side errors whose text is taken from the application's
			// return-message map with the code parsed to a Long, e.g. "-3" becomes -3L; any other
			// code, null included, gets the general error string. The FAIL branch later matches
			// this text to pick a follow-up screen.
			if ("-2".equals(errCode) || "-3".equals(errCode)) {
				// 设备端错误
				UserActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_TERMINAL_FAIL, application.getDirectRetMsg().get(Long.parseLong(errCode))));
			} else {
				// 网络错误
				UserActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_TERMINAL_FAIL, getString(R.string.msgGeneralError)));
			}
		}
	};

	private WifiHelper wifiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);

		// 初始化应用程序全局变量
		application = (ObraToApplication) this.getApplication();
		// 初始化网络请求队列
		que = application.getRequestQueue();

		// 初始化控件
		initWidgets();

		// The same three values go into both helpers, read from the application at creation only.
		userHelper = new UserClientHelper();

		userHelper.setToken(application.getToken());
		userHelper.setDevid(application.getDevSn());
		userHelper.setClient_id(application.getPhoneUUID());

		wifiHelper = new WifiHelper();
		wifiHelper.setClient_id(application.getPhoneUUID());
		wifiHelper.setDevid(application.getDevSn());
		wifiHelper.setToken(application.getToken());
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreate has already assigned application, so reload does work here only if that field
		// is null.
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();

		// 自动获取终端数据
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ptrFL.autoRefresh(true);
			}
		}, 100);
	}

	private void reload() {
		if (application == null) {
			// 初始化应用程序全局变量
			application = (ObraToApplication) getApplication();
			// 加载配置
			SharedPreferences sp = application.getSharedPreferences();
			// Same loading rule as elsewhere: missing type means CLOUD, and only the cloud branch
			// also restores the timestamp (default 0) and the device serial.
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
		fragFL = (FrameLayout) findViewById(R.id.user_activity_fl);

		initButtons();
		initPullToRefresh();
	}

	private void initButtons() {
		backTV = (TextView) findViewById(R.id.user_activity_back_tv);
		backTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserActivity.this.onBackPressed();
			}
		});

		cntTV = (TextView) findViewById(R.id.user_activity_cnt_tv);
	}

	private void initPullToRefresh() {
		// header
		ptrHeader = new PtrEasyHeader(this);
		ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
		ptrHeader.setReleasePromptString(getString(R.string.promptUserRelease));
		ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

		ptrFL = (PtrFrameLayout) findViewById(R.id.user_activity_pfl);
		ptrFL.setHeaderView(ptrHeader);
		ptrFL.addPtrUIHandler(ptrHeader);

		ptrFL.setPtrHandler(new PtrHandler() {

			// 检查是否可以往下拉
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning true allows a pull at any scroll position of the content.
				return true;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				Message msg = handler.obtainMessage();
				// The code is chosen from the connection type at the moment of the refresh, e.g.
				// CLOUD yields MSG_CLOUD_GET_TERMINAL, so a change of connect type changes which
				// handler branch runs.
				msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.GET_TERMINAL).get(ConnectType.OpMsgType.OP);
				handler.sendMessage(msg);
			}
		});
	}

	public static class ActivityHandler extends Handler {

		public WeakReference<Activity> ref;

		public ActivityHandler(Activity activity) {
			ref = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The referent is cast to UserActivity, so only a UserActivity may be passed to the
			// constructor.
			final UserActivity activity = (UserActivity) ref.get();
			if (activity != null) {
				if (MSG_DIRECT_GET_TERMINAL == msg.what) {
					// Created on the first direct refresh and reused afterwards, bound to the
					// queue and listener held at that time.
					if (activity.directGetUserManager == null) {
						activity.directGetUserManager = new DirectGetUserManager(activity.que, activity.directGetUserListener);
					}
					activity.directGetUserManager.doGetRequest(activity.directGetUserManager.getURL());
				} else if (MSG_DIRECT_GET_TERMINAL_FAIL == msg.what) {
					// Ends the refresh with the failure prompt, then shows a dialog whose button
					// decides the next screen from the message text.
					activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptUserUpdatedFail));
					activity.ptrFL.refreshComplete();

					activity.handler.post(new Runnable() {

						@Override
						public void run() {
							activity.cntTV.setText(ResUs.getString(activity, R.string.promptUserUpdatedFail));
						}
					});
					final String message = (String) msg.obj;
					DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.promptUserUpdatedFail),
							(String) msg.obj, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A null message, such as a code missing from the
									// return-message map, closes the dialog without moving on.
									if (message != null) {
										if (activity.application == null) {
											activity.reload();
										}
										// Matching the text of -3 opens the login screen and the
										// text of -2 opens the wizard; the general error string
										// matches neither, so the dialog just closes.
										if (message.equals(activity.application.getDirectRetMsg().get(-3L))) {
											activity.application.gotoLoginActivity(activity);
										} else if (message.equals(activity.application.getDirectRetMsg().get(-2L))) {
											activity.application.gotoWizardActivity(activity);
										}
									}
								}
							});
				} else if (MSG_DIRECT_GET_TERMINAL_SUCC == msg.what) {
					activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptUserUpdatedSucc));
					activity.ptrFL.refreshComplete();
					// The count shown is the resource prefix followed by the list size, e.g. five
					// users give that prefix plus "5".
					final DirectGetUserBean b = (DirectGetUserBean) msg.obj;
					L.i("Users:" + b);

					activity.handler.post(new Runnable() {

						@Override
						public void run() {
							activity.cntTV.setText(ResUs.getString(activity, R.string.msgUserCnt) + b.getUser().size());
							activity.bean2View(b);
						}
					});
				} else if (MSG_CLOUD_GET_TERMINAL == msg.what) {
					// Runs the GET_USER_CLIENT call of userHelper on a worker; its result comes
					// back to getUserClient through the event tag rather than through this
					// handler.
					ThreadPollManager.startOnThread(UserClientHelper.Method.GET_USER_CLIENT.toString(), activity.userHelper, EventName.GET_USER_CLIENT);
				} else if (MSG_CLOUD_GET_TERMINAL_FAIL == msg.what) {
				} else if (MSG_CLOUD_GET_TERMINAL_SUCC == msg.what) {
				} else {
					// Codes outside the six known ones go to the base Handler.
					super.handleMessage(msg);
				}
			}
		}
	}

	/**
	 * Replaces whatever list fragment is in the frame with a new one built from the bean.
	 */
	private void bean2View(DirectGetUserBean b) {
		Fragment frag = new UserListFragment();
		Bundle bundle = new Bundle();
		// The bean is stored under DirectGetUserBean's simple class name, so UserListFragment has
		// to read it back with that same key.
		bundle.putParcelable(DirectGetUserBean.class.getSimpleName(), b);
		frag.setArguments(bundle);
		// commitAllowingStateLoss lets the swap go ahead even after the activity state has been
		// saved, e.g. a result arriving in the background, at the cost that the change can be lost
		// on restore.
		getFragmentManager().beginTransaction().replace(R.id.user_activity_fl, frag).commitAllowingStateLoss();
	}

	@Subscriber(tag = EventName.GET_USER_CLIENT)
	public void getUserClient(RevDataFormat<HashMap<String, ArrayList<UserClient>>> result) {
		// The bandwidth request is started first, whatever the outcome of the client fetch.
		ThreadPollManager.startOnThread(WifiHelper.Method.GET_BAND_WIDTH.toString(), wifiHelper, EventName.GET_BAND_WIDTH);
		// Success needs both a successful transport and result code 0; a non-zero code toasts the
		// server's message, and a failed transport toasts a fixed network-error text.
		if (result.isSuccessful) {
			if (result.getCode() == 0) {

				ArrayList<UserClient> list = result.getApp_data().get("user");
				ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptUserUpdatedSucc));
				ptrFL.refreshComplete();

				ArrayList<DirectUserBean> directUserList = new ArrayList<DirectUserBean>();
				for (int i = 0; i < list.size(); i++) {
					UserClient user = list.get(i);
					// Ids are reassigned by list position before conversion, so three clients get
					// ids 0, 1 and 2 whatever they carried before.
					user.setId(i);
					directUserList.add(user.toDirectUserBean());
				}

				final DirectGetUserBean b = new DirectGetUserBean();
				b.setUser(directUserList);

				cntTV.setText(ResUs.getString(this, R.string.msgUserCnt) + b.getUser().size());
				bean2View(b);

			} else {
				ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptUserUpdatedFail));
				ptrFL.refreshComplete();

				cntTV.setText(ResUs.getString(this, R.string.promptUserUpdatedFail));
				ToastUs.showShortly(this, result.getMsg());
			}
		} else {
			ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptUserUpdatedFail));
			ptrFL.refreshComplete();

			cntTV.setText(ResUs.getString(this, R.string.promptUserUpdatedFail));
			ToastUs.showShortly(this, "网络错误");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
