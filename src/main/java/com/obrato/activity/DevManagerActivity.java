/*
 * Lets the user see, pick, bind and unbind the device serial that the application object stores.
 * Cloud device-list and update-user-id requests report through Volley listeners, which post FAIL
 * or SUCC messages to one Handler; the Handler shows progress, failure and choice dialogs and
 * saves the chosen serial. Bind and unbind first check the router password on the gateway in
 * BindRouterSnBindAsyTask and read the router serial. That serial then goes to DeviceHelper on a
 * pool thread, directly for bind and through the Handler for unbind, and results return as
 * EventBus events tagged by EventName. isConn, set by the CheckConnRouter Wi-Fi check, decides
 * whether the bind and unbind dialogs open.
 */
package com.obrato.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.bean.CloudDevBean;
import com.obrato.connect.cloud.bean.CloudGetDevsBean;
import com.obrato.connect.cloud.bean.CloudGetUpdateuseridBean;
import com.obrato.connect.cloud.volley.CloudGetDevsManager;
import com.obrato.connect.cloud.volley.CloudGetUpdateuseridManager;
import com.obrato.connect.direct.okhttp.DirectBaseBean;
import com.obrato.connect.newcloud.DeviceHelper;
import com.obrato.connect.newcloud.bean.Device;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.constants.ServerAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.httptools.HttpManager;
import tools.j2setools.StrUs;
import tools.widget.EasyInputDialog;

public class DevManagerActivity extends BaseActivity implements View.OnClickListener {
	private ObraToApplication application = null;
	private RequestQueue que;

