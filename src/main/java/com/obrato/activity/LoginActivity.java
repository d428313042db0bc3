/*
 * Runs the login screen for two connection modes, chosen with a radio group and stored as the
 * application's connect type. In cloud mode, a LoginRun on a pooled thread calls AuthHelper.login
 * and posts the result on the event bus to loginEvent. In direct mode, CheckRouterAsyTask first
 * probes the gateway. On success it sends a handler message; the handler posts the credentials
 * with Volley, and directPostLoginListener turns the reply into a success or failure message. Both
 * modes snapshot the input into username/password with view2Bean first, and a successful login
 * saves the credentials and the auto-login flag, then opens MainActivity. Password-reset and
 * activation-email requests follow the same thread-then-bus pattern.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.bean.CloudGetLoginBean;
import com.obrato.connect.cloud.bean.CloudLoginResponseBean;
import com.obrato.connect.cloud.volley.CloudGetLoginManager;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectPostLoginManager;
import com.obrato.connect.newcloud.AuthHelper;
import com.obrato.constants.D;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.NetStatusUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.androidtools.ViewUs;
import tools.googletools.VolleyDataListener;
import tools.httptools.HttpManager;
import tools.j2setools.StrUs;
import tools.tools.CommonTool;
import tools.widget.CustomProgressDialogFragment;
import tools.widget.EasyInputDialog;

/**
 * Fields are set up in initTVs and initButtons, which onCreate calls in that order. The
 * radio-group listener writes to nameLl, line and userACTV, so the text views must exist before
 * initButtons checks a radio button.
 */
public class LoginActivity extends BaseActivity {

