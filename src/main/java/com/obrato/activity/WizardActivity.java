/*
 * First-run setup screen for a router reached directly. It gathers the WAN mode (DHCP, PPPoE,
 * static or AP), the Wi-Fi name and password, an optional separate login password and an optional
 * guest network. The submit button posts a message to ActivityHandler, which checks the gateway,
 * runs view2Bean to validate the fields into a DirectWizardBean and posts it through
 * DirectPostWizardManager. The manager's reply reaches directPostWizardListener, which sends a
 * success or failure message back to the same handler. On creation a background request prefills
 * the SSID, and the skip link posts a separate request that bypasses the wizard.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.bean.DirectWizardBean;
import com.obrato.connect.direct.bean.DirectWizardWanBean;
import com.obrato.connect.direct.bean.DirectWizardWlanBean;
import com.obrato.connect.direct.volley.DirectPostWizardManager;
import com.obrato.constants.D;
import com.obrato.constants.GateWayAddress;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.ResUs;
import tools.androidtools.ViewUs;
import tools.googletools.VolleyDataListener;
import tools.httptools.HttpManager;
import tools.j2setools.StrUs;

public class WizardActivity extends Activity implements View.OnClickListener {
	/**
	 * The three message codes come from the DIRECT/WIZARD entry of ConnectType.Op2MsgValues: OP
	 * starts a submit, and FAIL and SUCC carry the result; handleMessage tells them apart by
	 * comparing msg.what.
	 */
	private static final int MSG_DIRECT_WIZARD = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.WIZARD).get(ConnectType.OpMsgType.OP);
	private static final int MSG_DIRECT_WIZARD_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.WIZARD).get(ConnectType.OpMsgType.FAIL);;
	private static final int MSG_DIRECT_WIZARD_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.WIZARD).get(ConnectType.OpMsgType.SUCC);;

	ObraToApplication application;
	private RequestQueue que;
	private DirectPostWizardManager directPostWizardManager;

	private Button submitButton;
	private TextView skipTV;
	/**
	 * The handler is created while the activity is being constructed, so it runs on that thread's
	 * looper, and every UI step of the submit flow runs there.
	 */
	private Handler handler = new ActivityHandler(this);

	private LinearLayout userLL, passLL, staticLL;
	/**
	 * Id of the chosen WAN radio button. It starts as the DHCP button in initRGandCB, onClick
	 * updates it, and view2Bean maps it to the WAN type and op mode.
	 */
	private int radioId;
	private RadioButton dhcpRB, pppoeRB, staticRB,apRB;
	private RadioGroup typeRG;
	
	private CheckBox sameCB; 
	private LinearLayout loginPassLL;
	private EditText loginPassET;

	private EditText etGuest;
	private ToggleButton tbGuest;

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity alive; once the activity is collected, messages are dropped.
	 */
	private static class ActivityHandler extends Handler {
		public WeakReference<Activity> ref;
		public ActivityHandler(Activity activity) {
			ref = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The cast holds because the only handler, the field above, is built with a
			// WizardActivity.
			final WizardActivity activity = (WizardActivity) ref.get();
			if (activity != null) {
				if (MSG_DIRECT_WIZARD == msg.what) {
					String gatewayIP = activity.application.getGatewayIP();
					// Without a gateway IP the request is not attempted, and a not-connected
					// notice is shown instead.
					if (StrUs.isEmpty(gatewayIP)) {
						String title = ResUs.getString(activity,R.string.msgAllprompt);
						String text = "未连接到X3路由";
						DlgUs.getInfoDialog(activity, title, text, null);
					} else {
						// The manager is built on the first submit only and reused afterwards; it
						// needs que, which onCreate and onStart set.
						if (null == activity.directPostWizardManager) {
							activity.directPostWizardManager = new DirectPostWizardManager(activity.que,activity.directPostWizardListener);
						}
						// view2Bean shows its own dialog for the first invalid field and leaves
						// isView2BeanOK false, so nothing is posted in that case.
						activity.view2Bean();
						if (activity.isView2BeanOK) {
							L.i("Wizard URL:" + activity.directPostWizardManager.getURL());
							// The request times out after 8000 ms. The progress dialog opened next
							// stays up until the FAIL or SUCC branch dismisses it.
							activity.directPostWizardManager.doPostRequestWithTimeout(activity.directWizardBean.toJSONObject(),
									8000);
							DlgUs.getProgressDialog(activity, null, ResUs.getString(activity,R.string.msgSubmitting));
						}
					}
				} else if (MSG_DIRECT_WIZARD_FAIL == msg.what) {
					DlgUs.dismissProgressDialog();
					String title = ResUs.getString(activity, R.string.titleSubmitWizardFail);
					// The listener puts the text to show into msg.obj; in both of its failure
					// paths that is the general error string.
					String info = (String) msg.obj;
					DlgUs.getInfoDialog(activity, title, info, null);
				} else if (MSG_DIRECT_WIZARD_SUCC == msg.what) {
					DlgUs.dismissProgressDialog();
					String msgText = ResUs.getString(activity, R.string.msgWizardSuccAndConnectNewWifi);
					// The wizard only proceeds once the user taps the success dialog, because that
					// click saves the login state and picks the next screen.
					DlgUs.getInfoDialog(activity, null, msgText,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Stores the login password just submitted (the Wi-Fi password
									// when they are the same) as the direct password and turns off
									// auto login. Both are committed before the next screen starts.
									SharedPreferences.Editor editor = activity.application.getSharedPreferences().edit();
									editor.putBoolean(
											activity.getString(R.string.keyIsAutoLogging), false);
									editor.putString(
											activity.getString(R.string.keyDirectPassword),(activity.sameCB.isChecked() ? activity.wifiPassET : activity.loginPassET).getText().toString());
									editor.commit();
									activity.application.setConnectType(ConnectType.DIRECT);

									Intent i = new Intent(activity,LoginActivity.class);
									// The launching intent may carry an int extra keyed by this
									// class's name. 0 opens LoginChooseActivity, 2 opens
									// LoginActivity and 3 opens RegisterActivity; with any other
									// value, including the -1 default when the extra is absent, no
									// screen starts and the activity only finishes.
									int code = activity.getIntent().getIntExtra(WizardActivity.class.getName(), -1);
									if (code == 0) {
										activity.application.setConnectType(ConnectType.DIRECT);
										i = new Intent(activity,LoginChooseActivity.class);
										activity.startActivity(i);
									} else if (code == 2) {
										activity.application.setConnectType(ConnectType.DIRECT);
										i = new Intent(activity,LoginActivity.class);
										activity.startActivity(i);
									} else if (code == 3) {
										i = new Intent(activity, RegisterActivity.class);
										activity.startActivity(i);
									}
									// overridePendingTransition needs API level 5 (ECLAIR), hence
									// the guard.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
										activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
									}
									activity.finish();
								}
							});
				}
				else {
					super.handleMessage(msg);
				}
			}
		}
	}

	/**
	 * Built once by view2Bean and kept across submits. Fields set only on some paths, such as the
	 * static IP values, keep their earlier contents when a later attempt takes another path.
	 */
	private DirectWizardBean directWizardBean;
	/**
	 * Called by DirectPostWizardManager and turns each reply into a handler message, so dialogs
	 * are shown on the handler's thread. A reply whose code is 0 is a success; any other code, and
	 * any transport error (its errCode and errMsg are not used), becomes FAIL with the general
	 * error text.
	 */
	VolleyDataListener<DirectPostRetBean> directPostWizardListener = new VolleyDataListener<DirectPostRetBean>() {
		@Override
		public void onDataChanged(DirectPostRetBean data) {
			Message msg = Message.obtain();
			if (0 == data.getCode())
				msg.what = MSG_DIRECT_WIZARD_SUCC;
			else {
				msg.what = MSG_DIRECT_WIZARD_FAIL;
				msg.obj = getString(R.string.msgGeneralError);
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			Message msg = Message.obtain();
			msg.what = MSG_DIRECT_WIZARD_FAIL;
			msg.obj = getString(R.string.msgGeneralError);
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wizard);

		application = (ObraToApplication) getApplication();
		// The queue is shared through the application; onStart fetches it again if it is ever
		// null.
		que = application.getRequestQueue();

		initWidgets();
		// Starts a background fetch that fills the SSID field if the router reports one.
		getSsid();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (null == application)
			application = (ObraToApplication) getApplication();
		if (null == que)
			que = application.getRequestQueue();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private EditText pppoeUserET, pppoePassET;
	private EditText ssidET, wifiPassET;
	private EditText staticIpEt,staticNetmaskEt,staticGetawayEt,staticDns1Et,staticDns2Et;
	/**
	 * Order matters for the listeners set in initRGandCB: the checkbox listener uses loginPassET,
	 * which initETs must already have assigned.
	 */
	private void initWidgets() {
		initButtons();
		initETs();
		initRGandCB();
	}

	private void initButtons() {
		skipTV = (TextView)findViewById(R.id.wizard_activity_forward_tv);
		// skipWizard blocks on HTTP, so it runs on a new thread, and its result is handled on the
		// main thread, where the progress dialog is dismissed.
		skipTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgUs.getProgressDialog(WizardActivity.this, null, ResUs.getString(WizardActivity.this,R.string.msgSubmitting));
				Observable.<Integer>create(subscriber -> {
					subscriber.onNext(skipWizard());
					subscriber.onCompleted();
				}).subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
					DlgUs.dismissProgressDialog();
					// Only code 0 is a skip; any other code, and -10 for a failed request, shows the
					// general error and the wizard stays.
					if (integer != 0) {
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleSubmitWizardFail), getString(R.string.msgGeneralError), null);
						return;
					}
					// The dialog states the default login password. Tapping it sets the DIRECT
					// connect type and opens LoginActivity. Unlike the submit flow, this path
					// changes no preferences and ignores the launch code.
					DlgUs.getInfoDialog(WizardActivity.this, "提示", "设置成功，登陆密码默认为:\nadmin1234", (dialogInterface, which) -> {
						application.setConnectType(ConnectType.DIRECT);
						Intent i = new Intent(WizardActivity.this,LoginActivity.class);
						startActivity(i);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
							WizardActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
						}
						finish();
					});
				});


			}
		});
		
		submitButton = (Button) findViewById(R.id.wizard_activity_submit_btn);
		// Submitting only posts MSG_DIRECT_WIZARD; the gateway check, validation and request all
		// happen in ActivityHandler.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain();
				msg.what = MSG_DIRECT_WIZARD;
				handler.sendMessage(msg);
			}
		});
	}

	private void initETs() {
		pppoeUserET = (EditText) findViewById(R.id.wizard_activity_wan_username_2_tv);
		pppoePassET = (EditText) findViewById(R.id.wizard_activity_wan_password_2_tv);

		ssidET = (EditText) findViewById(R.id.wizard_activity_wlan_ssid_2_tv);
		wifiPassET = (EditText) findViewById(R.id.wizard_activity_wlan_password_2_tv);
		
		loginPassET = (EditText) findViewById(R.id.wizard_activity_wlan_login_password_2_tv);
		
		staticIpEt =  (EditText) findViewById(R.id.wizard_activity_static_ip);
		// Two assignments share this line: the netmask field and the gateway field.
		staticNetmaskEt =  (EditText) findViewById(R.id.wizard_activity_static_netmask);		staticGetawayEt =  (EditText) findViewById(R.id.wizard_activity_static_getaway);
		staticDns1Et =  (EditText) findViewById(R.id.wizard_activity_static_dns1);
		staticDns2Et =  (EditText) findViewById(R.id.wizard_activity_static_dns2);
	}
	
	private void initRGandCB() {
		userLL = (LinearLayout) findViewById(R.id.wizard_activity_wan_username_ll);
		passLL = (LinearLayout) findViewById(R.id.wizard_activity_wan_password_ll);
		staticLL = (LinearLayout) findViewById(R.id.wizard_activity_static_ll);

		dhcpRB = (RadioButton) findViewById(R.id.wizard_activity_wan_type_dhcp_rb);
		pppoeRB = (RadioButton) findViewById(R.id.wizard_activity_wan_type_pppoe_rb);
		staticRB = (RadioButton) findViewById(R.id.wizard_activity_wan_type_static_rb);
		apRB= (RadioButton) findViewById(R.id.wizard_activity_wan_type_ap_rb);
		
		// DHCP is the initial choice, so radioId and the hidden PPPoE and static sections match
		// what onClick sets for DHCP.
		dhcpRB.setChecked(true);
		radioId = dhcpRB.getId();

		typeRG = (RadioGroup) findViewById(R.id.wizard_activity_wan_type_rg);

		userLL.setVisibility(View.GONE);
		passLL.setVisibility(View.GONE);
		staticLL.setVisibility(View.GONE);

		// The activity's onClick handles all four WAN buttons.
		dhcpRB.setOnClickListener(this);
		pppoeRB.setOnClickListener(this);
		staticRB.setOnClickListener(this);
		apRB.setOnClickListener(this);
		

		loginPassLL = (LinearLayout) findViewById(R.id.wizard_activity_wlan_login_password_ll);
		sameCB = (CheckBox) findViewById(R.id.wizard_activity_same_cb);
		// It is checked before the listener is attached, so this call does not trigger the hide
		// branch below.
		sameCB.setChecked(true);
		
		sameCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				if(isChecked){
					loginPassLL.setVisibility(View.GONE);
				}else{
					loginPassLL.setVisibility(View.VISIBLE);
					loginPassET.requestFocus();
					// The scroll is posted so it runs after the layout that reveals loginPassLL;
					// scrolling at once would use the old content height.
					handler.post(new Runnable() {
						@Override
						public void run() {
							ScrollView sv = (ScrollView) findViewById(R.id.wizard_activity_sv);
							sv.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});
		etGuest = (EditText) findViewById(R.id.wizard_activity_wlan_et_guest_name);
		tbGuest = (ToggleButton)findViewById(R.id.wizard_activity_tb_guest);
		// view2Bean reads tbGuest's state, not whether etGuest is enabled, to decide whether a
		// guest network is requested.
		tbGuest.setOnCheckedChangeListener((view,checked)->{
			if (checked) etGuest.setEnabled(true);
			else etGuest.setEnabled(false);
		});
	}

	/**
	 * Set true only at the very end of view2Bean, so every early return leaves it false.
	 */
	private boolean isView2BeanOK = false;
	/**
	 * These start false and are reset to false after a successful pass. While false, an empty
	 * PPPoE password and an empty separate login password are rejected.
	 */
	private boolean canPppoePassBeEmpty = false;
	private boolean canWifiPassBeEmpty = false;
	private boolean canLoginPassBeEmpty = false;
	/**
	 * Checks run in a fixed order: WAN type, PPPoE user and password, static addresses, SSID,
	 * Wi-Fi password, login password, guest name. Each field is written into the bean as it is
	 * read, and the first failure shows a dialog and stops.
	 */
	private void view2Bean() {
		isView2BeanOK = false;
		if (null == directWizardBean) {
			directWizardBean = new DirectWizardBean();
			directWizardBean.setWan(new DirectWizardWanBean());
			directWizardBean.setWlan(new DirectWizardWlanBean());
		}
		DirectWizardWanBean wanBean = directWizardBean.getWan();
		// Mapping: DHCP sends type 1, mode 0; PPPoE sends type 3, mode 0; static sends type 0,
		// mode 0; the remaining (AP) button sends type 1, mode 1.
		if (radioId == dhcpRB.getId()) {
			wanBean.setType(1L);
			wanBean.setOpMode(0L);
		} else if (radioId == pppoeRB.getId()) {
			wanBean.setType(3L);
			wanBean.setOpMode(0L);
		} else if(radioId == staticRB.getId()){
			wanBean.setType(0L);
			wanBean.setOpMode(0L);
		}else {
			wanBean.setType(1L);
			wanBean.setOpMode(1L);
		}

		// The PPPoE user name is read in every mode, and it is stored even when PPPoE is not the
		// chosen mode.
		String pppoeUser = ViewUs.readTextView(pppoeUserET);
		if (3 == wanBean.getType() && (StrUs.isEmpty(pppoeUser))) {
			String promptText = getString(R.string.msgPppoeUserCanNotBeEmpty);
			DlgUs.getInfoDialog(WizardActivity.this, null,promptText, null);
		} else {
			wanBean.setUsername(pppoeUser);

			String pppoePass = ViewUs.readTextView(pppoePassET);
			wanBean.setPassword(pppoePass);
			if (3 == wanBean.getType() && (StrUs.isEmpty(pppoePass)&& !canPppoePassBeEmpty)) {
				String msgT = getString(R.string.msgAllprompt);
				String msgC = getString(R.string.msgPppoePassCanNotBeEmpty);
				DlgUs.getInfoDialog(WizardActivity.this, msgT, msgC,null);
			} else {
				//静态IP
				if(wanBean.getType()==0){
					String staticIp = ViewUs.readTextView(staticIpEt);
					if(!StrUs.isIP(staticIp)){
						DlgUs.getInfoDialog(WizardActivity.this,ResUs.getString(WizardActivity.this, R.string.titleInvalidInput), ResUs.getString(WizardActivity.this, R.string.msgIpEtInvalidInput), null);
						return ;
					}
					wanBean.setIpAddr(staticIp);
					String staticNetmask=ViewUs.readTextView(staticNetmaskEt);
					if(!StrUs.isIP(staticNetmask)){
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleInvalidInput), ResUs.getString(WizardActivity.this, R.string.msgNetmaskEtInvalidInput), null);
						return ;
					}
					wanBean.setNetmask(staticNetmask);
					String staticGetaway=ViewUs.readTextView(staticGetawayEt);
					if(!StrUs.isIP(staticGetaway)){
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleInvalidInput), ResUs.getString(WizardActivity.this, R.string.msgGatewayEtInvalidInput), null);
						return ;
					}
					char spl = '.';
					int index = staticIp.lastIndexOf(spl);
					int gatewayIndex = staticGetaway.lastIndexOf(spl);
					if(!staticIp.substring(0,index).equals(staticGetaway.substring(0,gatewayIndex))){
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleInvalidInputError), ResUs.getString(WizardActivity.this, R.string.msgGatewayIpEtInvalidInput), null);
						return ;
					}
					wanBean.setGeteway(staticGetaway);
					String staticDns1=ViewUs.readTextView(staticDns1Et);
					if(StrUs.isEmpty(staticDns1)||staticDns1.equals("0.0.0.0")){
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleInvalidInputError), ResUs.getString(WizardActivity.this, R.string.msgDns1EtInvalidInput_1), null);
						return ;
					}else if(!StrUs.isIP(staticDns1)){
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleInvalidInput), ResUs.getString(WizardActivity.this, R.string.msgDns1EtInvalidInput), null);
						return ;
					}
					wanBean.setDns1(staticDns1);
					String staticDns2=ViewUs.readTextView(staticDns2Et);
					if(!StrUs.isEmpty(staticDns2)&&!StrUs.isIP(staticDns2)){
						DlgUs.getInfoDialog(WizardActivity.this, ResUs.getString(WizardActivity.this, R.string.titleInvalidInput), ResUs.getString(WizardActivity.this, R.string.msgDns2EtInvalidInput), null);
						return ;
					}
					wanBean.setDns2(staticDns2);
				}
				DirectWizardWlanBean wlanBean = directWizardBean.getWlan();
				String ssid = ViewUs.readTextView(ssidET);
				// The SSID is stored before it is checked, so the bean keeps it even when it is
				// rejected.
				wlanBean.setSsid(ssid);
				if (StrUs.isEmpty(ssid)) {
					String msgT = getString(R.string.msgAllprompt);
					String msgC = getString(R.string.msgSsidCanNotBeEmpty);
					DlgUs.getInfoDialog(WizardActivity.this, msgT, msgC, null);
				} else if (!D.isValid(ssid)) {
					String msgT = getString(R.string.msgAllprompt);
					String msgC = getString(R.string.msg2GSsidInvalid);
					DlgUs.getInfoDialog(WizardActivity.this, msgT, msgC, null);
				}
				else if(!D.isSsidLengthValid(ssid.length())){
					String msgT = getString(R.string.msgAllprompt);
					String msgC = getString(R.string.msg2GSsidTooLong);
					DlgUs.getInfoDialog(WizardActivity.this,msgT,msgC,null);
				}
				else {
					wlanBean.setSsid(ssid);

					String wifiPass = ViewUs.readTextView(wifiPassET);
					wlanBean.setKey(wifiPass);
					int wifiPassLen=wifiPass.length();
					// An empty Wi-Fi password is refused outright, with a message suggesting
					// switching to no encryption after setup; the length and content checks come
					// after this one.
					if (wifiPassLen==0) {
						String msgT = getString(R.string.msgAllprompt);
						String msgC = "初始化时WIFI密码不能为空，如您不需要密码，可以在初始化之后将加密类型修改为无加密";
						DlgUs.getInfoDialog(WizardActivity.this, msgT, msgC,null);
					}
					else if (!D.isPasswordLengthValid(wifiPassLen)) {
						String msgT = getString(R.string.msgAllprompt);
						String msgC = "无线密码长度需在8到63位之间";
						DlgUs.getInfoDialog(WizardActivity.this,msgT,msgC,null);
					} else if (!D.isValid(wifiPass)) {
						String msgT = getString(R.string.msgAllprompt);
						String msgC = getString(R.string.msgLoginPassInvalid);
						DlgUs.getInfoDialog(WizardActivity.this,msgT,msgC,null);
					} else {
						// samekey is 1 when the checkbox is ticked. newPass is stored in both
						// cases, even though the login password field is hidden when the box is
						// ticked.
						wlanBean.setSamekey(sameCB.isChecked()?1L:0L);
						
						String loginPass=ViewUs.readTextView(loginPassET);
						wlanBean.setNewPass(loginPass);
						// The separate login password is checked (non-empty, then length, then
						// content) only when the box is unticked.
						if(!sameCB.isChecked()&&!canLoginPassBeEmpty) {
							if (StrUs.isEmpty(loginPass)) {
								String msgT = getString(R.string.msgAllprompt);
								String msgC = getString(R.string.msgLoginPassCanNotBeEmtpy);
								DlgUs.getInfoDialog(WizardActivity.this, msgT, msgC, null);
								return;
							}
							int loginPassLength=loginPass.length();
							if(!D.isPasswordLengthValid(loginPassLength)) {
								String msgT = getString(R.string.msgAllprompt);
								String msgC = "密码长度需在8位到63位之间";
								DlgUs.getInfoDialog(WizardActivity.this, msgT,msgC, null);
								return;
							}
							if(!D.isValid(loginPass)) {
								String msgT = getString(R.string.msgAllprompt);
								String msgC = getString(R.string.msgLoginPassInvalid);
								DlgUs.getInfoDialog(WizardActivity.this, msgT,msgC, null);
								return;
							}
						}

						String guestName = etGuest.getText().toString();
						// Guest on: a name is required and length-checked, and cltDisabled is 0.
						// Guest off: cltDisabled is 1 and the guest SSID is sent as an empty
						// string.
						if (tbGuest.isChecked()) {
							if(StrUs.isEmpty(guestName)) {
								DlgUs.getInfoDialog(WizardActivity.this, getString(R.string.msgAllprompt), "客人WiFi名称不能为空", null);
								return;
							}
							if(!D.isSsidLengthValid(guestName.length())) {
								DlgUs.getInfoDialog(WizardActivity.this, getString(R.string.msgAllprompt), "客人WiFi名称长度不能超过29位", null);
								return;
							}
							wlanBean.setCltDisabled(0L);
							wlanBean.setCltSsid(guestName);
						}else {
							wlanBean.setCltDisabled(1L);
							wlanBean.setCltSsid("");
						}

						// Reached only after every check has passed; the flags are reset here,
						// before the handler sees isView2BeanOK as true.
						canWifiPassBeEmpty = false;
						canLoginPassBeEmpty = false;
						canPppoePassBeEmpty = false;
						isView2BeanOK = true;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof RadioButton) {
			RadioButton rbutton = (RadioButton) v;
			if (rbutton.isChecked()) {
				radioId = rbutton.getId();
				if (rbutton.getId() == dhcpRB.getId()) {
					userLL.setVisibility(View.GONE);
					passLL.setVisibility(View.GONE);
					staticLL.setVisibility(View.GONE);
					staticRB.setChecked(false);
					pppoeRB.setChecked(false);
					apRB.setChecked(false);
				} else if (rbutton.getId() == pppoeRB.getId()) {
					userLL.setVisibility(View.VISIBLE);
					passLL.setVisibility(View.VISIBLE);
					staticLL.setVisibility(View.GONE);
					staticRB.setChecked(false);
					dhcpRB.setChecked(false);
					apRB.setChecked(false);
				} else if (rbutton.getId() == staticRB.getId()) {
					userLL.setVisibility(View.GONE);
					passLL.setVisibility(View.GONE);
					staticLL.setVisibility(View.VISIBLE);
					dhcpRB.setChecked(false);
					pppoeRB.setChecked(false);
					apRB.setChecked(false);
				} else if(rbutton.getId() == apRB.getId()){
					userLL.setVisibility(View.GONE);
					passLL.setVisibility(View.GONE);
					staticLL.setVisibility(View.GONE);
					staticRB.setChecked(false);
					pppoeRB.setChecked(false);
					dhcpRB.setChecked(false);
				}
			}
		}
	}

	/**
	 * Sends a GET to the diagnostic endpoint at the default gateway address on a new thread. The
	 * body is parsed as a string map and wifiSsid is taken from it. A failed request emits an
	 * empty string, and a missing key emits null; in both cases the main-thread callback leaves
	 * the field unchanged.
	 */
	private void getSsid(){
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				String ssid = "";
				final String url = GateWayAddress.DEFAULT_ADDRESS + "/api/wizard/diag?action=wifi";
				HttpManager.HttpResult result = HttpManager.getInstantial().getUrl(url).send();
				if(result.isSuccessful) {
					Map<String,Object> map = new HashMap<>();
					Gson gson = new Gson();
					map = gson.fromJson(result.body,new TypeToken<Map<String,String>>(){}.getType());
					ssid = (String) map.get("wifiSsid");
				}
				subscriber.onNext(ssid);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				if(s != null && !s.equals(""))
				ssidET.setText(s);
			}
		});
	}

	/**
	 * Makes a blocking POST asking the router to skip the wizard, so it must not run on the main
	 * thread; the skip link calls it from a new thread. It returns -10 when the request fails.
	 * Gson parses JSON numbers in an Object map as Double, so {"code":0} gives 0.0, which intValue
	 * turns into 0.
	 */
	final int skipWizard(){
		String url = GateWayAddress.DEFAULT_ADDRESS + "/api/wizard/wizard";
		HttpManager.HttpResult result = HttpManager.getInstantial().postUrl(url,"{\"jumpWizard\":1}").send();
		int code = -10;
		if(result.isSuccessful) {
			Map<String,Object> map = new HashMap<>();
			Gson gson = new Gson();
			map = gson.fromJson(result.body,new TypeToken<Map<String,Object>>(){}.getType());
			code = ((Double)map.get("code")).intValue();
		}
		return code;
	}
}
