/*
 * Main menu screen: it shows feature tiles, and in cloud mode it blocks most of them until a
 * device serial is selected. On the first resume outside direct mode it asks a worker thread for
 * the user's bound devices. The result comes back over the event bus to getBindListEvent, which
 * stores new serials locally, selects the only online device or asks the user to pick one, and
 * updates the state icon. Exit goes through a confirm dialog and ActivityHandler: direct mode
 * first sends a logout request with a 500 ms fallback exit, while cloud mode exits at once.
 * Connection type, device serial and request queue live on the application object.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.bean.CloudDevBean;
import com.obrato.connect.cloud.bean.CloudGetDevsBean;
import com.obrato.connect.cloud.volley.CloudGetDevsManager;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectGetOutManager;
import com.obrato.connect.newcloud.DeviceHelper;
import com.obrato.connect.newcloud.bean.Device;
import com.obrato.connect.newcloud.bean.RevDataFormat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.j2setools.StrUs;

public class MainActivity extends BaseActivity {

    private static final int MSG_EXIT = 1;
    /**
     * Message codes come from ConnectType.Op2MsgValues, a table keyed by connection type, then
     * operation, then message kind. askExit reads the same table at run time, so the code it sends
     * equals one of these constants for direct and cloud mode.
     */
    private static final int MSG_DIRECT_OUT = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.OUT).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_OUT_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.OUT).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_OUT_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.OUT).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_OUT = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.OUT).get(ConnectType.OpMsgType.OP);
    private static final int[] LoadingDrawableID = {R.mipmap.loading_0,
            R.mipmap.loading_1,
            R.mipmap.loading_2,
            R.mipmap.loading_3,
            R.mipmap.loading_4,
            R.mipmap.loading_5,
            R.mipmap.loading_6,
            R.mipmap.loading_7};
    private static String[] InternetCheckStatusMsg = null;
    private DeviceHelper deviceHelper;
    private TextView wifiSetTV = null;
    private TextView userTV = null;
    private TextView healthTV = null;
    private TextView advancedTV = null;
    private TextView wanTV = null;
    private ImageView settingIV = null;
    private ImageView userIV = null;
    private ImageView stateIV = null;
    private TextView modeTV = null;

    private ObraToApplication application = null;
    private RequestQueue que = null;
    private DirectGetOutManager directGetOutManager = null;

    private CloudGetDevsManager cloudGetDevsManager = null;

    /**
     * The handler is a static nested class that holds only a weak reference, so queued messages
     * such as the delayed exit do not keep the activity alive.
     */
    private Handler handler = new ActivityHandler(this);

    /**
     * Stays true until the first onResume outside direct mode starts the device-list fetch.
     * onCreate sets it again, so a recreated activity fetches again, but later plain resumes do
     * not.
     */
    private boolean is1st = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        application = (ObraToApplication) this.getApplication();
        que = application.getRequestQueue();
        application.addActivity(this);
        initWidgets();
        is1st = true;
        // The phone id, device serial and token are copied into the helper once here. This class
        // never updates them afterwards, even when the user picks another serial.
        deviceHelper = new DeviceHelper();

        deviceHelper.setClient_id(application.getPhoneUUID());
        deviceHelper.setDevid(application.getDevSn());
        deviceHelper.setToken(application.getToken());
    }

    @Override
    public void onStart() {
        super.onStart();
        reload();
        // Sticky registration hands over any pending sticky event at once, such as the Integer
        // connection state that showConnImage consumes.
        bus.registerSticky(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart also calls reload, so both entry paths restore state before the branches below
        // read the connection type.
        reload();
        // Any type other than DIRECT, including null, gets the system-settings label and hides the
        // advanced tile. In that mode the wan tile itself opens SysActivity.
        if(ConnectType.DIRECT != application.getConnectType()){
            wanTV.setText("系统设置");
            advancedTV.setVisibility(View.GONE);
            Drawable topDrawble = getResources().getDrawable(R.drawable.main_tv_sys);
            topDrawble.setBounds(0, 0, topDrawble.getMinimumWidth(), topDrawble.getMinimumHeight());
            wanTV.setCompoundDrawables(null, topDrawble, null, null);
        }else{
            wanTV.setText("WAN设置");
            advancedTV.setVisibility(View.VISIBLE);
            Drawable topDrawable = getResources().getDrawable(R.drawable.main_tv_wan);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            wanTV.setCompoundDrawables(null, topDrawable, null, null);
            // In direct mode the icon is set to connected without any check.
            this.stateIV.setImageResource(R.mipmap.main_connection);
        }
        if(application.getConnectType() != ConnectType.DIRECT){
            if(is1st){
                // The method name, helper and event tag go to ThreadPollManager. getBindListEvent
                // subscribes to that tag, so the result is expected there, and it is also where
                // the progress dialog shown below is dismissed.
                ThreadPollManager.startOnThread(DeviceHelper.Method.GET_BIND_LIST.toString(),deviceHelper,EventName.DEVLIST);
                is1st = false;
                DlgUs.getProgressDialog(this,null,this.getString(R.string.msgGettingDevs));
            }
            // A serial restored from preferences or chosen earlier shows as connected before the
            // fetch returns.
            if(!StrUs.isEmpty(application.getDevSn())){
                stateIV.setImageResource(R.mipmap.main_connection);
            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears every queued message, including a pending delayed MSG_EXIT, so nothing is handled
        // against a stopped activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it only opens the exit confirmation.
        askExit();
    }

    private void initWidgets() {
        initTVs();
        initButtons();
    }

    private void initTVs() {
        this.stateIV = (ImageView) findViewById(R.id.main_activity_state_iv);
    }

    private void initButtons() {

        this.wifiSetTV = (TextView) findViewById(R.id.main_activity_wifi_set_tv);
        wifiSetTV.setClickable(true);
        wifiSetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In cloud mode with no selected serial this tile only shows a device-offline
                // toast; direct mode needs no serial. The API-level check guards
                // overridePendingTransition, and every tile here uses the same fade pair.
                if(StrUs.isEmpty(application.getDevSn()) && application.getConnectType()== ConnectType.CLOUD){
                    ToastUs.showShortly(MainActivity.this,"设备不在线");
                }else {
                    Intent i = new Intent(MainActivity.this, WifiConfigActivity.class);
                    startActivity(i);
                    if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                        MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        });

        this.userTV = (TextView) findViewById(R.id.main_activity_user_tv);
        userTV.setClickable(true);
        userTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StrUs.isEmpty(application.getDevSn()) && application.getConnectType()== ConnectType.CLOUD){
                    ToastUs.showShortly(MainActivity.this,"设备不在线");
                }else {
                    Intent i = new Intent(MainActivity.this, UserActivity.class);
                    startActivity(i);
                    if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                        MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        });

        this.healthTV = (TextView) findViewById(R.id.main_activity_health_tv); ;
        healthTV.setClickable(true);
        healthTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StrUs.isEmpty(application.getDevSn()) && application.getConnectType()== ConnectType.CLOUD){
                    ToastUs.showShortly(MainActivity.this,"设备不在线");
                }else {
                    Intent i = new Intent(MainActivity.this, WifiPowerActivity.class);
                    startActivity(i);
                    if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                        MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        });

        this.advancedTV = (TextView) findViewById(R.id.main_activity_advanced_tv);;
        advancedTV.setClickable(true);
        // Opens SysActivity without the device check. onResume shows this tile only in direct
        // mode.
        advancedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SysActivity.class);
                startActivity(i);
                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                    MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

        this.settingIV = (ImageView) findViewById(R.id.main_activity_setting_iv);
        settingIV.setClickable(true);
        // Not gated on the device serial, unlike the feature tiles, so devices can be managed even
        // when none is selected.
        settingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, DevManagerActivity.class);
                startActivity(i);
                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                    MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

        this.userIV = (ImageView) findViewById(R.id.main_activity_user_iv);
        userIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, UserinfoActivity.class);
                startActivity(i);
                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                    MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }
        });

        this.wanTV = (TextView) findViewById(R.id.main_activity_wan_tv);;
        wanTV.setClickable(true);
        wanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tile leads to two screens: WanActivity in direct mode and SysActivity
                // otherwise, matching the label that onResume sets.
                if(StrUs.isEmpty(application.getDevSn()) && application.getConnectType()== ConnectType.CLOUD){
                    ToastUs.showShortly(MainActivity.this,"设备不在线");
                }else if(ConnectType.DIRECT == application.getConnectType()) {
                    Intent i = new Intent(MainActivity.this, WanActivity.class);
                    startActivity(i);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                        MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }else{
                    Intent i = new Intent(MainActivity.this, SysActivity.class);
                    startActivity(i);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
                        MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        });
    }

    private void askExit() {
        DlgUs.getConfirmDialog(this, this.getString(R.string.titleConfirmExit), this.getString(R.string.msgConfirmExit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Message msg = handler.obtainMessage();
                // A null connection type sends MSG_EXIT straight away. Otherwise the OUT/OP code
                // for the current type is sent, which ActivityHandler turns into logout-then-exit
                // for direct mode and an immediate exit for cloud mode.
                if(null == application.getConnectType()){
                    msg.what=MSG_EXIT;
                }else {
                    msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.OUT).get(ConnectType.OpMsgType.OP);
                }
                handler.sendMessage(msg);
            }
        }, null);
    }

    private void reload() {
        // Rebuilds state only when the application reference is missing. The stored type defaults
        // to the CLOUD name, so any value other than the DIRECT name loads cloud user, password,
        // timestamp and saved serial. Direct mode restores only user and password.
        if (null == application) {
            application = (ObraToApplication) getApplication();
            SharedPreferences sp = application.getSharedPreferences();
            String type = sp.getString(this.getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
            if (ConnectType.DIRECT.toString().equals(type)) {
                application.setConnectType(ConnectType.DIRECT);
                application.setDirectPassword(sp.getString(this.getString(R.string.keyDirectPassword), ""));
                application.setDirectUsername(sp.getString(this.getString(R.string.keyDirectUser), ""));
            } else {
                application.setConnectType(ConnectType.CLOUD);
                application.setCloudPassword(sp.getString(this.getString(R.string.keyCloudPassword), ""));
                application.setCloudUsername(sp.getString(this.getString(R.string.keyCloudUser), ""));
                application.setTimestamp(sp.getLong(this.getString(R.string.keyTimestamp), 0L));
                application.setDevSn(sp.getString(this.getString(R.string.keyDevID), ""));
            }
            que = application.getRequestQueue();
        }
    }

        public static class ActivityHandler extends  Handler{
           public WeakReference<Activity> ref;
           public ActivityHandler(Activity activity) {
              ref = new WeakReference<Activity>(activity);
           }
           @Override
           public void handleMessage(Message msg) {
               // If the activity has been collected the reference is cleared, and the message is
               // ignored.
               MainActivity activity = (MainActivity)ref.get();
               if(null != activity) {
                   if (MSG_DIRECT_OUT == msg.what) {
                       if (null == activity.directGetOutManager) {
                           // Created lazily on the first direct logout and reused after that.
                           activity.directGetOutManager = new DirectGetOutManager(activity.que, activity.directGetOutListener);
                       }
                       L.i("Out URL:" + activity.directGetOutManager.getURL());
                       activity.directGetOutManager.doGetRequest();

                       // 请求未及时返回时直接退出
                       Message delayed = activity.handler.obtainMessage();
                       delayed.what = MSG_EXIT;
                       activity.handler.sendMessageDelayed(delayed, 500);
                   } else if (MSG_CLOUD_OUT == msg.what) {
                       activity.handler.removeCallbacksAndMessages(null);
                       activity.application.exit();
                   } else if (MSG_EXIT == msg.what) {
                       // Among the exit paths shown, only this one closes the thread pools; the
                       // cloud path and the logout listener call application.exit without it.
                       ThreadPollManager.closeAllThreadPoll();
                       activity.handler.removeCallbacksAndMessages(null);
                       activity.application.exit();
                   }else{
                       super.handleMessage(msg);
                   }
               }
           }
       }

    /**
     * Both success and error end in exit, so a failed logout never keeps the app open.
     */
    private VolleyDataListener<DirectPostRetBean> directGetOutListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onDataChanged(DirectPostRetBean data) {
            L.i("Out :" + data.getCode() + " " + data.getMsg());

            handler.removeCallbacksAndMessages(null);
            application.exit();
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            L.i("Out error:" + errMsg);
            application.exit();
        }
    };

    /**
     * Handles a device list in the older cloud format. A single device that is online is chosen
     * and saved without asking, and an empty list offers device management. Otherwise only online
     * serials are offered. Example: one device with online "0" fails the first test, is not empty,
     * yields no choices and shows the no-online-device dialog.
     */
    private VolleyDataListener<CloudGetDevsBean> cloudGetDevsListener = new VolleyDataListener<CloudGetDevsBean>() {
        @Override
        public void onDataChanged(CloudGetDevsBean data) {
            L.i("got user devs: " + data.toString());

            // 关闭等待对话框
            DlgUs.dismissProgressDialog();

            // 准备sp编辑器
            SharedPreferences.Editor editor = application.getSharedPreferences().edit();

            // 根据返回，分类处理
            List<CloudDevBean> list = data.getGetInfoResponse().getReturn();
            // Unlike getBindListEvent, a selection here is written to preferences under the device
            // id key, which lets reload restore it.
            if(1 == list.size() && list.get(0).getOnline().equals("1")){    // 只有一台在线设备，直接选中
                String devsn = list.get(0).getSerialNumber();
                application.setDevSn(devsn);
                editor.putString(MainActivity.this.getString(R.string.keyDevID), devsn);
                editor.apply();
            }else if(list.size() == 0){         // 没有设备，提示
                DlgUs.getConfirmDialog(MainActivity.this, null, getString(R.string.msgNoDevWithUser), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainActivity.this, DevManagerActivity.class);
                        startActivity(i);
                        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                            MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    }
                },null);

            }else{          // 有设备，需要选择后才能保存
                List<String> choices = new ArrayList<>();
                for(int i = 0, n = list.size(); i < n; ++i){
                    CloudDevBean cloudDev = list.get(i);
                    if("1".equals(cloudDev.getOnline())) {
                        choices.add(cloudDev.getSerialNumber());
                    }
                }
                // Reached when devices exist but none is online.
                if(choices.size() == 0){
                    DlgUs.getConfirmDialog(MainActivity.this, "提示",  getString(R.string.msgNoOnlineDev), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(MainActivity.this, DevManagerActivity.class);
                            startActivity(i);
                            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                                MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    },null);
                    stateIV.setImageResource(R.mipmap.main_disconnection);
                }else {
                    CharSequence[] arr = new CharSequence[choices.size()];
                    for (int i = 0, n = arr.length; i < n; ++i) {
                        arr[i] = choices.get(i);
                    }
                    // Passes 0 as the checked index. The editor captured above is applied only
                    // when the user taps, and the icon stays disconnected until then.
                    DlgUs.getChoicesDialog(MainActivity.this, MainActivity.this.getString(R.string.titleDevList), choices, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String devsn = choices.get(which);
                            application.setDevSn(devsn);
                            // 保存至sp
                            editor.putString(MainActivity.this.getString(R.string.keyDevID), devsn);
                            editor.apply();

                            // 取消对话框
                            dialog.dismiss();
                            stateIV.setImageResource(R.mipmap.main_connection);
                        }
                    });
                    stateIV.setImageResource(R.mipmap.main_disconnection);
                }
            }
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            DlgUs.dismissProgressDialog();
            DlgUs.getInfoDialog(MainActivity.this, MainActivity.this.getString(R.string.titleGetDevFail), MainActivity.this.getString(R.string.msgGeneralError), null);
        }
    };

    private interface EventName {
        String DEVLIST = "getBindListEvent";
    }


    @Subscriber(tag = EventName.DEVLIST)
    public void getBindListEvent(RevDataFormat<ArrayList<Device>> result){
        DlgUs.dismissProgressDialog();
        if(result.isSuccessful){
            if(result.getCode()==0){
                if(result.getDev_list().size()==0){
                    DlgUs.getConfirmDialog(MainActivity.this, null, getString(R.string.msgNoDevWithUser), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(MainActivity.this, DevManagerActivity.class);
                            startActivity(i);
                            if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR)
                                MainActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    },null);
                    stateIV.setImageResource(R.mipmap.main_disconnection);
                }else{
                    List<Device> list=result.getDev_list();
                    // Display names are keyed by upper-case serial. Each serial not yet stored is
                    // saved in one transaction with its raw serial as the name, so after this loop
                    // every listed device has an entry in map.
                    List<com.obrato.bean.CloudDevBean> stored=com.obrato.bean.CloudDevBean.listAll(com.obrato.bean.CloudDevBean.class);
                    List<com.obrato.bean.CloudDevBean> dbList=new ArrayList<>();
                    Map<String,String> map=new HashMap<>();
                    for(com.obrato.bean.CloudDevBean tmp:stored){
                        map.put(tmp.getDevid(),tmp.getName());
                    }
                    for(Device tmp:list){
                        if(!map.containsKey(tmp.getSerialNumber().toUpperCase())){
                            dbList.add(new com.obrato.bean.CloudDevBean(tmp.getSerialNumber().toUpperCase(),tmp.getSerialNumber()));
                            map.put(tmp.getSerialNumber().toUpperCase(),tmp.getSerialNumber());
                        }
                    }
                    com.obrato.bean.CloudDevBean.saveInTx(dbList);
                    // Compares the online strings in reverse, so "1" devices come before "0"
                    // devices. Sorting must happen before choices is built, because dialog
                    // positions are mapped straight back into list.
                    Collections.sort(list, new Comparator<Device>() {
                        @Override
                        public int compare(Device lhs, Device rhs) {
                            return rhs.getOnline().compareTo(lhs.getOnline());
                        }
                    });
                    // A single online device is selected without a dialog. Unlike the older
                    // listener, it is not saved to preferences.
                    if (1 == list.size() && list.get(0).getOnline().equals("1")) {
                        String devsn = list.get(0).getSerialNumber();
                        application.setDevSn(devsn);
                        stateIV.setImageResource(R.mipmap.main_connection);
                    } else{
                        // choices follows list order, so a dialog index equals a list index.
                        // Example: A offline and B online sort to [B, A], giving labels [B's name,
                        // A's name plus the offline suffix]. Tapping 1 matches the suffix and
                        // shows a toast; tapping 0 sets B's serial.
                        List<String> choices = new ArrayList<>();
                        for(Device device:list){
                            if(device.getOnline().equals("0")){
                                choices.add(map.get(device.getSerialNumber().toUpperCase())+"  离线");
                            }else{
                                choices.add(map.get(device.getSerialNumber().toUpperCase()));
                            }

                        }
                        CharSequence[] arr = new CharSequence[choices.size()];
                        for (int i = 0, n = arr.length; i < n; ++i) {
                            arr[i] = choices.get(i);
                        }
                        // Passes -1 as the checked index, where the older listener passes 0. The
                        // dialog stays open after an offline pick because dismiss is called only
                        // for an online one.
                        DlgUs.getChoicesDialog(MainActivity.this, MainActivity.this.getString(R.string.titleDevList), choices, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String devsn = choices.get(which);
                                if(devsn.indexOf("离线")!=-1){
                                    ToastUs.showLongly(MainActivity.this,"离线设备不能操作");
                                }else{
                                    application.setDevSn(list.get(which).getSerialNumber());
                                    // 取消对话框
                                    dialog.dismiss();
                                    stateIV.setImageResource(R.mipmap.main_connection);

                                }
                            }
                        });
                        // The icon shows disconnected until an online device is picked in the
                        // dialog.
                        stateIV.setImageResource(R.mipmap.main_disconnection);
                    }
                }
            }else{
                stateIV.setImageResource(R.mipmap.main_disconnection);
                ToastUs.showShortly(this,"获取设备失败");
            }
        }else{
            ToastUs.showLongly(this,"网络错误");
            stateIV.setImageResource(R.mipmap.main_disconnection);
        }
    }

    @Subscriber()
    public void showConnImage(Integer state){
       // The value 1 shows the connected icon and any other value shows disconnected. The sticky
       // event is then removed, so the next registerSticky in onStart does not replay an old
       // state.
       if(state==1){
           stateIV.setImageResource(R.mipmap.main_connection);
       }else{
           stateIV.setImageResource(R.mipmap.main_disconnection);
       }
       bus.removeStickyEvent(Integer.class);
    }

}
