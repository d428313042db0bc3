/*
 * Lets the user pick a wireless network that the gateway can see, has the gateway repeat it, and
 * then brings the phone back onto the gateway's own network. A scan tap sends a GET to the gateway
 * and refills the shared list rlist, which feeds the spinner through WifiAdaper and is read back
 * by the selection listener. A connect tap runs validata, then POSTs the chosen RepeaterBean's
 * settings. When the gateway answers code 0, resetWifi POSTs an initall command, and its reply
 * schedules delayed runnables on handler that retry the phone's Wi-Fi link and later send
 * MSG_RECONNECT with the outcome. onCreate must run before onCreateView, because initWidgets adds
 * a placeholder to rlist, and the host activity must implement OnWanFragmentListener.
 */
package com.obrato.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obrato.R;
import com.obrato.activity.LoginActivity;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.direct.bean.DirectGetWanBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.NetStatusUs;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;

/**
 * A WAN setup page for repeater mode; getFirstView hands BaseWanFragment the root layout, and
 * bean2View and view2Bean move nothing between DirectGetWanBean and these widgets.
 */
public class WanRepeaterFragment extends BaseWanFragment {

    private LinearLayout mainLL;
    private TextView tvScan;
    private Button btConnect;
    private EditText etPassword;
    private TextView tvPassword;
    private View viewRoot;
    private Spinner spWifi;
    /**
     * Rebuilt on every successful scan, always around the list that rlist points to at that
     * moment, so spinner positions match rlist indexes.
     */
    private WifiAdaper wifiAdaper;
    private Activity activity;
    private RequestQueue que;
    /**
     * Cast from the host activity's Application in onCreate; supplies the request queue, the
     * gateway address, the phone's SSID and the login navigation.
     */
    private ObraToApplication application = null;

    /**
     * Holds the spinner's rows; before any scan it has one placeholder bean whose ssid is null,
     * and each successful scan replaces the whole list instead of changing it in place.
     */
    private ArrayList<RepeaterBean> rlist;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnWanFragmentListener listener;

    /**
     * Written by the 18-second check in resetWifi just before it sends MSG_RECONNECT, so
     * handleMessage reads the result of that same check.
     */
    private boolean isReConnectSucc;
    /**
     * The what code that the 18-second check sends and that handleMessage matches; other codes are
     * ignored.
     */
    static final int MSG_RECONNECT = 241;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment; the delayed reconnect runnables and the result message all run there in posting
     * order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A connected result ends with a short success toast; a failed one opens a confirm
            // dialog, and only its positive button acts, because the second listener passed is
            // null.
            if(msg.what == MSG_RECONNECT){
                if(isReConnectSucc){
                    ToastUs.showShortly(activity,ResUs.getString(activity,R.string.msgAllSucc));
                }else{
                    DlgUs.getConfirmDialog(
                            activity,
                            ResUs.getString(activity,R.string.titleReConnectFail),
                            ResUs.getString(activity,R.string.msgReLogin),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts LoginActivity and finishes the current activity, so
                                    // Back does not return to this page after a failed reconnect.
                                    Intent i = new Intent(activity,LoginActivity.class);
                                    activity.startActivity(i);
                                    activity.finish();
                                }
                            },
                            null
                    );
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null from onCreate onward, so the cast and the queue lookup can run
        // here instead of at each request.
        application = (ObraToApplication) getActivity().getApplication();
        activity = getActivity();
        que = application.getRequestQueue();

