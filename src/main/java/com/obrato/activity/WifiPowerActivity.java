/*
 * Shows a router's Wi-Fi power mode and lets the user change it, over either a direct connection
 * (Volley request managers) or the cloud (WifiHelper jobs run on a worker thread whose results
 * come back through EventBus subscribers). Every step is routed through ActivityHandler messages:
 * pull-to-refresh sends the GET message for the current connection type, and the submit button or
 * auto toggle sends the POST message. Success and failure messages then update the views. The
 * state these paths share is directGetPowerBean, powermode, autoFlag and isOnResume. After a
 * direct POST succeeds, delayed runnables try to rejoin the saved SSID and finally post
 * MSG_RECONNECT, which either confirms success, offers a re-login, or returns to the login screen
 * when Wi-Fi was switched off.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudGetPowerManager;
import com.obrato.connect.cloud.volley.CloudPostPowerManager;
import com.obrato.connect.direct.bean.DirectGetPowerBean;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectGetPowerManager;
import com.obrato.connect.direct.volley.DirectPostPowerManager;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.WifiPower;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;

import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.NetStatusUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.widget.NestRadioGroup;
import tools.widget.PtrEasyHeader;

/**
 * The power modes are array indexes 0 to 5. Index 3 has no views and is skipped everywhere. Mode 5
 * is the row that turns wireless off.
 */
