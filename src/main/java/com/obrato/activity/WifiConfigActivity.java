/*
 * Lets the user view and change a router's 2.4 GHz and 5 GHz wireless settings: whether each band
 * is on, its SSID, channel, encryption and key. Settings load on pull-to-refresh and are sent back
 * on submit. Each load or submit is a message to ActivityHandler. Its what code comes from
 * ConnectType.Op2MsgValues for the current connection type. The direct branch uses Volley managers
 * whose listeners post SUCC or FAIL messages back; the cloud branch runs WifiHelper on a worker
 * thread and receives the answer through the two @Subscriber methods. Loaded data goes into the
 * config2g and config5g beans, which bean2View renders into per-band widget maps; view2Bean reads
 * and validates the form back into the same beans before either branch sends it. After a direct
 * submit succeeds, delayed runnables try to rejoin the router's network and then report whether
 * that worked.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudGetWifiManager;
import com.obrato.connect.cloud.volley.CloudPostWifiManager;
import com.obrato.connect.direct.bean.DirectConfig2GBean;
import com.obrato.connect.direct.bean.DirectConfig5GBean;
import com.obrato.connect.direct.bean.DirectGetWifiBean;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectGetWifiManager;
import com.obrato.connect.direct.volley.DirectPostWifiManager;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.WifiConfig;
import com.obrato.constants.D;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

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
import tools.j2setools.StrUs;
import tools.widget.PtrEasyHeader;

public class WifiConfigActivity extends BaseActivity {
    /**
     * Each map holds one widget per band, keyed "config2g" or "config5g", so the same loops and
     * handlers serve both bands. These keys must match the keys of Channels and the keys the cloud
     * result map uses.
     */
    private Map<String, ToggleButton> enabledTBs = null;
    private Map<String, EditText> ssidTVs = null;
    private Map<String, EditText> channelTVs = null;
    private Map<String, TextView> enctypeTVs = null;
    private Map<String, EditText> keyTVs = null;
    private Map<String, LinearLayout> ssidLLs = null;
    private Map<String, LinearLayout> channelLLs = null;
    private Map<String, LinearLayout> enctypeLLs = null;
    private Map<String, LinearLayout> keyLLs = null;

    /**
     * topView is the title bar and firstView the first 2.4 GHz block; dispatchTouchEvent compares
     * their screen positions to decide whether a pull-down may start a refresh.
     */
    private RelativeLayout topView = null;
    private LinearLayout firstView = null;
    /**
     * Read by the pull-to-refresh handler's checkCanDoRefresh. It is recomputed on every
     * ACTION_DOWN and reset to true in onResume.
     */
    private boolean canPullDown = true;
    private Rect topViewRect = null;
    private int[] firstViewXY = null;

    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;
    private TextView backTV = null;
    private Button submitBtn = null;
    /**
     * Every load, submit and reconnect step runs through this handler, so they are serialized on
     * the main thread. onStop clears it, which also cancels any delayed runnables still pending.
     */
    private Handler handler = new ActivityHandler(this);

    private ObraToApplication application = null;
    /**
     * Volley queue shared by the application; the direct managers are built on it.
     */
    private RequestQueue que = null;

    /**
     * The managers are created lazily by the handler the first time their operation runs, then
     * reused for later requests.
     */
    private DirectPostWifiManager directPostWifiManager = null;
    private DirectGetWifiManager directGetWifiManager = null;
    private CloudGetWifiManager cloudGetWifiManager = null;
    private CloudPostWifiManager cloudPostWifiManager = null;

    /**
     * Current settings for each band. A load replaces them, view2Bean overwrites their fields from
     * the form, and a submit sends them. They stay null until the first successful load or submit.
     */
    private DirectConfig2GBean config2g;
    private DirectConfig5GBean config5g;

    /**
     * Set in onResume and cleared by the first direct GET that follows, so only that request uses
     * the short timeout.
     */
    private boolean isOnResume = false;
    /**
     * Result of the last view2Bean call. The submit branches read it right after calling view2Bean
     * to decide whether to send.
     */
    private boolean isView2BeanOK = false;

    private interface EventName {
        String GET_WIFI_CONFIG = "getWifiConfigEvent";
        String SET_WIFI_CONFIG = "setWifiConfigEvent";
    }

    //加密类型的选项
    private static String[] enctypeContents = null;
    //加密类型内容到枚举值的转换
    private static Map<String, Long> enctypeCode = null;

    /**
     * Channel labels for each band, keyed like the widget maps. It is loaded once per process in
     * onCreate and shared by every instance.
     */
    private static Map<String, String[]> Channels;

    /**
     * These message codes are looked up per connection type, operation and phase (start, success,
     * failure) from ConnectType's table. The click and refresh handlers build the same codes from
     * the current connection type, which is how one handler tells the cloud path from the direct
     * path.
     */
    private static final int MSG_CLOUD_GET_CONFIG = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_GET_CONFIG_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_GET_CONFIG_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_GET_CONFIG = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_GET_CONFIG_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_GET_CONFIG_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.FAIL);

    private static final int MSG_CLOUD_POST_CONFIG = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_POST_CONFIG_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_POST_CONFIG_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_POST_CONFIG = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_POST_CONFIG_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_POST_CONFIG_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.FAIL);

    /**
     * Sent by the second delayed runnable after a direct submit, to report whether the phone is
     * back on the router's network.
     */
    private static final int MSG_RECONNECT = 1;

    /**
     * Maps a server encryption code to an index in enctypeContents, or -1 for codes without an
     * entry. Example: server code 4 gives index 1, 6 gives 2, and 0 gives 0.
     */
    private static final int Server2Idx[] = new int[]{0, -1, -1, -1, 1, -1, 2};
    /**
     * Reverse of Server2Idx: list index i is sent as Idx2Server[i], so index 2 becomes code 6. The
     * EncryptionType array must have no more entries than this table.
     */
    private static final long Idx2Server[] = new long[]{0L, 4L, 6L};

    /**
     * Background restored on a row when a press on its field ends or is cancelled.
     */
    private static final int BackColorId = R.color.grays;

    private boolean isReConnectSucc = false;
    private boolean can2GPassBeEmpty = false;
    private boolean can5GPassBeEmpty = false;

    /**
     * Receives the direct GET result off the handler and forwards it as a success or failure
     * message carrying the bean or an error text.
     */
    VolleyDataListener<DirectGetWifiBean> directGetWifiListener = new VolleyDataListener<DirectGetWifiBean>() {
        @Override
        public void onDataChanged(DirectGetWifiBean data) {
            L.i(data.toString());
            DirectConfig2GBean bean2g = data.getConfig2g();
            DirectConfig5GBean bean5g = data.getConfig5g();
            // A disabled band is blanked before display. Channel 0 makes bean2View show the first
            // channel label, and encryption 0 maps to index 0, which hides the key row.
            if (!bean2g.getEnabled()) {
                bean2g.setSsid("");
                bean2g.setKey("");
                bean2g.setChannel(0L);
                bean2g.setEnctype(0L);
            }
            if (!bean5g.getEnabled()) {
                bean5g.setSsid("");
                bean5g.setKey("");
                bean5g.setChannel(0L);
                bean5g.setEnctype(0L);
            }

            handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_CONFIG_SUCC, data));
        }

        @Override
        public void onErrorOccurred(String errCode,String errMsg) {
            // Only these five codes have a text in the application's direct return-message table;
            // Long.parseLong is reached only for them. Any other code falls back to the generic
            // error string.
            if ("-2".equals(errCode) || "-3".equals(errCode) || "2".equals(errCode) || "3".equals(errCode) || "4".equals(errCode)) {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_CONFIG_FAIL, application.getDirectRetMsg().get(Long.parseLong(errCode))));
            } else {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_CONFIG_FAIL, getString(R.string.msgGeneralError)));
            }
        }

    };

    /**
     * Turns the direct POST reply into a success or failure message. A failure message carries the
     * text to show in the dialog.
     */
    VolleyDataListener<DirectPostRetBean> directPostWifiListener = new VolleyDataListener<DirectPostRetBean>() {

        @Override
        public void onDataChanged(DirectPostRetBean data) {
            long code = data.getCode();
            // A reply code of 0 means the router accepted the settings. The same five known codes
            // as in the GET listener get their specific text.
            if (0 == code)
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_CONFIG_SUCC));
            else if (-3 == code || -2 == code || 2 == code || 3 == code || 4 == code)
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_CONFIG_FAIL, application.getDirectRetMsg().get(code)));
            else {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_CONFIG_FAIL, getString(R.string.msgGeneralError)));
            }
        }

        @Override
        public void onErrorOccurred(String errCode,String errMsg) {
            // Transport or parse errors carry no usable code, so the generic message is used.
            handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_CONFIG_FAIL, getString(R.string.msgGeneralError)));
        }
    };

    private View line2;
    private WifiHelper wifiHelper;

    /**
     * Builds the static encryption and channel tables on first use, wires the widgets, then gives
     * wifiHelper the credentials that the cloud load and submit use.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);

        application = (ObraToApplication) getApplication();
        que = application.getRequestQueue();

        // The encryption labels come from a resource array and are turned into label-to-code
        // lookups through Idx2Server. Example: label index 1 maps to 4. Being static, this runs
        // only on the first onCreate in the process.
        if (null == enctypeContents) {
            enctypeContents = ResUs.getStringArray(this, R.array.EncryptionType);
            enctypeCode = new HashMap<String, Long>();
            for (int i = 0; i < enctypeContents.length; ++i) {
                enctypeCode.put(enctypeContents[i], Idx2Server[i]);
            }
        }

        // Both channel arrays are cached under the band keys that initTVs uses to give each
        // channel field its list.
        if (null == Channels) {
            Channels = new HashMap<String, String[]>();
            String[] chn2g = ResUs.getStringArray(this, R.array.Channel24G);
            Channels.put("config2g", chn2g);
            String[] chn5g = ResUs.getStringArray(this, R.array.Channel5G);
            Channels.put("config5g", chn5g);
        }

        // Must run after the static tables are filled, because initTVs reads Channels for each
        // band's channel dialog.
        initWidgets();

        // The phone identifier, device serial and token are read from the application once here.
        // Later changes to them in the application are not seen by this helper.
        wifiHelper = new WifiHelper();
        wifiHelper.setClient_id(application.getPhoneUUID());
        wifiHelper.setDevid(application.getDevSn());
        wifiHelper.setToken(application.getToken());
    }

    public void onStart() {
        super.onStart();
        reload();
    }

    /**
     * Each resume starts a refresh 100 ms later unless the post-submit countdown dialog is still
     * showing. While it shows, the router may be restarting, and a load would fail.
     */
    public void onResume() {
        // Reset before the first touch so the programmatic autoRefresh is not refused by a stale
        // value from the last gesture.
        canPullDown = true;
        super.onResume();
        isOnResume = true;
        reload();
        // A countdown dialog that is null, hidden or detached counts as not showing.
        if (null == ObraToApplication.easyCountDownDialog || !ObraToApplication.easyCountDownDialog.isVisible() || ObraToApplication.easyCountDownDialog.isDetached()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFL.autoRefresh(true);
                }
            }, 100);
        }
    }

    /**
     * Dropping all callbacks and messages stops late results, delayed toasts and reconnect
     * attempts from touching this screen while it is not visible.
     */
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On each ACTION_DOWN, decides whether a pull may start a refresh. The event is always passed
     * on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The title bar's visible rect is measured once and cached. The first block's
                // position is re-read on every press because scrolling moves it.
                if (null == topViewRect) {
                    topViewRect = new Rect();
                    topView.getGlobalVisibleRect(topViewRect);
                }
                if (null == firstViewXY)
                    firstViewXY = new int[2];
                firstView.getLocationOnScreen(firstViewXY);
                // Pull-down is allowed only when the top of the first block lies within
                // PullDownLimit pixels of the title bar's bottom edge, meaning the content is
                // scrolled to the top. Example: bottom 200 and limit 10 allow y from 190 to 210.
                canPullDown = (topViewRect.bottom - ObraToApplication.PullDownLimit <= firstViewXY[1] && firstViewXY[1] <= topViewRect.bottom + ObraToApplication.PullDownLimit);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Acts only when application is null. It then rebuilds the application's connection state from
     * shared preferences: direct mode restores username and password, while cloud mode also
     * restores timestamp and device serial. Cloud is the default when no type is stored.
     */
    private void reload() {
        if (null == application) {
            application = (ObraToApplication) getApplication();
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
            que = application.getRequestQueue();
        }
    }

    /**
     * The order matters: offSubmitBtn needs submitBtn from initButtons, and the touch-listener
     * loop in initTVs needs the widget maps it builds. topView, firstView and line2 are only
     * looked up afterwards.
     */
    private void initWidgets() {
        initButtons();
        initPullToRefresh();
        initTVs();
        offSubmitBtn();
        topView = (RelativeLayout) findViewById(R.id.rl_title);
        firstView = (LinearLayout) findViewById(R.id.wifi_config_activity_2g_ll);
        line2 = findViewById(R.id.line4);
    }

    private void initButtons() {
        backTV = (TextView) findViewById(R.id.wifi_config_activity_back_tv);
        backTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submitBtn = (Button) findViewById(R.id.wifi_config_activity_submit_btn);
        // The message code is taken from the connection type at click time, so the handler runs
        // the cloud or direct submit path.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.POST_WIFI).get(ConnectType.OpMsgType.OP);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The header shows the pull, release and updating prompts. The loading branches set its
     * updated text and call refreshComplete when they finish.
     */
    private void initPullToRefresh() {
        ptrHeader = new PtrEasyHeader(this);
        ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
        ptrHeader.setReleasePromptString(getString(R.string.promptWifiConfigRelease));
        ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

        ptrFL = (PtrFrameLayout) findViewById(R.id.wifi_config_activity_pfl);
        ptrFL.setHeaderView(ptrHeader);
        ptrFL.addPtrUIHandler(ptrHeader);
        ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the value computed in dispatchTouchEvent, so a pull made while the content
                // is scrolled down does nothing.
                return canPullDown;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Like submit, the load code is chosen from the current connection type.
                Message msg = handler.obtainMessage();
                msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.GET_WIFI).get(ConnectType.OpMsgType.OP);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Collects each band's widgets into the maps, then attaches the same set of listeners to both
     * bands in one loop.
     */
    private void initTVs() {
        enabledTBs = new HashMap<String, ToggleButton>() {{
            put("config2g", (ToggleButton) findViewById(R.id.wifi_config_activity_2g_enabled_tb));
            put("config5g", (ToggleButton) findViewById(R.id.wifi_config_activity_5g_enabled_tb));
        }};
        ssidTVs = new HashMap<String, EditText>() {{
            put("config2g", (EditText) findViewById(R.id.wifi_config_activity_2g_ssid_2_tv));
            put("config5g", (EditText) findViewById(R.id.wifi_config_activity_5g_ssid_2_tv));
        }};
        channelTVs = new HashMap<String, EditText>() {{
            put("config2g", (EditText) findViewById(R.id.wifi_config_activity_2g_channel_2_tv));
            put("config5g", (EditText) findViewById(R.id.wifi_config_activity_5g_channel_2_tv));
        }};
        enctypeTVs = new HashMap<String, TextView>() {{
            put("config2g", (TextView) findViewById(R.id.wifi_config_activity_2g_enctype_2_tv));
            put("config5g", (TextView) findViewById(R.id.wifi_config_activity_5g_enctype_2_tv));
        }};
        keyTVs = new HashMap<String, EditText>() {{
            put("config2g", (EditText) findViewById(R.id.wifi_config_activity_2g_key_2_tv));
            put("config5g", (EditText) findViewById(R.id.wifi_config_activity_5g_key_2_tv));
        }};
        ssidLLs = new HashMap<String, LinearLayout>() {{
            put("config2g", (LinearLayout) findViewById(R.id.wifi_config_activity_2g_ssid_ll));
            put("config5g", (LinearLayout) findViewById(R.id.wifi_config_activity_5g_ssid_ll));
        }};
        channelLLs = new HashMap<String, LinearLayout>() {{
            put("config2g", (LinearLayout) findViewById(R.id.wifi_config_activity_2g_channel_ll));
            put("config5g", (LinearLayout) findViewById(R.id.wifi_config_activity_5g_channel_ll));
        }};
        enctypeLLs = new HashMap<String, LinearLayout>() {{
            put("config2g", (LinearLayout) findViewById(R.id.wifi_config_activity_2g_enctype_ll));
            put("config5g", (LinearLayout) findViewById(R.id.wifi_config_activity_5g_enctype_ll));
        }};
        keyLLs = new HashMap<String, LinearLayout>() {{
            put("config2g", (LinearLayout) findViewById(R.id.wifi_config_activity_2g_key_ll));
            put("config5g", (LinearLayout) findViewById(R.id.wifi_config_activity_5g_key_ll));
        }};

        // key is final so each anonymous listener keeps its own band.
        for (final String key : enabledTBs.keySet()) {
            enabledTBs.get(key).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any toggle change shows the submit button and shows or hides that band's
                    // detail rows. Calls to setChecked in bean2View reach this too.
                    onSubmitBtn();
                    setGWidgets(key, isChecked);
                }
            });
            final EditText ssidtv = ssidTVs.get(key);
            final LinearLayout ssidll = ssidLLs.get(key);
            // The row turns green while a finger is down on its field and goes back to grey on up
            // or cancel.
            ssidtv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ssidll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, R.color.theme_green));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            ssidll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, BackColorId));
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the field still gets focus,
                    // the cursor and click handling.
                    return false;
                }
            });
            // Every edit, including setText from bean2View, shows the submit button. bean2View
            // hides it again at its end.
            ssidtv.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onSubmitBtn();
                }
            });
            final EditText chtv = channelTVs.get(key);
            final LinearLayout chll = channelLLs.get(key);
            // The channel field takes no keyboard input; a tap opens the choice dialog instead.
            chtv.setFocusable(false);
            chtv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            chll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, R.color.theme_green));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            chll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, BackColorId));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // The band's list is fetched once here and captured by the click listener.
            final String[] channels = Channels.get(key);
            chtv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches the shown text against the list to find the currently checked item
                    // in the dialog.
                    String oldstring = chtv.getText().toString().trim();
                    int n = channels.length;
                    // when nothing matches, the index past the last channel is used
                    int oldwhich = n;
                    for (int i = 0; i < n; ++i) {
                        if (channels[i].equals(oldstring)) {
                            oldwhich = i;
                            break;
                        }
                    }
                    final int foldwhich = oldwhich;

                    // The dialog title depends on the band, and the computed index is passed as
                    // the checked item.
                    DlgUs.getChoicesDialog(WifiConfigActivity.this,
                            ResUs.getString(WifiConfigActivity.this, key.equals("config2g") ? R.string.title24GChannels : R.string.title5GChannels),
                            channels,
                            oldwhich,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Picking the item that is already checked does not show the
                                    // submit button, but the text is still rewritten.
                                    if (which != foldwhich) {
                                        onSubmitBtn();
                                    }
                                    chtv.setText(channels[which]);
                                    dialog.dismiss();
                                }
                            });
                }
            });
            final EditText ktv = keyTVs.get(key);
            final LinearLayout kll = keyLLs.get(key);
            ktv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            kll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, R.color.theme_green));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            kll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, BackColorId));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            ktv.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    onSubmitBtn();
                }
            });
            final TextView enctv = enctypeTVs.get(key);
            final LinearLayout encll = enctypeLLs.get(key);
            enctv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            encll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, R.color.theme_green));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            encll.setBackgroundColor(ResUs.getColor(WifiConfigActivity.this, BackColorId));
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            // Opens the encryption choice dialog with the current label checked.
            enctv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String oldstring = enctv.getText().toString();
                    // Starts at -1, so a label that is not in the list counts as a change for any
                    // pick.
                    int oldwhich = -1;
                    for (int i = 0, n = enctypeContents.length; i < n; ++i) {
                        if (enctypeContents[i].equals(oldstring)) {
                            oldwhich = i;
                            break;
                        }
                    }
                    final int foldwhich = oldwhich;

                    // getIdxOfEnc repeats the search above, here on the text read through ViewUs,
                    // to choose the checked item.
                    DlgUs.getChoicesDialog(WifiConfigActivity.this,
                            ResUs.getString(WifiConfigActivity.this, R.string.titleSelectEnc),
                            enctypeContents,
                            getIdxOfEnc(ViewUs.readTextView(enctv)),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (foldwhich != which) {
                                        onSubmitBtn();
                                    }
                                    enctv.setText(enctypeContents[which]);
                                    // Index 0 is the only choice that hides the key row; any other
                                    // choice shows it.
                                    kll.setVisibility(0L == which ? View.GONE : View.VISIBLE);
                                    dialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * Copies both beans into the widgets. A band whose bean is null is left as it is.
     */
    private void bean2View() {
        if (config2g != null) {
            // The 2.4 GHz toggle is set before its rows are laid out, and the 5 GHz band does the
            // reverse. In both cases setChecked reaches the listener only when the state changes.
            enabledTBs.get("config2g").setChecked(config2g.getEnabled());
            set2GWidgets(config2g.getEnabled());

            ssidTVs.get("config2g").setText(config2g.getSsid());
            long channel = config2g.getChannel();
            // Channel 0, which is what a disabled band is blanked to, shows the first label of
            // that band's list instead of a number.
            if (0 == channel) {
                channelTVs.get("config2g").setText(Channels.get("config2g")[0]);
            } else {
                channelTVs.get("config2g").setText(String.valueOf(channel));
            }

            // Example: server code 6 gives Server2Idx[6] = 2 and shows enctypeContents[2]. A code
            // mapped to -1 shows a fixed placeholder text instead of a list label.
            int idx = Server2Idx[config2g.getEnctype().intValue()];
            enctypeTVs.get("config2g").setText(-1 == idx ? "无此加密项" : enctypeContents[idx]);
            // The key text is written only when the row is in use, so a key left from an earlier
            // load stays unless the caller clears it.
            if (idx == 0)
                keyLLs.get("config2g").setVisibility(View.GONE);
            else
                keyTVs.get("config2g").setText(config2g.getKey());
        }

        if (config5g != null) {
            set5GWidgets(config5g.getEnabled());
            enabledTBs.get("config5g").setChecked(config5g.getEnabled());

            ssidTVs.get("config5g").setText(config5g.getSsid());
            long channel = config5g.getChannel();
            if (0 == channel) {
                channelTVs.get("config5g").setText(Channels.get("config5g")[0]);
            } else {
                channelTVs.get("config5g").setText(String.valueOf(channel));
            }

            int idx = Server2Idx[config5g.getEnctype().intValue()];
            enctypeTVs.get("config5g").setText(-1 == idx ? "无此加密项" : enctypeContents[idx]);
            if (idx == 0)
                keyLLs.get("config5g").setVisibility(View.GONE);
            else
                keyTVs.get("config5g").setText(config5g.getKey());
        }
        // setChecked and setText above fire listeners that show the submit button. Hiding it here
        // means it appears only after a real user edit.
        offSubmitBtn();
    }

    /**
     * Reads the form into the beans, creating them if no load has happened. Each check shows a
     * warning dialog and returns at the first failure, leaving isView2BeanOK false; the caller
     * then turns the UI back on.
     */
    private void view2Bean() {
        isView2BeanOK = false;
        if (null == config2g)
            config2g = new DirectConfig2GBean();
        if (null == config5g)
            config5g = new DirectConfig5GBean();
        config2g.setEnabled(enabledTBs.get("config2g").isChecked());
        // Text that does not parse as a number is stored as channel 0.
        Long channel2g = StrUs.getLong(ViewUs.readTextView(channelTVs.get("config2g")));
        if (null == channel2g)
            config2g.setChannel(0L);
        else
            config2g.setChannel(channel2g);
        // The shown label is mapped back to a server code. A label not in the table, such as the
        // placeholder, gives null.
        config2g.setEnctype(enctypeCode.get(ViewUs.readTextView(enctypeTVs.get("config2g"))));
        config2g.setKey(ViewUs.readTextView(keyTVs.get("config2g")));
        config2g.setSsid(ViewUs.readTextView(ssidTVs.get("config2g")));

        // A disabled band skips every check, so its blank or invalid fields are sent as they are.
        if (config2g.getEnabled()) {
            int len = config2g.getSsid().length();
            if (0 == len) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg2GSsidCanNotBeEmpty), null);
                return;
            }
            if (!D.isSsidLengthValid(len)) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg2GSsidTooLong), null);
                return;
            }
            if (null == config2g.getChannel()) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg2GChannelInvalid), null);
                return;
            }
            if (null == config2g.getEnctype()) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg2GEncTypeInvalid), null);
                return;
            }
            // A key is checked only when the encryption code is not 0; the length rule comes from
            // D.isPasswordLengthValid.
            if (0L != config2g.getEnctype()) {
                if (!D.isPasswordLengthValid(config2g.getKey().length())) {
                    DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg2GKeyLengthValid), null);
                    return;
                }
            }
        }

        // The 5 GHz fields are read only after the 2.4 GHz checks pass. On an early return,
        // config5g still holds its previous values.
        config5g.setEnabled(enabledTBs.get("config5g").isChecked());
        Long channel5g = StrUs.getLong(ViewUs.readTextView(channelTVs.get("config5g")));
        if (null == channel5g)
            config5g.setChannel(0L);
        else
            config5g.setChannel(channel5g);
        config5g.setEnctype(enctypeCode.get(ViewUs.readTextView(enctypeTVs.get("config5g"))));
        config5g.setKey(ViewUs.readTextView(keyTVs.get("config5g")));
        config5g.setSsid(ViewUs.readTextView(ssidTVs.get("config5g")));

        if (config5g.getEnabled()) {
            int len = config5g.getSsid().length();
            if (0 == len) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg5GSsidCanNotBeEmpty), null);
                return;
            }
            if (!D.isSsidLengthValid(len)) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg5GSsidTooLong), null);
                return;
            }
            if (null == config5g.getChannel()) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg5GChannelInvalid), null);
                return;
            }
            if (null == config5g.getEnctype()) {
                DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg5GEncTypeInvalid), null);
                return;
            }

            if (0 != config5g.getEnctype()) {
                if (!D.isPasswordLengthValid(config5g.getKey().length())) {
                    DlgUs.getInfoDialog(this, getString(R.string.titleInputWarning), getString(R.string.msg5GKeyLengthValid), null);
                    return;
                }
            }
        }

        // Reached only when every enabled band passes its checks.
        isView2BeanOK = true;
        can5GPassBeEmpty = false;
        can2GPassBeEmpty = false;
    }

    /**
     * The submit button exists only while there are unsent edits; these two toggle its visibility.
     */
    private void offSubmitBtn() {
        submitBtn.setVisibility(View.GONE);
    }

    private void onSubmitBtn() {
        submitBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the back control and every field of both bands while a request runs. The submit button
     * is handled separately by the callers.
     */
    private void offUI() {
        backTV.setClickable(false);
        backTV.setEnabled(false);
        for (String key : enabledTBs.keySet()) {
            enabledTBs.get(key).setClickable(false);
            enabledTBs.get(key).setEnabled(false);

            ssidLLs.get(key).setEnabled(false);
            ssidTVs.get(key).setEnabled(false);

            keyLLs.get(key).setEnabled(false);
            keyTVs.get(key).setEnabled(false);

            enctypeLLs.get(key).setEnabled(false);
            enctypeTVs.get(key).setEnabled(false);

            channelLLs.get(key).setEnabled(false);
            channelTVs.get(key).setEnabled(false);
        }
    }

    /**
     * Undoes offUI once a load or submit finishes or validation fails.
     */
    private void onUI() {
        backTV.setClickable(true);
        backTV.setEnabled(true);
        for (String key : enabledTBs.keySet()) {
            enabledTBs.get(key).setClickable(true);
            enabledTBs.get(key).setEnabled(true);

            ssidLLs.get(key).setEnabled(true);
            ssidTVs.get(key).setEnabled(true);

            keyLLs.get(key).setEnabled(true);
            keyTVs.get(key).setEnabled(true);

            enctypeLLs.get(key).setEnabled(true);
            enctypeTVs.get(key).setEnabled(true);

            channelLLs.get(key).setEnabled(true);
            channelTVs.get(key).setEnabled(true);
        }
    }

    private void set2GWidgets(boolean isVisible) {
        int vi = isVisible ? View.VISIBLE : View.GONE;
        String key = "config2g";
        ssidLLs.get(key).setVisibility(vi);
        channelLLs.get(key).setVisibility(vi);
        enctypeLLs.get(key).setVisibility(vi);
        // Only the 2.4 GHz layout has this divider, so set5GWidgets has no counterpart.
        line2.setVisibility(vi);
        // Before a load there is no bean: the key row is hidden. An encryption the list lacks (null
        // once a submit has read the form) shows it, like any code but 0. A band that is switched
        // off hides the key row whatever its encryption is.
        if (null == config2g || Long.valueOf(0L).equals(config2g.getEnctype())) {
            keyLLs.get(key).setVisibility(View.GONE);
        } else {
            keyLLs.get(key).setVisibility(View.VISIBLE);
        }
        if(vi==View.GONE){
            keyLLs.get(key).setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as set2GWidgets for the 5 GHz rows, with the key row set before the channel and
     * encryption rows.
     */
    private void set5GWidgets(boolean isVisible) {
        int vi = isVisible ? View.VISIBLE : View.GONE;
        String key = "config5g";
        ssidLLs.get(key).setVisibility(vi);
        if (null == config5g || Long.valueOf(0L).equals(config5g.getEnctype())) {
            keyLLs.get(key).setVisibility(View.GONE);
        } else {
            keyLLs.get(key).setVisibility(View.VISIBLE);
        }
        if(vi==View.GONE){
            keyLLs.get(key).setVisibility(View.GONE);
        }
        channelLLs.get(key).setVisibility(vi);
        enctypeLLs.get(key).setVisibility(vi);
    }

    /**
     * Sends a toggle change to the band's layout method. A key other than the two band keys does
     * nothing.
     */
    private void setGWidgets(String key, boolean isVisible) {
        if ("config2g".equals(key))
            set2GWidgets(isVisible);
        else if ("config5g".equals(key))
            set5GWidgets(isVisible);
    }

    /**
     * Returns the list index of the label s, or -1 when it is not found. It loads the labels
     * itself in case the static array has not been filled yet.
     */
    private int getIdxOfEnc(String s) {
        if (null == enctypeContents)
            enctypeContents = ResUs.getStringArray(this, R.array.EncryptionType);
        for (int i = 0, len = enctypeContents.length; i < len; ++i) {
            if (enctypeContents[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the activity through a WeakReference, so pending messages do not keep a finished
     * screen in memory. Each message branch reaches activity fields through the reference.
     */
    private static class ActivityHandler extends Handler {
        public WeakReference<Activity> ref = null;

        public ActivityHandler(Activity activity) {
            this.ref = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped.
            final WifiConfigActivity activity = (WifiConfigActivity) ref.get();
            if (null == activity)
                return;
            if (MSG_CLOUD_GET_CONFIG == msg.what) {
                activity.offSubmitBtn();
                activity.offUI();
                // The cloud load runs WifiHelper's GET method on a worker thread, and the result
                // comes back in getWifiConfigEvent through the event tag. That is why the cloud
                // GET success and failure codes have empty branches.
                ThreadPollManager.startOnThread(WifiHelper.Method.GET_WIFI_CONFIG.toString(), activity.wifiHelper, EventName.GET_WIFI_CONFIG);
            } else if (MSG_CLOUD_GET_CONFIG_FAIL == msg.what || MSG_CLOUD_GET_CONFIG_SUCC == msg.what) {
            } else if (MSG_DIRECT_GET_CONFIG == msg.what) {
                activity.offSubmitBtn();
                activity.offUI();
                // The manager is built once with the shared queue and the GET listener.
                if (null == activity.directGetWifiManager)
                    activity.directGetWifiManager = new DirectGetWifiManager(activity.que, activity.directGetWifiListener);
                L.i("Get WLAN URL: " + activity.directGetWifiManager.getURL());
                // The first load after a resume uses a 1000 timeout through
                // doGetRequestWithTimeout, and the flag is cleared. Later pulls use doGetRequest.
                if (activity.isOnResume) {
                    activity.directGetWifiManager.doGetRequestWithTimeout(1000);
                    activity.isOnResume = false;
                } else {
                    activity.directGetWifiManager.doGetRequest();
                }
            } else if (MSG_DIRECT_GET_CONFIG_FAIL == msg.what) {
                activity.onUI();
                // The header shows the failure text and the spinner stops before the error dialog
                // opens.
                activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptWifiConfigUpdatedFail));
                activity.ptrFL.refreshComplete();
                final String message = (String) msg.obj;
                // Tapping the dialog sends the user to login or to the setup wizard when the
                // message equals the text for code -3 or -2. Any other text just closes the
                // dialog.
                DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.promptWifiConfigUpdatedFail), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != message) {
                            if (null == activity.application) {
                                activity.reload();
                            }
                            // Messages are matched by text against the application's table, so the
                            // codes must map to distinct strings.
                            if (message.equals(activity.application.getDirectRetMsg().get(-3L))) {
                                activity.application.gotoLoginActivity(activity);
                            } else if (message.equals(activity.application.getDirectRetMsg().get(-2L))) {
                                activity.application.gotoWizardActivity(activity);
                            }
                        }
                    }
                });
            } else if (MSG_DIRECT_GET_CONFIG_SUCC == msg.what) {
                activity.onUI();
                activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptWifiConfigUpdatedSucc));
                activity.ptrFL.refreshComplete();
                // The beans in the message are already blanked for disabled bands by
                // directGetWifiListener.
                DirectGetWifiBean bean = (DirectGetWifiBean) msg.obj;
                L.i("Get WLAN result:" + bean.toString());
                L.i("Get config2g:" + bean.getConfig2g().toString());
                L.i("Get config5g:" + bean.getConfig5g().toString());
                activity.config2g = bean.getConfig2g();
                activity.config5g = bean.getConfig5g();
                // bean2View is posted so it runs after this message has been handled.
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.bean2View();
                    }
                });
            } else if (MSG_CLOUD_POST_CONFIG == msg.what) {
                activity.offUI();
                activity.offSubmitBtn();
                if (null == activity.cloudPostWifiManager)
                    activity.cloudPostWifiManager = new CloudPostWifiManager(activity.que, activity.directPostWifiListener);
                // Validation runs first. On failure the UI and submit button come back so the user
                // can correct the form.
                activity.view2Bean();
                if (!activity.isView2BeanOK) {
                    activity.onUI();
                    activity.onSubmitBtn();
                } else {
                    // Each band's bean is converted to WifiConfig and put in a map under the same
                    // keys the cloud result uses, then WifiHelper's SET method runs on a worker
                    // thread. Its result reaches setWifiConfigEvent.
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                    HashMap<String, WifiConfig> map = new HashMap<String, WifiConfig>();
                    WifiConfig config2g = new WifiConfig();
                    WifiConfig config5g = new WifiConfig();
                    config2g.fromDirectConfig2GBean(activity.config2g);
                    map.put("config2g", config2g);
                    config5g.fromDirectConfig5GBean(activity.config5g);
                    map.put("config5g", config5g);
                    ThreadPollManager.startOnThread(WifiHelper.Method.SET_WIFI_CONFIG.toString(), activity.wifiHelper, map, EventName.SET_WIFI_CONFIG);
                }
            } else if (MSG_CLOUD_POST_CONFIG_SUCC == msg.what || MSG_CLOUD_POST_CONFIG_FAIL == msg.what) {

            } else if (MSG_DIRECT_POST_CONFIG == msg.what) {
                activity.offUI();
                activity.offSubmitBtn();
                if (null == activity.directPostWifiManager)
                    activity.directPostWifiManager = new DirectPostWifiManager(activity.que, activity.directPostWifiListener);
                // Direct submit validates the same way before building the request.
                activity.view2Bean();
                if (!activity.isView2BeanOK) {
                    activity.onUI();
                    activity.onSubmitBtn();
                } else {
                    // The body is a JSON object with one member per band, each from the bean's
                    // toJSONObject.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("config2g", activity.config2g.toJSONObject());
                    params.put("config5g", activity.config5g.toJSONObject());
                    L.i("Post WLAN params:" + new JSONObject(params).toString());
                    activity.directPostWifiManager.doPostRequest(new JSONObject(params));
                    // The progress dialog opens after the request is queued; the success and
                    // failure branches dismiss it.
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                }
            } else if (MSG_DIRECT_POST_CONFIG_FAIL == msg.what) {
                activity.onUI();
                activity.onSubmitBtn();
                // The failure path brings back the submit button so the same edits can be sent
                // again, and uses the same login and wizard routing as the load failure.
                DlgUs.dismissProgressDialog();
                final String message = (String) msg.obj;
                DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.promptWifiConfigUpdatedFail), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != message) {
                            if (null == activity.application) {
                                activity.reload();
                            }
                            if (message.equals(activity.application.getDirectRetMsg().get(-3L))) {
                                activity.application.gotoLoginActivity(activity);
                            } else if (message.equals(activity.application.getDirectRetMsg().get(-2L))) {
                                activity.application.gotoWizardActivity(activity);
                            }
                        }
                    }
                });
            } else if (MSG_DIRECT_POST_CONFIG_SUCC == msg.what) {
                // The router took the new settings. The UI is unlocked, but the submit button
                // stays hidden until the next edit.
                ToastUs.showLongly(activity, ResUs.getString(activity, R.string.msgSubmitSucc));
                DlgUs.dismissProgressDialog();
                activity.onUI();

                // In cloud mode only a 50-second countdown and a wait hint are shown, with no
                // reconnect attempt.
                if (ConnectType.CLOUD == activity.application.getConnectType()) {
                    int countDown = 50;
                    ObraToApplication.showEasyCountDownDialog(activity, countDown, "后再向路由器发送指令");
                    ToastUs.showLongly(activity, ResUs.getString(activity, R.string.msgSubSuccAndWait));
                } else {
                    // countDown is the delay before the reconnect check, in seconds.
                    int countDown = 18;
                    ObraToApplication.showEasyCountDownDialog(activity, 17, "将会重新连接路由器");
                    // After 10 s, if the phone is not on the router's SSID, this tries to join it
                    // up to 20 times, 500 ms apart, which is at most about 10 s. A failed try posts
                    // the runnable again on the handler rather than sleeping on its thread.
                    activity.handler.postDelayed(new Runnable() {
                        // The counter is a field of this runnable instance, so it keeps counting
                        // across each postDelayed(this, 500).
                        int cnt = 0;

                        @Override
                        public void run() {
                            String ssid = activity.application.getSsid();
                            boolean wifiConnected = NetStatusUs.isWifiConnected(activity, ssid);
                            if (!wifiConnected) {
                                boolean connected = NetStatusUs.connectWithSsid(activity, ssid);
                                if (!connected && ++cnt < 20) {
                                    activity.handler.postDelayed(this, 500);
                                }
                            }
                        }
                    }, 10000);
                    // Fires at countDown * 1000 = 18000 ms, after the join attempts have had time
                    // to run. It records whether the phone is on the router's SSID and reports
                    // through MSG_RECONNECT.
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
                // A failed reconnect offers a dialog whose confirm opens LoginActivity and
                // finishes this screen. A success only shows a toast.
                DlgUs.dismissProgressDialog();
                if (activity.isReConnectSucc) {
                    ToastUs.showShortly(activity, ResUs.getString(activity, R.string.msgAllSucc));
                } else {
                    DlgUs.getConfirmDialog(activity, ResUs.getString(activity, R.string.titleReConnectFail), ResUs.getString(activity, R.string.msgReLogin),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }, null);
                }
            } else {
                // Codes none of the branches recognize go to Handler's default handling.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Receives the cloud load result that the worker thread posts under the GET tag. A transport
     * failure and a nonzero server code are handled apart, but both stop the refresh with the
     * failure text.
     */
    @Subscriber(tag = EventName.GET_WIFI_CONFIG)
    public void getWifiConfigEvent(RevDataFormat<HashMap<String, WifiConfig>> result) {
        onUI();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                HashMap<String, WifiConfig> wifiConfig = result.getApp_data();
                ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptWifiConfigUpdatedSucc));
                ptrFL.refreshComplete();
                // The result map must hold both band keys; each WifiConfig is converted into the
                // bean type that bean2View reads.
                config2g = wifiConfig.get("config2g").toDirectConfig2GBean();

                config5g = wifiConfig.get("config5g").toDirectConfig5GBean();

                // Cleared first because bean2View writes the key only when encryption is not index
                // 0; this stops a key from an earlier load from staying on screen.
                keyTVs.get("config2g").setText("");
                keyTVs.get("config5g").setText("");

                bean2View();
            } else {
                // The server answered with an error; its own message is shown.
                ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptWifiConfigUpdatedFail));
                ptrFL.refreshComplete();
                ToastUs.showShortly(this,result.getMsg());
            }
        } else {
            // The request itself failed, so a fixed network-error text is shown.
            ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptWifiConfigUpdatedFail));
            ptrFL.refreshComplete();
            ToastUs.showShortly(this,"网络错误");
        }
    }

    /**
     * Receives the cloud submit result. The UI is unlocked in every case, but the submit button
     * comes back only on failure.
     */
    @Subscriber(tag = EventName.SET_WIFI_CONFIG)
    public void setWifiConfigEvent(RevDataFormat<HashMap<String, WifiConfig>> result) {
        onUI();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                // On success the progress dialog stays up 5000 ms more before the success toast.
                // onStop removes this runnable if the screen stops first, which leaves the dialog
                // open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DlgUs.dismissProgressDialog();
                        ToastUs.showLongly(WifiConfigActivity.this, ResUs.getString(WifiConfigActivity.this, R.string.msgSubmitSucc));
                    }
                }, 5000);
                // Returning here skips the immediate dismissal below, so the delayed runnable is
                // the one that closes the dialog.
                return;
            } else {
                onSubmitBtn();
                ToastUs.showShortly(this,result.getMsg());
            }
        } else {
            onSubmitBtn();
            ToastUs.showShortly(this,"网络错误");
        }
        // Reached only on failure, where the progress dialog closes at once.
        DlgUs.dismissProgressDialog();
    }
}
