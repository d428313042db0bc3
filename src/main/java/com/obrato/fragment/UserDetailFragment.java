/*
 * Shows one network client's details and lets the user delete it, block or unblock it, switch and
 * tune its speed limit, rename it, and set the WAN bandwidth that speed limits depend on. The
 * client bean and its id come from the fragment arguments. Each edit writes an action code and
 * value into the shared directPostTermParamBean and posts a message to FragmentHandler. In direct
 * mode the handler sends a Volley JSON request; in cloud mode it runs UserClientHelper on a pool
 * thread. Direct results return as handler messages and cloud results as EventBus events tagged by
 * EventName; both update the views, or roll a control back to the client's stored state, by
 * reading the action back from that same bean.
 */
package com.obrato.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudPostUserManager;
import com.obrato.connect.direct.bean.DirectGetWanBandWidth;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.bean.DirectPostTermParamBean;
import com.obrato.connect.direct.bean.DirectUserBean;
import com.obrato.connect.direct.volley.DirectPostTermParamManager;
import com.obrato.connect.newcloud.UserClientHelper;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.BandWidth;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.UserClientAction;
import com.obrato.constants.GateWayAddress;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.widget.EasyInputDialog;

/**
 * The arguments must hold a DirectUserBean parcelable keyed by its class name and an int under
 * "id"; onCreate reads both without checks.
 */
public class UserDetailFragment extends Fragment {


    private TextView opTV = null;
    private ToggleButton localTB = null;
    private TextView devTV = null;
    private EditText ipET = null;
    private EditText macET = null;
    /**
     * Indexed by the client's connect type, in ConnectTypeRBIDs order; bean2View checks the one
     * whose index equals the bean value, so the type must be 0, 1 or 2.
     */
    private RadioButton[] ConnectTypeRBs = null;

    /**
     * Indexed by status in ConnectStatusRBIDs order: 0 offline, 1 online, 2 forbidden. Only index
     * 2 has a listener that sends a request, and changing which status is checked is how blocking
     * and unblocking are requested.
     */
    private RadioButton[] ConnectStatusRBs = null;
    private TextView commentTV = null;
    private ToggleButton limitTB = null;
    private SeekBar limitSB = null;
    private TextView limitTV = null;

    /**
     * Seek bar position saved when a drag starts; the action 3 failure branches restore the bar
     * and its label to this value.
     */
    private int prevProgress;

    private TextView bandWTv;
    private LinearLayout bandll;

    /**
     * Array order matters because bean2View uses the integer connect type and status as indexes
     * into the button arrays built from these IDs.
     */
    private static int[] ConnectTypeRBIDs = {R.id.user_detail_frag_24G_rb, R.id.user_detail_frag_5G_rb, R.id.user_detail_frag_lan_rb};
    private static int[] ConnectStatusRBIDs = {R.id.user_detail_frag_offline_rb, R.id.user_detail_frag_online_rb, R.id.user_detail_frag_forbidden_rb};

