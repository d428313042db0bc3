/*
 * Shows the cloud devices bound to the current account in a pull-to-refresh list and lets the user
 * give each device a local name. onCreate builds the shared mList and its adapter, then configures
 * a DeviceHelper with the serial, token and phone id held by the application. Each refresh hands
 * GET_BIND_LIST to ThreadPollManager with the DEVLIST tag, and getBindListEvent, subscribed to
 * that tag, sorts the devices and refills mList in place. Each row looks up its saved name in
 * local CloudDevBean records keyed by the upper-cased serial.
 */
package com.obrato.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.bean.CloudDevBean;
import com.obrato.connect.newcloud.DeviceHelper;
import com.obrato.connect.newcloud.bean.Device;
import com.obrato.connect.newcloud.bean.RevDataFormat;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simple.eventbus.Subscriber;

import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.widget.PtrEasyHeader;

/**
 * 云设备管理
 */
public class CloudManagerActivity extends BaseActivity {
    private ObraToApplication application = null;

    //pull to refresh
    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;

    /**
     * Configured at the end of onCreate. A refresh only starts from a user pull or from onResume's
     * delayed autoRefresh, so the helper has its serial, token and client id before onRefreshBegin
     * passes it on.
     */
    private DeviceHelper deviceHelper;

    private ListView mLv;
    /**
     * The adapter is built over this exact list, so updates must clear and refill it and then
     * notify, rather than assign a new list.
     */
    private ArrayList<Device> mList;
    private ArrayAdapter<Device> adapter;

    private interface EventName {
        String DEVLIST = "getBindListEvent1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_manager);

        // Order matters here. initVariable creates mList before loadData hands it to the adapter,
        // and initViews finds mLv before loadData sets the adapter on it.
        initVariable();
        initViews();
        loadData();

        deviceHelper = new DeviceHelper();
        deviceHelper.setDevid(application.getDevSn());
        deviceHelper.setToken(application.getToken());
        deviceHelper.setClient_id(application.getPhoneUUID());

    }

    private void initVariable() {

        application = (ObraToApplication) getApplication();
        mList = new ArrayList<>();

    }

