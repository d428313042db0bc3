/*
 * Registers a cloud account from a form and can fill in the device serial by logging in to the
 * local gateway. Submit validates the fields, shows a progress dialog and runs the register call
 * on a worker thread. That thread posts the result to the event bus under a tag, and the
 * @Subscriber method for that tag dismisses the dialog, then either goes to the login screen or
 * focuses the field the reply points at. Focusing the read-only serial field asks for the gateway
 * password and starts an AsyncTask that probes the gateway, logs in and reads the serial,
 * reporting through progress updates and a final code.
 */
package com.obrato.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudGetRegisterManager;
import com.obrato.connect.direct.okhttp.DirectBaseBean;
import com.obrato.connect.newcloud.AuthHelper;
import com.obrato.connect.newcloud.AuthHelper.AuthRetResult;
import com.obrato.constants.D;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.androidtools.ViewUs;
import tools.httptools.HttpManager;
import tools.j2setools.StrUs;
import tools.tools.CommonTool;
import tools.widget.EasyInputDialog;

public class RegisterActivity extends BaseActivity {

	private interface EventType {
		String REGISTER = "registerEvent";
		String SENDACTIVEEMAIL = "sendActiveEmailEvent";
	}

	private ObraToApplication application;
	private EditText userET, passET, pass2ndET, emailEt, snET;
	private TextView skipTV;
	private Button submitBtn;
	private AuthHelper auth;

	private String username, password, email, devSn;