    /**
     * Message codes for posting a terminal parameter are looked up per connect type (DIRECT or
     * CLOUD) and per stage (request, failure, success); handleMessage tells them apart only by
     * these values.
     */
    private static final int MSG_DIRECT_POST_TERM = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_TERMINAL).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_POST_TERM_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_TERMINAL).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_POST_TERM_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_TERMINAL).get(ConnectType.OpMsgType.SUCC);

    private static final int MSG_CLOUD_POST_TERM = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_TERMINAL).get(ConnectType.OpMsgType.OP);
    private static final int MSG_CLOUD_POST_TERM_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_TERMINAL).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_CLOUD_POST_TERM_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_TERMINAL).get(ConnectType.OpMsgType.SUCC);

    /**
     * Fixed codes for the direct WAN bandwidth get and set; handleMessage tests the looked-up
     * terminal codes first, so any equal value would be taken by the earlier branch.
     */
    private static final int MSG_DIRECT_GET_BAND = 1989;
    private static final int MSG_DIRECT_GET_BAND_FAIL = 1990;
    private static final int MSG_DIRECT_GET_BAND_SUCC = 1991;

    private static final int MSG_DIRECT_POST_BAND = 2989;
    private static final int MSG_DIRECT_POST_BAND_FAIL = 2990;
    private static final int MSG_DIRECT_POST_BAND_SUCC = 2991;

    private ObraToApplication application;
    private RequestQueue que;
    /**
     * The only request state for terminal edits: its id is set once in onCreate, while action,
     * value and bandWidthPer are overwritten by each edit and read back by every result handler.
     */
    private DirectPostTermParamBean directPostTermParamBean;
    /**
     * Created lazily by FragmentHandler on the first request of its kind and reused afterwards.
     */
    private DirectPostTermParamManager directPostTermParamManager;
    private CloudPostUserManager cloudPostUserManager;

    /**
     * Both helpers carry the phone UUID, device serial and token copied from the application in
     * onCreate; later token changes in the application are not copied.
     */
    private UserClientHelper userClientHelper;

    private WifiHelper wifiHelper;


    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep it
     * reachable.
     */
    private Handler handler = new FragmentHandler(this);

    private int id;

    /**
     * Snapshot from the arguments; nothing here updates it after a successful change, so every
     * rollback resets the status buttons to the status the screen opened with.
     */
    private DirectUserBean user;


    /**
     * Reads the arguments, prepares the request bean and helpers, and registers for EventBus
     * results; a null arguments bundle throws here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        user = bundle.getParcelable(DirectUserBean.class.getName());
        id = bundle.getInt("id");
        application = (ObraToApplication) getActivity().getApplication();
        que = application.getRequestQueue();

        directPostTermParamBean = new DirectPostTermParamBean();
        directPostTermParamBean.setId((long) id);

        // register plus registerSticky also delivers sticky events posted before creation;
        // showBandWidth removes its sticky event once it has shown it.
        EventBus.getDefault().register(this);
        EventBus.getDefault().registerSticky(this);

        userClientHelper = new UserClientHelper();
        userClientHelper.setClient_id(application.getPhoneUUID());
        userClientHelper.setDevid(application.getDevSn());
        userClientHelper.setToken(application.getToken());

        wifiHelper = new WifiHelper();
        wifiHelper.setClient_id(application.getPhoneUUID());
        wifiHelper.setDevid(application.getDevSn());
        wifiHelper.setToken(application.getToken());
    }


    /**
     * Binds the views, wires each control to a request path, sets which status buttons are
     * visible, and fills every field through bean2View.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        bandWTv = (TextView) view.findViewById(R.id.user_detail_frag_bandWidth_2_tv);
        bandll = (LinearLayout) view.findViewById(R.id.user_detail_frag_bandWidth_ll);

        opTV = (TextView) view.findViewById(R.id.user_detail_frag_op_tv);
        opTV.setClickable(true);
        opTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is allowed only when status is 0; any other status gets a toast and
                // sends nothing.
                if (!(0 == user.getStatus())) {
                    ToastUs.showShortly(getActivity(), "在线设备不能删除");
                } else {
                    // Both branches send action 0 with whatever value the bean already holds; only
                    // the message code, and so the transport, differs.
                    if (application.getConnectType() == ConnectType.DIRECT) {
                        directPostTermParamBean.setAction(0L);
                        handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM));
                    } else {
                        directPostTermParamBean.setAction(0L);
                        handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM));
                    }
                }
            }
        });
        devTV = (TextView) view.findViewById(R.id.user_detail_frag_dev_type_tv);
        localTB = (ToggleButton) view.findViewById(R.id.user_detail_frag_local_tb);
        // Local flag, IP and MAC are display only; bean2View fills them.
        localTB.setEnabled(false);
        limitTB = (ToggleButton) view.findViewById(R.id.user_detail_frag_limit_tb);
        limitTV = (TextView) view.findViewById(R.id.user_detail_frag_percent_tv);
        limitSB = (SeekBar) view.findViewById(R.id.user_detail_frag_limit_sb);
        // A maximum of 100 makes progress a percentage, which onStopTrackingTouch sends as
        // bandWidthPer.
        limitSB.setOnSeekBarChangeListener(sbOnSeekBarChangeListener);
        limitSB.setMax(100);

        ipET = (EditText) view.findViewById(R.id.user_detail_frag_ip_2_tv);
        ipET.setEnabled(false);
        macET = (EditText) view.findViewById(R.id.user_detail_frag_mac_2_tv);
        macET.setEnabled(false);
        commentTV = (TextView) view.findViewById(R.id.user_detail_frag_comment_2_tv);
        commentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens an input dialog for a new remark and posts action 4 with the typed text.
                final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId("请输入新备注名", R.layout.dialog_textview_buttons);
                dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String remark = dlgFrag.readText(R.id.dialog_dev_2_tv);
                        // Text over 20 characters gets a toast and sends nothing; an accepted
                        // remark is written to commentTV only after a success result arrives.
                        if (remark.length() > 20) {
                            ToastUs.showShortly(getActivity(), "备注长度不能超过20位");
                            dlgFrag.dismiss();
                        } else {
                            directPostTermParamBean.setAction(4L);
                            directPostTermParamBean.setValue(remark);
                            if (application.getConnectType() == ConnectType.DIRECT)
                                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM));
                            else
                                handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM));
                        }
                    }
                }).

                        show(getFragmentManager(), null);
            }
        });

        bandWTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the WAN bandwidth in Mbps and sends it over the cloud helper or the
                // direct HTTP API, depending on the connect type.
                final EasyInputDialog dlgFrag = EasyInputDialog.fromLayoutId("请输入实际带宽(Mbps)", R.layout.dialog_textview_buttons);
                dlgFrag.withOkClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String remark = dlgFrag.readText(R.id.dialog_dev_2_tv);
                        // Only ASCII digits are accepted, so negatives, decimals and an empty
                        // string fail here. Values are then limited to 1 to 100 Mbps; more than
                        // nine digits is out of range before it is parsed.
                        Pattern pattern = Pattern.compile("[0-9]+");
                        if (!pattern.matcher(remark).matches()) {
                            ToastUs.showShortly(getActivity(), "带宽必须为数字");
                            dlgFrag.dismiss();
                        } else if (remark.length() > 9 || Integer.parseInt(remark) > 100 || Integer.parseInt(remark) == 0) {
                            dlgFrag.dismiss();
                            ToastUs.showShortly(getActivity(), "长度必须是1到100的整数");
                        } else {
                            dlgFrag.dismiss();
                            // The progress dialog opened here is closed by setBandWidth in cloud
                            // mode, or by MSG_DIRECT_POST_BAND_SUCC or _FAIL in direct mode.
                            DlgUs.getProgressDialog(getActivity(), null, getString(R.string.msgSubmitting));
                            if (application.getConnectType().equals(ConnectType.CLOUD)) {
                                BandWidth bandWidth = new BandWidth();
                                bandWidth.setAuto(0);
                                // Mbps is multiplied by 1024 before sending; 20 becomes 20480.
                                // Auto 0 marks the value as set by hand, and display code divides
                                // by 1024 again.
                                bandWidth.setBandWidth(Integer.parseInt(remark) * 1024L);
                                // Runs SET_BAND_WIDTH on a pool thread; the result comes back as
                                // an EventBus event tagged SET_BAND_WIDTH, handled by
                                // setBandWidth.
                                ThreadPollManager.startOnThread(WifiHelper.Method.SET_BAND_WIDTH.toString(), wifiHelper, bandWidth, EventName.SET_BAND_WIDTH);
                            } else {
                                // The typed value is parked in the hint and copied into the text
                                // only on MSG_DIRECT_POST_BAND_SUCC, so the shown bandwidth
                                // changes only after the gateway accepts it.
                                postWanBandWidth(Long.valueOf(remark));
                                bandWTv.setHint(remark);
                            }
                        }
                    }
                }).

                        show(getFragmentManager(), null);
            }
        });


        ConnectTypeRBs =

                new RadioButton[]{(RadioButton) view.findViewById(ConnectTypeRBIDs[0]), (RadioButton) view.findViewById(ConnectTypeRBIDs[1]), (RadioButton) view.findViewById(ConnectTypeRBIDs[2])};

        for (RadioButton rb : ConnectTypeRBs) {
            // Connect type is shown but cannot be changed by tapping.
            rb.setClickable(false);
        }

        ConnectStatusRBs =

                new RadioButton[]{(RadioButton) view.findViewById(ConnectStatusRBIDs[0]), (RadioButton) view.findViewById(ConnectStatusRBIDs[1]), (RadioButton) view.findViewById(ConnectStatusRBIDs[2])};

        // bean2View detaches this listener and attaches an equivalent one, so the one that stays
        // active is set there.
        ConnectStatusRBs[2].

                setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        doForbidCBOnCheckedChanged();
                    }
                });


        // An offline client shows only the offline button, kept as INVISIBLE space for the others.
        // A client with any other status hides offline with GONE, so it can be switched only
        // between online and forbidden.
        if (user.getStatus() == 0) {

            ConnectStatusRBs[1].setVisibility(View.INVISIBLE);
            ConnectStatusRBs[2].setVisibility(View.INVISIBLE);
        } else {
            ConnectStatusRBs[0].setVisibility(View.GONE);
        }

        // Must run after every view above is bound, since bean2View writes to all of them.
        bean2View(user);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Only direct mode fetches the bandwidth on resume; in cloud mode bandWTv is filled by the
        // GET_BAND_WIDTH event instead.
        if (application.getConnectType() == ConnectType.DIRECT)
            getWanBandWidth();
    }

    @Override
    public void onDestroy() {
        // Removing all callbacks drops queued messages and the delayed toast and dialog runnables,
        // so none of them runs against a destroyed fragment.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    private static interface EventName {
        String SET_BAND_WIDTH = "setBandWidthEvent";
        String GET_BAND_WIDTH = "getBandWidthEvent";
        String SET_USER_CLIENT = "setUserClient";
    }

    /**
     * 设置网络带宽
     */
    private void postWanBandWidth(Long bandWidth) {

        String address = GateWayAddress.SERVER_ADDRESS;
        if (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }

        String api = "/api/ntwk/setWanBandWidth";
        if (api.startsWith("/")) {
            api = api.substring(1);
        }

        String url = address + "/" + api;

        JSONObject data = new JSONObject();
        try {
            // Converts Mbps to the unit the gateway uses, the same factor of 1024 used in the
            // cloud path; 20 becomes 20480.
            data.put("bandWidth", bandWidth * 1024);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    // Code 0 counts as success and any other code as failure; both go to the
                    // handler, which closes the progress dialog.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        handler.sendEmptyMessage(MSG_DIRECT_POST_BAND_SUCC);
                    } else {
                        handler.sendEmptyMessage(MSG_DIRECT_POST_BAND_FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(MSG_DIRECT_POST_BAND_FAIL);
            }
        });

        // Volley runs the request off the main thread and calls the listeners back on the main
        // thread, so the handler messages are processed in order with the UI.
        que.add(jsonObjectRequest);

    }

    /**
     * 获取网络带宽
     */
    private void getWanBandWidth() {
        // Builds the URL in the same way as postWanBandWidth.
        String address = GateWayAddress.SERVER_ADDRESS;
        if (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }

        String api = "/api/ntwk/getWanBandWidth";
        if (api.startsWith("/")) {
            api = api.substring(1);
        }

        String url = address + "/" + api;

        // With a null body, this JsonObjectRequest constructor issues a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A body missing "auto" or "bandWidth" still sends the success message but with a
                // null object; the handler then shows "0", the same as on a network error.
                DirectGetWanBandWidth directGetWanBandWidth = null;
                try {
                    directGetWanBandWidth = new DirectGetWanBandWidth();
                    directGetWanBandWidth.setAuto(jsonObject.getInt("auto"));
                    directGetWanBandWidth.setBandWidth(jsonObject.getLong("bandWidth"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    directGetWanBandWidth = null;
                }
                Message msg = new Message();
                msg.what = MSG_DIRECT_GET_BAND_SUCC;
                msg.obj = directGetWanBandWidth;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(MSG_DIRECT_GET_BAND_FAIL);
            }
        });

        que.add(jsonObjectRequest);

    }


    /**
     * Shows the cloud bandwidth in Mbps, for example 51200 becomes "50". Auto mode or any failure
     * shows "0", which makes the limit toggle refuse to switch. Removing the sticky event stops it
     * from being delivered again on the next sticky registration.
     */
    @Subscriber(tag = EventName.GET_BAND_WIDTH)
    public void showBandWidth(RevDataFormat<BandWidth> result) {
        if (result.isSuccessful && result.getCode() == 0) {
            BandWidth bandWidth = result.getApp_data();
            if (bandWidth.getAuto() == 0) {
                bandWTv.setText(bandWidth.getBandWidth() / 1024 + "");
            } else {
                bandWTv.setText("0");
            }
        } else {
            bandWTv.setText("0");
        }
        EventBus.getDefault().removeStickyEvent(result.getClass(), EventName.GET_BAND_WIDTH);
    }

    @Subscriber(tag = EventName.SET_BAND_WIDTH)
    public void setBandWidth(RevDataFormat<BandWidth> results) {

        // On success the dialog dismissal, toast and new text wait 4 seconds; the return skips the
        // final dismiss so it cannot close the dialog early. Failures toast and dismiss at once.
        if (results.isSuccessful) {
            if (results.getCode() == 0) {
                final BandWidth bandWidth = results.getApp_data();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DlgUs.dismissProgressDialog();
                        ToastUs.showShortly(getActivity(), ResUs.getString(getActivity(), R.string.msgSubmitSucc));
                        bandWTv.setText(bandWidth.getBandWidth() / 1024 + "");
                    }
                }, 1000 * 4);
                return;
            } else {
                ToastUs.showShortly(getActivity(), results.getMsg());
            }
        } else {
            ToastUs.showShortly(getActivity(), "网络错误");
        }
        DlgUs.dismissProgressDialog();
    }

    /**
     * 设备限速开关
     */
    private void doLimitTBOnCheckedChanged() {
        // Action 2 is sent from the click listener, after the toggle has already flipped, so
        // isChecked is the requested state: "1" to enable, "0" to disable.
        directPostTermParamBean.setAction(2L);
        directPostTermParamBean.setValue(limitTB.isChecked() ? "1" : "0");
        if (application.getConnectType() == ConnectType.DIRECT)
            handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM));
        else
            handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM));
    }

    /**
     * 设备禁用开关
     */
    private void doForbidCBOnCheckedChanged() {
        // Runs on both check and uncheck of the forbidden button. Checking it sends "2"; when a
        // forbidden client's online button is chosen, forbidden unchecks and "1" is sent. These
        // values match status indexes 2 and 1.
        directPostTermParamBean.setAction(1L);
        directPostTermParamBean.setValue(ConnectStatusRBs[2].isChecked() ? "2" : "1");
        if (application.getConnectType() == ConnectType.DIRECT)
            handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM));
        else
            handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM));
    }

    /**
     * 解析对象到界面中
     */
    private void bean2View(DirectUserBean bean) {

        // Copies every display field from the bean; the status and limit controls below have their
        // listeners detached first so programmatic changes send nothing.
        devTV.setText(getString(R.string.titleDevType) + ": " + bean.getDevType());
        localTB.setChecked(1 == bean.getLocal());
        ipET.setText(bean.getIpAddr());
        macET.setText(bean.getMacAddr());
        commentTV.setText(bean.getComment());

        // Throws if the connect type is outside 0..2, because it indexes the three-button array
        // directly.
        ConnectTypeRBs[bean.getConnectType().intValue()].setChecked(true);

        // Without detaching, setChecked on a status button could fire doForbidCBOnCheckedChanged
        // and post a block or unblock request during display.
        ConnectStatusRBs[2].setOnCheckedChangeListener(null);
        int status = bean.getStatus().intValue();
        ConnectStatusRBs[status].setChecked(true);

        // Offline and online clients can only be moved to forbidden, so the other two buttons are
        // made unclickable. For a forbidden client they become clickable so it can be unblocked.
        if (status == 0 || 1 == status) {
            ConnectStatusRBs[0].setClickable(false);
            ConnectStatusRBs[1].setClickable(false);
        } else {
            ConnectStatusRBs[0].setClickable(true);
            ConnectStatusRBs[1].setClickable(true);
        }

        ConnectStatusRBs[2].

                setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        doForbidCBOnCheckedChanged();
                    }
                });


        // limitTB sends requests only from its click listener, so programmatic setChecked here and
        // in the rollbacks never posts action 2.
        limitTB.setOnCheckedChangeListener(null);

        // limitEnable 1 shows the slider and label at speedPer. Otherwise they are hidden but
        // still preloaded, so turning the limit on later shows the last percentage.
        if (1 == bean.getLimitEnable()) {
            limitTB.setChecked(true);
            limitSB.setVisibility(View.VISIBLE);
            limitSB.setProgress(bean.getSpeedPer().intValue());
            limitTV.setVisibility(View.VISIBLE);
            limitTV.setText("当前限速百分比：" + bean.getSpeedPer() + "%");
        } else {
            limitTB.setChecked(false);
            limitSB.setVisibility(View.GONE);
            limitTV.setVisibility(View.GONE);

            limitSB.setProgress(bean.getSpeedPer().intValue());
            limitTV.setText("当前限速百分比：" + bean.getSpeedPer() + "%");
        }

        limitTB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text "0" means no manual bandwidth is known (unset, auto or failed fetch); the
                // toggle is flipped back and no request is sent.
                if (bandWTv.getText().toString().equals("0")) {
                    limitTB.setChecked(!limitTB.isChecked());
                    ToastUs.showShortly(getActivity(), "请先设置网络限速带宽");
                } else
                    doLimitTBOnCheckedChanged();
            }
        });
    }

    /**
     * 处理云端终端参数设置结果
     */
    @Subscriber(tag = EventName.SET_USER_CLIENT)
    public void setUserClient(RevDataFormat<UserClientAction> result) {
        // Handles the cloud result for the same action codes as the direct success and failure
        // messages, reading the action from the shared bean to pick which control to update or
        // roll back.
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                long action = directPostTermParamBean.getAction();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DlgUs.dismissProgressDialog();
                        ToastUs.showShortly(getActivity(), ResUs.getString(getActivity(), R.string.msgSubmitSucc));
                    }
                }, 1000 * 4);
                // For a delete, the info dialog appears 5 seconds after the result, one second
                // after the success toast; its button finishes the activity.
                if (0 == action) {//删除
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DlgUs.getInfoDialog(getActivity(), "设备删除成功", "将返回设备列表", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            });
                        }
                    }, 1000 * 5);

                } else if (1 == action) {//禁用
                    // After a block or unblock succeeds, offline and online become clickable only
                    // if the client is now forbidden, matching the rule in bean2View.
                    if (ConnectStatusRBs[2].isChecked()) {
                        ConnectStatusRBs[0].setClickable(true);
                        ConnectStatusRBs[1].setClickable(true);
                    } else {
                        ConnectStatusRBs[0].setClickable(false);
                        ConnectStatusRBs[1].setClickable(false);
                    }
                } else if (2 == action) {//限速开关
                    // Value "1" means the limit was enabled, so the slider and label are shown;
                    // any other value hides them.
                    int i = "1".equals(directPostTermParamBean.getValue()) ? View.VISIBLE : View.GONE;
                    limitSB.setVisibility(i);
                    limitTV.setVisibility(i);
                } else if (4 == action) {//备注修改
                    commentTV.setText(directPostTermParamBean.getValue());
                }
                // Skips the trailing dismiss; the delayed runnable closes the progress dialog
                // together with the success toast.
                return;
            } else {
                // Server-side rejection: shows the returned message, then restores the control
                // that started the request.
                ToastUs.showShortly(getActivity(), result.getMsg());
                long action = directPostTermParamBean.getAction();
                if (1 == action) {//禁用
                    // The listener is detached so restoring the status from user does not fire
                    // another block request, then reattached.
                    ConnectStatusRBs[2].setOnCheckedChangeListener(null);
                    int status = user.getStatus().intValue();
                    ConnectStatusRBs[status].setChecked(true);

                    if (status == 0 || 1 == status) {
                        ConnectStatusRBs[0].setClickable(false);
                        ConnectStatusRBs[1].setClickable(false);
                    } else {
                        ConnectStatusRBs[0].setClickable(true);
                        ConnectStatusRBs[1].setClickable(true);
                    }

                    ConnectStatusRBs[2].

                            setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    doForbidCBOnCheckedChanged();
                                }
                            });
                } else if (2 == action) {//限速开关
                    limitTB.setOnCheckedChangeListener(null);
                    // Inverts the toggle back to its state before the click: a failed enable
                    // leaves it off again.
                    limitTB.setChecked(true != limitTB.isChecked());
                } else if (3 == action) {//限速百分比拖动条
                    // Puts the slider back where the drag began and relabels it, since the failed
                    // percentage was never applied.
                    limitSB.setProgress(prevProgress);
                    limitTV.setText("当前限速百分比：" + prevProgress + "%");
                }
            }
        } else {
            // Transport failure: same rollback as a rejected request, with a generic network error
            // toast.
            ToastUs.showShortly(getActivity(), "网络错误");
            long action = directPostTermParamBean.getAction();
            if (1 == action) {//禁用
                ConnectStatusRBs[2].setOnCheckedChangeListener(null);
                int status = user.getStatus().intValue();
                ConnectStatusRBs[status].setChecked(true);

                if (status == 0 || 1 == status) {
                    ConnectStatusRBs[0].setClickable(false);
                    ConnectStatusRBs[1].setClickable(false);
                } else {
                    ConnectStatusRBs[0].setClickable(true);
                    ConnectStatusRBs[1].setClickable(true);
                }
                ConnectStatusRBs[2].

                        setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                doForbidCBOnCheckedChanged();
                            }
                        });
            } else if (2 == action) {//限速开关
                limitTB.setOnCheckedChangeListener(null);
                limitTB.setChecked(true != limitTB.isChecked());
            } else if (3 == action) {//限速百分比拖动条
                limitSB.setProgress(prevProgress);
                limitTV.setText("当前限速百分比：" + prevProgress + "%");
            }
        }
        DlgUs.dismissProgressDialog();
    }

    private SeekBar.OnSeekBarChangeListener sbOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs on programmatic setProgress, so the label always matches the bar.
            limitTV.setText("当前限速百分比：" + progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Saved before the drag changes progress, so it is the value to restore if the request
            // fails.
            prevProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Action 3 carries the percentage in bandWidthPer, not in value; releasing at 40 sends
            // 40.
            directPostTermParamBean.setAction(3L);
            directPostTermParamBean.setBandWidthPer((long) seekBar.getProgress());
            if (application.getConnectType() == ConnectType.DIRECT)
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM));
            else
                handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM));
        }
    };

    /**
     * Listener for direct terminal posts, also handed to the cloud manager. Code 0 sends the
     * direct success message. Codes -3, -2, 2, 3 and 4 carry the application's text for that code,
     * and any other code carries a general error; both kinds go as MSG_CLOUD_POST_TERM_FAIL.
     */
    private VolleyDataListener<DirectPostRetBean> directPostTermParamListener = new VolleyDataListener<DirectPostRetBean>() {
        @Override
        public void onDataChanged(DirectPostRetBean data) {

            long code = data.getCode();
            L.i("hehe" + code + data.getMsg());
            if (0 == code) {
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM_SUCC));
            } else if (-3 == code || -2 == code || 2 == code || 3 == code || 4 == code) {
                // The message text travels in msg.obj; the failure dialog later compares it with
                // the texts for -3 and -2 to choose a navigation target.
                handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM_FAIL, application.getDirectRetMsg().get(code)));
            } else {
                handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM_FAIL, getString(R.string.msgGeneralError)));
            }
        }

        @Override
        public void onErrorOccurred(String errCode, String errMsg) {
            // Transport errors get the general error text, which matches neither navigation text,
            // so the dialog only closes.
            L.i(errMsg + "exp");
            handler.sendMessage(MsgUs.get(MSG_CLOUD_POST_TERM_FAIL, getString(R.string.msgGeneralError)));
        }

    };

    /**
     * Static, with a weak fragment reference, so a queued or delayed message cannot keep a
     * destroyed fragment alive. It reaches private fields through the frag cast.
     */
    public static class FragmentHandler extends Handler {

        public WeakReference<Fragment> ref;

        public FragmentHandler(Fragment fragment) {
            ref = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // Once the fragment has been collected, the message is dropped without any action.
            final UserDetailFragment frag = (UserDetailFragment) ref.get();
            if (frag != null) {

                if (MSG_DIRECT_POST_TERM == msg.what) {
                    // Created on first use and reused; it keeps directPostTermParamListener as its
                    // callback.
                    if (null == frag.directPostTermParamManager)
                        frag.directPostTermParamManager = new DirectPostTermParamManager(frag.que, frag.directPostTermParamListener);

                    L.i("Post term URL:" + frag.directPostTermParamManager.getURL());
                    L.i("Post term param:" + frag.directPostTermParamBean.toJSONObject());

                    // Sends the bean's current JSON with a 6000 ms timeout; the progress dialog
                    // opened next is closed by the success or failure message.
                    frag.directPostTermParamManager.doPostRequestWithTimeout(frag.directPostTermParamBean.toJSONObject(), 6000);
                    DlgUs.getProgressDialog(frag.getActivity(), null, frag.getString(R.string.msgSubmitting));
                } else if (MSG_DIRECT_POST_TERM_FAIL == msg.what) {//其它错误同网络错误

                    DlgUs.dismissProgressDialog();

                    // msg.obj may be null; a null message skips the navigation checks when the
                    // dialog button is pressed.
                    final String message = (String) msg.obj;

                    DlgUs.getInfoDialog(frag.getActivity(), ResUs.getString(frag.getActivity(), R.string.titleSubmitTermParamFail), (String) msg.obj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (message != null) {
                                if (null == frag.application)
                                    frag.application = (ObraToApplication) frag.getActivity().getApplication();
                                // The texts for codes -3 and -2 route to the login screen and the
                                // wizard; any other text only closes the dialog.
                                if (message.equals(frag.application.getDirectRetMsg().get(-3l))) {
                                    //会话过期
                                    frag.application.gotoLoginActivity(frag.getActivity());
                                } else if (message.equals(frag.application.getDirectRetMsg().get(-2l))) {
                                    frag.application.gotoWizardActivity(frag.getActivity());
                                }
                            }
                        }
                    });

                    // Restores whichever control started the failed request, using the same rules
                    // as the failure branches in setUserClient.
                    long action = frag.directPostTermParamBean.getAction();

                    if (1 == action) {//禁用
                        frag.ConnectStatusRBs[2].setOnCheckedChangeListener(null);
                        int status = frag.user.getStatus().intValue();
                        frag.ConnectStatusRBs[status].setChecked(true);

                        if (status == 0 || 1 == status) {
                            frag.ConnectStatusRBs[0].setClickable(false);
                            frag.ConnectStatusRBs[1].setClickable(false);
                        } else {
                            frag.ConnectStatusRBs[0].setClickable(true);
                            frag.ConnectStatusRBs[1].setClickable(true);
                        }


                        frag.ConnectStatusRBs[2].

                                setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        frag.doForbidCBOnCheckedChanged();
                                    }
                                });
                    } else if (2 == action) {//限速开关
                        frag.limitTB.setOnCheckedChangeListener(null);
                        frag.limitTB.setChecked(true != frag.limitTB.isChecked());
                    } else if (3 == action) {//限速百分比拖动条
                        frag.limitSB.setProgress(frag.prevProgress);
                        frag.limitTV.setText("当前限速百分比：" + frag.prevProgress + "%");
                    }
                } else if (MSG_DIRECT_POST_TERM_SUCC == msg.what) {

                    DlgUs.dismissProgressDialog();
                    ToastUs.showShortly(frag.getActivity(), ResUs.getString(frag.getActivity(), R.string.msgSubmitSucc));
                    long action = frag.directPostTermParamBean.getAction();

                    if (frag.application.getConnectType() == ConnectType.CLOUD) {
                        frag.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DlgUs.getInfoDialog(frag.getActivity(), "设备删除成功", "将返回设备列表", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        frag.getActivity().finish();
                                    }
                                });
                            }
                        }, 1000 * 3);
                    }
                    // For a delete, the info dialog appears one second after the toast; its button
                    // finishes the activity.
                    if (0 == action) {//删除
                        frag.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DlgUs.getInfoDialog(frag.getActivity(), "设备删除成功", "将返回设备列表", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        frag.getActivity().finish();
                                    }
                                });
                            }
                        }, 1000 * 1);
                    } else if (1 == action) {//禁用
                        // Offline and online become clickable only when the client ended up
                        // forbidden.
                        if (frag.ConnectStatusRBs[2].isChecked()) {
                            frag.ConnectStatusRBs[0].setClickable(true);
                            frag.ConnectStatusRBs[1].setClickable(true);
                        } else {
                            frag.ConnectStatusRBs[0].setClickable(false);
                            frag.ConnectStatusRBs[1].setClickable(false);
                        }

                    } else if (2 == action) {//限速开关
                        // Value "1" means the limit was enabled, so the slider and label are
                        // shown; any other value hides them.
                        int i = "1".equals(frag.directPostTermParamBean.getValue()) ? View.VISIBLE : View.GONE;
                        frag.limitSB.setVisibility(i);
                        frag.limitTV.setVisibility(i);
                    } else if (4 == action) {//备注修改
                        // The remark is shown only now, after the device accepted it.
                        frag.commentTV.setText(frag.directPostTermParamBean.getValue());
                    }

                } else if (MSG_CLOUD_POST_TERM == msg.what) {
                    if (null == frag.cloudPostUserManager)
                        frag.cloudPostUserManager = new CloudPostUserManager(frag.que, frag.directPostTermParamListener);
                    L.i("Post term param:" + frag.directPostTermParamBean.toJSONObject());
                    // Converts the shared bean to the cloud action format.
                    UserClientAction userClientAction = new UserClientAction();
                    userClientAction.fromDirectPostTermParamBean(frag.directPostTermParamBean);
                    if (userClientAction.getAction() == 3) {
                        userClientAction.setValue(1);
                    }
                    // The cloud result returns as a SET_USER_CLIENT event to setUserClient, not as
                    // a handler message; setUserClient also closes the progress dialog opened
                    // next.
                    ThreadPollManager.startOnThread(UserClientHelper.Method.SET_USER_CLIENT.toString(), frag.userClientHelper, userClientAction, EventName.SET_USER_CLIENT);
                    DlgUs.getProgressDialog(frag.getActivity(), null, ResUs.getString(frag.getActivity(), R.string.msgSubmitting));
                } else if (MSG_CLOUD_POST_TERM_FAIL == msg.what) {//其它错误同网络错误

                    DlgUs.dismissProgressDialog();

                    final String message = (String) msg.obj;

                    DlgUs.getInfoDialog(frag.getActivity(), ResUs.getString(frag.getActivity(), R.string.titleSubmitTermParamFail), (String) msg.obj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (message != null) {
                                if (null == frag.application)
                                    frag.application = (ObraToApplication) frag.getActivity().getApplication();
                                // The texts for codes -3 and -2 route to the login screen and the
                                // wizard, as in the direct failure branch.
                                if (message.equals(frag.application.getDirectRetMsg().get(-3l))) {
                                    //会话过期
                                    frag.application.gotoLoginActivity(frag.getActivity());
                                } else if (message.equals(frag.application.getDirectRetMsg().get(-2l))) {
                                    frag.application.gotoWizardActivity(frag.getActivity());
                                }
                            }
                        }
                    });

                    // Same per-action rollback as the direct failure branch.
                    long action = frag.directPostTermParamBean.getAction();

                    if (1 == action) {//禁用
                        frag.ConnectStatusRBs[2].setOnCheckedChangeListener(null);
                        int status = frag.user.getStatus().intValue();
                        frag.ConnectStatusRBs[status].setChecked(true);

                        if (status == 0 || 1 == status) {
                            frag.ConnectStatusRBs[0].setClickable(false);
                            frag.ConnectStatusRBs[1].setClickable(false);
                        } else {
                            frag.ConnectStatusRBs[0].setClickable(true);
                            frag.ConnectStatusRBs[1].setClickable(true);
                        }


                        frag.ConnectStatusRBs[2].

                                setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        frag.doForbidCBOnCheckedChanged();
                                    }
                                });
                    } else if (2 == action) {//限速开关
                        frag.limitTB.setOnCheckedChangeListener(null);
                        frag.limitTB.setChecked(true != frag.limitTB.isChecked());
                    } else if (3 == action) {//限速百分比拖动条
                        frag.limitSB.setProgress(frag.prevProgress);
                        frag.limitTV.setText("当前限速百分比：" + frag.prevProgress + "%");
                    }
                } else if (MSG_CLOUD_POST_TERM_SUCC == msg.what) {

                } else if (MSG_DIRECT_GET_BAND_FAIL == msg.what) {
                    // A failed fetch shows "0", which makes the limit toggle refuse until a
                    // bandwidth is set.
                    frag.bandWTv.setText("0");
                } else if (MSG_DIRECT_GET_BAND_SUCC == msg.what) {
                    DirectGetWanBandWidth directGetWanBandWidth = (DirectGetWanBandWidth) msg.obj;
                    // Null (unparsed) or auto 1 shows "0"; otherwise the value is divided by 1024,
                    // so 51200 shows "50".
                    if (directGetWanBandWidth == null || directGetWanBandWidth.getAuto() == 1) {
                        frag.bandWTv.setText("0");
                    } else
                        frag.bandWTv.setText(String.valueOf(directGetWanBandWidth.getBandWidth() / 1024));
                } else if (MSG_DIRECT_POST_BAND_SUCC == msg.what) {
                    DlgUs.dismissProgressDialog();
                    // Copies the pending value stored in the hint when the request was sent.
                    frag.bandWTv.setText(frag.bandWTv.getHint());
                    ToastUs.showShortly(frag.getActivity(), "带宽设置成功!");
                } else if (MSG_DIRECT_POST_BAND_FAIL == msg.what) {
                    DlgUs.dismissProgressDialog();
                    ToastUs.showShortly(frag.getActivity(), "带宽设置失败!");
                } else {
                    // Codes that match no branch fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                }
            }
        }
    }
}