    private void initViews() {
        TextView tvTmp = (TextView) findViewById(R.id.wifi_power_activity_back_tv);
        tvTmp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudManagerActivity.this.onBackPressed();
            }
        });

        mLv = (ListView) findViewById(R.id.ac_cloud_m_list);

        initPullToRefresh();
    }

    private void loadData() {
        adapter = new CloudAdater(this);
        mLv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * 初始化下拉刷新控件
     */
    private void initPullToRefresh() {
        ptrHeader = new PtrEasyHeader(this);
        ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
        ptrHeader.setReleasePromptString(getString(R.string.promptCloudDevRelease));
        ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

        ptrFL = (PtrFrameLayout) findViewById(R.id.cloud_m_activity_pfl);
        ptrFL.setHeaderView(ptrHeader);
        ptrFL.addPtrUIHandler(ptrHeader);
        ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // canScrollVertically(-1) is true while the list can still scroll up, so a pull
                // starts a refresh only when the list is at its top.
                return !mLv.canScrollVertically(-1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Passes the method name, the configured helper and the event tag; the outcome is
                // handled by getBindListEvent.
                ThreadPollManager.startOnThread(DeviceHelper.Method.GET_BIND_LIST.toString(),deviceHelper,EventName.DEVLIST);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 延迟200ms，保证窗口完全显示了
        mLv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs the same onRefreshBegin path, so the device list reloads every time the
                // screen resumes.
                ptrFL.autoRefresh(true);
            }
        }, 200);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * There are three outcomes: isSuccessful false, a non-zero code, or success. Every branch
     * calls refreshComplete so the header collapses. On an empty device list the method clears the
     * rows, shows a toast, and returns early after completing the refresh.
     */
    @Subscriber(tag = EventName.DEVLIST)
    public void getBindListEvent(RevDataFormat<ArrayList<Device>> result){
        if (result.isSuccessful) {
            if (result.getCode() == 0 ) {
                ptrHeader.setUpdatedString("亲，已获取最新云设备列表");
                if(result.getDev_list().size()==0){
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    ToastUs.showLongly(this,"没有绑定的设备");
                    ptrHeader.setUpdatedString("没有绑定的设备");
                    ptrFL.refreshComplete();
                    return ;
                }
                List<Device> list = result.getDev_list();
                // Comparing rhs to lhs reverses the natural order of the online values, so the
                // higher value is listed first. getView treats "0" as offline.
                Collections.sort(list, new Comparator<Device>() {
                    @Override
                    public int compare(Device lhs, Device rhs) {
                        return rhs.getOnline().compareTo(lhs.getOnline());
                    }
                });
                // The list is refilled in place because the adapter holds this same list object.
                mList.clear();
                mList.addAll(list);
                adapter.notifyDataSetChanged();
            } else {
                ptrHeader.setUpdatedString("亲，已获取云设备列表异常");
            }

            ptrFL.refreshComplete();
        } else {
            ptrHeader.setUpdatedString("亲，已获取云设备列表异常");
            ptrFL.refreshComplete();
        }
    }


    /**
     * Builds one row per device in mList, combining server data (serial and online state) with a
     * locally stored name.
     */
    class CloudAdater  extends ArrayAdapter<Device> {

        public CloudAdater(Context context){
            super(context,R.layout.item_cloud_dev,mList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout newView;
            // New rows are a LinearLayout with the item layout inflated into it (attachToRoot
            // true). That is why a recycled convertView can be cast back to LinearLayout.
            if (convertView == null) {
                newView = new LinearLayout(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.item_cloud_dev, newView, true);
            } else {
                newView = (LinearLayout) convertView;
            }

            final ImageView ivEdit = (ImageView) newView.findViewById(R.id.item_cloud_m_iv_edit);
            final EditText etName = (EditText) newView.findViewById(R.id.item_cloud_m_name);

            TextView tvMac = (TextView) newView.findViewById(R.id.item_cloud_m_tv_mac);
            TextView tvState = (TextView) newView.findViewById(R.id.item_cloud_m_tv_state);

            final Device dev = mList.get(position);
            // Looks up the record by the upper-cased serial, the same key used when a new bean is
            // created. A saved name is therefore found on later binds.
            List<CloudDevBean> found = CloudDevBean.find(CloudDevBean.class, "devid=?", dev.getSerialNumber().toUpperCase());

            // 本地没有记录时新建一个，编辑名称时才保存
            final CloudDevBean devBean;
            if (found.isEmpty()) {

                // The new bean is not stored here. It is only persisted when an edit is confirmed
                // in the click handler.
                devBean = new CloudDevBean(dev.getSerialNumber().toUpperCase(),dev.getSerialNumber());

            } else {
                devBean = found.get(0);

            }

            tvMac.setText(dev.getSerialNumber());
            // Any value other than "0" is shown as online.
            if(dev.getOnline().equals("0")){
                tvState.setText("离线");
            }else{
                tvState.setText("在线");
            }
            etName.setText(devBean.getName());

            // The listener is replaced on every bind, so a recycled row edits the bean of its
            // current device. The EditText's enabled state serves as the edit-mode flag. The first
            // tap enables the field, focuses it and switches the icon. The next tap disables it
            // and stores the text.
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(etName.isEnabled()){
                        etName.setEnabled(false);
                        ivEdit.setImageResource(R.drawable.ic_action_name);
                        devBean.setName(etName.getText().toString());

                        // For a bean created above, this save creates the local record that later
                        // lookups by devid find.
                        devBean.save();
                    }else{
                        etName.setEnabled(true);
                        etName.requestFocus();
                        ivEdit.setImageResource(R.drawable.ic_action_finish);

                    }
                }
            });
            return newView;
        }
    }



}