    //<editor-fold desc="FIELDS">
    private static final int MSG_DIRECT_LOGIN = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.OP);
    /**
     * Each message id comes from the ConnectType table, keyed by connection type, operation and
     * message kind. CheckRouterAsyTask.onPostExecute reads the same table at run time, so for
     * direct mode its id equals MSG_DIRECT_LOGIN.
     */
    private static final int MSG_DIRECT_LOGIN_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_LOGIN_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_CLOUD_LOGIN = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_LOGIN_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_LOGIN_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.FAIL);
    /**
     * Filled once per process in onCreate from a string-array resource and shared by every
     * instance. The listeners look up server error codes here and fall back to the general error
     * string when a code is absent.
     */
    private static Map<Integer, String> CloudLoginRet = null; //错误号对应的描述
    private static Map<Integer, String> DirectLoginRet = null; //错误号对应的描述

    private TextView forgetPwdTv;
    private LinearLayout nameLl;
    private View line;
    private AutoCompleteTextView userACTV = null;
    private EditText passwdET = null;
    private Button loginBtn = null;
    private ImageButton userIB = null;
    private ImageButton passwdIB = null;
    private RadioGroup connectTypeRG = null;
    private RadioButton cloudRB = null;
    private RadioButton directRB = null;
    private Button wizardBtn;
    private Button registerBtn;
    private boolean isHistoryUserDropDown = false;
    private boolean isPasswdShow = false;
    private boolean isWaitAutoLogging = false;
    private Toast toast = null;
    private CustomProgressDialogFragment progressDialogFragment = null;
    private ObraToApplication application = null;
    private RequestQueue que = null;
    private CloudGetLoginManager cloudGetLoginManager = null;
    private DirectPostLoginManager directPostLoginManager = null;
    private Handler handler = new ActivityHandler(this);
    /**
     * Snapshot of the two input fields, taken by view2Bean. The handler and loginEvent save these
     * values rather than re-reading the views, so each login path calls view2Bean before starting
     * the request.
     */
    private String username;
    private String password;
    private AuthHelper auth;

    /**
     * Holds the activity only weakly, so a message still queued does not keep a finished activity
     * in memory. If the activity has been collected, handleMessage drops the message.
     */
    private static class ActivityHandler extends Handler {
        public WeakReference<Activity> ref;

        public ActivityHandler(Activity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = (LoginActivity) ref.get();
            if (activity == null) {
                //Activity already destroy
                return;
            }
            // Direct login request. A blank gateway IP shows the same no-Wi-Fi dialog as
            // CheckRouterAsyTask's case 2. Otherwise the Volley manager is created lazily on first
            // use and the credentials are posted as a JSON object with "username" and "password"
            // keys.
            if (MSG_DIRECT_LOGIN == msg.what) {
                if (activity.toast != null)
                    activity.toast.cancel();
                if (StrUs.isEmpty(activity.application.getGatewayIP())) {
                    DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.titleAlert), "未连接到Wifi,请检查网络!", null);
                } else {
                    if (activity.directPostLoginManager == null) {
                        activity.directPostLoginManager = new DirectPostLoginManager(activity.que, activity.directPostLoginListener);
                    }
                    activity.view2Bean();
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("username", activity.username);
                    m.put("password", activity.password);
                    JSONObject j = new JSONObject(m);
                    L.i("Direct Login: " + activity.username);
                    activity.directPostLoginManager.doPostRequest(j);
                    activity.showProgressDialog();
                }
            } else if (MSG_DIRECT_LOGIN_FAIL == msg.what) {
                // Failure clears the auto-login flag and the stored connect type, so the next
                // onResume does not retry automatically. msg.obj must hold the error text, and
                // both listeners always set it on failure.
                SharedPreferences sp = activity.application.getSharedPreferences();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(activity.getString(R.string.keyIsAutoLogging), false);
                editor.putString(activity.getString(R.string.keyConnectType), "");
                editor.apply();
                activity.dismissProgressDialog();
                ToastUs.showShortly(activity, msg.obj.toString());
            } else if (MSG_DIRECT_LOGIN_SUCC == msg.what) {
                SharedPreferences sp = activity.application.getSharedPreferences();
                SharedPreferences.Editor editor = sp.edit();
                // commit writes synchronously, so the saved credentials and auto-login flag are on
                // disk before MainActivity starts.
                editor.putBoolean(ResUs.getString(activity, R.string.keyFirstRun), false);
                editor.putString(activity.getString(R.string.keyDirectUser), activity.username);
                editor.putString(activity.getString(R.string.keyDirectPassword), activity.password);
                editor.putBoolean(activity.getString(R.string.keyIsAutoLogging), true);
                editor.putString(activity.getString(R.string.keyConnectType), ConnectType.DIRECT.toString());
                L.i("username:" + activity.username);
                editor.commit();
                activity.application.setDirectUsername(activity.username);
                activity.application.setDirectPassword(activity.password);
                activity.application.setSsid(NetStatusUs.getCurrentConnectionInfo(activity).getSSID()); //记录连接到的热点的ssid
                activity.application.setConnectType(ConnectType.DIRECT);
                activity.dismissProgressDialog();
                Intent i = new Intent(activity, MainActivity.class);
                activity.startActivity(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            } else if (MSG_CLOUD_LOGIN == msg.what) {
                if (activity.toast != null) {
                    activity.toast.cancel();
                }
            } else if (MSG_CLOUD_LOGIN_FAIL == msg.what) {
                SharedPreferences sp = activity.application.getSharedPreferences();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(activity.getString(R.string.keyIsAutoLogging), false);
                editor.putString(activity.getString(R.string.keyConnectType), "");
                editor.apply();
                activity.dismissProgressDialog();
                ToastUs.showShortly(activity, msg.obj.toString());
            } else if (MSG_CLOUD_LOGIN_SUCC == msg.what) {
                // The success message carries the whole response bean. Its ret value, which the
                // cloud listener only treats as success when it exceeds the error-map size, is
                // kept as the session timestamp both in the application and in preferences.
                long timestamp = ((CloudGetLoginBean) msg.obj).getLoginResponse().getRet();
                activity.application.setCloudUsername(activity.username);
                activity.application.setCloudPassword(activity.password);
                activity.application.setTimestamp(timestamp);
                activity.application.setConnectType(ConnectType.CLOUD);
                SharedPreferences sp = activity.application.getSharedPreferences();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(ResUs.getString(activity, R.string.keyFirstRun), false);
                editor.putString(activity.getString(R.string.keyCloudUser), activity.username);
                editor.putString(activity.getString(R.string.keyCloudPassword), activity.password);
                editor.putBoolean(activity.getString(R.string.keyIsAutoLogging), true);
                editor.putString(activity.getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
                editor.putLong(activity.getString(R.string.keyTimestamp), timestamp);
                editor.apply();
                activity.dismissProgressDialog();
                Intent i = new Intent(activity, MainActivity.class);
                activity.startActivity(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                    activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Maps the direct-login reply code onto handler messages. 0 means success, and 3 gets the
     * dedicated password-error string.
     */
    private VolleyDataListener<DirectPostRetBean> directPostLoginListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onDataChanged(DirectPostRetBean data) {
            long code = data.getCode();
            if (0 == code) {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_LOGIN_SUCC));
            } else {
                if (3 == code) {
                    //密码错误
                    handler.sendMessage(MsgUs.get(MSG_DIRECT_LOGIN_FAIL, getString(R.string.msgPassError)));
                } else {
                    // The long code is cast to int for the lookup. For example, a code of 5 that
                    // is not a key in DirectLoginRet produces the general error string.
                    handler.sendMessage(MsgUs.get(MSG_DIRECT_LOGIN_FAIL, DirectLoginRet.containsKey((int) code) ? DirectLoginRet.get((int) code) : getString(R.string.msgGeneralError)));
                }
            }
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            // Transport errors are not passed through; errCode and errMsg are replaced by the
            // general error string.
            handler.sendMessage(MsgUs.get(MSG_DIRECT_LOGIN_FAIL, getString(R.string.msgGeneralError)));
        }
    };

    /**
     * Converts a Volley cloud login reply into handler messages. A reply without a login response
     * fails with a fixed message.
     */
    private VolleyDataListener<CloudGetLoginBean> cloudGetLoginListener = new VolleyDataListener<CloudGetLoginBean>() {
        @Override
        public void onDataChanged(CloudGetLoginBean data) {
            L.i("Cloud login return:" + data.toString());
            Message msg = handler.obtainMessage();
            CloudLoginResponseBean b = data.getLoginResponse();
            if (b == null) {
                msg.what = MSG_CLOUD_LOGIN_FAIL;
                msg.obj = "\u4e91\u8fde\u63a5\u767b\u5f55\uff0cloginResponse\u4e3a\u7a7a";
                handler.sendMessage(msg);
            } else {
                long ret = b.getRet();
                // Codes up to the size of the error map are read as errors, and anything larger as
                // success. For example, with 4 mapped entries a ret of 100 succeeds, while a ret
                // of 2 looks up entry 2. A ret of 0 or a negative value also takes the error
                // branch, falling back to the general string if it has no entry.
                if (ret > CloudLoginRet.size()) {  //登陆成功
                    msg.what = MSG_CLOUD_LOGIN_SUCC;
                    msg.obj = data;
                } else {
                    int idx = (int) ret;
                    msg.obj = CloudLoginRet.containsKey(idx) ? CloudLoginRet.get(idx) : getString(R.string.msgGeneralError);
                    msg.what = MSG_CLOUD_LOGIN_FAIL;
                }
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_CLOUD_LOGIN_FAIL;
            msg.obj = getString(R.string.msgGeneralError);
            handler.sendMessage(msg);
        }
    };

    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The request queue and the error maps must be ready before initWidgets. The radio-group
        // listener fired during initButtons reads preferences through the application.
        application = (ObraToApplication) getApplication();
        que = application.getRequestQueue();
        application.addActivity(this);
        if (DirectLoginRet == null)
            DirectLoginRet = ResUs.getStringMap(this, R.array.DirectLoginRet);
        if (CloudLoginRet == null)
            CloudLoginRet = ResUs.getStringMap(this, R.array.CloudLoginRet);
        initWidgets();
        // auth is used by every LoginRun, ResetPwd and SendActUserRunn, so none of them may start
        // before onCreate finishes.
        auth = AuthHelper.getDefault();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-fetches the application and queue if they are null, so later handler code can rely on
        // both.
        if (application == null)
            application = (ObraToApplication) getApplication();
        if (que == null)
            que = application.getRequestQueue();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, both fields are cleared and refilled
        // from the current mode's defaults.
        isWaitAutoLogging = false;
        passwdET.setText("");
        userACTV.setText("");
        // Direct mode always preloads the user name "admin" and never auto-logs in from here.
        if (application.getConnectType() == ConnectType.DIRECT) {
            userACTV.setText("admin");
            passwdET.setText("");
            passwdET.setHint("路由器管理密码");
            forgetPwdTv.setVisibility(View.GONE);
        } else {
            passwdET.setHint("");
            forgetPwdTv.setVisibility(View.VISIBLE);
            SharedPreferences sp = application.getSharedPreferences();
            boolean autoLogging = sp.getBoolean(getString(R.string.keyIsAutoLogging), false);
            // The remember-password path uses literal preference keys, unlike most of the file,
            // which uses string resources. It also sets "rmb_hiddenChoo", which back() clears
            // again.
            if (ConnectType.CLOUD == application.getConnectType() && sp.getBoolean("rmb_password", false)) {
                userACTV.setText(sp.getString("cloud_user", ""));
                passwdET.setText(sp.getString(getString(R.string.keyCloudPassword), ""));
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("rmb_hiddenChoo", true);
                editor.commit();
            }
            String name = ViewUs.readTextView(userACTV);
            String pwd = ViewUs.readTextView(passwdET);
            // Auto-login runs only when the flag saved by a successful login is still true and the
            // name field is not empty. For example, after a failed login the flag is false and the
            // user must press the button. view2Bean runs first so loginEvent saves the same
            // credentials that LoginRun sends.
            if (autoLogging && !name.equals("")) {
                view2Bean();
                showProgressDialog();
                ThreadPollManager.startThread(new LoginRun(name, pwd, application.getPhoneUUID()));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // finish after super has no extra effect when super already finished the activity, but it
        // guarantees the activity is finished either way.
        super.onBackPressed();
        finish();
    }

    private void initWidgets() {
        initTVs();
        initButtons();
    }

    private void initButtons() {
        loginBtn = (Button) findViewById(R.id.login_activity_login_btn);
        passwdIB = (ImageButton) findViewById(R.id.login_activity_passwd_ib);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required. Cloud mode logs in directly on a pooled thread, while
                // every other mode first checks that the gateway answers before the direct login
                // message is sent.
                view2Bean();
                String name = ViewUs.readTextView(userACTV);
                String pwd = ViewUs.readTextView(passwdET);
                if (name.equals("")) {
                    ToastUs.showShortly(LoginActivity.this, "账号不能为空");
                } else if (pwd.equals("")) {
                    ToastUs.showShortly(LoginActivity.this, "密码不能为空");
                } else if (application.getConnectType() == ConnectType.CLOUD) {
                    showProgressDialog();
                    ThreadPollManager.startThread(new LoginRun(name, pwd, application.getPhoneUUID()));
                } else {
                    new CheckRouterAsyTask().execute();
                }
            }
        });


        passwdIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between showing the password as plain text and masking it, and swaps the
                // eye icon to match.
                isPasswdShow = !isPasswdShow;
                if (isPasswdShow) {
                    passwdIB.setBackgroundResource(R.mipmap.login_icon_eye_p);
                    passwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwdIB.setBackgroundResource(R.mipmap.login_icon_eye_n);
                    passwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        connectTypeRG = (RadioGroup) findViewById(R.id.login_activity_connect_type_rg);
        cloudRB = (RadioButton) findViewById(R.id.login_activity_cloud_rb);
        directRB = (RadioButton) findViewById(R.id.login_activity_direct_rb);
        // The listener is registered before the initial setChecked below, so choosing the starting
        // button also runs it and fills the fields. Changing the button sets the application-wide
        // connect type, which the login button, onResume and CheckRouterAsyTask all read.
        connectTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences sp = application.getSharedPreferences();
                if (directRB.getId() == checkedId) {
                    application.setConnectType(ConnectType.DIRECT);
                    // The stored direct user name is written and then replaced by "admin", so in
                    // direct mode the name field always ends up as "admin" and is disabled.
                    userACTV.setText(sp.getString(getString(R.string.keyDirectUser), ""));
                    passwdET.setText(sp.getString(getString(R.string.keyDirectPassword), ""));
                    userACTV.setEnabled(false);
                    userACTV.setText("admin");
                    nameLl.setVisibility(View.INVISIBLE);
                    line.setVisibility(View.INVISIBLE);
                } else {
                    application.setConnectType(ConnectType.CLOUD);
                    userACTV.setText(sp.getString(getString(R.string.keyCloudUser), ""));
                    passwdET.setText(sp.getString(getString(R.string.keyCloudPassword), ""));
                    userACTV.setEnabled(true);
                    nameLl.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }
            }
        });


        // Any connect type other than DIRECT selects the cloud button, which also switches the
        // application to CLOUD through the listener.
        if (ConnectType.DIRECT == application.getConnectType()) {
            directRB.setChecked(true);
        } else {
            cloudRB.setChecked(true);
        }

        wizardBtn = (Button) findViewById(R.id.login_activity_wizard_btn);
        wizardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, WizardActivity.class);
                // The extra flag tells WizardActivity it was opened from here. The
                // router-not-configured dialog in CheckRouterAsyTask opens the wizard without it.
                i.putExtra(getString(R.string.keyIsSwitchUser), true);
                startActivity(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

        registerBtn = (Button) findViewById(R.id.login_activity_register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

    }

    private void initTVs() {
        forgetPwdTv = (TextView) findViewById(R.id.forgetPwdTv);
        nameLl = (LinearLayout) findViewById(R.id.login_activity_user_ll);
        line = findViewById(R.id.login_activity_line1_v);
        userACTV = (AutoCompleteTextView) findViewById(R.id.login_activity_user_actv);
        passwdET = (EditText) findViewById(R.id.login_activity_passwd_et);
        SharedPreferences sp = application.getSharedPreferences();
        // Only CLOUD and DIRECT are handled. For any other type the field keeps its layout default
        // until the radio listener runs.
        if (ConnectType.CLOUD == application.getConnectType()) {
            userACTV.setText(sp.getString(getString(R.string.keyCloudUser), ""));
            userACTV.setEnabled(true);
        } else if (ConnectType.DIRECT == application.getConnectType()) {
            String user = sp.getString(getString(R.string.keyDirectUser), "");
            // Falls back to "admin" when no direct user has been saved yet.
            if (StrUs.isEmpty(user))
                userACTV.setText("admin");
            else
                userACTV.setText(user);
            userACTV.setEnabled(false);
            nameLl.setVisibility(View.INVISIBLE);
            line.setVisibility(View.INVISIBLE);
        }
    }


    private void showProgressDialog() {
        // Reuses a single non-cancelable fragment. Showing is skipped while the activity is
        // finishing, or while the fragment is already added, visible or being removed, so repeated
        // calls never stack dialogs.
        if (!isFinishing()) {
            if (progressDialogFragment == null) {
                progressDialogFragment = CustomProgressDialogFragment
                        .newInstance(R.layout.fragment_custom_progress_dialog, R.style.CustomProgressDialog)
                        .withAnim(R.id.loadingImageView, R.anim.login_loading);
                progressDialogFragment.setCancelable(false);
            }
            if (!progressDialogFragment.isAdded() && !progressDialogFragment.isVisible()
                    && !progressDialogFragment.isRemoving())
                progressDialogFragment.show(getFragmentManager(), null);
        }
    }

    private void dismissProgressDialog() {
        // Does nothing if the dialog was never created. Because the fragment cannot be cancelled,
        // this is the only way it closes.
        if (progressDialogFragment != null) {
            progressDialogFragment.dismiss();
        }
    }

    /**
     * Probes the gateway's sysinfo endpoint off the UI thread and returns a status code for
     * onPostExecute. 0 means a router is reachable, 1 means the router needs the wizard, 2 means
     * no http gateway address and 3 means no usable reply.
     */
    class CheckRouterAsyTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (application.getGatewayIP().indexOf("http://") != -1) {
                HttpManager.HttpResult result = HttpManager.getInstantial().getUrl(application.getGatewayIP() + "/api/system/sysinfo").setTimeout(2).send();
                if (result.isSuccessful) {
                    Gson gson = new Gson();
                    try {
                        // Gson parses untyped JSON numbers into Double, which is why "code" is
                        // cast to Double before the comparison. For example, a body with code -2
                        // returns 1, a code of 0 returns 0, and a body with an "sn" key but no
                        // "code" returns 0.
                        Map<String, Object> map = gson.fromJson(result.body, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map.containsKey("code")) {
                            L.i(map.toString());
                            if (((Double) map.get("code")).intValue() == -2)
                                return 1;
                            else
                                return 0;
                        } else if (map.containsKey("sn")) {
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on a failed request, a parse exception, or a body that has neither key.
                return 3;

            } else {
                return 2;
            }

        }

        @Override
        protected void onPostExecute(Integer s) {
            switch (s) {
                case 0:
                    Message msg = handler.obtainMessage();
                    // Sends the LOGIN operation message for the current connect type. In direct
                    // mode this is MSG_DIRECT_LOGIN, which the handler turns into the actual
                    // request.
                    msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.LOGIN).get(ConnectType.OpMsgType.OP);
                    handler.sendMessage(msg);
                    break;
                case 1:
                    DlgUs.getInfoDialog(LoginActivity.this, ResUs.getString(LoginActivity.this, R.string.titleAlert), ResUs.getString(LoginActivity.this, R.string.titleLoginWizard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(LoginActivity.this, WizardActivity.class);
                            startActivity(i);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    });
                    break;
                case 2:
                    DlgUs.getInfoDialog(LoginActivity.this, ResUs.getString(LoginActivity.this, R.string.titleAlert), "未连接到Wifi,请检查网络!", null);
                    break;
                case 3:
                    DlgUs.getInfoDialog(LoginActivity.this, ResUs.getString(LoginActivity.this, R.string.titleAlert), "未连接到X3路由\n请确定WIFI已连接需设置的X3路由!", null);
                    break;
            }
        }

    }

    /**
     * Must run before any request is started, because the handler and loginEvent save these fields
     * as the logged-in credentials.
     */
    private void view2Bean() {
        username = ViewUs.readTextView(userACTV);
        password = ViewUs.readTextView(passwdET);
    }

    public void back(View view) {
        // Clears the flag that onResume sets on the remember-password path, then returns to
        // LoginChooseActivity and finishes this screen.
        SharedPreferences.Editor editor = application.getSharedPreferences().edit();
        editor.putBoolean("rmb_hiddenChoo", false);
        editor.commit();
        Intent i = new Intent(this, LoginChooseActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    /**
     * Bus tags that pair each posted result with the subscriber method carrying the same tag.
     * Changing one string without the matching annotation breaks the delivery.
     */
    private interface EventName {
        String LOGIN = "loginEvent";
        String RESETPASSWORD = "resetPasswrodEvent";
        String SENDACTIVEEMAIL = "sendActiveEmailEvent";
    }

    public void forgetEtClick(View view) {
        // Every branch dismisses the input dialog. Only a non-empty address that passes the check
        // starts the reset. Its progress dialog is the DlgUs one, not the login fragment, and
        // resetPasswrodEvent closes it.
        final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId("请输入账号所绑定的邮箱地址:\n请注意查收（包括垃圾邮件箱）", R.layout.dialog_textview_buttons);
        dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String remark = dlgFrag.readText(R.id.dialog_dev_2_tv);
                if (remark.equals("")) {
                    dlgFrag.dismiss();
                    ToastUs.showShortly(LoginActivity.this, "邮箱地址不能为空!");
                } else if (!D.isEmail(remark)) {
                    dlgFrag.dismiss();
                    ToastUs.showShortly(LoginActivity.this, "非法的邮箱地址");
                } else {
                    dlgFrag.dismiss();
                    DlgUs.getProgressDialog(LoginActivity.this, null, "发送密码重置邮件，请稍等...");
                    ThreadPollManager.startThread(new ResetPwd(remark));
                }
            }
        }).show(getFragmentManager(), null);

    }

    //<editor-fold desc="CLOUD">
    public class LoginRun implements Runnable {
        private String username;
        private String password;
        private String client_id;

        public LoginRun(String username, String password, String client_id) {
            this.username = username;
            this.password = password;
            this.client_id = client_id;
        }

        @Override
        public void run() {
            // Runs on a pool thread, and the result is handed back only through the event bus.
            AuthHelper.AuthRetResult retResult = auth.login(username, password, client_id);
            bus.post(retResult, EventName.LOGIN);
        }
    }

    public class ResetPwd implements Runnable {
        private String email;

        public ResetPwd(String email) {
            this.email = email;
        }

        @Override
        public void run() {
            AuthHelper.AuthRetResult retResult = auth.resetPassword(email);
            bus.post(retResult, EventName.RESETPASSWORD);
        }
    }

    /**
     * Closes the login progress dialog first, whatever the result. isSuccessful covers the request
     * itself, and getCode gives the server outcome: 0 means success, 1 means a bad name or
     * password, 2 means the account needs activation, and any other code shows the server message.
     */
    @Subscriber(tag = EventName.LOGIN)
    public void loginEvent(AuthHelper.AuthRetResult result) {
        dismissProgressDialog();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                // Saves the activity's username and password fields set by view2Bean, not the
                // copies held by LoginRun. The token from the result is stored in the application
                // alongside them.
                application.setCloudUsername(username);
                application.setCloudPassword(password);
                application.setConnectType(ConnectType.CLOUD);
                SharedPreferences sp = application.getSharedPreferences();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(ResUs.getString(this, R.string.keyFirstRun), false);
                editor.putString(getString(R.string.keyCloudUser), username);
                editor.putString(getString(R.string.keyCloudPassword), password);
                editor.putBoolean(getString(R.string.keyIsAutoLogging), true);
                editor.putString(getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
                application.setToken(result.getToken());
                editor.apply();
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            } else if (result.getCode() == 1) {
                ToastUs.showShortly(this, "用户名不存在或密码错误");
            } else if (result.getCode() == 2) {
                ToastUs.showShortly(this, result.getMsg());
                DlgUs.getProgressDialog(this, null, "正在发送激活邮件，请稍等...");
                // The activation request sends the MD5 of the password and a client id from
                // CommonTool.getUUID, not the phone UUID used for login. The opened progress
                // dialog is closed in sendActiveEmailEvent.
                ThreadPollManager.startThread(new SendActUserRunn(username, CommonTool.getMD5(password), CommonTool.getUUID(this)));
            } else {
                ToastUs.showShortly(this, result.getMsg());
            }
        } else {
            ToastUs.showShortly(this, "网络错误");
        }

    }

    private class SendActUserRunn implements Runnable {
        private String username;
        private String passwrod;
        private String client_id;

        public SendActUserRunn(String username, String passwrod, String client_id) {
            this.username = username;
            this.passwrod = passwrod;
            this.client_id = client_id;
        }

        @Override
        public void run() {
            // Same pattern as LoginRun: a blocking call on a pool thread whose result is posted
            // under the SENDACTIVEEMAIL tag.
            AuthHelper.AuthRetResult retResult = auth.activeUser(username, passwrod, client_id);
            bus.post(retResult, EventName.SENDACTIVEEMAIL);
        }
    }

    @Subscriber(tag = EventName.RESETPASSWORD)
    public void resetPasswrodEvent(AuthHelper.AuthRetResult result) {
        // Closes the DlgUs progress dialog opened in forgetEtClick before showing the outcome.
        DlgUs.dismissProgressDialog();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                ToastUs.showShortly(this, "邮件已发送，请查看");
            } else {
                ToastUs.showShortly(this, "发送邮件失败");
            }
        } else {
            ToastUs.showShortly(this, "网络错误");
        }
    }

    @Subscriber(tag = EventName.SENDACTIVEEMAIL)
    public void sendActiveEmailEvent(AuthHelper.AuthRetResult result) {
        // Closes the DlgUs progress dialog opened for the activation request in loginEvent.
        DlgUs.dismissProgressDialog();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                ToastUs.showShortly(this, "激活邮件已发送，请查看");
            } else {
                ToastUs.showShortly(this, "发送邮件失败");
            }
        } else {
            ToastUs.showShortly(this, "网络错误");
        }
    }

    public void cloudLogin() {
        LoginRun run = new LoginRun(username, password, application.getPhoneUUID());
    }
    //</editor-fold>


    public interface Event {
        String COLUMN_IP = "ip";

    }
}