	private CloudGetRegisterManager cloudGetRegisterManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		application = (ObraToApplication) getApplication();
		initWidgets();
		auth = AuthHelper.getDefault();
	}

	private void initWidgets() {
		userET = (EditText) findViewById(R.id.register_activity_username_2_tv);
		passET = (EditText) findViewById(R.id.register_activity_password_2_tv);
		pass2ndET = (EditText) findViewById(R.id.register_activity_password_again_2_tv);
		emailEt = (EditText) findViewById(R.id.register_activity_email_et);
		snET = (EditText) findViewById(R.id.register_activity_sn_2_tv);
		// A null key listener blocks typing; the text is set only by the gateway lookup.
		snET.setKeyListener(null);
		snET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					final EasyInputDialog dlgFrag = EasyInputDialog
							.fromLayoutId("请输入路由器管理密码:",
									R.layout.dialog_textview_buttons);
					dlgFrag.withOkClickListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String remark = dlgFrag
											.readText(R.id.dialog_dev_2_tv);
									// An empty password closes the dialog with a toast and starts
									// no lookup.
									if (remark.equals("")) {
										dlgFrag.dismiss();
										ToastUs.showShortly(
												RegisterActivity.this, "密码不能为空!");
									} else {
										new GetRouterSnAsyTask()
												.execute(remark);
										dlgFrag.dismiss();
									}
								}
							}).show(getFragmentManager(), null);
					// Dropping focus at once lets a later tap focus the field again and reopen the
					// dialog; otherwise no new focus change would fire.
					snET.clearFocus();
				}
			}
		});
		skipTV = (TextView) findViewById(R.id.register_activity_forward_tv);
		skipTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// overridePendingTransition first appeared at API level ECLAIR, hence the guard.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
				finish();
			}
		});
		submitBtn = (Button) findViewById(R.id.register_activity_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegister();
			}
		});
	}

	private void doRegister() {
		if (view2Bean()) {
			DlgUs.getProgressDialog(this, null, getString(R.string.msgSubmitting));
			// The validated values and a client id from CommonTool.getUUID are copied into the
			// runnable, so edits made while the request runs don't change it.
			ThreadPollManager.startThread(new RegisterRun(username, password,
					devSn, CommonTool.getUUID(this), email));
		}
	}

	/**
	 * Validates the fields in order and stops at the first failure, showing one toast. devSn is
	 * read but not checked.
	 */
	private boolean view2Bean() {
		boolean rst = false;

		devSn = ViewUs.readTextView(snET);
		// Values are stored into the activity's fields as each check passes, so on failure the
		// later fields keep what they held before.
		username = ViewUs.readTextView(userET);
		if (StrUs.isEmpty(username)) {
			ToastUs.showShortly(this, "用户名不能为空");
		} else if (!D.isValid(username)) {
			ToastUs.showShortly(this, "用户名含有非法字符，只能使用中英文、数字和下划线");
		} else {
			password = ViewUs.readTextView(passET);
			if (StrUs.isEmpty(password)) {
				ToastUs.showShortly(this, "密码不能为空");
			} else if (!D.isValid(password)) {
				ToastUs.showShortly(this, "密码含有非法字符，只能使用中英文、数字和下划线");
			} else {
				String pass2nd = ViewUs.readTextView(pass2ndET);
				if (!password.equals(pass2nd)) {
					ToastUs.showShortly(this, "两次输入的密码不相同");
				} else {
					email = ViewUs.readTextView(emailEt);
					if (!D.isEmail(emailEt.getText().toString())) {
						ToastUs.showShortly(this, "非法的邮箱地址");
					} else {
						rst = true;
					}
				}
			}
		}

		return rst;
	}

	/**
	 * Delivered for the REGISTER tag; isSuccessful false is shown as a network error, and code 0
	 * switches the app to CLOUD and returns to LoginActivity with CLEAR_TOP, closing activities
	 * above an existing instance of it.
	 */
	@Subscriber(tag = EventType.REGISTER)
	public void registerEvent(AuthRetResult retResult) {
		DlgUs.dismissProgressDialog();
		if (retResult.isSuccessful) {
			if (retResult.getCode() == 0) {

				ToastUs.showShortly(this, retResult.getMsg());
				application.setConnectType(ConnectType.CLOUD);
				Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
				finish();
			} else {
				// Example: a reply message containing the word for mailbox focuses the email
				// field; any other message focuses the username field.
				if (retResult.getMsg().indexOf("邮箱") != -1)
					emailEt.requestFocus();
				else
					userET.requestFocus();
				ToastUs.showShortly(this, retResult.getMsg());
			}
		} else {
			ToastUs.showShortly(this, "网络错误");
		}
	}

	/**
	 * Same shape as registerEvent, but code 0 says the activation email was sent and opens
	 * LoginActivity without clearing the stack.
	 */
	@Subscriber(tag = EventType.SENDACTIVEEMAIL)
	public void sendActiveEmailEvent(AuthRetResult result) {
		DlgUs.dismissProgressDialog();
		if (result.isSuccessful) {
			if (result.getCode() == 0) {
				ToastUs.showShortly(this, "激活邮件已发送，请查看...");
				Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(i);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
					overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				}
				finish();
			} else {
				ToastUs.showShortly(this, "发送邮件失败");
			}
		} else {
			ToastUs.showShortly(this, "网络错误");
		}
	}

	private class RegisterRun implements Runnable {
		private String username, password, devid, client_id, email;

		public RegisterRun(String username, String password, String devid,
				String client_id, String email) {
			super();
			this.username = username;
			this.password = password;
			this.devid = devid;
			this.client_id = client_id;
			this.email = email;
		}

		@Override
		public void run() {
			// The result goes out on the bus instead of being returned, since this runs off the UI
			// thread.
			AuthRetResult result = auth.register(username, password, devid,
					client_id, email);
			bus.post(result, EventType.REGISTER);
		}
	}

	private class SendActUserRunn implements Runnable {
		private String username, passwrod, client_id;

		public SendActUserRunn(String username, String passwrod, String client_id) {
			super();
			this.username = username;
			this.passwrod = passwrod;
			this.client_id = client_id;
		}

		@Override
		public void run() {
			AuthRetResult retResult = auth
					.activeUser(username, passwrod, client_id);
			bus.post(retResult, EventType.SENDACTIVEEMAIL);
		}

	}

	class GetRouterSnAsyTask extends AsyncTask<String, String, Integer> {
		private String pwd;

		@Override
		protected Integer doInBackground(String... params) {
			pwd = params[0];
			int code = 2;
			if (application.getGatewayIP().indexOf("http://") != -1) {
				HttpManager.HttpResult result = HttpManager.getInstantial()
						.getUrl(application.getGatewayIP()).setTimeout(2).send();
				if (result.isSuccessful) {
					// A body marker or a login-page path in the request URL both lead to getSn; a
					// guide-page path gives 1, anything else 3.
					String url = result.reqUrl;
					if (result.body.indexOf("WIRELESS Healther ROUTER") != -1) {
						getSn();
						code = 0;
					} else if (url.indexOf("/pub/guide/guide.html") != -1) {
						// 一次登陆
						code = 1;
					} else if (url.indexOf("/pub/login/login.html") != -1) {
						getSn();
						code = 0;
					} else {
						code = 3;
					}
				} else {
					code = 3;
				}
			}
			return code;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// One value is a message for a toast; two values mean the first is the serial for the
			// field, the second only sets the length.
			if (values.length == 1)
				ToastUs.showShortly(RegisterActivity.this, values[0]);
			else
				snET.setText(values[0]);
		}

		/**
		 * Runs on the worker thread: logs in with a fixed username and the entered password,
		 * JSON-quoted so quotes or backslashes keep the body valid, then reads the sn field from
		 * the system info reply.
		 */
		public void getSn() {
			HttpManager.HttpResult result;
			String body = "{\"username\":\"admin\",\"password\":"
					+ JSONObject.quote(pwd) + "}";
			result = HttpManager
					.getInstantial()
					.postUrl(application.getGatewayIP() + "/api/system/login",
							body).setTimeout(2).send();
			if (result.isSuccessful) {
				// Code 3 in the login reply is a wrong password.
				if (new Gson().fromJson(result.body, DirectBaseBean.class).getCode() == 3) {
					publishProgress("密码错误");
				} else {
					// Any login code other than 3 goes on to the system info request.
					result = HttpManager
							.getInstantial()
							.getUrl(application.getGatewayIP()
									+ "/api/system/sysinfo").setTimeout(2)
							.send();
					if (result.isSuccessful) {
						body = result.body;
						try {
							JSONObject job = new JSONObject(body);
							String sn = job.getString("sn");
							publishProgress(sn, "knight");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						publishProgress("请求失败,请检查网络!");
					}
				}
			} else {
				publishProgress("请求失败,请检查网络!");
			}

		}

		@Override
		protected void onPostExecute(Integer s) {
			// Code 0 shows nothing here because getSn has already reported through progress
			// updates.
			switch (s) {
				case 1:
					DlgUs.getInfoDialog(RegisterActivity.this, ResUs.getString(
							RegisterActivity.this, R.string.titleAlert),
							ResUs.getString(RegisterActivity.this,
									R.string.titleLoginWizard),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The wizard opens only after the user confirms the alert.
									Intent i = new Intent(RegisterActivity.this,
											WizardActivity.class);
									i.putExtra(WizardActivity.class.getName(), 1);
									startActivity(i);
									overridePendingTransition(R.anim.alpha_in,
											R.anim.alpha_out);
								}
							});
					break;

				case 2:
					DlgUs.getInfoDialog(RegisterActivity.this, ResUs.getString(
							RegisterActivity.this, R.string.titleAlert),
							"未连接到Wifi,请检查网络!", null);
					break;
				case 3:
					DlgUs.getInfoDialog(RegisterActivity.this, ResUs.getString(
							RegisterActivity.this, R.string.titleAlert),
							"未连接到健康路由\n请确定WIFI已连接需设置的健康路由!", null);
					break;
			}
		}
	}
}