public class WifiPowerActivity extends BaseActivity {
    private static final int MSG_RECONNECT = 1;
    /**
     * Each code is looked up in ConnectType.Op2MsgValues by connection, operation and kind (OP,
     * SUCC, FAIL). handleMessage compares msg.what against these in an if chain, so if two codes
     * were equal, the first matching branch would win.
     */
    private static final int MSG_CLOUD_GET_POWER = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_POWER).get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_GET_POWER_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_POWER).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_GET_POWER_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_POWER).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_CLOUD_POST_POWER = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_POWER).get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_POST_POWER_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_POWER).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_POST_POWER_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_POWER).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_GET_POWER = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_POWER).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_GET_POWER_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_POWER).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_GET_POWER_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_POWER).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_POST_POWER = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_POWER).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_POST_POWER_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_POWER).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_POST_POWER_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_POWER).get(ConnectType.OpMsgType.FAIL);
    /**
     * All three arrays are indexed by power mode, and -1 marks a slot with no resource. For
     * example, mode 2 uses wifi_power_activity_50_rl, wifi_power_activity_50_rb and
     * R.anim.wifi_power_50. Mode 5 has views but no animation, so it falls back to the static
     * "none" image.
     */
    private static final int[] PowerRLIDs = { R.id.wifi_power_activity_100_rl, R.id.wifi_power_activity_75_rl,
        R.id.wifi_power_activity_50_rl, -1, R.id.wifi_power_activity_15_rl, R.id.wifi_power_activity_0_rl, };
    private static final int[] PowerRBIDs = { R.id.wifi_power_activity_100_rb, R.id.wifi_power_activity_75_rb,
        R.id.wifi_power_activity_50_rb, -1, R.id.wifi_power_activity_15_rb, R.id.wifi_power_activity_0_rb, };
    private static final int[] PowerDrawableIDs = { R.anim.wifi_power_100, R.anim.wifi_power_75, R.anim.wifi_power_50, -1, R.anim.wifi_power_15,
        -1, };
    /**
     * This colour is restored on a row when a touch ends or is cancelled, undoing the green
     * highlight applied on ACTION_DOWN.
     */
    private static final int BackColorId = R.color.grays;
    /**
     * Holds the activity only weakly, so queued or delayed messages do not keep a finished
     * activity alive. Once it has been collected, handleMessage drops every message.
     */
    public static class ActivityHandler extends Handler {
        public WeakReference<Activity> ref = null;
        public ActivityHandler(Activity activity) {
            this.ref = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The cast assumes the handler was built with a WifiPowerActivity, which is the case
            // for the field initializer below.
            final WifiPowerActivity activity = (WifiPowerActivity) this.ref.get();
            if (null != activity) {
                // Cloud GET: disables the controls and runs GET_WIFI_POWER on a pool thread,
                // tagged so the result lands in getWifiPowerEvent, which re-enables the UI. The
                // cloud SUCC and FAIL codes are ignored here, because cloud results arrive through
                // the subscribers instead.
                if (MSG_CLOUD_GET_POWER == msg.what) {
                    activity.offSubmitBtn();
                    activity.offUI();
                    ThreadPollManager.startOnThread(WifiHelper.Method.GET_WIFI_POWER.toString(), activity.wifiHelper, EventName.GET_WIFI_POWER);
                } else if (MSG_CLOUD_GET_POWER_FAIL == msg.what || MSG_CLOUD_GET_POWER_SUCC == msg.what) {

                } else if (MSG_DIRECT_GET_POWER == msg.what) {
                    activity.offSubmitBtn();
                    activity.offUI();
                    // Created lazily on the first direct GET and then reused, so every later pull
                    // goes through the same manager and directGetPowerListener.
                    if (null == activity.directGetPowerManager) {
                        activity.directGetPowerManager = new DirectGetPowerManager(activity.que, activity.directGetPowerListener);
                    }
                    L.i("Get Power URL: " + activity.directGetPowerManager.getURL());
                    // 页面恢复后的首次请求带超时
                    if (activity.isOnResume) {
                        activity.directGetPowerManager.doGetRequestWithTimeout(1000);
                        activity.isOnResume = false;
                    } else {
                        activity.directGetPowerManager.doGetRequest();
                    }
                } else if (MSG_DIRECT_GET_POWER_FAIL == msg.what) {
                    // A failed direct GET restores the controls, stops the refresh spinner with a
                    // failure label, and shows the error text in a dialog.
                    activity.onUI();
                    activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptWifiPowerUpdatedFail));
                    activity.ptrFL.refreshComplete();
                    final String message = (String) msg.obj;
                    DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.promptWifiPowerUpdatedFail), message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null != message) {
                                    // reload() fills in application from getApplication() when the
                                    // field is null, so the lookups below can dereference it.
                                    if (null == activity.application) {
                                        activity.reload();
                                    }
                                    // The listener put application.getDirectRetMsg().get(code)
                                    // into msg.obj, so equal text means the request failed with
                                    // that code. Code -3 leads to the login screen, -2 to the
                                    // wizard, and any other message just closes the dialog.
                                    if (message.equals(activity.application.getDirectRetMsg().get(-3l))) {
                                        activity.application.gotoLoginActivity(activity);
                                    } else if (message.equals(activity.application.getDirectRetMsg().get(-2l))) {
                                        activity.application.gotoWizardActivity(activity);
                                    }
                                }
                            }
                        });
                } else if (MSG_DIRECT_GET_POWER_SUCC == msg.what) {
                    activity.onUI();
                    activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptWifiPowerUpdatedSucc));
                    activity.ptrFL.refreshComplete();
                    // Keeps the fetched state so a later POST edits this same bean. bean2View is
                    // posted to run after the current message finishes.
                    activity.directGetPowerBean = (DirectGetPowerBean) msg.obj;
                    final DirectGetPowerBean b = activity.directGetPowerBean;
                    L.i("Got Power: " + b);
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.bean2View(b);
                        }
                    });
                } else if (MSG_CLOUD_POST_POWER == msg.what) {
                    activity.offUI();
                    activity.offSubmitBtn();
                    if (null == activity.cloudPostPowerManager) {
                        activity.cloudPostPowerManager = new CloudPostPowerManager(activity.que, activity.directPostPowerListener);
                    }
                    if (null == activity.directGetPowerBean) {
                        activity.directGetPowerBean = new DirectGetPowerBean();
                    }
                    activity.directGetPowerBean.setPowerMode(activity.powermode);
                    if (activity.autoTb.isChecked()) {
                        activity.directGetPowerBean.setOpMode(0l);
                    } else {
                        activity.directGetPowerBean.setOpMode(1l);
                    }
                    WifiPower wifiPower = new WifiPower();
                    wifiPower.formDirectGetPowerBean(activity.directGetPowerBean);
                    ThreadPollManager.startOnThread(WifiHelper.Method.SET_WIFI_POWER.toString(), activity.wifiHelper, wifiPower,
                        EventName.SET_WIFI_POWER);
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                } else if (MSG_CLOUD_POST_POWER_FAIL == msg.what || MSG_CLOUD_POST_POWER_SUCC == msg.what) {

                } else if (MSG_DIRECT_POST_POWER == msg.what) {
                    // Direct POST: applies the same op-mode and power-mode rules to the bean and
                    // sends its JSON through directPostPowerManager. The reply goes to
                    // directPostPowerListener, which turns it into the SUCC or FAIL message.
                    activity.offUI();
                    activity.offSubmitBtn();
                    if (null == activity.directPostPowerManager) {
                        activity.directPostPowerManager = new DirectPostPowerManager(activity.que, activity.directPostPowerListener);
                    }
                    if (null == activity.directGetPowerBean) {
                        activity.directGetPowerBean = new DirectGetPowerBean();
                    }
                    if (activity.autoTb.isChecked()) {
                        activity.directGetPowerBean.setOpMode(0l);
                    } else {
                        activity.directGetPowerBean.setOpMode(1l);
                    }
                    activity.directGetPowerBean.setPowerMode(activity.powermode);
                    L.i("Post Power Params: " + activity.directGetPowerBean.toJSONObject());
                    activity.directPostPowerManager.doPostRequest(activity.directGetPowerBean.toJSONObject());
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                } else if (MSG_DIRECT_POST_POWER_FAIL == msg.what) {
                    // Unlike a GET failure, this also shows the submit button again so the user
                    // can retry the unsaved selection. The dialog routes codes -3 and -2 the same
                    // way as above.
                    activity.onUI();
                    activity.onSubmitBtn();
                    DlgUs.dismissProgressDialog();
                    final String message = (String) msg.obj;
                    DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.promptWifiPowerUpdatedFail), message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (null != message) {
                                    if (null == activity.application) {
                                        activity.reload();
                                    }
                                    if (message.equals(activity.application.getDirectRetMsg().get(-3l))) {
                                        activity.application.gotoLoginActivity(activity);
                                    } else if (message.equals(activity.application.getDirectRetMsg().get(-2l))) {
                                        activity.application.gotoWizardActivity(activity);
                                    }
                                }
                            }
                        });
                } else if (MSG_DIRECT_POST_POWER_SUCC == msg.what) {
                    // The bean already holds the values just submitted, so redrawing from it
                    // reflects the new setting and hides the submit button.
                    activity.onUI();
                    activity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.bean2View(activity.directGetPowerBean);
                        }
                    });
                    DlgUs.dismissProgressDialog();
                    // Both values are in seconds. countDown is when the reconnect result is
                    // checked, and connTime is when reconnect attempts begin.
                    int countDown = 18;
                    int connTime = 10;
                    String dlgMsg = "后将会重新连接路由器";

                    // The cloud branch only shows a 50-second countdown and a toast. It schedules
                    // no reconnect and no MSG_RECONNECT.
                    if (ConnectType.CLOUD == activity.application.getConnectType()) {
                        countDown = 50;
                        dlgMsg = "后再向路由器发送指令";
                        ObraToApplication.showEasyCountDownDialog(activity, countDown, dlgMsg);
                        ToastUs.showLongly(activity, ResUs.getString(activity, R.string.msgSubSuccAndWait));
                    } else {
                        ToastUs.showLongly(activity, ResUs.getString(activity, R.string.msgSubmitSucc));
                        // autoFlag marks a submit that came from the auto toggle. If that submit
                        // turned auto on, the method returns here, with no countdown and no
                        // reconnect. If it turned auto off, it continues like a manual submit.
                        if (activity.autoFlag) {
                            activity.autoFlag = false;
                            if (activity.autoTb.isChecked()) {
                                return;
                            }
                        }
                        // Mode 5 turns wireless off. Normally the dialog counts from 17, reconnect
                        // attempts start at 10 s and the result is checked at 18 s. With mode 5
                        // the dialog shows 1, attempts are due at 5 s, and MSG_RECONNECT fires at
                        // 2 s, sending the user to the login screen first.
                        if (activity.powermode == 5) {
                            dlgMsg = "后将关闭路由器WIFI";
                            connTime = 5;
                            countDown = 2;
                        }
                        ObraToApplication.showEasyCountDownDialog(activity, countDown - 1, dlgMsg);
                        activity.handler.postDelayed(new Runnable() {
                            // The same runnable instance is reposted, so cnt keeps its value
                            // across retries and counts the attempts.
                            int cnt = 0;

                            @Override
                            public void run() {
                                // When the phone is already on the saved SSID, nothing is done and
                                // no retry is queued.
                                String ssid = activity.application.getSsid();
                                boolean wifiConnected = NetStatusUs.isWifiConnected(activity, ssid);
                                L.i("wifiConnected:" + wifiConnected);
                                if (!wifiConnected) {
                                    // This reconnect tries up to 20 times, 500 ms apart, about 10 s
                                    // at most: a failed try posts the runnable again on this
                                    // handler rather than sleeping on its thread.
                                    boolean connected = NetStatusUs.connectWithSsid(activity, ssid);
                                    if (!connected && ++cnt < 20) {
                                        activity.handler.postDelayed(this, 500);
                                    }
                                }
                            }
                        }, 1000 * connTime);
                        // This check runs on its own timer, independent of the retry loop. At 18 s
                        // it can therefore run while retries that started at 10 s are still going,
                        // and it records whatever the connection state is at that moment.
                        activity.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String ssid = activity.application.getSsid();
                                activity.isReConnectSucc = NetStatusUs.isWifiConnected(activity, ssid);
                                Message tmsg = activity.handler.obtainMessage();
                                tmsg.what = MSG_RECONNECT;
                                activity.handler.sendMessage(tmsg);
                            }
                        }, countDown * 1000);
                    }
                } else if (MSG_RECONNECT == msg.what) {
                    // MSG_RECONNECT is only posted by the direct POST success path above, after
                    // countDown seconds.
                    DlgUs.dismissProgressDialog();
                    /*
                     * 关闭WIFI后回到登录界面
                     */
                    if (activity.powermode == 5) {
                        // After Wi-Fi is switched off, auto-login is turned off before opening
                        // LoginActivity, so the login screen waits for the user instead of
                        // connecting again by itself.
                        SharedPreferences sp = activity.application.getSharedPreferences();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(activity.getString(R.string.keyIsAutoLogging), false);
                        editor.commit();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                        activity.finish();
                    } else {
                        // isReConnectSucc comes from the delayed check. If that check failed, a
                        // confirm dialog offers to open the login screen and finish this activity.
                        if (activity.isReConnectSucc) {
                            ToastUs.showShortly(activity, ResUs.getString(activity, R.string.msgAllSucc));
                        } else {
							/*
							 * 提示是否重新登录
							 */
                            DlgUs.getConfirmDialog(activity, ResUs.getString(activity, R.string.titleReConnectFail), ResUs
                                    .getString(activity, R.string.msgReLogin), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(i);
                                    activity.finish();
                                }
                            }, null);
                        }
                    }
                } else {
                    // Codes not matched above go to Handler's default handling.
                    super.handleMessage(msg);
                }
            }
        }
    }

    private interface EventName {
        String GET_WIFI_POWER = "getWifiPowerEvent";
        String SET_WIFI_POWER = "setWifiPowerEvent";
    }

    private TextView backTV = null;
    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;
    private ImageView powerIV = null;
    private RelativeLayout[] powerRLs = null;
    private RadioButton[] powerRBs = null;
    private NestRadioGroup powerRG = null;
    private Button submitBtn = null;
    private ToggleButton autoTb;
    private ScrollView wifiSview;
    private RequestQueue que = null;
    private ObraToApplication application = null;
    /**
     * Built during field initialization with this activity, before onCreate, so every listener and
     * callback can post to it.
     */
    private Handler handler = new ActivityHandler(this);
    private DirectGetPowerManager directGetPowerManager = null;
    private DirectPostPowerManager directPostPowerManager = null;
    private CloudGetPowerManager cloudGetPowerManager = null;
    private CloudPostPowerManager cloudPostPowerManager = null;
    /**
     * Set in onResume and cleared by the first direct GET that follows.
     */
    private boolean isOnResume = false;
    /**
     * The last known or about-to-be-submitted power state. GET results replace it, and both POST
     * paths edit it in place before sending.
     */
    private DirectGetPowerBean directGetPowerBean;
    /**
     * The selected mode index (0 to 5). Row clicks and bean2View set it, and the POST paths copy
     * it into the bean.
     */
    private long powermode;
    private WifiHelper wifiHelper;
    /**
     * Set by the auto toggle just before its POST, and read and cleared by the direct POST success
     * branch.
     */
    private boolean autoFlag;

    /**
     * Volley callbacks only build messages, so all view updates happen in handleMessage on the
     * handler's looper.
     */
    private VolleyDataListener<DirectGetPowerBean> directGetPowerListener = new VolleyDataListener<DirectGetPowerBean>() {
        @Override
        public void onDataChanged(DirectGetPowerBean data) {
            Message msg = WifiPowerActivity.this.handler.obtainMessage();
            msg.what = MSG_DIRECT_GET_POWER_SUCC;
            msg.obj = data;
            WifiPowerActivity.this.handler.sendMessage(msg);
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            // Long.parseLong is reached only for the five listed code strings, so it cannot throw.
            // Other codes, including non-numeric ones, get the general error text.
            if ("-2".equals(errCode) || "-3".equals(errCode) || "2".equals(errCode) || "3".equals(errCode) || "4".equals(errCode)) {
                WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_POWER_FAIL, WifiPowerActivity.this.application
                        .getDirectRetMsg().get(Long.parseLong(errCode))));
            } else {
                WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_POWER_FAIL, WifiPowerActivity.this.getString(R.string.msgGeneralError)));
            }
        }
    };
    /**
     * Forwards only failures. A reply with code 0 sends no message at all.
     */
    private VolleyDataListener<DirectPostRetBean> directPostPowerAutoListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_FAIL, WifiPowerActivity.this.getString(R.string.msgGeneralError)));
        }

        @Override
        public void onDataChanged(DirectPostRetBean data) {
            L.i("Post Power Ret:" + data.toString());
            long code = data.getCode();
            if (0l != code) {
                if (-3l == code || -2l == code
                        || 2l == code || 3l == code
                        || 4l == code) {
                    WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_FAIL, WifiPowerActivity.this.application.getDirectRetMsg()
                            .get(code)));
                } else {
                    WifiPowerActivity.this
                            .handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_FAIL, WifiPowerActivity.this.getString(R.string.msgGeneralError)));
                }
            }
        }
    };
    /**
     * Code 0 becomes MSG_DIRECT_POST_POWER_SUCC. Codes -3, -2, 2, 3 and 4 carry the application's
     * text for that code, and anything else carries the general error string.
     */
    private VolleyDataListener<DirectPostRetBean> directPostPowerListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_FAIL, WifiPowerActivity.this.getString(R.string.msgGeneralError)));
        }

        @Override
        public void onDataChanged(DirectPostRetBean data) {
            L.i("Post Power Ret:" + data.toString());
            long code = data.getCode();
            if (0l == code) {
                WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_SUCC));
            } else if (-3l == code || -2l == code
                    || 2l == code || 3l == code
                    || 4l == code) {
                WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_FAIL, WifiPowerActivity.this.application.getDirectRetMsg()
                        .get(code)));
            } else {
                WifiPowerActivity.this.handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_POWER_FAIL, WifiPowerActivity.this.getString(R.string.msgGeneralError)));
            }
        }
    };
    /**
     * Written by the delayed check in the POST success branch, and read when MSG_RECONNECT is
     * handled.
     */
    private boolean isReConnectSucc = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The WifiHelper is given the token, device serial and phone id once here, so values the
        // application changes later do not reach it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_power);
        this.application = (ObraToApplication) this.getApplication();
        this.que = this.application.getRequestQueue();

        this.initWidgets();
        wifiHelper = new WifiHelper();
        wifiHelper.setToken(this.application.getToken());
        wifiHelper.setDevid(this.application.getDevSn());
        wifiHelper.setClient_id(this.application.getPhoneUUID());
    }

    @Override
    public void onStart() {
        // reload is also called from onResume, and it only acts while application is null.
        super.onStart();
        this.reload();
    }

    @Override
    public void onResume() {
        // The 100 ms auto refresh starts a GET through onRefreshBegin. It is skipped while the
        // countdown dialog is showing, so the screen does not query the router during a reconnect
        // wait.
        super.onResume();
        isOnResume = true;
        this.reload();
        if (null == ObraToApplication.easyCountDownDialog || !ObraToApplication.easyCountDownDialog.isVisible()
                || ObraToApplication.easyCountDownDialog.isDetached()) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WifiPowerActivity.this.ptrFL.autoRefresh(true);
                }
            }, 100);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending message and delayed runnable, including reconnect retries, the
        // MSG_RECONNECT check, the 5 s cloud toast and a pending auto refresh. Leaving the screen
        // during a countdown cancels all of these.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the application's connection settings from SharedPreferences only when application
     * is null. The type defaults to CLOUD, the strings default to empty and the timestamp to 0.
     */
    private void reload() {
        if (null == this.application) {
            this.application = (ObraToApplication) this.getApplication();
            SharedPreferences sp = this.application.getSharedPreferences();
            String type = sp.getString(this.getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
            if (ConnectType.DIRECT.toString().equals(type)) {
                this.application.setConnectType(ConnectType.DIRECT);
                this.application.setDirectPassword(sp.getString(this.getString(R.string.keyDirectPassword), ""));
                this.application.setDirectUsername(sp.getString(this.getString(R.string.keyDirectUser), ""));
            } else {
                this.application.setConnectType(ConnectType.CLOUD);
                this.application.setCloudPassword(sp.getString(this.getString(R.string.keyCloudPassword), ""));
                this.application.setCloudUsername(sp.getString(this.getString(R.string.keyCloudUser), ""));
                this.application.setTimestamp(sp.getLong(this.getString(R.string.keyTimestamp), 0));
                this.application.setDevSn(sp.getString(this.getString(R.string.keyDevID), ""));
            }
            this.que = this.application.getRequestQueue();
        }
    }

    /**
     * initButtons must run first, because offSubmitBtn needs submitBtn. The submit button starts
     * hidden until a row selection changes.
     */
    private void initWidgets() {
        this.initButtons();
        this.initRadioGroup();
        this.initPullToRefresh();
        this.offSubmitBtn();
    }

    private void initButtons() {
        this.backTV = (TextView) this.findViewById(R.id.wifi_power_activity_back_tv);
        this.backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiPowerActivity.this.onBackPressed();
            }
        });
        this.submitBtn = (Button) this.findViewById(R.id.wifi_power_activity_submit_btn);
        // The POST code is looked up from the connection type at click time.
        this.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = WifiPowerActivity.this.handler.obtainMessage();
                msg.what =
                        ConnectType.Op2MsgValues.get(WifiPowerActivity.this.application.getConnectType()).get(ConnectType.Op.POST_POWER)
                                .get(ConnectType.OpMsgType.OP);
                WifiPowerActivity.this.handler.sendMessage(msg);
            }
        });
        this.powerIV = (ImageView) this.findViewById(R.id.wifi_power_activity_iv);
        autoTb = (ToggleButton) this.findViewById(R.id.wifi_auto_tb);
        wifiSview = ((ScrollView) this.findViewById(R.id.wifi_power_activity_sv));
        // Captured once when the views are set up. The toggle keeps using this value even if the
        // connection type changes later, while the submit button reads the type at each click.
        final boolean isDirect = this.application.getConnectType() == ConnectType.DIRECT;
        autoTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the current mode is 5 (Wi-Fi off), the click's toggle is reverted and
                // nothing is submitted.
                if (directGetPowerBean != null && directGetPowerBean.getPowerMode() == 5) {
                    // Undoes the toggle flip this click just made.
                    autoTb.setChecked(!autoTb.isChecked());
                    ToastUs.showShortly(WifiPowerActivity.this, "无线关闭，不能设置功率自动调节!");
                    return;
                }
                // The 100 ms delay posts the submit after the click has been handled. The POST
                // branch then reads the toggle's new checked state.
                v.postDelayed(new Runnable() {
                    public void run() {
                        autoFlag = true;
                        if (isDirect) {
                            handler.sendEmptyMessage(MSG_DIRECT_POST_POWER);

                        } else {
                            handler.sendEmptyMessage(MSG_CLOUD_POST_POWER);
                        }
                    }
                }, 100);
            }
        });
    }

    private void initRadioGroup() {
        this.powerRG = (NestRadioGroup) this.findViewById(R.id.wifi_power_activity_rg);
        // Any checked change in the group shows the submit button, including changes made by a row
        // click.
        this.powerRG.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(NestRadioGroup group, int checkedId) {
                WifiPowerActivity.this.onSubmitBtn();
            }
        });
        this.powerRBs = new RadioButton[PowerRBIDs.length];
        int i, n = this.powerRBs.length;
        // Index 3 has no view IDs, so its slots stay null. The radio buttons themselves are not
        // clickable, and selection happens only through the rows.
        for (i = 0; i < n; ++i) {
            if (3 != i) {
                this.powerRBs[i] = (RadioButton) this.findViewById(PowerRBIDs[i]);
                this.powerRBs[i].setClickable(false);
            }
        }
        this.powerRLs = new RelativeLayout[PowerRLIDs.length];
        for (i = 0, n = this.powerRLs.length; i < n; ++i) {
            if (3 != i) {
                this.powerRLs[i] = (RelativeLayout) this.findViewById(PowerRLIDs[i]);
                final int fi = i;
                // Returning false leaves the event unconsumed, so the row's click listener still
                // fires after the highlight.
                this.powerRLs[i].setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                powerRLs[fi].setBackgroundColor(ResUs.getColor(WifiPowerActivity.this, R.color.theme_green));
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                powerRLs[fi].setBackgroundColor(ResUs.getColor(WifiPowerActivity.this, BackColorId));
                                break;
                            }
                        }
                        return false;
                    }
                });
                // A row click stops the current animation and then either refuses the change or
                // applies it. In auto mode it shows a toast, restarts the previous animation and
                // returns, leaving powermode and the radio selection unchanged.
                this.powerRLs[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Drawable drawable = powerIV.getDrawable();
                        AnimationDrawable anima = null;
                        if (drawable instanceof AnimationDrawable) {
                            anima = (AnimationDrawable) drawable;
                            if (anima.isRunning()) {
                                anima.stop();
                            }
                            while( anima.isRunning()){

                            }
                        }
                        // Every shown row (0, 1, 2, 4, 5) skips this branch. Mode 5 is handled
                        // below with the static image because it has no animation.
                        if (-1 == PowerDrawableIDs[fi] && fi != 5) {
                            powerIV.setImageResource(R.mipmap.wifi_power_none);
                        } else {
                            if (autoTb.isChecked()) {
                                if (fi != 5) {
                                    ToastUs.showShortly(WifiPowerActivity.this, "自动模式，不能手动选择功率!");
                                } else {
                                    ToastUs.showShortly(WifiPowerActivity.this, "自动模式，不能关闭无线!");
                                }
                                if(anima!=null){
                                    anima.start();
                                }
                                return;
                            }
                            if (fi != 5) {
                                powerIV.setImageResource(PowerDrawableIDs[fi]);
                                ((AnimationDrawable) powerIV.getDrawable()).start();
                            } else {
                                powerIV.setImageResource(R.mipmap.wifi_power_none);
                            }
                        }
                        // Checking the radio button fires the group listener, which shows the
                        // submit button. powermode is what the next POST sends.
                        powerRBs[fi].setChecked(true);
                        powermode = fi;
                        if (5 == fi) {
                            ToastUs.showShortly(WifiPowerActivity.this, WifiPowerActivity.this.getString(R.string.msgOffWifi));
                        }
                    }
                });
            }
        }
    }

    private void initPullToRefresh() {
        this.ptrHeader = new PtrEasyHeader(this);
        this.ptrHeader.setPullDownPromptString(this.getString(R.string.promptPullDown));
        this.ptrHeader.setReleasePromptString(this.getString(R.string.promptWifiPowerRelease));
        this.ptrHeader.setUpdatingString(this.getString(R.string.promptUpdating));
        this.ptrFL = (PtrFrameLayout) this.findViewById(R.id.wifi_power_activity_pfl);
        this.ptrFL.setHeaderView(this.ptrHeader);
        this.ptrFL.addPtrUIHandler(this.ptrHeader);
        this.ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the scroll view is at the very top, so pulling
                // down inside scrolled content scrolls instead.
                return WifiPowerActivity.this.wifiSview.getScrollY() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The GET code follows the connection type at the moment the pull is released.
                Message msg = WifiPowerActivity.this.handler.obtainMessage();
                msg.what =
                        ConnectType.Op2MsgValues.get(WifiPowerActivity.this.application.getConnectType()).get(ConnectType.Op.GET_POWER)
                                .get(ConnectType.OpMsgType.OP);
                WifiPowerActivity.this.handler.sendMessage(msg);
                L.i("Pull Message:" + msg.what);
            }
        });
    }

    private void onSubmitBtn() {
        this.submitBtn.setVisibility(View.VISIBLE);
    }

    private void offSubmitBtn() {
        this.submitBtn.setVisibility(View.GONE);
    }

    private void bean2View(DirectGetPowerBean b) {
        // The mode is used directly as an array index, so it must be 0, 1, 2, 4 or 5. For example,
        // mode 4 checks the 15 row and starts R.anim.wifi_power_15, while mode 5 shows
        // wifi_power_none.
        int mode = b.getPowerMode().intValue();
        this.powermode = mode;
        this.powerRBs[mode].setChecked(true);
        if (-1 != PowerDrawableIDs[mode]) {
            this.powerIV.setImageResource(PowerDrawableIDs[mode]);
            ((AnimationDrawable) this.powerIV.getDrawable()).start();
        } else {
            this.powerIV.setImageResource(R.mipmap.wifi_power_none);
        }
        // Op mode 0 means auto and checks the toggle. Any other value unchecks it.
        if (b.getOpMode() == 0l) {
            this.autoTb.setChecked(true);
        } else {
            this.autoTb.setChecked(false);
        }
        // This runs last, so the submit button ends up hidden even though checking a radio button
        // above may show it.
        this.offSubmitBtn();
    }

    private void view2Bean() {
        // Takes the first checked button, skipping the null slot at index 3. powermode is left
        // unchanged when none is checked.
        int i, j = this.powerRBs.length;
        for (i = 0; i < j; ++i) {
            if (3 != i && this.powerRBs[i].isChecked()) {
                this.powermode = i;
                break;
            }
        }
    }

    /**
     * Only the back button and the radio group are disabled. The auto toggle and the submit button
     * are not touched here.
     */
    private void offUI() {
        this.backTV.setClickable(false);
        this.backTV.setEnabled(false);
        this.powerRG.setClickable(false);
        this.powerRG.setEnabled(false);
    }

    private void onUI() {
        this.backTV.setClickable(true);
        this.backTV.setEnabled(true);
        this.powerRG.setClickable(true);
        this.powerRG.setEnabled(true);
    }

    @Subscriber(tag = EventName.GET_WIFI_POWER)
    public void getWifiPowerEvent(RevDataFormat<WifiPower> result) {
        // Re-enables the controls first, so they are restored on every outcome. Code 0 redraws
        // from the returned state, and other codes show the server message. isSuccessful false
        // means the request itself failed.
        this.onUI();
        if (result.isSuccessful) {
            if (0 == result.getCode()) {
                WifiPower wifiPower = result.getApp_data();
                this.ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptWifiPowerUpdatedSucc));
                this.ptrFL.refreshComplete();

                this.directGetPowerBean = wifiPower.toDirectGetPowerBean();
                this.bean2View(this.directGetPowerBean);
            } else {
                this.ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptWifiPowerUpdatedFail));
                this.ptrFL.refreshComplete();
                ToastUs.showShortly(this, result.getMsg());
            }
        } else {
            this.ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptWifiPowerUpdatedFail));
            this.ptrFL.refreshComplete();
            ToastUs.showShortly(this, "网络错误");
        }
    }

    @Subscriber(tag = EventName.SET_WIFI_POWER)
    public void setWifiPower(RevDataFormat<WifiPower> result) {
        // On code 0 the returned state becomes the bean. The progress dialog and success toast are
        // held back for 5 s, and the early return skips the immediate dismiss at the end. That
        // delayed runnable is dropped if onStop runs first.
        this.onUI();
        if (result.isSuccessful) {
            if (0 == result.getCode()) {
                WifiPower power = result.getApp_data();
                this.directGetPowerBean = power.toDirectGetPowerBean();
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DlgUs.dismissProgressDialog();
                        ToastUs.showLongly(WifiPowerActivity.this, ResUs.getString(WifiPowerActivity.this, R.string.msgSubmitSucc));
                    }
                }, 5000);
                return;
            } else {
                // On an error code, the submit button is shown again and the view is redrawn from
                // the bean. The network-failure branch below shows the button but does not redraw.
                this.onSubmitBtn();
                this.bean2View(directGetPowerBean);
                ToastUs.showShortly(this, result.getMsg());
            }
        } else {
            this.onSubmitBtn();
            ToastUs.showShortly(this, "网络错误");
        }
        DlgUs.dismissProgressDialog();
    }

}