	/**
	 * Message codes come from ConnectType's table for the CLOUD connection. For each operation, OP
	 * makes the Handler start the request, and its listener posts FAIL or SUCC back, so all six
	 * must stay distinct for the Handler's if-chain.
	 */
	private static final int MSG_GET_DEVs = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_DEVs)
	.get(ConnectType.OpMsgType.OP);
	private static final int MSG_GET_DEVs_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_DEVs)
	.get(ConnectType.OpMsgType.FAIL);
	private static final int MSG_GET_DEVs_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_DEVs)
	.get(ConnectType.OpMsgType.SUCC);

	private static final int MSG_GET_UPDATE_USER_ID = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
	.get(ConnectType.Op.GET_UPDATE_USER_ID).get(ConnectType.OpMsgType.OP);
	private static final int MSG_GET_UPDATE_USER_ID_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
	.get(ConnectType.Op.GET_UPDATE_USER_ID).get(ConnectType.OpMsgType.FAIL);
	private static final int MSG_GET_UPDATE_USER_ID_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
	.get(ConnectType.Op.GET_UPDATE_USER_ID).get(ConnectType.OpMsgType.SUCC);

	private CloudGetDevsManager cloudGetDevsManager;
	private CloudGetUpdateuseridManager cloudGetUpdateuseridManager;
	/**
	 * Starts true, so bind and unbind dialogs open before any router check has finished; only
	 * CheckConnRouter.onPostExecute changes it.
	 */
	private boolean isConn = true;
	private String directPwd;
	private TextView devSnTv;
	private Button ubindBtn, allDevBtn, bindDev;
	private DeviceHelper deviceHelper;

	private WifiManager wifiManager;
	private WifiStateReceiver wifiReceiver;
	private  String sn = "";

	/**
	 * Maps the update-user-id return code: 0 posts SUCC; -3, -2, 1, 2, 3 and 4 post FAIL with the
	 * application's return-message text looked up by the long code; any other code posts the
	 * general error string.
	 */
	private VolleyDataListener<CloudGetUpdateuseridBean> cloudGetUpdateuseridListener = new VolleyDataListener<CloudGetUpdateuseridBean>() {
		@Override
		public void onDataChanged(CloudGetUpdateuseridBean data) {
			L.i("Got Update User Id: " + data.toString());
			long code = data.getUpdateuseridResponse().getReturn();
			if (0 == code) {
				handler.sendMessage(MsgUs.get(MSG_GET_UPDATE_USER_ID_SUCC));
			} else if (-3 == code || -2 == code || 2 == code || 1 == code || 3 == code || 4 == code) {
				handler.sendMessage(MsgUs.get(MSG_GET_UPDATE_USER_ID_FAIL, application.getDirectRetMsg().get(code)));
			} else {
				handler.sendMessage(MsgUs.get(MSG_GET_UPDATE_USER_ID_FAIL, getString(R.string.msgGeneralError)));
			}
		}

		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			if ("-2".equals(errCode) || "-3".equals(errCode) || "2".equals(errCode) || "3".equals(errCode)
					|| "4".equals(errCode)) {
				handler.sendMessage(MsgUs.get(MSG_GET_UPDATE_USER_ID_FAIL,
						application.getDirectRetMsg().get(Long.parseLong(errCode))));
			} else {
				handler.sendMessage(MsgUs.get(MSG_GET_UPDATE_USER_ID_FAIL, getString(R.string.msgGeneralError)));
			}
		}
	};

	private VolleyDataListener<CloudGetDevsBean> cloudGetDevsListener = new VolleyDataListener<CloudGetDevsBean>() {
		@Override
		public void onDataChanged(CloudGetDevsBean data) {
			// The whole bean is handed to the Handler so it can be unpacked and shown on the
			// Handler's thread.
			handler.sendMessage(MsgUs.get(MSG_GET_DEVs_SUCC, data));
		}

		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			if ("-2".equals(errCode) || "-3".equals(errCode) || "2".equals(errCode) || "3".equals(errCode)
					|| "4".equals(errCode)) {
				handler.sendMessage(MsgUs.get(MSG_GET_DEVs_FAIL,
						application.getDirectRetMsg().get(Long.parseLong(errCode))));
			} else {
				handler.sendMessage(MsgUs.get(MSG_GET_DEVs_FAIL, getString(R.string.msgGeneralError)));
			}
		}
	};
	
	private static final int MSG_GET_UNBIND_DEV = 10003;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
	 * dialog and view update in handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The manager is created on first use and reused afterwards. msg.obj must be the
			// String the manager puts into the URL. The progress dialog opened after queuing is
			// closed by the FAIL or SUCC branch.
			if (MSG_GET_UPDATE_USER_ID == msg.what) {
				if (null == cloudGetUpdateuseridManager) {
					cloudGetUpdateuseridManager = new CloudGetUpdateuseridManager(que, cloudGetUpdateuseridListener);
				}
				String url = cloudGetUpdateuseridManager.getURL(application.getCloudUsername(),
						application.getCloudPassword(), (String) msg.obj);
				L.i("Get UpdateUserId URL:" + url);
				cloudGetUpdateuseridManager.doGetRequest(url);
				DlgUs.getProgressDialog(DevManagerActivity.this, null,
						ResUs.getString(DevManagerActivity.this, R.string.msgSubmitting));
			} else if (MSG_GET_UPDATE_USER_ID_FAIL == msg.what) {
				DlgUs.dismissProgressDialog();
				// Kept final so the dialog callback can compare it. Pressing OK returns to login
				// only when the text equals the message mapped to -3, so both sides must read the
				// same map.
				final String message = (String) msg.obj;
				DlgUs.getInfoDialog(DevManagerActivity.this,
						ResUs.getString(DevManagerActivity.this, R.string.titleBindDevFail), (String) msg.obj,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (null != message
										&& message.equals(application.getDirectRetMsg().get(-3L))) {
									application.gotoLoginActivity(DevManagerActivity.this);
								}
							}

						});
			} else if (MSG_GET_UPDATE_USER_ID_SUCC == msg.what) {
				DlgUs.dismissProgressDialog();
				L.i("update user id succ");
				ToastUs.showLongly(DevManagerActivity.this,
						ResUs.getString(DevManagerActivity.this, R.string.msgBindDevSuccAndHint));
			} else if (MSG_GET_DEVs == msg.what) {
				// Same lazy-create-and-reuse pattern as the update-user-id branch, using only the
				// stored cloud username and password.
				if (null == cloudGetDevsManager) {
					cloudGetDevsManager = new CloudGetDevsManager(que, cloudGetDevsListener);
				}
				String url = cloudGetDevsManager.getURL(application.getCloudUsername(),
						application.getCloudPassword());
				L.i("Get Devs URL: " + url);
				cloudGetDevsManager.doGetRequest(url);
				DlgUs.getProgressDialog(DevManagerActivity.this, null,
						ResUs.getString(DevManagerActivity.this, R.string.msgSubmitting));
			} else if (MSG_GET_DEVs_FAIL == msg.what) {
				DlgUs.dismissProgressDialog();
				final String message = (String) msg.obj;
				DlgUs.getInfoDialog(DevManagerActivity.this,
						ResUs.getString(DevManagerActivity.this, R.string.titleGetDevsFail), (String) msg.obj,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (null != message
										&& message.equals(application.getDirectRetMsg().get(-3L))) {
									application.gotoLoginActivity(DevManagerActivity.this);
								}
							}

						});
			} else if (MSG_GET_DEVs_SUCC == msg.what) {
				DlgUs.dismissProgressDialog();
				final CloudGetDevsBean bean = (CloudGetDevsBean) msg.obj;
				// Only devices whose online flag is exactly "1" are offered; an empty list and a
				// list with no online devices each get their own info dialog.
				List<CloudDevBean> list = bean.getGetInfoResponse().getReturn();
				if (list.size() == 0) {
					DlgUs.getInfoDialog(DevManagerActivity.this, null,
							ResUs.getString(DevManagerActivity.this, R.string.msgNoDevWithUser), null);

				} else {
					final List<String> choices = new ArrayList<String>();
					for (int i = 0, n = list.size(); i < n; i++) {
						CloudDevBean b = list.get(i);
						if ("1".equals(b.getOnline())) {
							choices.add(b.getSerialNumber());
						}
					}
					if (choices.size() != 0) {
						final String oldstring = devSnTv.getText().toString();
						// Preselects the serial already shown, and -1 means none. Example: choices
						// ["A","B"] with the view showing "B" gives oldwhich 1.
						int oldwhich = -1;
						for (int i = 0, n = choices.size(); i < n; i++) {
							if (oldstring.equals(choices.get(i))) {
								oldwhich = i;
								break;
							}
						}
						DlgUs.getChoicesDialog(DevManagerActivity.this,
								ResUs.getString(DevManagerActivity.this, R.string.titleDevList), choices, oldwhich,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The pick is saved in the application first, and the view
										// then reads it back from there, so both agree.
										application.setDevSn(choices.get(which));
										devSnTv.setText(application.getDevSn());
										dialog.dismiss();
									}
								});
					} else {
						DlgUs.getInfoDialog(DevManagerActivity.this, null,
								ResUs.getString(DevManagerActivity.this, R.string.msgNoOnlineDev), null);
					}
				}
			}else if (MSG_GET_UNBIND_DEV == msg.what){
				// msg.obj is the router serial from BindRouterSnBindAsyTask; String.valueOf turns
				// a null into the text "null". The result comes back in unbandDevEvent through the
				// UNBAND_DEV tag.
				DlgUs.getProgressDialog(DevManagerActivity.this, null, "正在解绑，请稍等...");
				ThreadPollManager.startOnThread(
						DeviceHelper.Method.UNBAND_DEV.toString(),
						deviceHelper,
						String.valueOf(msg.obj),
						EventName.UNBAND_DEV);
			}
			else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// application and que must be set before initData, because direct mode reads the gateway
		// serial through que at once.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		application = (ObraToApplication) getApplication();
		que = application.getRequestQueue();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		initWidgets();
		initData();

		// DeviceHelper gets the serial, token and client id held at this moment; bind and unbind
		// pass their target serial as a separate argument.
		deviceHelper = new DeviceHelper();
		deviceHelper.setDevid(application.getDevSn());
		deviceHelper.setToken(application.getToken());
		deviceHelper.setClient_id(application.getPhoneUUID());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * setBackground needs API 16, hence the lint suppression. In direct mode the three buttons are
	 * hidden and greyed, and the serial is read from the gateway; otherwise the stored serial or
	 * the no-device text is shown.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		if (application.getConnectType() == ConnectType.DIRECT) {
			bindDev.setVisibility(View.INVISIBLE);
			ubindBtn.setVisibility(View.INVISIBLE);
			allDevBtn.setVisibility(View.INVISIBLE);

			bindDev.setTextColor(Color.GRAY);
			allDevBtn.setTextColor(Color.GRAY);
			ubindBtn.setTextColor(Color.GRAY);
			ubindBtn.setBackground(getResources().getDrawable(R.drawable.dev_manger_btn_radui_disable));
			getDirectDevSn();
		} else {
			devSnTv.setText(StrUs.isEmpty(application.getDevSn()) ? "没有选择设备" : application.getDevSn());
		}
	}

	private void initWidgets() {
		devSnTv = (TextView) findViewById(R.id.devSnTv);
		ubindBtn = (Button) findViewById(R.id.ubindBtn);
		allDevBtn = (Button) findViewById(R.id.allDevBtn);
		bindDev = (Button) findViewById(R.id.bindDev);

		bindDev.setOnClickListener(this);
		allDevBtn.setOnClickListener(this);
		ubindBtn.setOnClickListener(this);

	}

	private void getDirectDevSn() {
		// The gateway address is joined as-is, so it must already carry its scheme. The POST has
		// no body, and the reply is read for its "sn" field.
		String url = application.getGatewayIP() + "/api/system/sysinfo";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// A reply without "sn" only logs the exception and leaves the view
							// unchanged, while a network error clears the view and shows a toast.
							String sn = jsonObject.getString("sn");
							devSnTv.setText(sn);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						devSnTv.setText("");
						ToastUs.showShortly(DevManagerActivity.this, "获取设备Sn失败!");
					}

				});
		que.add(jsonObjectRequest);
	}

	public void back(View view) {
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The cast holds because initWidgets registers this listener only on the three buttons.
		// The separate if blocks match one button per click.
		Button btn = (Button) v;
		if (btn == allDevBtn) {
			Intent i = new Intent(DevManagerActivity.this, CloudManagerActivity.class);
			startActivity(i);
			// ECLAIR is API 5, where overridePendingTransition first appears.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
				this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
			}
		}
		// 本地绑定设备
		if (btn == bindDev) {
			if (isConn) {
				final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId("请输入当前需要绑定的\n路由器管理密码:",
						R.layout.dialog_textview_buttons);
				dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty password closes the dialog with a toast; otherwise the task
						// gets one argument, and that count (len 1) selects the bind path later.
						String remark = dlgFrag.readText(R.id.dialog_dev_2_tv);
						
						if (remark.equals("")) {
							dlgFrag.dismiss();
							ToastUs.showShortly(DevManagerActivity.this, "密码不能为空!");
						} else {
							new BindRouterSnBindAsyTask().execute(remark);
							dlgFrag.dismiss();
						}
					}
				}).show(getFragmentManager(), null);
			} else {
				ToastUs.showShortly(this, "请先连接到X3路由");
			}
		}

		// 通知解绑设备
		if (btn == ubindBtn) {
			if (isConn) {
				final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId("请输入当前需要解绑的\n路由器管理密码:",
						R.layout.dialog_textview_buttons);
				dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {@Override
					public void onClick(DialogInterface dialog, int which) {
						String remark = dlgFrag.readText(R.id.dialog_dev_2_tv);
						if (remark.equals("")) {
							dlgFrag.dismiss();
							ToastUs.showShortly(DevManagerActivity.this, "密码不能为空!");
						} else {
							// Only the argument count matters: a second value makes len 2, which
							// sends the serial to unbind, and the value itself is never read.
							new BindRouterSnBindAsyTask().execute(remark,"解绑");
							dlgFrag.dismiss();
						}
					}
				}).show(getFragmentManager(), null);
			} else {
				ToastUs.showShortly(this, "请先连接到X3路由");
			}
		}
	}

	// EventBus 事件标签
	private interface EventName {
		final String DEVLIST = "getBindListEvent";
		final String BAND_DEV = "bandDevEvent";
		final String UNBAND_DEV = "unbandDevEvent";

	}

	/**
	 * Reads the cloud credentials from shared preferences and wraps each parameter in single
	 * quotes after URI-encoding. Example: serial "AB 1" becomes sn='AB%201'.
	 */
	private void unBindDev(final String sn) {
		DlgUs.getProgressDialog(this, null, "正在解绑，请稍等...");
		SharedPreferences sp = application.getSharedPreferences();
		String username = sp.getString(getString(R.string.keyCloudUser), "");
		String pwd = sp.getString(getString(R.string.keyCloudPassword), "");
		String url = ServerAddress.SERVER_ADDRESS + "/api/services/dev/Deleteuserid?"
				+ "username='" + Uri.encode(username) + "'&" + "password='" + Uri.encode(pwd) + "'&" + "sn='" + Uri.encode(sn) + "'&"
				+ "response=application/json";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						DlgUs.dismissProgressDialog();
						JSONObject ret = jsonObject.optJSONObject("DeleteuseridResponse");
						// A success toast appears only when DeleteuseridResponse.return is 0; any
						// other reply just closes the progress dialog.
						if (ret != null && ret.optInt("return", -1) == 0) {
							ToastUs.showShortly(DevManagerActivity.this, "解绑设备成功!");
							if(sn.equals(devSnTv.getText().toString())){
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						DlgUs.dismissProgressDialog();
						ToastUs.showShortly(DevManagerActivity.this, "网络错误,解绑设备失败!");
					}

				});
		que.add(jsonObjectRequest);
	}

	/**
	 * 解绑返回事件
	 * @param result
	 */
	@Subscriber(tag = EventName.UNBAND_DEV)
	public void unbandDevEvent(RevDataFormat result) {
		// isSuccessful false means the call itself failed, and a non-zero code shows the server's
		// message. On success, if the unbound serial (app_data) is the one on screen, the stored
		// serial is cleared, the placeholder shown and sticky 0 posted.
		DlgUs.dismissProgressDialog();
		if (result.isSuccessful) {
			if (result.getCode() == 0) {
				ToastUs.showLongly(this, "解绑设备成功");
				if (result.getApp_data().toString().equals(devSnTv.getText().toString())) {
					devSnTv.setText("");
					application.setDevSn("");
					devSnTv.setText("没有选择设备");
					bus.postSticky(0);
				}
			} else {
				ToastUs.showShortly(this, result.getMsg());
			}
		} else {
			ToastUs.showShortly(this, "网络错误");
		}
	}

	/**
	 * 绑定返回事件
	 * @param result
	 */
	@Subscriber(tag = EventName.BAND_DEV)
	public void bandDevEvent(RevDataFormat result) {
		// After a successful bind the new serial is adopted only when no device is selected, which
		// is detected by the exact placeholder text; sticky 1 is then posted. Any non-zero code
		// shows the fixed already-bound message.
		DlgUs.dismissProgressDialog();
		if (result.isSuccessful) {
			if (result.getCode() == 0) {
				ToastUs.showLongly(this, "绑定设备成功");
				if (devSnTv.getText().toString().equals("没有选择设备")) {
					application.setDevSn(result.getApp_data().toString());
					devSnTv.setText(result.getApp_data().toString());
					bus.postSticky(1);
				}
			} else {
				ToastUs.showShortly(this, "设备已被绑定");
			}

		} else {
			ToastUs.showShortly(this, "网络错误");
		}
	}

	@Subscriber(tag = EventName.DEVLIST)
	public void getBindListEvent(RevDataFormat<ArrayList<Device>> result) {
		DlgUs.dismissProgressDialog();
		if (result.isSuccessful) {
			if (result.getCode() == 0) {
				if (result.getDev_list().size() == 0) {
					ToastUs.showLongly(this, "没有绑定的设备");
					return;
				} else {
					List<Device> list = result.getDev_list();
					// Online flags are compared as strings, descending, so "1" sorts before "0".
					// Example: ["0","1"] becomes ["1","0"], putting online devices first.
					Collections.sort(list, new Comparator<Device>() {
						@Override
						public int compare(Device lhs, Device rhs) {
							return rhs.getOnline().compareTo(lhs.getOnline());
						}
					});
					final List<String> choices = new ArrayList<String>();
					for (Device device : list) {
						// Offline entries get the offline suffix so the click handler can spot
						// them by that text; online entries keep the bare serial.
						if (device.getOnline().equals("0")) {
							choices.add(device.getSerialNumber() + "  " + "离线");
						} else {
							choices.add(device.getSerialNumber());
						}
					}

					CharSequence[] arr = new CharSequence[choices.size()];
					for (int i = 0, n = arr.length; i < n; i++) {
						arr[i] = choices.get(i);
					}
					DlgUs.getChoicesDialog(this, getString(R.string.titleDevList), choices, -1,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                             String devsn =choices.get(which);
							// Tapping an offline entry only shows a toast and leaves the dialog
							// open; an online pick is saved, shown, and announced with sticky 1.
							if(devsn.indexOf("离线")!=-1){
								ToastUs.showLongly(DevManagerActivity.this, "离线设备不能操作");
							}else{
								application.setDevSn(devsn);
								devSnTv.setText(devsn);
								dialog.dismiss();
								bus.postSticky(1);
							}
						}
					});
				}
			} else {
				ToastUs.showLongly(this, "获取设备失败");
			}
		} else {
			ToastUs.showLongly(this, "网络错误");
			// A failed call also posts sticky 0, the same value an unbind of the shown device
			// posts.
			bus.postSticky(0);
		}
	}
	
 /**
  * params[0] is the router password, and params.length (1 for bind, 2 for unbind) is kept in len
  * for the UI-thread callbacks. doInBackground returns 0 once it has tried login, 1 when sysinfo
  * reports code -2, and 3 in every other case.
  */
 class  BindRouterSnBindAsyTask extends AsyncTask<String, String, Integer>{  
		private String pwd;
		private int len ;;
		@Override
		protected Integer doInBackground(String... params) {
			int code = 3;
			this.pwd = params[0];
			this.len = params.length;
			Map<String, String> map = new HashMap<String, String>();
			map.put("Cache-Control", "no-cache");
			map.put("If-Modified-Since", "0");
			L.i("的"+application.getGatewayIP());
			if(application.getGatewayIP().indexOf("http://")!=-1){
				HttpManager.HttpResult result = HttpManager.getInstantial().getUrl(application.getGatewayIP()+"/api/system/sysinfo", map).setTimeout(2).send();
				L.i(result.body);
				if(result.isSuccessful){
					Gson gson = new Gson();
					try {
					Map<String, Object> sysinfo = gson.fromJson(result.body, new TypeToken<Map<String, Object>>(){}.getType());
					L.i(sysinfo.toString());
						if(sysinfo.containsKey("code")){
							L.i(sysinfo.toString());
							// Gson turns JSON numbers into Double for a Map<String,Object>, hence
							// the cast. Example: {"code":-2} gives -2.0, so the result is 1 and no
							// login is tried; any other code goes on to getSn.
							if(((Double)sysinfo.get("code")).intValue() == -2){
							  code = 1;
							}else{
							  code = 0;
							  getSn();
							}
						}else if(sysinfo.containsKey("sn")){
							code = 0;
							getSn();
						}
						return code;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					code = 3;
				}
			}
			return code;
		}
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if(values.length == 1){
				ToastUs.showShortly(DevManagerActivity.this, values[0]);
			}else{
				if(len == 1){
				  DlgUs.getProgressDialog(DevManagerActivity.this, null, "正在绑定，请稍等...");
				  ThreadPollManager.startOnThread(DeviceHelper.Method.BAND_DEV.toString(), deviceHelper, values[0], EventName.BAND_DEV);
				}else{
					L.i("解绑");
					handler.sendMessage(MsgUs.get(MSG_GET_UNBIND_DEV,values[0])); // 通知解绑
				}
			}
		}
		/**
		 * Called from doInBackground, so it blocks the background thread. JSONObject.quote escapes
		 * the password into valid JSON. A login code of 3 reports a wrong password; otherwise
		 * sysinfo is read again and its "sn" is published with a second value so onProgressUpdate
		 * treats it as a serial. Callers ignore the return value.
		 */
		public  String getSn(){
			    String sn = "";
				String body = "{\"username\":\"admin\",\"password\":" + JSONObject.quote(pwd) + "}";
				HttpManager.HttpResult result = HttpManager.getInstantial()
						.postUrl(application.getGatewayIP()+"/api/system/login",body)
						.setTimeout(2).send();
				L.i(result.body);
				if(result.isSuccessful)
				{
					if(new Gson().fromJson(result.body, DirectBaseBean.class).getCode() == 3){
						publishProgress("密码错误");
					}else{
						result = HttpManager.getInstantial()
								.getUrl(application.getGatewayIP()+"/api/system/sysinfo")
								.setTimeout(2).send();
						if(result.isSuccessful){
							body = result.body;
							L.i(body);
							org.json.JSONObject json;
							try {
								json = new org.json.JSONObject(body);
								sn = json.getString("sn");
				                L.i(sn);
				                publishProgress(sn,"knight");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							publishProgress("请求失败,请检查是否连接到要绑定的X3路由!");
						}
					}
				}else{
					publishProgress("请求失败,请检查是否连接到要绑定的X3路由!");
				}
				return sn;
		}
		@Override
		protected void onPostExecute(Integer s) {
			// Codes 1 to 3 show the not-connected alert, with the unbind text when len is 2 and
			// the bind text otherwise. Code 0 shows nothing, because getSn has already reported
			// through progress updates.
			switch(s){
			case 1:
			case 2:
			case 3:
				if(len == 2){
				DlgUs.getInfoDialog(DevManagerActivity.this, ResUs.getString(DevManagerActivity.this, R.string.titleAlert),"未连接到X3路由\n请确定WIFI已连接需要解绑的X3路由!",null);
				}else{
				DlgUs.getInfoDialog(DevManagerActivity.this, ResUs.getString(DevManagerActivity.this, R.string.titleAlert),"未连接到X3路由\n请确定WIFI已连接需要绑定的X3路由!",null);
				break;
				}
			default:
				break;
			}
		}
	}


	private class WifiStateReceiver extends BroadcastReceiver {
		public WifiStateReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the NetworkInfo extra from the broadcast and starts a router check only when
			// that network reaches CONNECTED.
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
				new CheckConnRouter().execute();
			}
		}
	}

	class CheckConnRouter extends AsyncTask<Void, String, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Returns 1 only when the gateway page's body contains the banner text, or its reqUrl
			// contains the login or guide page path. A failed request, a non-matching page and
			// disabled Wi-Fi all return 3.
			int res = 3;
			int fail = 3;
			int connectedOK = 1;
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				DhcpInfo dhcp = wifiManager.getDhcpInfo();
				String ip = HttpManager.parserIp(dhcp.gateway);
				// The gateway comes from DHCP as an int and is turned into a host for a plain HTTP
				// GET with a 5-second timeout.
				HttpManager.HttpResult result = HttpManager.getInstantial().getUrl("http://" + ip).setTimeout(5).send();
				if (result.isSuccessful) {
					String url = result.reqUrl;
					if (result.body.indexOf("WIRELESS ROUTER") != -1
							|| url.indexOf("/pub/login/login.html") != -1) {
						res = connectedOK;
					}
					if (url.indexOf("/pub/guide/guide.html") != -1) {
						res = connectedOK;
					}
				} else {
					res = fail;
				}
				return res;
			} else {
				return fail;
			}
		}
		@Override
		protected void onPostExecute(Integer integer) {
			// Runs on the UI thread, so isConn changes on the same thread that reads it in
			// onClick.
			if (integer == 1) {
				isConn = true;
			} else {
				isConn = false;
			}
		}
	}
}
