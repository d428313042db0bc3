/*
 * Resets an account password after checking that the user is bound to the device on the server.
 * The user types a username, an email and the new password twice. The SN field cannot be typed
 * into: focusing it asks for the admin password of the router on the current Wi-Fi.
 * GetRouterSnAsyTask then logs in to the gateway and fills in its serial number. Submitting runs
 * ChangePwdAsyTask, which first looks up the username bound to that serial and only then sends the
 * update. It closes the screen on success.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obrato.R;
import com.obrato.connect.direct.okhttp.DirectBaseBean;
import com.obrato.constants.D;
import com.obrato.constants.ServerAddress;

import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.DlgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;
import tools.httptools.HttpManager;
import tools.httptools.HttpManager.HttpResult;
import tools.widget.EasyInputDialog;

public class ForgetPwdActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	private EditText userNameEt;
	private EditText emailEt;
	private EditText pwdEt;
	private EditText pwAgainEt;

	private EditText snEt;

	private Button submitBtn;
	private String username;
	private String pwd;
	private WifiManager wifiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		initWidgets();
	}

	private void initWidgets() {
		userNameEt = (EditText) findViewById(R.id.forgetUsernameEt);
		emailEt = (EditText) findViewById(R.id.forgetEmailEt);
		pwdEt = (EditText) findViewById(R.id.forgetNewPwdEt);
		pwAgainEt = (EditText) findViewById(R.id.forgetNewPwdAgainEt);
		submitBtn = (Button) findViewById(R.id.forgetSubmitBtn);
		submitBtn.setOnClickListener(this);
		snEt = (EditText) findViewById(R.id.forgetSn);
		// With no key listener the field accepts no typing; its only source is the router lookup
		// triggered in onFocusChange.
		snEt.setKeyListener(null);
		snEt.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (validata()) {
			// Each value is URI-encoded and wrapped in single quotes inside the query; the email
			// is not part of either request.
			String url = ServerAddress.SERVER_ADDRESS + "/api/services/dev/Updatep?username='"
					+Uri.encode(userNameEt.getText().toString())+"'&password='"+Uri.encode(pwdEt.getText().toString())+"'&sn='"
					+ Uri.encode(snEt.getText().toString())
					+ "'&response=application/json";
			DlgUs.getProgressDialog(this, null, getString(R.string.msgSubmitting));
			String snUrl = ServerAddress.SERVER_ADDRESS + "/api/services/dev/Getusername?sn='"
					+ Uri.encode(snEt.getText().toString())
					+ "'&response=application/json";
			// ChangePwdAsyTask reads its params by position: update URL, lookup URL, then the raw
			// username used for comparison.
			new ChangePwdAsyTask().execute(url,snUrl,userNameEt.getText().toString());
		}
	}

	/**
	 * Checks run in order and stop at the first failure: username, both passwords, a match,
	 * serial, then email format. An empty serial shows no toast; requesting focus opens the router
	 * password dialog instead.
	 */
	private boolean validata() {
		boolean result=false;
		if (userNameEt.getText().toString().equals("")) {
			ToastUs.showShortly(this, "用户名不能为空!");
		} else if (pwdEt.getText().toString().equals("") || pwAgainEt.getText().toString().equals("")) {
			ToastUs.showShortly(this, "密码不能为空!");
		} else if (!pwAgainEt.getText().toString().equals(pwdEt.getText().toString())) {
			ToastUs.showShortly(this, "两次输入的密码不相同!");
		} else {
			if(snEt.getText().toString().equals("")) {
				snEt.requestFocus();
			} else {
				if (D.isEmail(emailEt.getText().toString())) {
					result=true;
				} else {
					ToastUs.showShortly(this, "非法的邮箱地址");
				}
			}
		}
		return result;
	}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId("请输入路由器管理密码:", R.layout.dialog_textview_buttons);
            dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String remark = dlgFrag.readText(R.id.dialog_dev_2_tv);
                    if(remark.equals("")) {
                        dlgFrag.dismiss();
                        ToastUs.showShortly(ForgetPwdActivity.this, "密码不能为空!");
                    } else {
                        new GetRouterSnAsyTask().execute(remark);
                        dlgFrag.dismiss();
                    }

                }
            }).show(getFragmentManager(), null);

            // Clearing focus lets the next tap on the field raise focus again and reopen the
            // dialog.
            snEt.clearFocus();
        }
    }

	public void backClick(View view) {
		finish();
	}

	/**
	 * Returns 0 when the router was reached and a serial fetch was tried, 1 when the gateway shows
	 * its setup guide, 2 when Wi-Fi is off, and 3 when the gateway fails or is not recognised.
	 */
	class GetRouterSnAsyTask extends AsyncTask<String, String, Integer> {

		private String pwd;

		@Override
		protected Integer doInBackground(String... params) {
			pwd = params[0];
            if(wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                return 2;
            }

            int result;
			DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
			// The router is expected at the Wi-Fi DHCP gateway address, reached over plain HTTP.
			String gatewayUrl = "http://" + HttpManager.parserIp(dhcpInfo.gateway);
			HttpResult response = HttpManager.getInstantial().getUrl(gatewayUrl).setTimeout(2).send();
			if (response.isSuccessful) {
				String reqUrl = response.reqUrl;
				// A known marker in the page body identifies the router; otherwise the request URL
				// decides: the guide page means setup is pending, and the login page still counts
				// as the router.
				if (response.body.indexOf("WIRELESS Healther ROUTER") != -1) {
					result = 0;
                    getSn(gatewayUrl);
				} else {
					if (reqUrl.indexOf("/pub/guide/guide.html") != -1) {
						result = 1;
					} else if (reqUrl.indexOf("/pub/login/login.html") != -1) {
						result = 0;
                        getSn(gatewayUrl);
					} else {
						result = 3;
					}
				}
			} else {
				result = 3;
			}
			return result;
		}

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress values follow a convention: a single string is a message to toast, while a
            // pair carries the serial first.
            if(values.length == 1) {
                ToastUs.showShortly(ForgetPwdActivity.this, values[0]);
            } else {
                snEt.setText(values[0]);
            }
        }

        public void getSn(String getway) {
            String loginurl = getway + "/api/system/login";
            // JSONObject.quote escapes the typed password so it forms a valid JSON string value.
            String s = "{\"username\":\"admin\",\"password\":" + JSONObject.quote(pwd) + "}";
            HttpResult response = HttpManager.getInstantial().postUrl(loginurl, s).setTimeout(2).send();
            if(response.isSuccessful) {
                // A code of 3 in the login reply is handled as a wrong password; any other code
                // goes on to read system info.
                if (new Gson().fromJson(response.body, DirectBaseBean.class).getCode() == 3) { // 密码错误
                    publishProgress("密码错误");
                    return;
                } else {
                    String sysinfo=getway+"/api/system/sysinfo";
                    response= HttpManager.getInstantial().getUrl(sysinfo).setTimeout(2).send();
                    if(response.isSuccessful){
                        String info = response.body;
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            String sn = jsonObject.getString("sn");
                            // The second value only makes the array length 2 so onProgressUpdate
                            // fills the field instead of toasting.
                            publishProgress(sn,"knight");
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        publishProgress("请求失败,请检查网络!");
                        return;
                    }
                }
            }else {
                publishProgress("请求失败,请检查网络!");
                return;
            }
        }

        @Override
        protected void onPostExecute(Integer s) {
            switch (s) {
                case 0:
                    // Success needs no dialog, since the serial or an error toast was already
                    // published during the task.
                    break;
                case 1:
                    DlgUs.getInfoDialog(ForgetPwdActivity.this, ResUs.getString(ForgetPwdActivity.this, R.string.titleAlert),
                            ResUs.getString(ForgetPwdActivity.this, R.string.titleLoginWizard),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(ForgetPwdActivity.this, WizardActivity.class);
                                    // Passes 1 under the WizardActivity class name as the extra
                                    // key.
                                    i.putExtra(WizardActivity.class.getName(), 1);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                                }
                            });
                    break;
                case 2:
                    DlgUs.getInfoDialog(ForgetPwdActivity.this,
                                ResUs.getString(ForgetPwdActivity.this, R.string.titleAlert),
                            "未连接到Wifi,请检查网络!", null);
                    break;
                case 3:
                    DlgUs.getInfoDialog(ForgetPwdActivity.this,
                                ResUs.getString(ForgetPwdActivity.this, R.string.titleAlert),
                            "未连接到健康路由\n请确定WIFI已连接需设置的健康路由!", null);
                    break;
                default:
                    break;
            }
        }
    }

	class ChangePwdAsyTask extends AsyncTask<String, String, Integer> {
		private String url;
		private String snurl;
		private String userName;

		@Override
		protected Integer doInBackground(String... params) {
			int result=0;
			url = params[0];
			snurl = params[1];
			userName = params[2];
			HttpResult response = HttpManager.getInstantial().getUrl(snurl).send();
			if(response.isSuccessful){
				try {
					JSONObject jsonObject = new JSONObject(response.body);
					// A reply containing @nil means no user is bound to the serial, so the update
					// request is never sent.
					if(response.body.indexOf("@nil")!=-1){
						publishProgress("用户未绑定该设备", "knight");
						result=0;
					}else {
						JSONObject getusernameResponse = jsonObject.getJSONObject("GetusernameResponse");
						String getusername = getusernameResponse.getString("return");
						// The bound username must match the typed one exactly, case included,
						// before the password update is sent.
						if(userName.equals(getusername)) {
							response=HttpManager.getInstantial().getUrl(url).send();
							if(response.isSuccessful){
								// optInt defaults to -1 when return is absent, so only an explicit
								// 0 counts as success.
								if (new JSONObject(response.body).getJSONObject("UpdatepResponse").optInt("return", -1) == 0){// 设置密码成功
									result=1;
									publishProgress("设置密码成功!", "knight");
								} else {
									result=2;
									publishProgress("设置密码失败!", "knight");
								}
							} else {
								result=0;
								publishProgress("网络错误");
							}
						} else {
							result=0;
							publishProgress("用户未绑定该设备");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				result=0;
				publishProgress("网络错误");
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Only the first value is shown; the second value some calls add is ignored here.
			ToastUs.showShortly(ForgetPwdActivity.this, values[0]);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			// Dismisses the progress dialog opened in onClick whatever the outcome; only result 1
			// closes the screen.
			DlgUs.dismissProgressDialog();
			if(integer == 1)
				finish();
		}
	}
}
