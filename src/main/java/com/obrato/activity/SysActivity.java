/*
 * Drives the system settings screen: it shows the installed app version, opens sub-screens, checks
 * a server for a newer app build and installs it, and sends reboot or reset commands to the
 * device. Reboot and reset go through a confirm dialog that stores the command in cmd and sends an
 * OP message to ActivityHandler. The handler picks the direct or cloud path by the message's what
 * value. Results return as SUCC/FAIL handler messages from the Volley listeners, or as a REBOOT
 * bus event. The update check runs on a worker thread and hands its result map to checkUpdateEvent
 * through the bus under the CHECK_UPDATE tag.
 */
package com.obrato.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudRebootManager;
import com.obrato.connect.cloud.volley.CloudResetManager;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectGetRateManager;
import com.obrato.connect.direct.volley.DirectPostCmdManager;
import com.obrato.connect.newcloud.DeviceHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.squareup.okhttp.Call;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.httptools.FiledownCallback;
import tools.httptools.HttpManager;
import tools.httptools.ProcessListener;

/**
 * Settings activity whose fields are declared after the methods; handler and both listeners are
 * initialised at construction, so they exist before onCreate runs.
 */
public class SysActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: application must be set before initWidgets, which reads the connect
        // type to hide rows. initWidgets must run before loadData, which writes into mTvCheckUp.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys);
        application = (ObraToApplication) getApplication();
        que = application.getRequestQueue();
        initWidgets();
        gson = new Gson();
        // deviceHelper carries client id, token and device id for the cloud reboot, which
        // ActivityHandler starts on a background thread.
        deviceHelper= new DeviceHelper();
        deviceHelper.setClient_id(application.getPhoneUUID());
        deviceHelper.setToken(application.getToken());
        deviceHelper.setDevid(application.getDevSn());
        loadData();
    }

    /**
     * Reads the installed versionCode and versionName for the later update comparison. If the
     * package lookup fails, the name stays "1.0.0" and mVersionCode keeps its default 0, so any
     * server version code above 0 counts as newer.
     */
    private void loadData(){

        mVersionName = "1.0.0";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(),0);
            mVersionCode = info.versionCode;
            mVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTvCheckUp.setText(mVersionName);
    }

    /**
     * Rejects the download when external storage is missing, or when fileName is null or resolves
     * outside the storage root. Otherwise it downloads with a 0–100 progress dialog and launches
     * the installer only if the file is a validly signed copy of this same package.
     */
    private void appUpdate(String fileName){
        if (!Environment.getExternalStorageDirectory().exists()) {
            ToastUs.showLongly(this, getString(R.string.msg_not_find_sd));
        } else if (fileName == null
                || !isInsideFolder(Environment.getExternalStorageDirectory(),
                        new File(Environment.getExternalStorageDirectory(), fileName))) {
            ToastUs.showLongly(this, getString(R.string.msg_update_fail));
        } else {
            // The server-supplied file name is appended unchanged to a fixed download base, so it
            // must already have passed the isInsideFolder check above.
            String fileUrl = "http://update.example:6080/Public/upload/app/" + fileName;
            final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setMax(100);
            progressDialog.setMessage(getString(R.string.msg_updating));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // Builds the same location that isInsideFolder checked: the storage root plus the file
            // name.
            final String filePath = Environment.getExternalStorageDirectory() + "/" + fileName;
            Call call = HttpManager.getInstantial().downLoadFile(fileUrl);
            call.enqueue(new FiledownCallback(filePath, new ProcessListener() {
                @Override
                public void processPer(long current, long textCount) {
                    // Converts bytes to a percentage of the dialog's max of 100, for example
                    // current 512 of textCount 2048 gives 512*100/2048 = 25. Multiplying before
                    // dividing keeps the integer result from collapsing to 0.
                    progressDialog.setProgress((int) (current * 100 / textCount));
                }

                @Override
                public void success(boolean isSuccess) {
                    progressDialog.dismiss();
                    // Both conditions are needed: a successful transfer alone does not start the
                    // installer unless the archive also passes the package-name and signature
                    // check.
                    if (isSuccess && isSameSignedPackage(filePath)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // A file URI with the package-archive MIME type lets the system package
                        // installer handle the ACTION_VIEW intent.
                        i.setDataAndType(
                                Uri.fromFile(new File(filePath)),
                                "application/vnd.android.package-archive");
                        startActivity(i);
                    } else {
                        ToastUs.showLongly(SysActivity.this, getString(R.string.msg_update_fail));
                    }

                }

                @Override
                public void fail(IOException e) {
                    // A failed transfer closes the dialog the same way success does, so the
                    // progress dialog never stays open.
                    progressDialog.dismiss();
                    ToastUs.showLongly(SysActivity.this, getString(R.string.msg_update_fail));
                }
            }));
        }
    }

    /**
     * Canonical paths resolve "..", "." and symlinks before the prefix test. For example, root
     * "/storage/emulated/0" and name "../1/a.apk" give "/storage/emulated/1/a.apk", which fails
     * the test. Any IOException from resolving a path counts as outside.
     */
    private boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Appending the separator keeps a sibling such as "/storage/emulated/01/x" from
            // matching the root "/storage/emulated/0".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's own package name, carries at
     * least one signature, and its signature array equals the installed app's element by element.
     */
    private boolean isSameSignedPackage(String archivePath) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse as an archive, which lands
        // in the false branch below.
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares length and order as well, so a different number of signers
            // also fails.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // reload is called in both onStart and onResume, so each return to the screen runs the
        // same restore check.
        reload();
    }

    @Override
    public void onResume(){
        super.onResume();
        reload();

        if (application.getConnectType() == ConnectType.CLOUD) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Rebuilds the application state from shared preferences only when the application field is
     * null. A stored type other than the DIRECT name, or a missing key, becomes CLOUD. Direct mode
     * restores user and password. Cloud mode also restores the timestamp (default 0) and the
     * device serial that the cloud reset request sends.
     */
    private void reload(){
        if (application == null) {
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
            // The request queue comes from the application, so it is fetched again after
            // application is re-read.
            que = application.getRequestQueue();
        }
    }

    /**
     * Each row turns green on touch down and back to white on up or cancel. Listeners that return
     * false let the same touch also reach a click listener (speed, reboot, reset, schedule). Those
     * returning true consume it, so their row opens its screen from the touch listener itself.
     */
    private void initWidgets(){
        backTV = (TextView) findViewById(R.id.sys_activity_back_tv);
        backTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        speedLL = (LinearLayout) findViewById(R.id.sys_activity_speed_ll);
        speedTV = (TextView) findViewById(R.id.sys_activity_speed_2_tv);
        // The speed row opens DiskActivity from the up/cancel branch of its touch listener, not
        // from a click.
        TextView v = (TextView) findViewById(R.id.sys_activity_speed_tv);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        speedLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        speedLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));

                        Intent i = new Intent(SysActivity.this, DiskActivity.class);
                        startActivity(i);
                        //set animation
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                        break;
                    }
                }
                return false;
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        lightLL = (LinearLayout) findViewById(R.id.sys_activity_light_ll);
        lightTV = (TextView) findViewById(R.id.sys_activity_light_tv);
        // Returning true at the end of this listener consumes the touch, so LightActivity is
        // opened here and not by a click.
        lightTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        lightLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        lightLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));

                        Intent i = new Intent(SysActivity.this, LightActivity.class);
                        startActivity(i);
                        //set animation
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                        break;
                    }
                }
                return true;
            }
        });

        clientWifiLL = (LinearLayout) findViewById(R.id.sys_activity_client_wifi_ll);
        clientWifiTV = (TextView) findViewById(R.id.sys_activity_client_wifi_tv);
        clientWifiTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        clientWifiLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        clientWifiLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));

                        Intent i = new Intent(SysActivity.this, GuestWifiActivity.class);
                        startActivity(i);
                        //set animation
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // The touch listener is on the whole version row, not a text view. Releasing it shows a
        // waiting dialog and starts the update check on a pooled thread; checkUpdateEvent closes
        // that dialog.
        final LinearLayout checkLL = (LinearLayout) findViewById(R.id.sys_activity_version_ll);
        mTvCheckUp = (TextView) findViewById(R.id.sys_activity_version_3_tv);
        checkLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        checkLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        checkLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));
                        DlgUs.getProgressDialog(SysActivity.this, null, getString(R.string.msg_checking_update));
                        // The check needs the package name because the server looks up the newest
                        // build by that key.
                        ThreadPollManager.startThread(new CheckUpdateRunnable(getPackageName()));

                        break;
                    }
                }
                return true;
            }
        });

        rebootLL = (LinearLayout) findViewById(R.id.sys_activity_reboot_ll);
        rebootTV = (TextView) findViewById(R.id.sys_activity_reboot_tv);
        rebootTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        rebootLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        rebootLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));


                        break;
                    }
                }
                // Returning false lets the click listener below receive the tap, so the confirm
                // dialog opens after the colour change.
                return false;
            }
        });
        rebootTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DlgUs.getConfirmDialog(SysActivity.this,
                        getString(R.string.msgAllprompt),
                        getString(R.string.msgRebootNotice),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cmd must be set before the message is sent, because the handler
                                // reads it both to choose reboot or reset and later to pick the
                                // result text.
                                cmd = "reboot";

                                Message msg = handler.obtainMessage();
                                // The what value comes from the same nested table as the MSG_
                                // constants below, keyed by the current connect type. This is how
                                // the handler tells a direct request from a cloud one.
                                msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.CMD).get(ConnectType.OpMsgType.OP);
                                handler.sendMessage(msg);
                            }
                        }, null);
            }
        });

        resetLL = (LinearLayout) findViewById(R.id.sys_activity_reset_ll);
        resetTV = (TextView) findViewById(R.id.sys_activity_reset_tv);
        resetTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        resetLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        resetLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));


                        break;
                    }
                }
                return false;
            }
        });
        resetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DlgUs.getConfirmDialog(SysActivity.this,
                        getString(R.string.msgAllprompt),
                        getString(R.string.msgResetNotice),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same flow as reboot, with "reset" stored so the handler and the
                                // result branches take the reset case.
                                cmd = "reset";

                                Message msg = handler.obtainMessage();
                                msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.CMD).get(ConnectType.OpMsgType.OP);
                                handler.sendMessage(msg);
                            }
                        }, null);
            }
        });

        schedLL = (LinearLayout) findViewById(R.id.sys_activity_sched_ll);
        schedTV = (TextView) findViewById(R.id.sys_activity_sched_tv);
        schedTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        schedLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.theme_green));

                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        schedLL.setBackgroundColor(ResUs.getColor(SysActivity.this, R.color.white));


                        break;
                    }
                }
                return false;
            }
        });
        // Unlike the other rows, the schedule row navigates from its click listener, since its
        // touch listener returns false.
        schedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SysActivity.this, SchedActivity.class);
                startActivity(i);
                //set animation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }
        });
        // In cloud mode the reset and speed rows are hidden. This reads application, so onCreate
        // must assign it before calling initWidgets.
        if (application.getConnectType() == ConnectType.CLOUD) {
            resetLL.setVisibility(View.GONE);
            speedLL.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the cloud reboot result that the handler starts through DeviceHelper with this tag.
     * It closes the submit dialog first. Code 0 counts as success, a non-zero code shows the
     * server's message, and an unsuccessful request shows a fixed network error text.
     */
    @Subscriber(tag = EventName.REBOOT)
    public void rebootEvent(RevDataFormat result) {
        DlgUs.dismissProgressDialog();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                ToastUs.showShortly(this, ResUs.getString(this, R.string.msgRebootSucc1));

                SharedPreferences.Editor editor = application.getSharedPreferences().edit();
                // Stores false under the auto-login key before the device restarts; commit writes
                // it synchronously.
                editor.putBoolean(getString(R.string.keyIsAutoLogging), false);
                editor.commit();

                // Starts a 50-second countdown dialog with a fixed text.
                ObraToApplication.showEasyCountDownDialog(this, 50, "后路由器启动完成");

            }else{
                ToastUs.showShortly(this, result.getMsg());
            }
        }else{
            ToastUs.showShortly(this, "网络错误");
        }
    }

    /**
     * Handles the map that CheckUpdateRunnable posts. An id of 0 means already current, -1 means
     * the request or parsing failed, and any other id is treated as an update offer, which is then
     * compared with the installed versionCode.
     */
    @Subscriber(tag = EventName.CHECK_UPDATE)
    public void checkUpdateEvent(Map<String, String> result) {

        DlgUs.dismissProgressDialog();

        // parseInt throws if "id" is missing or not numeric.
        int id = Integer.parseInt(result.get("id"));
        switch (id) {
            case 0:
                ToastUs.showLongly(SysActivity.this, getString(R.string.msg_version_is_new));
                break;

            case -1:
                ToastUs.showLongly(SysActivity.this, "网络错误");
                break;
            default:
                // Like id, this throws if "avercode" is absent or non-numeric. For example, an
                // installed code of 12 and a server value of 13 opens the confirm dialog, while 12
                // or below shows the up-to-date toast.
                int verCode = Integer.parseInt(result.get("avercode"));

                if (verCode > mVersionCode) {
                    String versionName = result.get("avername");
                    // Joins two localized strings around the version name, for example name
                    // "1.2.0" gives "<new version text>v1.2.0,<update prompt>".
                    String str = getString(R.string.msg_new_version) + "v" + versionName
                            + "," + getString(R.string.msg_is_update);

                    // Captured as final so the positive button can pass the server's file name to
                    // appUpdate, which validates it before any download.
                    final String fileName = result.get("averfilename");

                    DlgUs.getConfirmDialog(SysActivity.this, getString(R.string.msgAllprompt), str, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            appUpdate(fileName);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    ToastUs.showLongly(SysActivity.this, getString(R.string.msg_version_is_new));
                }
                break;
        }
    }

    private interface EventName {

        String REBOOT = "rebootEvent";

        String CHECK_UPDATE = "checkUpdateEvent";

    }

    /**
     * Worker-thread job that posts the package name to the update endpoint and hands the reply to
     * the UI through the bus, so no view is touched here.
     */
    private class CheckUpdateRunnable implements Runnable {

        private String packName;

        private HttpManager httpManager;

        public CheckUpdateRunnable(String packName) {
            this.packName = packName;
            // Uses the shared HttpManager instance; the request itself is made in run, on the pool
            // thread.
            httpManager = HttpManager.getInstantial();
        }
        @Override
        public void run() {
            // The map is always posted, so the waiting dialog is always closed; on a failed
            // request, or an empty or unreadable body, the id -1 selects the network error branch.
            Map<String, String> revMap = new HashMap<>();
            Map<String, String> map = new HashMap<>();
            map.put("packName", packName);
            // send() runs synchronously on this worker thread, which is why the check must not run
            // on the main thread.
            HttpManager.HttpResult result = httpManager.postUrlMap("http://update.example:6080/app/Index/checkUpdate", map).send();
            if (result.isSuccessful) {
                try {
                    // Uses the activity's gson, created in onCreate; every value is read as a
                    // String, which is why the subscriber parses numbers itself.
                    revMap = gson.fromJson(result.body,new TypeToken<Map<String, String>>(){}.getType());
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
            if (revMap == null || revMap.isEmpty()) {
                revMap = new HashMap<>();
                revMap.put("id", "-1");
            }
            // Posts under CHECK_UPDATE, so checkUpdateEvent receives the map.
            bus.post(revMap, EventName.CHECK_UPDATE);
        }
    }


    /**
     * Holding the activity weakly lets a finished activity be collected while messages are still
     * queued; a collected activity drops the message. The delayed login jump holds the activity,
     * and onDestroy removes it.
     */
    private static class ActivityHandler extends Handler {
        /**
         * Only a WeakReference is kept; get() returns null once the activity has been collected.
         */
        public WeakReference<Activity> ref;
        public ActivityHandler(Activity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the only instance is created with this activity in the
            // handler field below.
            final SysActivity activity = (SysActivity) ref.get();
            if (activity != null) {

                // Cloud OP message: reboot goes to DeviceHelper on a background thread and answers
                // through the REBOOT event. Reset goes through a lazily created CloudResetManager
                // that answers through cloudCmdListener as CLOUD SUCC/FAIL messages. Either way a
                // submit dialog is shown.
                if (MSG_CLOUD_CMD == msg.what) {
                    if ("reboot".equals(activity.cmd)) {
                        ThreadPollManager.startOnThread(DeviceHelper.Method.REBOOT.toString(), activity.deviceHelper, EventName.REBOOT);
                        DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));

                    } else if ("reset".equals(activity.cmd)) {
                        if (activity.cloudResetManager == null) {
                            activity.cloudResetManager = new CloudResetManager(activity.que, activity.cloudCmdListener);
                        }
                        // Sends the device serial and timestamp held by the application, which
                        // reload restores from preferences in cloud mode.
                        activity.cloudResetManager.doRequest(activity.application.getDevSn(), activity.application.getTimestamp());
                        DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
                    }

                } else if (MSG_DIRECT_CMD == msg.what) {
                    // One DirectPostCmdManager is created on first use and reused for both
                    // commands, all wired to directPostCmdListener.
                    if (activity.directPostCmdManager == null) {
                        activity.directPostCmdManager = new DirectPostCmdManager(activity.que, activity.directPostCmdListener);
                    }

                    if ("reset".equals(activity.cmd)) {
                        activity.directPostCmdManager.doReset();
                    } else if ("reboot".equals(activity.cmd)) {
                        activity.directPostCmdManager.doReboot();
                    }
                    // The submit dialog opens even if cmd matches neither command; the SUCC or
                    // FAIL branch closes it.
                    DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));

                } else if (MSG_DIRECT_CMD_FAIL == msg.what || MSG_CLOUD_CMD_FAIL == msg.what) {
                    DlgUs.dismissProgressDialog();
                    // The fail text travels in msg.obj, set by the listener below; the info
                    // dialog's button compares it with the application's texts for -3 and -2.
                    final String message = (String) msg.obj;

                    if ("reboot".equals(activity.cmd)) {
                        DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.titleRebootFail), message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A text equal to the one for code -3 opens the login
                                        // screen, and one equal to code -2 opens the wizard. For
                                        // example, a direct reply with code -3 sends exactly
                                        // getDirectRetMsg().get(-3L), so pressing OK goes to
                                        // login. Any other text only closes the dialog.
                                        if (message != null) {
                                            // reload refills application if it is null, since the
                                            // comparison below dereferences it.
                                            if (activity.application == null) {
                                                activity.reload();
                                            }
                                            if (message.equals(activity.application.getDirectRetMsg().get(-3L)))
                                                activity.application.gotoLoginActivity(activity);
                                            else if (message.equals(activity.application.getDirectRetMsg().get(-2L)))
                                                activity.application.gotoWizardActivity(activity);
                                        }
                                    }
                                });
                    } else if ("reset".equals(activity.cmd)) {
                        DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.titleResetFail), message,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (message != null) {
                                            if (activity.application == null) {
                                                activity.reload();
                                            }
                                            if (message.equals(activity.application.getDirectRetMsg().get(-3L)))
                                                activity.application.gotoLoginActivity(activity);
                                            else if (message.equals(activity.application.getDirectRetMsg().get(-2L)))
                                                activity.application.gotoWizardActivity(activity);
                                        }
                                    }
                                });
                    }

                } else if (MSG_DIRECT_CMD_SUCC == msg.what || MSG_CLOUD_CMD_SUCC == msg.what) {
                    // A success from either path shows a reboot or reset toast chosen by cmd; with
                    // any other cmd the toast gets a null text.
                    DlgUs.dismissProgressDialog();

                    String s = null;
                    if ("reboot".equals(activity.cmd)) {
                        s = ResUs.getString(activity, R.string.msgRebootSucc);
                    } else if ("reset".equals(activity.cmd)) {
                        s = ResUs.getString(activity, R.string.msgResetSucc);
                    }
                    ToastUs.showLongly(activity,s);

                    // Stores false under the auto-login key, as the cloud reboot event does,
                    // before the login screen is shown.
                    SharedPreferences.Editor editor = activity.application.getSharedPreferences().edit();
                    editor.putBoolean(activity.getString(R.string.keyIsAutoLogging), false);
                    editor.commit();

                    ObraToApplication.showEasyCountDownDialog(activity, 50, "后路由器启动完成");

                    // back to the login screen once the router has had time to restart
                    activity.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(activity, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                                activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            }
                            activity.finish();
                        }
                    }, 50000);

                } else {
                    // Unknown what values fall through to the base Handler.
                    super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Created during field initialisation, so both listeners can post to it as soon as a request
     * returns.
     */
    private Handler handler = new ActivityHandler(this);

    @Override
    protected void onDestroy() {
        // The null token removes every queued message and the delayed login runnable, so neither
        // can start an activity after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private TextView backTV = null;

    private TextView rebootTV = null;
    private LinearLayout rebootLL = null;

    private TextView resetTV = null;
    private LinearLayout resetLL = null;

    private TextView schedTV = null;
    private LinearLayout schedLL = null;

    private LinearLayout speedLL;
    private TextView speedTV;

    private LinearLayout lightLL;
    private TextView lightTV;

    private LinearLayout clientWifiLL;
    private TextView clientWifiTV;

    /**
     * mTvCheckUp shows mVersionName; mVersionCode is the number that checkUpdateEvent compares
     * with the server's "avercode".
     */
    private TextView mTvCheckUp;
    private int mVersionCode;
    private String mVersionName;


    private ObraToApplication application = null;
    private RequestQueue que = null;

    /**
     * Created lazily by the handler on the first direct command and kept for later ones.
     */
    private DirectPostCmdManager directPostCmdManager = null;

    private DeviceHelper deviceHelper;
    private CloudRebootManager cloudRebootManager = null;
    /**
     * Created lazily on the first cloud reset; it reuses que and cloudCmdListener.
     */
    private CloudResetManager cloudResetManager = null;

    /**
     * These constants are looked up from the same table as the click handlers' what values. That
     * is how handleMessage matches them, and how each connect type gets separate OP, SUCC and FAIL
     * codes.
     */
    private static final int MSG_DIRECT_CMD = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.CMD)
            .get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_CMD_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.CMD)
            .get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_CMD_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.CMD)
            .get(ConnectType.OpMsgType.FAIL);

    private static final int MSG_CLOUD_CMD = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.CMD)
            .get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_CMD_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.CMD)
            .get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_CLOUD_CMD_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.CMD)
            .get(ConnectType.OpMsgType.FAIL);

    private DirectGetRateManager directGetRateManager;
    private Gson gson;

    /**
     * Holds "reboot" or "reset" (current command), set by a confirm dialog and read by the handler
     * for dispatch and for the result dialog title and toast.
     */
    private String cmd;//当前的指令

    /**
     * Turns a direct-mode reply into a handler message. Code 0 becomes SUCC. Codes -3 and -2
     * become FAIL carrying the application's text for that code, which lets the fail branch route
     * to login or the wizard. Any other code, or a transport error, becomes FAIL with the general
     * error text.
     */
    private VolleyDataListener<DirectPostRetBean> directPostCmdListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onDataChanged(DirectPostRetBean data) {
            long code = data.getCode();
            if (0L == code) {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_CMD_SUCC));
            } else if (-3L == code || -2L == code) {
                // The long code is boxed for the lookup, so the text map is looked up with a Long
                // key, matching the get(-3L) and get(-2L) calls in the handler.
                handler.sendMessage(MsgUs.get(MSG_DIRECT_CMD_FAIL, application.getDirectRetMsg().get(code)));
            } else {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_CMD_FAIL, SysActivity.this.getString(R.string.msgGeneralError)));
            }
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            handler.sendMessage(MsgUs.get(MSG_DIRECT_CMD_FAIL, SysActivity.this.getString(R.string.msgGeneralError)));
        }
    };

    /**
     * Same mapping for cloud replies, except that codes 2, 3 and 4 also carry their own text. For
     * example, code 4 shows getDirectRetMsg().get(4L) in the fail dialog, and only a text equal to
     * that of -3 or -2 then navigates.
     */
    private VolleyDataListener<DirectPostRetBean> cloudCmdListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onDataChanged(DirectPostRetBean data) {
            L.i("Cloud cmd: " + data.toString());
            long code = data.getCode();
            if (0L == code) {
                handler.sendMessage(MsgUs.get(MSG_CLOUD_CMD_SUCC));
            } else if (-3L == code || -2L == code
                    || 2L == code || 3L == code
                    || 4L == code) {
                handler.sendMessage(MsgUs.get(MSG_CLOUD_CMD_FAIL, application.getDirectRetMsg().get(code)));
            } else {
                handler.sendMessage(MsgUs.get(MSG_CLOUD_CMD_FAIL, SysActivity.this.getString(R.string.msgGeneralError)));
            }
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            // A transport error reports only the general error text; errCode and errMsg are not
            // passed on.
            handler.sendMessage(MsgUs.get(MSG_CLOUD_CMD_FAIL, SysActivity.this.getString(R.string.msgGeneralError)));
        }
    };

}
