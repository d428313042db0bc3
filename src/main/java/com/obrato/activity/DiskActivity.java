/*
 * Hosts a UsbStoreFragment under a pull-to-refresh frame and an upload button, and talks to the
 * rest of the app over the default EventBus. A pull or an automatic refresh posts an empty string
 * tagged "checkUsbEvent". A SHOW_RESULT_MSG event sets the header text and ends the refresh.
 * CHECK_FRESH events carry a scroll offset that decides whether pulling is allowed. A file chosen
 * in FileActivity is posted as "postUsbUploadFile". The activity registers on the bus in onCreate
 * and unregisters in onDestroy.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.fragment.UsbStoreFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import tools.androidtools.L;
import tools.widget.PtrEasyHeader;

/**
 * 磁盘管理界面，显示USB存储信息和上传按钮
 */

public class DiskActivity extends Activity {

    private RequestQueue que;
    private ObraToApplication application;
    private EventBus bus;
    private UsbStoreFragment mUsbFragment;

    private TextView tvback;
    private ScrollView scrollView;

    //for PtrFrameLayout
    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;
    /**
     * Read by checkCanDoRefresh. It starts true so the first automatic refresh can run, and
     * checkFreshEvent rewrites it.
     */
    private boolean isFresh = true; //能刷



    public interface EventName {
        String CHECK_FRESH = "checkFreshEvent";

        String SHOW_RESULT_MSG = "showResutlMsgEvent";

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk);

        application = (ObraToApplication) getApplication();
        que = application.getRequestQueue();
        bus = EventBus.getDefault();
        // Registration happens before the first refresh can post anything. It is paired with
        // unregister in onDestroy.
        bus.register(this);


        initData();

        initViews();
        initPullToRefresh();
        // The automatic refresh is skipped only while the shared countdown dialog exists, is
        // visible and is attached.
        if(ObraToApplication.easyCountDownDialog ==null
                || (!ObraToApplication.easyCountDownDialog.isVisible())
                || ObraToApplication.easyCountDownDialog.isDetached()){
            // 延迟100ms，保证窗口完全显示了
            tvback.postDelayed(new Runnable() {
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
        super.onDestroy();
    }

    public void initViews(){

        tvback = (TextView)findViewById(R.id.disk_activity_back_tv);
        tvback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiskActivity.this.onBackPressed();
            }
        });

        ImageView v = (ImageView)findViewById(R.id.ivUpload);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DiskActivity.this,FileActivity.class);
                // REQUEST_CODE (0x10, i.e. 16) is the value onActivityResult checks to recognise
                // this pick.
                startActivityForResult(i, REQUEST_CODE);
                // overridePendingTransition exists only from API level 5 (ECLAIR), hence the
                // version guard.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                    DiskActivity.this.overridePendingTransition(R.anim.alpha_in,
                            R.anim.alpha_out);
                }
            }
        });

        // initData must run before this so mUsbFragment is not null when it is placed into
        // frameLayout.
        getFragmentManager().
                beginTransaction().
                replace(R.id.frameLayout,mUsbFragment)
                .commit();

    }

    public void initData() {

        mUsbFragment = new UsbStoreFragment();
        Bundle bundle = new Bundle();
        mUsbFragment.setArguments(bundle);

    }

    /**
     * 初始化下拉刷新控件
     */
    private void initPullToRefresh() {
        ptrHeader = new PtrEasyHeader(this);
        ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
        ptrHeader.setReleasePromptString(getString(R.string.promptUsbRelease));
        ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

        ptrFL = (PtrFrameLayout) findViewById(R.id.disk_activity_pfl);
        ptrFL.setHeaderView(ptrHeader);
        ptrFL.addPtrUIHandler(ptrHeader);
        ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the last reported scroll offset was 0.
                return DiskActivity.this.isFresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The payload is empty; only the tag carries meaning.
                bus.post("","checkUsbEvent");
            }
        });
    }

    @Override
    public void onStart(){
        super.onStart();
        // onStart and onResume both call reload. Its body only runs when application is still
        // null.
        reload();
    }

    @Override
    public void onResume(){
        super.onResume();
        reload();
    }
    private void reload() {

        //重新从gloable的类里读取存储的值
        if (null == application) {
            application = (ObraToApplication) getApplication();

            SharedPreferences sp = application.getSharedPreferences();
            // A missing key defaults to CLOUD. Any stored value other than DIRECT's string is also
            // treated as cloud.
            String type = sp.getString(getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
            if (ConnectType.DIRECT.toString().equals(type)) {

                application.setConnectType(ConnectType.DIRECT);

                application.setDirectPassword(sp.getString(getString(R.string.keyDirectPassword), ""));
                application.setDirectUsername(sp.getString(getString(R.string.keyDirectUser), ""));
            } else {
                application.setConnectType(ConnectType.CLOUD);
                application.setCloudPassword(sp.getString(getString(R.string.keyCloudPassword), ""));
                application.setCloudUsername(sp.getString(getString(R.string.keyCloudUser), ""));
                // A missing timestamp becomes 0, and missing strings become "".
                application.setTimestamp(sp.getLong(getString(R.string.keyTimestamp), 0));
                application.setDevSn(sp.getString(getString(R.string.keyDevID), ""));
            }


            que = application.getRequestQueue();
        }

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


    //for 文件上传
    private final int REQUEST_CODE = 0x10;
    // 处理选择上传文件的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for this request code with RESULT_OK is handled. Cancelled picks are
        // ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("filePath");
            L.i(filePath);
            // An empty path is not posted, so no upload is requested.
            if(!filePath.equals("")){
                bus.post(filePath,"postUsbUploadFile");
            }
        }

    }

    @Subscriber(tag=EventName.CHECK_FRESH)
    public void checkFreshEvent(int scrollY){
        // Offset 0 means the content is at its top. For example, 120 disables pulling until a
        // later event reports 0.
        if(scrollY == 0){
            isFresh = true;
        }else{
            isFresh = false;
        }
    }

    @Subscriber(tag =EventName.SHOW_RESULT_MSG)
    public void showResultMsgEvent(String msg){
        // Shows the received message in the header and then ends the refresh animation.
        ptrHeader.setUpdatedString(msg);
        ptrFL.refreshComplete();
    }
}