        // Must exist before onCreateView, because initWidgets appends the placeholder row to it.
        rlist = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view to the
        // container.
        viewRoot = inflater.inflate(R.layout.fragment_wan_repeater,container,false);
        initWidgets(viewRoot);
        return viewRoot;
    }


    private void initWidgets(View view){
        mainLL = (LinearLayout)view.findViewById(R.id.wan_repeater_fragment_ll);
        tvScan = (TextView)view.findViewById(R.id.wan_repeater_fragment_scan);
        btConnect = (Button)view.findViewById(R.id.wan_repeater_fragment_connect);
        etPassword = (EditText)view.findViewById(R.id.wan_repeater_fragment_etPasswrod);
        tvPassword = (TextView)view.findViewById(R.id.wan_repeater_fragment_tvPasswrod);
        spWifi = (Spinner) view.findViewById(R.id.wan_repeater_fragment_spWifi);

        // The placeholder has null ssid and encrypt; the adapter shows it as a prompt to scan
        // first, and validata rejects it, so nothing can be sent before a scan.
        rlist.add(new RepeaterBean());

        wifiAdaper = new WifiAdaper(getActivity(),rlist);
        spWifi.setAdapter(wifiAdaper);

        btConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validata passes; validata shows its own toast when it
                // fails.
                if(validata()){
                    repeaterConnectWifi();
                }
            }
        });


        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRepeaterList();
            }
        });

        spWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads rlist, not the adapter's list, which is correct only because
                // getRepeaterList assigns the new list to rlist before it builds the adapter
                // around it.
                RepeaterBean bean = rlist.get(position);
                // A placeholder row leaves the password views as they are, and the null check
                // comes first so getEncrypt is never called on the placeholder.
                if(bean.getSsid() != null){
                    // An open network ("no") hides the password field and its label; any other
                    // encrypt value shows them, matching the key rule in validata.
                    if(bean.getEncrypt().equals("no")){
                        etPassword.setVisibility(View.GONE);
                        tvPassword.setVisibility(View.GONE);
                    }else{
                        etPassword.setVisibility(View.VISIBLE);
                        tvPassword.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time: a host that does not implement OnWanFragmentListener gets
            // a ClassCastException with a readable message instead of a later cast failure.
            listener = (OnWanFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment does not keep a detached host alive.
        listener = null;
    }

    @Override
    public void onDestroy() {
        // The reconnect steps of a connect act on the activity: they end with it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 检查扫描到的wifi被选择了没有，如果是加密的无线，密码不能为空
     */
    private boolean validata(){
        // Starts false, so every branch that shows a toast returns false, and only the two
        // accepted branches set it to true.
        boolean isValidata = false;

        Object object = spWifi.getSelectedItem();
        // getSelectedItem returns null when the spinner has no rows, for example after a scan that
        // returned no usable entries; that case fails instanceof and gets the same toast as the
        // placeholder.
        if(object instanceof RepeaterBean){
            RepeaterBean bean = (RepeaterBean)object;
            if(bean.getSsid() == null){
                ToastUs.showShortly(getActivity(), "请先选择无线网络");
            }else if(bean.getEncrypt().equals("no")){
                isValidata = true;
            }else {
                // Only emptiness is checked here; key length is checked nowhere, and the WEP
                // branch of repeaterConnectWifi derives its fields from the length.
                if(etPassword.getText().toString().equals("")){
                    ToastUs.showShortly(getActivity(), "无线密码不能为空");
                }else{
                    isValidata = true;
                }
            }
        }else{
            ToastUs.showShortly(getActivity(), "请先选择无线网络");
        }
        return isValidata;
    }

    /**
     * 无线中继连接无线网络
     */
    private void repeaterConnectWifi(){
        // The progress dialog opened here is closed by whichever listener Volley calls, success or
        // error, so each request leaves no dialog open.
        DlgUs.getProgressDialog(getActivity(),null,"正在连接网络，请稍等...");

        // validata has already passed, so this is a scanned bean with non-null ssid and encrypt,
        // and the casts and equals calls below cannot meet the placeholder.
        RepeaterBean bean = (RepeaterBean) spWifi.getSelectedItem();
        String url = application.getGatewayIP() + "/api/wizard/setRepeater";
        JSONObject object = new JSONObject();
        try {
            object.put("bssid", bean.getBssid());
            object.put("channel",bean.getChannel());
            // wlan 0 and opmode 2 are sent as fixed values for every network; the bean's own wlan
            // value is not used in the body.
            object.put("wlan",0);
            object.put("opmode",2);
            object.put("selectId",bean.getSelectId());
            String encrypt = bean.getEncrypt();
            // Each recognized encrypt string picks a method number and its own set of fields; an
            // encrypt value matching none of these five sends only the five common fields above.
            if(encrypt.equals("no")){
                object.put("wepEnabled",0);
                object.put("method",0);
            }else if(encrypt.equals("WPA-PSK/WPA2-PSK")){
                object.put("method",6);
                object.put("wpa2TkipAes",bean.getWpa2TkipAes());
                object.put("wpaAuth",bean.getWpaAuth());
                object.put("wpaTkipAes",bean.getWpaTkipAes());
                object.put("wpsClearReg",0);
                object.put("wepEnabled",1);
                object.put("format",0);
                object.put("key",etPassword.getText().toString());
            }else if(encrypt.equals("WEP")){
                object.put("method",1);
                object.put("wpsClearReg",0);
                object.put("key",etPassword.getText().toString());
                object.put("authType",0);
                object.put("wepEnabled",1);
                // Maps key length to the format and length fields: 5 gives format 0 and length 1,
                // 13 gives 0 and 2, 10 gives 1 and 1, 26 gives 1 and 2. For example, a
                // 13-character key adds format 0 and length 2. Any other length adds neither
                // field.
                switch(etPassword.getText().toString().length()){
                    case 5:
                        object.put("format",0);
                        object.put("length",1);
                        break;
                    case 13:
                        object.put("format",0);
                        object.put("length",2);
                        break;
                    case 10:
                        object.put("format",1);
                        object.put("length",1);
                        break;
                    case 26:
                        object.put("format",1);
                        object.put("length",2);
                    default:
                        break;
                }
            }else if(encrypt.equals("WPA-PSK")){
                object.put("method",2);
                object.put("wpsClearReg",0);
                object.put("wpaAuth",bean.getWpaAuth());
                object.put("wpaTkipAes",bean.getWpaTkipAes());
                object.put("wepEnabled",1);
                object.put("format",0);
                object.put("key",etPassword.getText().toString());
            }else if(encrypt.equals("WPA2-PSK")){
                object.put("method",4);
                object.put("wpa2TkipAes",bean.getWpa2TkipAes());
                object.put("wpaAuth",bean.getWpaAuth());
                object.put("wpsClearReg",0);
                object.put("wepEnabled",1);
                object.put("format",0);
                object.put("key",etPassword.getText().toString());
            }
        } catch (JSONException e) {
            // A put failure is only logged; the request is still sent with whatever fields were
            // added before it.
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        DlgUs.dismissProgressDialog();
                        try {
                            // A body without an integer code throws JSONException, which is
                            // logged, and no toast appears; the progress dialog is already closed
                            // by then.
                            int code = jsonObject.getInt("code");
                            switch (code){
                                case 0://设置成功
                                    ToastUs.showShortly(getActivity(),"连接成功");
                                    // Only code 0 goes on to the gateway restart and reconnect
                                    // sequence; the other known codes just show a toast.
                                    resetWifi();//重置wifi
                                    break;
                                case 1:
                                    ToastUs.showShortly(getActivity(),"连接超时");
                                    break;
                                case 2:
                                    ToastUs.showShortly(getActivity(),"连接失败");
                                    break;
                                case 3:
                                    ToastUs.showShortly(getActivity(),"请重新刷新");
                                    break;
                                // A code of -3 is treated as a lost session: the dialog's button
                                // sends the user to login through the application.
                                case -3:
                                    DlgUs.getInfoDialog(
                                            getActivity(),
                                            "设置中继异常",
                                            "请重新登录",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    application.gotoLoginActivity(getActivity());
                                                }
                                            }
                                    );
                                    break;
                                // Any code not listed above dismisses the dialog and shows
                                // nothing.
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every VolleyError, not only a timeout, ends in the same connect-timeout
                        // toast.
                        DlgUs.dismissProgressDialog();
                        ToastUs.showShortly(getActivity(),"连接超时");
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // Allows the gateway 20 seconds to answer; the retry count and backoff are Volley's
        // defaults.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20*1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES/*默认最大尝试次数*/,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        que.add(jsonObjectRequest);
    }

    /**
     * 获取可中继无线
     */
    private void getRepeaterList(){
        // Uses the same progress dialog helper as connect; both listeners below dismiss it.
        DlgUs.getProgressDialog(getActivity(),null,"正在扫描网络，请稍等...");
        String url = application.getGatewayIP() + "/api/wizard/getRepeater";
        // Logs the full scan URL.
        L.i(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        DlgUs.dismissProgressDialog();
                        // The new list is assigned to rlist before parsing, so even a failed parse
                        // leaves rlist and the new adapter sharing one list, and the old rows are
                        // dropped.
                        rlist = new ArrayList<RepeaterBean>();
                        try {
                            JSONArray array = jsonObject.getJSONArray("wlan");
                            for(int i=0;i<array.length();i++){
                                JSONObject object = array.getJSONObject(i);
                                RepeaterBean bean = new RepeaterBean();
                                // A missing key makes these getters throw, and the catch below
                                // stops the loop, so every bean that reaches rlist has all ten
                                // fields set, including ssid and encrypt.
                                bean.setSelectId(object.getInt("selectId"));
                                bean.setWlan(object.getInt("wlan"));
                                bean.setBssid(object.getString("bssid"));
                                bean.setSsid(object.getString("ssid"));
                                bean.setEncrypt(object.getString("encrypt"));
                                bean.setWpaAuth(object.getInt("wpaAuth"));
                                bean.setWpaTkipAes(object.getInt("wpaTkipAes"));
                                bean.setWpa2TkipAes(object.getInt("wpa2TkipAes"));
                                bean.setChannel(object.getInt("channel"));
                                bean.setSignal(object.getInt("signal"));
                                rlist.add(bean);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Setting a new adapter resets the selection to position 0, which
                        // fires onItemSelected for the first scanned network. An empty "wlan"
                        // array, or one whose first entry lacks a field, leaves the spinner with
                        // no items, so getSelectedItem returns null and validata reports that
                        // nothing is selected; a bad later entry ends the list before it.
                        wifiAdaper = new WifiAdaper(getActivity(),rlist);
                        spWifi.setAdapter(wifiAdaper);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Logs the error message before the timeout toast; any VolleyError, not
                        // only a timeout, ends here and leaves the previous list in the spinner.
                        L.i(volleyError.getMessage());
                        DlgUs.dismissProgressDialog();
                        ToastUs.showShortly(getActivity(),"扫描超时");
                    }
                }
        );
        // Allows the scan 10 seconds, half of connect's 20, with Volley's default retry count and
        // backoff.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10*1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES/*默认最大尝试次数*/,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        que.add(jsonObjectRequest);
    }

    /**
     * 重启wifi
     */
    private void resetWifi()  {
        // Called only after setRepeater returns code 0; posts the initall action to the gateway's
        // command endpoint.
        String url = application.getGatewayIP() + "/api/system/cmd";
        JSONObject object = new JSONObject();
        try {
            object.put("action","initall");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success listener does not read the body, so any parsable reply starts the reconnect
        // sequence; the error listener only logs, so on failure no countdown, reconnect or result
        // message follows.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Opens a countdown dialog that tells the user the router will be
                        // reconnected; the schedule below runs whether or not the user dismisses
                        // it.
                        ObraToApplication.showEasyCountDownDialog(activity,17,"将会重新连接路由器");
                        handler.postDelayed(new Runnable() {
                            // Kept as a field of this one runnable instance, so reposting this
                            // keeps the count across tries.
                            int cnt = 0;

                            @Override
                            public void run() {
                                // Reads the phone's stored SSID from the application each time, so
                                // every try targets the same network name.
                                String ssid =  application.getSsid();
                                boolean wifiConnected = NetStatusUs.isWifiConnected(activity,ssid);
                                L.i("wifiConnected:"+wifiConnected);
                                // If the phone is already on that SSID at the 10-second mark, no
                                // connect try is made at all.
                                if(!wifiConnected){
                                    // Tries connectWithSsid up to 20 times, 500 ms apart, about 10
                                    // seconds in all: a failed try posts this runnable again
                                    // rather than sleeping on the main thread.
                                    boolean connected = NetStatusUs.connectWithSsid(activity,ssid);
                                    if(!connected && ++cnt < 20){
                                        handler.postDelayed(this, 500);
                                    }
                                }
                            }
                        },1000*10);
                        // Fires at 18 s, while the reconnect tries posted from 10 s on may go on
                        // until about 20 s; the result it records is whatever isWifiConnected
                        // reports at that moment.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String ssid = application.getSsid();
                                isReConnectSucc = NetStatusUs.isWifiConnected(activity,ssid);
                                // Sends the result as a message instead of acting inline, so the
                                // toast or dialog is handled by handleMessage on the handler's
                                // queue.
                                Message tmsg = handler.obtainMessage();
                                tmsg.what = MSG_RECONNECT;
                                handler.sendMessage(tmsg);
                            }
                        },1000*18);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.i(volleyError.toString());
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // Allows this command only 3 seconds, with Volley's default retries and backoff.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        3*1000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES/*默认最大尝试次数*/,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );
        que.add(jsonObjectRequest);
    }

    /**
     * Adapts a RepeaterBean list to the spinner; it keeps the list reference it is given, so it
     * shows whatever that list holds when the spinner asks.
     */
    class WifiAdaper extends  BaseAdapter implements SpinnerAdapter{
        private Context myContext;
        private List<RepeaterBean> list;
        /**
         * Each new row inflates this layout into a fresh LinearLayout; recycled rows reuse that
         * wrapper.
         */
        private int resourceId = R.layout.fragment_wifi_item;

        public WifiAdaper(Context context, List<RepeaterBean> list) {
            this.myContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since the beans carry no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            // A recycled convertView is cast straight to LinearLayout, which holds because every
            // row this adapter makes is one.
            if(convertView == null){
                layout = new LinearLayout(myContext);
                LayoutInflater inflater = (LayoutInflater) myContext
                        .getSystemService(myContext.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(resourceId, layout, true);
            }else{
                layout = (LinearLayout)convertView;
            }
            RepeaterBean bean = list.get(position);
            TextView tv = (TextView)layout.findViewById(R.id.tvWifiName);
            ImageView ivEncrypt = (ImageView)layout.findViewById(R.id.ivEncrypt);
            ImageView ivSignal = (ImageView)layout.findViewById(R.id.ivSignal);

            // The placeholder row shows the scan prompt and hides both icons with INVISIBLE, so
            // they still take up their space.
            if(bean.getSsid() == null){
                tv.setText("请先扫描网络");
                ivEncrypt.setVisibility(View.INVISIBLE);
                ivSignal.setVisibility(View.INVISIBLE);
            }else{
                tv.setText(bean.getSsid());
                if(bean.getEncrypt().equals("no")){
                    ivEncrypt.setImageResource(R.drawable.unlock);
                }else{
                    ivEncrypt.setImageResource(R.drawable.lock);
                }
                // Picks one of four icons: 50 or more, 30 to 49, 10 to 29, and anything lower,
                // negative values included. For example, a signal of 42 shows signal30.
                int signal = bean.getSignal();
                if(signal >= 50){
                    ivSignal.setImageResource(R.drawable.signal50);
                }else if(signal >= 30 && signal < 50){
                    ivSignal.setImageResource(R.drawable.signal30);
                }else if(signal >= 10 && signal < 30){
                    ivSignal.setImageResource(R.drawable.signal10);
                }else{
                    ivSignal.setImageResource(R.drawable.signal00);
                }
            }
            return layout;
        }
    }

    /**
     * One scanned network as the getRepeater reply reports it; a bean made with the no-argument
     * constructor and no setters is the placeholder row.
     */
    class RepeaterBean{
        private int selectId;
        private int wlan;
        private String bssid;
        /**
         * Null only in the placeholder; the code checks this field before reading encrypt.
         */
        private String ssid;
        /**
         * Compared against "no" for open networks and against the four security names
         * repeaterConnectWifi handles.
         */
        private String encrypt;
        private int wpaAuth;
        private int wpaTkipAes;
        private int wpa2TkipAes;
        private int channel;
        /**
         * Read only to choose the signal icon in WifiAdaper.getView.
         */
        private int signal;

        public void setSelectId(int selectId) {
            this.selectId = selectId;
        }

        public void setWlan(int wlan) {
            this.wlan = wlan;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setEncrypt(String encrypt) {
            this.encrypt = encrypt;
        }

        public void setWpaAuth(int wpaAuth) {
            this.wpaAuth = wpaAuth;
        }

        public void setWpaTkipAes(int wpaTkipAes) {
            this.wpaTkipAes = wpaTkipAes;
        }

        public void setWpa2TkipAes(int wpa2TkipAes) {
            this.wpa2TkipAes = wpa2TkipAes;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setSignal(int signal) {
            this.signal = signal;
        }

        public int getSelectId() {
            return selectId;
        }

        public int getWlan() {
            return wlan;
        }

        public String getBssid() {
            return bssid;
        }

        public String getSsid() {
            return ssid;
        }

        public String getEncrypt() {
            return encrypt;
        }

        public int getWpaAuth() {
            return wpaAuth;
        }

        public int getWpaTkipAes() {
            return wpaTkipAes;
        }

        public int getWpa2TkipAes() {
            return wpa2TkipAes;
        }

        public int getChannel() {
            return channel;
        }

        public int getSignal() {
            return signal;
        }

        @Override
        public String toString() {
            return "RepeaterBean{" +
                    "selectId=" + selectId +
                    ", wlan=" + wlan +
                    ", bssid='" + bssid + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", encrypt='" + encrypt + '\'' +
                    ", wpaAuth=" + wpaAuth +
                    ", wpaTkipAes=" + wpaTkipAes +
                    ", wpa2TkipAes=" + wpa2TkipAes +
                    ", channel=" + channel +
                    ", signal=" + signal +
                    '}';
        }
    }

    @Override
    public void bean2View(DirectGetWanBean bean) {

    }

    @Override
    public void view2Bean(DirectGetWanBean bean) {

    }

    @Override
    public View getFirstView() {
        return mainLL;
    }
}
