/*
 * Runs the user settings screen. It shows the saved connection type, shows the bound device serial
 * and lets the user pick it from the cloud device list, sends a new device serial to the cloud
 * service, switches user, and exits the app. Clicks on the device and bind labels post request
 * messages to one Handler. The Handler builds a URL from the cloud username and password held by
 * the application object, starts a Volley GET through a manager it creates on first use, and shows
 * a progress dialog. The Volley listeners turn each reply into a success or failure message posted
 * back to that Handler, which dismisses the progress dialog and shows the result.
 */
package com.obrato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.bean.CloudDevBean;
import com.obrato.connect.cloud.bean.CloudGetDevsBean;
import com.obrato.connect.cloud.bean.CloudGetUpdateuseridBean;
import com.obrato.connect.cloud.volley.CloudGetDevsManager;
import com.obrato.connect.cloud.volley.CloudGetUpdateuseridManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;
import tools.androidtools.ViewUs;
import tools.googletools.VolleyDataListener;
import tools.j2setools.StrUs;
import tools.widget.EasyInputDialog;

/** 用户设置Activity */
public class UserSettingActivity extends Activity {
    
    
    /** 更新用户ID请求消息类型 */
    private static final int MSG_GET_UPDATE_USER_ID       = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_UPDATE_USER_ID).get(ConnectType.OpMsgType.OP);
    /** 更新用户ID请求失败结果 */
    private static final int MSG_GET_UPDATE_USER_ID_FAIL  = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_UPDATE_USER_ID).get(ConnectType.OpMsgType.FAIL);
    /** 更新用户ID请求成功结果 */
    private static final int MSG_GET_UPDATE_USER_ID_SUCC  = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_UPDATE_USER_ID).get(ConnectType.OpMsgType.SUCC);
    
    /** 获取设备列表请求消息类型 */
    private static final int MSG_GET_DEVs                 = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_DEVs).get(ConnectType.OpMsgType.OP);
    /** 获取设备列表请求失败结果 */
    private static final int MSG_GET_DEVs_FAIL            = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_DEVs).get(ConnectType.OpMsgType.FAIL);
    /** 获取设备列表请求成功结果 */
    private static final int MSG_GET_DEVs_SUCC            = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_DEVs).get(ConnectType.OpMsgType.SUCC);
    
    
    
    /** 界面返回按钮控件 */
    private TextView                        backTV                        = null;
    /** 连接类型组 */
    private RadioGroup                      typeRG;
    /** 直连选择按钮 */
    private RadioButton                     directRB;
    /** 云连选择按钮 */
    private RadioButton                     cloudRB;
    /** 设备序号本地标签控件 */
    private TextView                        devSnTV;
    /** 绑定设备标签控件 */
    private TextView                        bindTV;
    /** 用户切换标签控件 */
    private TextView                        userSwitchTV;
    /** 退出标签控件 */
    private TextView                        exitTV;

    /** 消息处理器 */
    private Handler                         handler                       = new ActivityHandler(this);
    /** Volley请求队列 */
    private RequestQueue                    que;
    /** 应用配置对象 */
    private ObraToApplication          application;
    /** 云连接更新用户ID管理器 */
    private CloudGetUpdateuseridManager     cloudGetUpdateuseridManager;
    /** 云连接获取设备列表管理器 */
    private CloudGetDevsManager             cloudGetDevsManager;
    
    
    
    /*
     * LIFE CYCLE
     */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_user_setting);
        
        // The application object and its request queue must be set before initWidgets runs,
        // because the widgets read the connection type, device serial and usernames from the
        // application; reversing the order would dereference a null application.
        this.application   = (ObraToApplication) this.getApplication();
        this.que           = this.application.getRequestQueue();
        
        initWidgets();
        
        return ;
    }

    @Override
    public void onStop () {
        super.onStop();
        // Passing null removes every pending message and callback of this handler, so requests or
        // results queued before the stop are dropped; messages posted later, such as a Volley
        // reply arriving after this point, are still queued and handled.
        this.handler.removeCallbacksAndMessages(null);
        return ;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return ;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // reload runs in both onStart and onResume; it only does work when the application
        // reference is null, so repeated calls cost nothing.
        this.reload();
        return ;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.reload();
        return ;
    }

    /** 重载应用配置对象 */
    private void reload() {
        // Acts only when application is null, which onCreate normally prevents. When it runs, it
        // restores the connection settings from shared preferences into the application object: a
        // stored type equal to DIRECT's string loads the direct credentials, and any other value,
        // including a missing key that falls back to CLOUD, loads the cloud credentials, timestamp
        // and device serial.
        if (null == this.application) {
            this.application = (ObraToApplication) this.getApplication();
            SharedPreferences sp = this.application.getSharedPreferences();
            String type = sp.getString(this.getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
            if (ConnectType.DIRECT.toString().equals(type)) {
                this.application.setConnectType(ConnectType.DIRECT);
                this.application.setDirectPassword(sp.getString(this.getString(R.string.keyDirectPassword), ""));
                this.application.setDirectUsername(sp.getString(this.getString(R.string.keyDirectUser),     ""));
            } else {
                this.application.setConnectType(ConnectType.CLOUD);
                this.application.setCloudPassword (sp.getString(this.getString(R.string.keyCloudPassword),  ""));
                this.application.setCloudUsername (sp.getString(this.getString(R.string.keyCloudUser),      ""));
                // A missing timestamp key yields 0, and missing string keys yield empty strings,
                // so the application never receives null from these reads.
                this.application.setTimestamp     (sp.getLong  (this.getString(R.string.keyTimestamp),      0l));
                this.application.setDevSn         (sp.getString(this.getString(R.string.keyDevID),          ""));
            }
            // The queue is fetched again from the newly set application so later requests use its
            // queue.
            this.que  = this.application.getRequestQueue();
        }
        return ;
    }
    
    /** 初始化界面控件 */
    private void initWidgets() {
        // The on-screen back label takes the same path as the hardware back key.
        this.backTV             = (TextView)   this.findViewById(R.id.user_setting_activity_back_tv);
        this.backTV.     setOnClickListener                  (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettingActivity.this.onBackPressed();
                return ;
            }
        });
        
        this.typeRG             = (RadioGroup)  this.findViewById(R.id.user_setting_activity_connect_type_rg);
        this.cloudRB            = (RadioButton) this.findViewById(R.id.user_setting_activity_cloud_rb);
        this.directRB           = (RadioButton) this.findViewById(R.id.user_setting_activity_direct_rb);
        
        // The radio buttons mirror the application's current connection type, and any value other
        // than DIRECT or CLOUD shows cloud; the group is then locked so the type cannot be changed
        // from this screen.
        switch (this.application.getConnectType()) {
        case CLOUD  :
            this.cloudRB .setChecked(true);
            break;
        case DIRECT :
            this.directRB.setChecked(true);
            break;
        default :
            this.cloudRB .setChecked(true);
            break;
        }
        this.typeRG  .setEnabled  (false);
        this.cloudRB .setClickable(false);
        this.directRB.setClickable(false);
        
        this.devSnTV            = (TextView)   this.findViewById(R.id.user_setting_activity_dev_sn_3_tv);
        // Reads the checked state set just above. In cloud mode an empty serial shows a tap prompt
        // instead, and in direct mode a fixed notice replaces the serial.
        if (this.cloudRB.isChecked()) {
            String s = this.application.getDevSn();
            this.devSnTV.setText(StrUs.isEmpty(s)? "点击此获取设备": s);
        } else {
            this.devSnTV.setText("云连接下才显示绑定设备");
        }
        this.devSnTV.setClickable(true);
        this.devSnTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In cloud mode this posts MSG_GET_DEVs with no payload; the Handler then fetches
                // the device list and shows it as a choice dialog.
                if (UserSettingActivity.this.cloudRB.isChecked()) {
                    UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_DEVs));
                } else {
                    ToastUs.showShortly(UserSettingActivity.this, "云连接下才能绑定设备");
                }
                return ;
            }
        });
        
        this.bindTV             = (TextView)   this.findViewById(R.id.user_setting_activity_bind_dev_tv);
        this.bindTV.setClickable(true);
        this.bindTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                if (UserSettingActivity.this.cloudRB.isChecked()) {
                    
                    // The input dialog uses the shared text-and-buttons layout and shows the
                    // new-device hint as its text.
                    final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId(UserSettingActivity.this.getString(R.string.msgNewDevHint),
                                                                                 R.layout.dialog_textview_buttons);
                    dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The typed serial travels as the message object; the Handler casts it
                            // back to String and passes it as the third URL argument of the
                            // update-user-id request.
                            String sn = dlgFrag.readText(R.id.dialog_dev_2_tv);
                            UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_UPDATE_USER_ID, sn));
                            return ;
                        }
                    }).show(UserSettingActivity.this.getFragmentManager(), null);
                    
                } else {
                    ToastUs.showShortly(UserSettingActivity.this, "云连接下才能绑定设备");
                }
                
                return ;
            }
        });
        
        this.userSwitchTV       = (TextView)   this.findViewById(R.id.user_setting_activity_login_switch_3_tv);
        // Shows the username of whichever connection type is active, direct or cloud.
        this.userSwitchTV.setText(ConnectType.DIRECT == this.application.getConnectType() ? this.application.getDirectUsername()
                                                                                          : this.application.getCloudUsername());
        this.userSwitchTV.setClickable(true);
        this.userSwitchTV.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // commit writes the cleared auto-login flag synchronously, so the stored value has
                // changed before the login chooser starts.
                SharedPreferences.Editor editor = UserSettingActivity.this.application.getSharedPreferences().edit();
                editor.putBoolean(UserSettingActivity.this.getString(R.string.keyIsAutoLogging),  false);
                editor.commit();
                
                // The in-memory device serial is cleared so it does not carry over to the next
                // user.
                UserSettingActivity.this.application.setDevSn("");
                
                Intent i = new Intent (UserSettingActivity.this, LoginChooseActivity.class);
                // With CLEAR_TOP, if LoginChooseActivity is already in the task, the activities
                // above it are finished and it is brought to the front instead of a second copy
                // being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UserSettingActivity.this.startActivity(i);
                // overridePendingTransition exists from API level 5, hence the guard before the
                // fade animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    UserSettingActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
                UserSettingActivity.this.finish();
                
                return ;
            }
        });
        
        this.exitTV             = (TextView)   this.findViewById(R.id.user_setting_activity_logout_tv);
        this.exitTV.setClickable(true);
        this.exitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null cancel listener means the negative choice only closes the dialog; the
                // positive choice finishes this activity and then asks the application to exit.
                DlgUs.getConfirmDialog(UserSettingActivity.this, UserSettingActivity.this.getString(R.string.titleConfirmExit), 
                        UserSettingActivity.this.getString(R.string.msgConfirmExit), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserSettingActivity.this.finish();
                        UserSettingActivity.this.application.exit();
                    }
                }, null);
                return ;
            }
        });
        
        return ;
    }
    
    
    
    /*
     * UTILITIES-INNER_CLASS
     */
    /** 对话框 */
    public static class InnerDialogFragment extends DialogFragment {
        
        // CALLBACK
        /** 确认回调 */
        private DialogInterface.OnClickListener  okListener;
        /** 取消回调 */
        private DialogInterface.OnClickListener  cancelListener;
        
        
        /**
         * Both setters return this for chaining. The listeners are read only when onCreateDialog
         * builds the dialog, so they must be set before the fragment is shown.
         */
        public InnerDialogFragment withOKListener(DialogInterface.OnClickListener  listener)  {this.okListener     = listener;  return this;}
        public InnerDialogFragment withCancelListener(DialogInterface.OnClickListener  listener)  {this.cancelListener = listener;  return this;}

        public String readTextView(int textViewId) {
            TextView tv;
            tv = (TextView) this.getView().findViewById(textViewId);
            return ViewUs.readTextView(tv);
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds an untitled alert holding the inflated text-and-buttons layout, with cancel
            // and OK buttons wired to the stored listeners; a null listener leaves that button
            // only dismissing the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            
            builder.setNegativeButton(android.R.string.cancel, cancelListener);
            builder.setPositiveButton(android.R.string.ok,     okListener);
            builder.setTitle(null);
            builder.setView(LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_textview_buttons, null));
            
            return builder.create();
        }
    }
    
    /** 消息处理 */
    private static class ActivityHandler extends Handler {
        /** 引用Activity */
        public WeakReference<Activity> ref;
        
        /** 建立本Handler
         * 
         * @param activity Activity */
        public ActivityHandler(Activity activity) {
            // Holding the activity weakly keeps a queued message from keeping a finished activity
            // alive; once the reference is cleared, handleMessage ignores every message.
            this.ref = new WeakReference<Activity>(activity);
            return ;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // The cast holds because only UserSettingActivity creates this handler, although the
            // constructor accepts any Activity.
            final UserSettingActivity activity = (UserSettingActivity) ref.get();
            if (activity != null) {
                
                if (UserSettingActivity.MSG_GET_UPDATE_USER_ID == msg.what) {
                    // The manager is created on first request and reused afterward; it is bound to
                    // the activity's queue and to the update listener, which posts the result back
                    // here.
                    if (null == activity.cloudGetUpdateuseridManager) {
                        activity.cloudGetUpdateuseridManager = new CloudGetUpdateuseridManager(activity.que, activity.cloudGetUpdateuseridListener);
                    }
                    String url = activity.cloudGetUpdateuseridManager.getURL(activity.application.getCloudUsername(),
                                                                             activity.application.getCloudPassword(), (String) msg.obj);
                    // URL 含账户密码，不写入日志
                    L.i("Get UpdateUserId URL requested");
                    activity.cloudGetUpdateuseridManager.doGetRequest(url);
                    // The progress dialog is shown after the request is queued; both the FAIL and
                    // SUCC branches dismiss it.
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                    
                } else if (UserSettingActivity.MSG_GET_UPDATE_USER_ID_FAIL == msg.what) {
                    DlgUs.dismissProgressDialog();
                    // Captured as final for the dialog callback. It holds either the text that
                    // getDirectRetMsg maps to the server code or the general error string.
                    final String message = (String) msg.obj;
                    DlgUs .getInfoDialog(activity, ResUs.getString(activity, R.string.titleBindDevFail), (String) msg.obj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (message != null) {
                                // Makes sure the application is set before its message map is read
                                // below.
                                if (null == activity.application) {
                                    activity.reload();
                                }
                                // Goes to the login screen only when the failure text equals the
                                // map's entry for -3; any other text, or a null message, just
                                // closes the dialog.
                                if (message.equals(activity.application.getDirectRetMsg().get(-3L))) {
                                    activity.application.gotoLoginActivity(activity);
                                }
                            }
                        }
                    });
                    
                } else if (UserSettingActivity.MSG_GET_UPDATE_USER_ID_SUCC == msg.what) {
                    DlgUs.dismissProgressDialog();
                    L.i("update user id succ");
                    // The long toast carries the bind-success hint; the label is not changed here.
                    ToastUs.showLongly(activity, ResUs.getString(activity, R.string.msgBindDevSuccAndHint));
                    
                } else if (UserSettingActivity.MSG_GET_DEVs == msg.what) {
                    // Created on first use and reused afterward, in the same way as the update
                    // manager.
                    if (null == activity.cloudGetDevsManager) {
                        activity.cloudGetDevsManager = new CloudGetDevsManager(activity.que, activity.cloudGetDevsListener);
                    }
                    String url = activity.cloudGetDevsManager.getURL(activity.application.getCloudUsername(),
                                                                     activity.application.getCloudPassword());
                    // URL 含账户密码，不写入日志
                    L.i("Get Devs URL requested");
                    activity.cloudGetDevsManager.doGetRequest(url);
                    // Dismissed again by the MSG_GET_DEVs_FAIL or MSG_GET_DEVs_SUCC branch.
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                } else if (UserSettingActivity.MSG_GET_DEVs_FAIL == msg.what) {
                    DlgUs.dismissProgressDialog();
                    final String message = (String) msg.obj;
                    DlgUs .getInfoDialog(activity, ResUs.getString(activity, R.string.titleGetDevsFail), (String) msg.obj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (message != null) {
                                if (null == activity.application) {
                                    activity.reload();
                                }
                                // As in the bind failure case, only the -3 text leads to the login
                                // screen.
                                if (message.equals(activity.application.getDirectRetMsg().get(-3L))) {
                                    activity.application.gotoLoginActivity(activity);
                                }
                            }
                            return ;
                        }
                    });
                } else if (UserSettingActivity.MSG_GET_DEVs_SUCC == msg.what) {
                    DlgUs.dismissProgressDialog();
                    // The payload is the whole bean posted by cloudGetDevsListener; the device
                    // list is read from its nested response.
                    CloudGetDevsBean bean = (CloudGetDevsBean) msg.obj;
                    List<CloudDevBean> list = bean.getGetInfoResponse().getReturn();
                    // An empty list shows a notice, and the return skips building the chooser.
                    if (list.size() == 0) {
                        DlgUs.getInfoDialog(activity, null, ResUs.getString(activity, R.string.msgNoDevWithUser), null);
                        return ;
                    }
                    final List<String> choices = new ArrayList<String>();
                    for (int i = 0, n = list.size(); i < n; i ++) {
                        CloudDevBean b = list.get(i);
                        // Only devices whose online field is exactly the string "1" are offered.
                        // For example, three devices with online values "1", "0" and "1" give two
                        // choices, in list order.
                        if ("1".equals(b.getOnline())) {
                            choices.add(b.getSerialNumber());
                        }
                    }
                    // When every device is offline, a separate notice is shown and no chooser
                    // opens.
                    if (choices.size() == 0) {
                        DlgUs.getInfoDialog(activity, null, ResUs.getString(activity, R.string.msgNoOnlineDev), null);
                        return ;
                    }
                    
                    // Preselects the serial the label already shows. If the label holds the prompt
                    // text or a serial that is no longer online, oldwhich stays -1 and no item is
                    // preselected.
                    String oldstring = activity.devSnTV.getText().toString();
                    int oldwhich = -1;
                    for (int i = 0, n = choices.size(); i < n; i ++) {
                        if (oldstring.equals(choices.get(i))) {
                            oldwhich = i;
                            break;
                        }
                    }
                    DlgUs.getChoicesDialog(activity, ResUs.getString(activity, R.string.titleDevList), choices, oldwhich,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick (DialogInterface dialog, int which) {
                            // which indexes the choices list; the picked serial is stored in the
                            // application object and then shown on the label, and the dialog is
                            // closed.
                            activity.application.setDevSn(choices.get(which));
                            activity.devSnTV.setText(activity.application.getDevSn());
                            dialog.dismiss();
                            return ;
                        }
                    });
                } else {
                    // Message codes that none of the branches above match are passed to the base
                    // Handler.
                    super.handleMessage(msg);
                }
            }
        }
    }
    
    
    /*
     * VOLLEY-CALLBACKS
     */
    
    /** 云连接更新用户ID监听 */
    private VolleyDataListener<CloudGetUpdateuseridBean> cloudGetUpdateuseridListener = new VolleyDataListener<CloudGetUpdateuseridBean>() {
        
        @Override
        public void onDataChanged(CloudGetUpdateuseridBean data) {
            L.i("Got Update User Id: " + data.toString());
            // A return code of 0 means success. The listed codes are turned into text through the
            // application's message map, and any other code, for example 5, gets the general error
            // text. A code of -3 carries the text that later sends the user to the login screen.
            long code = data.getUpdateuseridResponse().getReturn();
            if ( 0L == code ) {
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_UPDATE_USER_ID_SUCC));
            } else if (-3L == code
                    || 
                    -2L == code
                    ||
                    2L ==   code
                    ||
                    1L ==   code
                    ||
                    3L ==   code
                    ||
                    4L ==   code
                    ) { // Fails
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_UPDATE_USER_ID_FAIL,
                                         UserSettingActivity.this.application.getDirectRetMsg().get(code)));
            } else {
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_UPDATE_USER_ID_FAIL,
                        UserSettingActivity.this.getString(R.string.msgGeneralError)));
            }
            return ;
        }
        
        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            // The error path maps -2, -3, 2, 3 and 4 through the message map. Unlike onDataChanged
            // it does not map 1, so an error code of "1" gets the general error text.
            if ("-2".equals(errCode)   ||
                // LOGIN FAIL
                "-3".equals(errCode) ||
                "2".equals(errCode)    ||
                "3".equals(errCode)    ||
                "4".equals(errCode)
                ) {
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_UPDATE_USER_ID_FAIL,
                    UserSettingActivity.this.application.getDirectRetMsg().get(Long.parseLong(errCode))));
            } else {
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_UPDATE_USER_ID_FAIL,
                                         UserSettingActivity.this.getString(R.string.msgGeneralError)));
            }
            return ;
        }
    };
    
    /** 云连接获取设备列表监听 */
    private VolleyDataListener<CloudGetDevsBean>      cloudGetDevsListener       = new VolleyDataListener<CloudGetDevsBean>()      {
        
        @Override
        public void onDataChanged(CloudGetDevsBean data) {
            // The whole bean is posted unchanged; the Handler's SUCC branch filters it for online
            // devices.
            UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_DEVs_SUCC, data));
        }
        
        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            // Uses the same code set and mapping as the update listener's error path, so a "-3"
            // error here also leads to the login redirect when the user closes the failure dialog.
            if ("-2".equals(errCode)   ||
                // LOGIN FAIL
                "-3".equals(errCode) ||
                "2".equals(errCode)    ||
                "3".equals(errCode)    ||
                "4".equals(errCode)
                ) {
                // Any errCode outside the listed strings skips parseLong and goes to the general
                // error branch.
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_DEVs_FAIL,
                    UserSettingActivity.this.application.getDirectRetMsg().get(Long.parseLong(errCode))));
            } else {
                UserSettingActivity.this.handler.sendMessage(MsgUs.get(UserSettingActivity.MSG_GET_DEVs_FAIL,
                                         UserSettingActivity.this.getString(R.string.msgGeneralError)));
            }
            return ;
        }
    };
}
