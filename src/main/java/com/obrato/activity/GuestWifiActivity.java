/*
 * Shows and edits a router's guest Wi-Fi settings: on/off, SSID, encryption, password and a
 * one-key flag. Settings are loaded by pull-to-refresh and saved either through the gateway's HTTP
 * API or through the cloud helper, depending on the application's connect type. Each request is
 * handed to ThreadPollManager with a BEvenName tag, and its reply reaches the @Subscriber method
 * with the same tag. viewToBean reads the form into mTempGuestWifi before validation and sending,
 * and only a successful save copies it into mGuestWifi. After a direct save, connectWifi shows a
 * countdown and tries to rejoin the router's Wi-Fi.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.bean.GuestWifiBean;
import com.obrato.connect.ConnectType;
import com.obrato.connect.direct.okhttp.DirectGetEngine;
import com.obrato.connect.direct.okhttp.DirectPostEngine;
import com.obrato.connect.direct.okhttp.DirectRevData;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.constants.D;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.NetStatusUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.widget.PtrEasyHeader;

public class GuestWifiActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

    /**
     * Registered in onCreate and unregistered in onDestroy; while registered, the tagged reply
     * events are delivered to the subscriber methods below.
     */
    private EventBus bus;

    private ObraToApplication application;

    /**
     * Carries client id, device serial and token, which onCreate copies from the application once;
     * the cloud get and set calls pass this helper to ThreadPollManager with a WifiHelper.Method
     * name.
     */
    private WifiHelper wifiHelper;

    /**
     * mLL follows the enable toggle and mLLkey follows the encryption toggle.
     */
    private LinearLayout mLL, mLLkey;

    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;

    private EditText mEtSsid, mEtPassword;

    private ToggleButton mTb, mTbOneKey, mTbEnctype;

    private Button mBtnSubmit;

    /**
     * mGuestWifi is the last state read from or saved to the router, and beanToView draws it.
     * mTempGuestWifi holds the form values, is reused on every submit and is copied into
     * mGuestWifi by clone only after a successful save.
     */
    private GuestWifiBean mGuestWifi, mTempGuestWifi;

    private Gson gson;

    private String[] enctypes;

    /**
     * When true, the next checked change of the encryption toggle clears it and shows the submit
     * button; each get reply and beanToView set it.
     */
    private boolean mFirst = false;

    /** Runs the reconnect steps after a direct save; what it still holds is dropped in onDestroy. */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (ObraToApplication) this.getApplication();
        bus = EventBus.getDefault();
        // Must be registered before the first request, which onResume starts, so replies find this
        // activity.
        bus.register(this);

        wifiHelper = new WifiHelper();
        wifiHelper.setClient_id(application.getPhoneUUID());
        wifiHelper.setDevid(application.getDevSn());
        wifiHelper.setToken(application.getToken());

        gson = new Gson();

        setContentView(R.layout.activity_client_wifi);
        enctypes = getResources().getStringArray(R.array.client_wifi_enctype);
        initView();
        initPullToRefresh();
    }

    private void initView() {

        TextView back = (TextView) findViewById(R.id.client_wifi_activity_back_tv);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuestWifiActivity.this.onBackPressed();
            }
        });


        // The toggles and fields below are wired so that any user edit shows the submit button,
        // and a load or a save hides it again through beanToView.
        mTb = (ToggleButton) findViewById(R.id.guest_wifi_activity_tb);
        mTbEnctype = (ToggleButton) this.findViewById(R.id.guest_wifi_activity_enctype_tb);
        mTbOneKey = (ToggleButton) this.findViewById(R.id.guest_wifi_activity_onekey_rb);
        mBtnSubmit = (Button) findViewById(R.id.guest_wifi_activity_submit_btn);

        mLL = (LinearLayout) this.findViewById(R.id.guest_wifi_activity_ll);
        mLLkey = (LinearLayout) this.findViewById(R.id.guest_wifi_activity_key_ll);


        mEtPassword = (EditText) findViewById(R.id.guest_wifi_activity_password_et);
        mEtSsid = (EditText) findViewById(R.id.guest_wifi_activity_ssid_et);

        // A click listener fires only on user taps, so the programmatic setChecked in beanToView
        // neither runs this nor shows submit.
        mTb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTb.isChecked()) {
                    mLL.setVisibility(View.VISIBLE);
                } else {
                    mLL.setVisibility(View.INVISIBLE);
                }
                submitUIon();
            }
        });

        // Checked-change listeners also fire on programmatic setChecked, which is why showing
        // submit is gated by mFirst here. Hiding uses GONE here, while beanToView uses INVISIBLE.
        mTbEnctype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mFirst) {
                    mFirst = false;
                    submitUIon();
                }
                if (mTbEnctype.isChecked()) {
                    mLLkey.setVisibility(View.VISIBLE);
                } else {
                    mLLkey.setVisibility(View.GONE);
                }
            }
        });

        // The one-key toggle and both text fields route to this activity's onClick and onKey,
        // which only reveal the submit button.
        mTbOneKey.setOnClickListener(this);
        mEtPassword.setOnKeyListener(this);
        mEtSsid.setOnKeyListener(this);
        // Both branches read the form first; validation happens inside setDirectGuestWifi or
        // setCloudGuestWifi, so nothing is sent while validata fails.
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (application.getConnectType() == ConnectType.DIRECT) {
                    viewToBean();
                    setDirectGuestWifi();

                } else {
                    viewToBean();
                    setCloudGuestWifi();

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        submitUIon();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            submitUIon();
        }
        return false;
    }

    private void submitUIon() {
        mBtnSubmit.setVisibility(View.VISIBLE);
    }

    private void submitUIOff() {
        mBtnSubmit.setVisibility(View.GONE);
    }

    /**
     * checkCanDoRefresh always returns true, so a pull is always allowed. Every reply handler for
     * a get calls refreshComplete, which ends the header's updating state.
     */
    private void initPullToRefresh() {
        ptrHeader = new PtrEasyHeader(this);
        ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
        ptrHeader.setReleasePromptString(getString(R.string.promptGuestWifiRelease));
        ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

        ptrFL = (PtrFrameLayout) findViewById(R.id.guest_wifi_activity_pfl);
        ptrFL.setHeaderView(ptrHeader);
        ptrFL.addPtrUIHandler(ptrHeader);
        ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (application.getConnectType() == ConnectType.DIRECT) {
                    getDirectGuestWifi();
                } else {
                    // The cloud get is identified by the method's name string, and its reply
                    // arrives in cloudGetGuestWifiEvent.
                    ThreadPollManager.startOnThread(WifiHelper.Method.GET_GUEST_WIFI.toString(),
                            wifiHelper, BEvenName.ClOUD_GET_GUEST_WIFI);
                }
            }
        });
    }

    /**
     * Does nothing when mGuestWifi is null. Enabled 0 means off and any other value on. Only
     * enctype exactly 1 counts as encrypted, so an enctype of 2 shows unchecked with the key row
     * hidden. A non-zero one-key value checks that toggle. Submit is hidden at the end because the
     * form now matches the stored state.
     */
    private void beanToView() {

        if (mGuestWifi != null) {
            if (mGuestWifi.getEnabled() == 0) {
                mTb.setChecked(false);
                mLL.setVisibility(View.INVISIBLE);
            } else {
                mTb.setChecked(true);
                mLL.setVisibility(View.VISIBLE);
            }
            if (mGuestWifi.getEnctype() == 1) {
                mTbEnctype.setChecked(true);
                mLLkey.setVisibility(View.VISIBLE);
            } else {
                mTbEnctype.setChecked(false);
                mLLkey.setVisibility(View.INVISIBLE);
            }

            mTbOneKey.setChecked(mGuestWifi.getOnekeyEnable() != 0);
            mEtSsid.setText(mGuestWifi.getSsid());
            mEtPassword.setText(mGuestWifi.getPassword());


            mFirst = true;
            submitUIOff();
        }
    }

    /**
     * Creates the temp bean lazily and then overwrites every field, so values from an earlier
     * submit never leak through. Text comes from toString, so SSID and password are never null
     * here.
     */
    private void viewToBean() {
        if (mTempGuestWifi == null) {
            mTempGuestWifi = new GuestWifiBean();
        }

        mTempGuestWifi.setEnabled(mTb.isChecked() ? 1 : 0);
        mTempGuestWifi.setSsid(mEtSsid.getText().toString());
        mTempGuestWifi.setOnekeyEnable(mTbOneKey.isChecked() ? 1 : 0);
        mTempGuestWifi.setEnctype(mTbEnctype.isChecked() ? 1 : 0);
        mTempGuestWifi.setPassword(mEtPassword.getText().toString());
    }

    /**
     * The path is appended to whatever getGatewayIP returns; the reply goes to
     * directGetGusetWifiEvent.
     */
    private void getDirectGuestWifi() {
        String url = application.getGatewayIP() + "/api/ntwk/getwlguest";
        ThreadPollManager.startThread(new DirectGetEngine(url, BEvenName.DIRECT_GET_GUEST_WIFI));
    }

    /**
     * Checks only an enabled network, so enabled 0 with an empty SSID passes. The order is empty
     * SSID, then D.isSsidLengthValid, then the password length through D.isPasswordLengthValid
     * when enctype is 1. The first failure shows its toast and returns false.
     */
    private boolean validata() {
        if (mTempGuestWifi.getEnabled() == 1) {
            int len = mTempGuestWifi.getSsid().length();
            if (len == 0) {
                ToastUs.showShortly(GuestWifiActivity.this, getString(R.string.msg_validata_ssid_not_null));

                return false;
            }
            if (!D.isSsidLengthValid(len)) {
                ToastUs.showShortly(GuestWifiActivity.this, getString(R.string.msg_validata_ssid_gt_len29));

                return false;
            }
            if (mTempGuestWifi.getEnctype() == 1) {
                if (!D.isPasswordLengthValid(mTempGuestWifi.getPassword().length())) {
                    ToastUs.showShortly(GuestWifiActivity.this, getString(R.string.msg_validata_ssid_beteen_8_to_63));

                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Every branch of cloudSetGuestWifiEvent dismisses the progress dialog shown here, on success
     * after a 5000 ms delay.
     */
    private void setCloudGuestWifi() {
        if (validata()) {
            DlgUs.getProgressDialog(this, null, getString(R.string.msgSubmitting));
            ThreadPollManager.startOnThread(WifiHelper.Method.SET_GUEST_WIFI.toString(),
                    wifiHelper, mTempGuestWifi, BEvenName.CLOUD_SET_GUEST_WIFI);
        }
    }

    /**
     * The bean is sent as its Gson JSON form in the POST body; directSetGusetWifiEvent dismisses
     * the progress dialog first thing.
     */
    private void setDirectGuestWifi() {

        if (validata()) {
            String url = application.getGatewayIP() + "/api/ntwk/setwlguest";
            String json = gson.toJson(mTempGuestWifi);
            DlgUs.getProgressDialog(this, null, getString(R.string.msgSubmitting));
            ThreadPollManager.startThread(new DirectPostEngine(url, json, BEvenName.DIRECT_SET_GUEST_WIFI));
        }
    }

    /**
     * Shown for error codes and transport failures; pressing the button hands over to
     * application.gotoLoginActivity.
     */
    private void gotoLogin() {
        DlgUs.getInfoDialog(this, ResUs.getString(this, R.string.prompt_guest_wifi_exception),
                getString(R.string.msgReLogin),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.gotoLoginActivity(GuestWifiActivity.this);
                    }
                });
    }

    /**
     * Acts only while the application field is null. It restores the connect type from shared
     * preferences, defaulting to CLOUD, and then either the direct credentials or the cloud
     * credentials with timestamp and device serial.
     */
    private void reload() {
        if (application == null) {
            application = (ObraToApplication) this.getApplication();
            SharedPreferences sp = application.getSharedPreferences();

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

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
        // refresh only when no countdown dialog is currently shown
        if (!(ObraToApplication.easyCountDownDialog != null
                && ObraToApplication.easyCountDownDialog.isVisible()
                && !ObraToApplication.easyCountDownDialog.isDetached())) {
            mBtnSubmit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFL.autoRefresh(true);
                }
            }, 100);

        }


    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Used both as the delay before the first reconnect try and as the retry budget: 10000 / 500 =
     * 20 tries at most.
     */
    private static final int wifiConnTimeout = 10000;//10s超时
    /**
     * Set only by the final check in connectWifi's second runnable.
     */
    private boolean isReConnectSucc = false;

    /**
     * In cloud mode it only shows a 50-count dialog and a toast. In direct mode the dialog counts
     * 17 while the final check runs after countDown * 1000 = 18000 ms, with the reconnect tries
     * starting at 10000 ms.
     */
    private void connectWifi() {
        final int countDown;
        if (ConnectType.CLOUD == application.getConnectType()) {
            countDown = 50;
            ObraToApplication.showEasyCountDownDialog(GuestWifiActivity.this, countDown,
                    "后再向路由器发送指令");
            ToastUs.showLongly(this, ResUs.getString(this, R.string.msgSubSuccAndWait));
        } else {
            countDown = 18;
            ObraToApplication.showEasyCountDownDialog(GuestWifiActivity.this, 17,
                    "将会重新连接路由器");
            // Reconnection starts 10 s after the save, which gives the router time to come back
            // up. The runnable is posted to this activity's handler, so it runs on the main
            // thread; a failed try posts it again 500 ms later instead of sleeping there.
            handler.postDelayed(new Runnable() {
                // Counts failed connect attempts of this runnable only.
                int count = 0;

                @Override
                public void run() {
                    String ssid = application.getSsid();
                    boolean wifiConnected = NetStatusUs.isWifiConnected(GuestWifiActivity.this, ssid);
                    L.i("wifiConnected:" + wifiConnected);
                    if (!wifiConnected) {
                        //连接路由器
                        if (!NetStatusUs.connectWithSsid(GuestWifiActivity.this, ssid) && ++count < (wifiConnTimeout / 500)) {
                            handler.postDelayed(this, 500);
                        }
                    }


                }
            }, wifiConnTimeout);

            //弹出提示对话框
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //再次判断WIFI是否连接成功
                    String ssid = application.getSsid();
                    isReConnectSucc = NetStatusUs.isWifiConnected(GuestWifiActivity.this, ssid);


                    DlgUs.dismissProgressDialog();

                    if (isReConnectSucc) {
                        ToastUs.showShortly(GuestWifiActivity.this,
                                ResUs.getString(GuestWifiActivity.this, R.string.msgAllSucc));
                    } else {
                        DlgUs.getConfirmDialog(GuestWifiActivity.this,
                                ResUs.getString(GuestWifiActivity.this, R.string.titleReConnectFail),
                                ResUs.getString(GuestWifiActivity.this, R.string.msgReLogin),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(GuestWifiActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, null);
                    }

                }
            }, countDown * 1000);
        }

    }

    /**
     * Code -3 also opens the login dialog, while other non-zero codes only change the header text.
     * Code 0 parses getData as JSON into mGuestWifi and redraws the form. refreshComplete runs on
     * every path.
     */
    @Subscriber(tag = BEvenName.DIRECT_GET_GUEST_WIFI)
    public void directGetGusetWifiEvent(DirectRevData result) {
        mFirst = true;

        if (result.isSuccessfull) {
            if (result.getReturnResult().getCode() != 0) {
                if (result.getReturnResult().getCode() == -3) {
                    ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_exception));
                    gotoLogin();
                } else {
                    ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_exception));
                }


            } else {
                ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_success));
                mGuestWifi = gson.fromJson(result.getData(), new TypeToken<GuestWifiBean>() {
                }.getType());
                beanToView();
            }
            ptrFL.refreshComplete();

        } else {
            ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_exception));
            ptrFL.refreshComplete();
        }
    }

    /**
     * Only code 0 counts as saved. It copies the temp bean, redraws the form and starts the
     * reconnect sequence. Any other code, or a failed request, opens the login dialog.
     */
    @Subscriber(tag = BEvenName.DIRECT_SET_GUEST_WIFI)
    public void directSetGusetWifiEvent(DirectRevData result) {
        DlgUs.dismissProgressDialog();
        if (result.isSuccessfull) {
            switch (result.getReturnResult().getCode()) {
                case 0:
                    ToastUs.showLongly(GuestWifiActivity.this, getString(R.string.msg_guset_wifi_set_succ));
                    mGuestWifi = (GuestWifiBean) mTempGuestWifi.clone();
                    beanToView();
                    submitUIOff();
                    connectWifi();
                    break;

                default:
                    gotoLogin();
            }

        } else {
            gotoLogin();
        }
    }

    /**
     * A non-zero code toasts the server's message and marks the header as failed. Code 0 takes
     * app_data as the new state, and refreshComplete runs either way.
     */
    @Subscriber(tag = BEvenName.ClOUD_GET_GUEST_WIFI)
    public void cloudGetGuestWifiEvent(RevDataFormat<GuestWifiBean> result) {
        mFirst = true;
        if (result.isSuccessful) {
            if (result.getCode() != 0) {
                ToastUs.showLongly(GuestWifiActivity.this, result.getMsg());
                ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_fail));
            } else {
                ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_success));
                mGuestWifi = result.getApp_data();
                beanToView();
            }
            ptrFL.refreshComplete();
        } else {
            ptrHeader.setUpdatedString(getString(R.string.prompt_guest_wifi_exception));
            ptrFL.refreshComplete();
            ToastUs.showLongly(GuestWifiActivity.this, "网络错误");
        }

    }

    /**
     * Success waits 5000 ms before dismissing the dialog and applying the copy. An error code
     * leaves the submit button visible, while a transport failure hides it.
     */
    @Subscriber(tag = BEvenName.CLOUD_SET_GUEST_WIFI)
    public void cloudSetGuestWifiEvent(RevDataFormat<GuestWifiBean> result) {
        if (result.isSuccessful) {
            if (result.getCode() != 0) {
                DlgUs.dismissProgressDialog();
                ToastUs.showLongly(GuestWifiActivity.this, result.getMsg());
            } else {

                mBtnSubmit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DlgUs.dismissProgressDialog();
                        ToastUs.showLongly(GuestWifiActivity.this, getString(R.string.msg_guset_wifi_set_succ));
                        mGuestWifi = (GuestWifiBean) mTempGuestWifi.clone();
                        beanToView();
                        submitUIOff();
                    }
                    }, 5000);

            }
        } else {
            DlgUs.dismissProgressDialog();
            submitUIOff();
            ToastUs.showLongly(GuestWifiActivity.this, "网络错误");
        }
    }


    private interface BEvenName {
        String CLOUD_SET_GUEST_WIFI = "cloudSetGuestWifiEvent";
        String ClOUD_GET_GUEST_WIFI = "cloudGetGuestWifiEvent";

        String DIRECT_SET_GUEST_WIFI = "directsetGusetWifiEvent";
        String DIRECT_GET_GUEST_WIFI = "directGetGusetWifiEvent";
    }

}
