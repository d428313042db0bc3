/*
 * Edits the DHCP settings of a WAN bean: DNS mode with two DNS servers, a fixed MTU, and MAC
 * cloning chosen from a spinner. bean2View stores the bean, fills the fields and sets the DNS
 * toggle and MAC spinner through doChecked and doSelect, with the text watchers detached meanwhile
 * so loading raises no submit. Afterwards, text edits, key releases in the DNS and MAC fields, and
 * the DNS toggle until bean2View replaces its listener, call the activity's
 * onWanFragmentOnSubmitButton. view2Bean validates the fields, shows a dialog and returns at the
 * first failure, and writes the given bean only when all checks pass.
 */
package com.obrato.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrato.R;
import com.obrato.connect.ConnectType;
import com.obrato.connect.direct.bean.DirectGetWanBean;

import java.util.HashMap;
import java.util.Map;

import tools.androidtools.DlgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;
import tools.androidtools.ViewUs;
import tools.j2setools.StrUs;

/**
 * WAN 接口动态获取方式 (DHCP)
 *
 * key:
 * 所在 activity 必须实现 OnWanFragmentListener 接口
 */
public class WanDhcpFragment extends BaseWanFragment implements View.OnKeyListener{
    /**
     * Last bean passed to bean2View; doChecked and doSelect read DNS and MAC values from it and so
     * need it set, and view2Bean reuses its DNS values in automatic mode.
     */
    private DirectGetWanBean directGetWanBean = null;
    private boolean needUpdateView = false;

    /*视图相应*/
    private ToggleButton dnsModeTB;   //DNS 模式  开关

    private EditText dns1ET;
    private LinearLayout dns1LL;

    private EditText dns2ET;
    private LinearLayout dns2LL;

    private LinearLayout mtuLL;
    private EditText mtuET;        //MTU

    private Spinner macSp;

    private LinearLayout macLL; //mac 地址 输入控件
    private EditText macET;     //mac 地址 输入控件

    /*map*/
    private  Map<EditText,TextWatcher> textWatchers;


    /*文字监听器*/
    private class IpTextWatcher implements TextWatcher{
        private CharSequence prev;
        private EditText et;

        public IpTextWatcher(EditText et){
            this.et = et;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.prev = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit asks the activity to submit while this watcher is attached; bean2View
            // detaches it while it sets text so loading raises no call.
            mListener.onWanFragmentOnSubmitButton();
        }
    }


    private OnWanFragmentListener mListener;
    /**
     * Shared by every instance and loaded from resources on the first onCreateView; its order
     * defines the spinner positions, where position 0 means cloning off.
     */
    private static String[] MacCloned;

    /*==================================== 生命周期 ====================================*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wan_dhcp,container,false);

        if(MacCloned == null)
            MacCloned = ResUs.getStringArray(getActivity(),R.array.MacCloned);


        initWidgets(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnWanFragmentListener) activity;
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
        mListener = null;

    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Acts on key release only and returns false so the key still reaches the field.
        if(keyEvent.getAction() == KeyEvent.ACTION_UP){
            mListener.onWanFragmentOnSubmitButton();
        }
        return false;
    }

    /*==================================== 方法 ====================================*/
    private void initWidgets(View v){
        mtuET =  (EditText)v.findViewById(R.id.wan_dhcp_fragment_mtu_2_tv);
        dns1ET =  (EditText)v.findViewById(R.id.wan_dhcp_fragment_dns1_2_tv);
        dns2ET =  (EditText)v.findViewById(R.id.wan_dhcp_fragment_dns2_2_tv);
        dns1ET.setOnKeyListener(this);
        dns2ET.setOnKeyListener(this);
        macSp = (Spinner)v.findViewById(R.id.wan_dhcp_fragment_mac_clone_spn);


        macET = (EditText)v.findViewById(R.id.wan_dhcp_fragment_mac_2_tv);
        macET.setOnKeyListener(this);
        

        dnsModeTB = (ToggleButton)v.findViewById(R.id.wan_dhcp_fragment_dns_mode_tb);
        // Submits on every toggle until doChecked installs its own listener in place of this one.
        dnsModeTB.setOnCheckedChangeListener((buttonView, isChecked) -> mListener.onWanFragmentOnSubmitButton());


        dns1LL = (LinearLayout) v.findViewById(R.id.wan_dhcp_fragment_dns1_ll);
        dns2LL = (LinearLayout) v.findViewById(R.id.wan_dhcp_fragment_dns2_ll);
        macLL = (LinearLayout) v.findViewById(R.id.wan_dhcp_fragment_mac_ll);
        mtuLL = (LinearLayout) v.findViewById(R.id.wan_dhcp_fragment_mtu_ll);


        mtuLL.setOnClickListener(new View.OnClickListener() { //MTU 不可编辑，点击时提示
            @Override
            public void onClick(View v) {
                ToastUs.showShortly(getActivity(),
                        ResUs.getString(getActivity(),R.string.msgEditTextNotEditable));
            }
        });

        mtuET.setEnabled(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spinner_checked_text, MacCloned) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Each drop-down row is inflated here and shaded green when its position is the
                // spinner's current selection, dimgrey otherwise.
                View view = View.inflate(getContext(), R.layout.spinner_item, null);

                TextView tv = (TextView) view.findViewById(R.id.spinner_item_label);
                tv.setText(MacCloned[position]);

                if(position == macSp.getSelectedItemPosition()){ //当前选择项 背景色变化
                    view.setBackgroundColor(ResUs.getColor(getContext(),R.color.theme_green));
                }else{
                    view.setBackgroundColor(ResUs.getColor(getContext(),R.color.dimgrey));
                }

                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        macSp.setAdapter(adapter);
    }

    @Override
    public View getFirstView() {
        return mtuLL;
    }

    @Override
    public void bean2View(DirectGetWanBean bean){
        if(bean != null){
            directGetWanBean = bean;

            /*取消文本监听*/
            offTextWatchers();

            /*初始化输入对象*/
            dns1ET.setText(directGetWanBean.getDns1());
            dns2ET.setText(directGetWanBean.getDns2());
            // getDhcpMtuSize must be non-null here, since toString is called on it.
            mtuET.setText(directGetWanBean.getDhcpMtuSize().toString());//不允许改变

            /*初始化DNS开关*/
            doChecked(1 == directGetWanBean.getDnsMode(),ConnectType.DIRECT);
            // doSelect turns the stored clone value into a spinner position, so 2 becomes position
            // 1; both calls run before the watchers are reattached, so their setText calls raise
            // no submit.
            doSelect(directGetWanBean.getMacCloneEnabled().intValue(), ConnectType.DIRECT);

            /*启用文本监听*/
            onTextWathers();
        }
    }

    @Override
    public void view2Bean(DirectGetWanBean bean){
        // The bean is marked -1 first, so any early return below leaves it that way; it becomes 1
        // only after every check passes, and no other field is written before then.
        bean.setType(-1L);

        long dnsMode = dnsModeTB.isChecked() ? 1L : 0L;

        /*检查参数合法性*/
        String dns1 = ViewUs.readTextView(dns1ET);
        // In automatic mode the field is hidden and cleared, so the previous bean value is reused,
        // unchecked (it may be none before a link exists); before the first load there is none,
        // and the field is checked as it is.
        if(dnsMode == 0L && directGetWanBean != null){ //自动模式使用原有 DNS
            dns1 = directGetWanBean.getDns1();
        } else if (StrUs.isEmpty(dns1) ||
                dns1.equals("0.0.0.0")) {
            DlgUs.getInfoDialog(getActivity(),
                    ResUs.getString(getActivity(),R.string.titleInvalidInputError),
                    ResUs.getString(getActivity(),R.string.msgDns1EtInvalidInput_1),null);
            return ;
        }

        /*检查IP地址合法性*/
        if(1 == dnsMode && (!StrUs.isIP(dns1))){ //仅在用户自定义dnsMode 的时候检查
            DlgUs.getInfoDialog(getActivity(),
                    ResUs.getString(getActivity(),R.string.titleInvalidInput),
                    ResUs.getString(getActivity(),R.string.msgDns1EtInvalidInput),null);
            return;
        }

        /*检查IP地址合法性*/
        String dns2 = ViewUs.readTextView(dns2ET);
        if(1 == dnsMode &&                //仅在用户自定义dnsMode 的时候检查
                !StrUs.isEmpty(dns2) && //允许 dns2 为空
                (!StrUs.isIP(dns2))){
            DlgUs.getInfoDialog(getActivity(),
                    ResUs.getString(getActivity(),R.string.titleInvalidInput),
                    ResUs.getString(getActivity(),R.string.msgDns2EtInvalidInput),null);
            return ;
        }

        ViewUs.readTextView(mtuET);


        /*检查 Mac 参数合法性*/

        int macEnabled = macSp.getSelectedItemPosition() == 0? 0 : 2;
        // macEnabled above is 0 for spinner position 0 and 2 for any other position, the encoding
        // doSelect maps back to a position.
        String mac = ViewUs.readTextView(macET);

        if(2 == macEnabled && (!StrUs.isMac(mac))){ //强制进行检查
            DlgUs.getInfoDialog(getActivity(),
                    ResUs.getString(getActivity(),R.string.titleInvalidInput),
                    ResUs.getString(getActivity(),R.string.msgMacEtInvalidInput),null);
            return ;
        }

        /*检查 是否是普通MAC地址  必需为Unicast MAC地址*/
        if(macEnabled != 0 && //仅对用户手动选择的 MAC进行判断
                (Integer.parseInt(mac.substring(0, 2),16) & 0x01) != 0){
            // Reached when the first octet has its lowest bit set, marking a multicast address:
            // "01:00:5E:00:00:01" gives 0x01 & 1 = 1 and is refused, while "00:11:22:33:44:55"
            // passes. substring(0, 2) relies on the isMac check above, which ran for the same
            // case.
            DlgUs.getInfoDialog(getActivity(),
                    ResUs.getString(getActivity(),R.string.titleInvalidInput),
                    ResUs.getString(getActivity(),R.string.msgMacEtInvalidInput_1),null);
            return ;
        }


        /*全部通过后再 赋值给对应的 Bean*/
        bean.setType(1L);
        bean.setDnsMode(dnsMode);
        bean.setDns1(dns1);
        // dns2 may be empty here; it is sent as read, or in automatic mode as loaded, like dns1.
        bean.setDns2(dnsMode == 0L && directGetWanBean != null ? directGetWanBean.getDns2() : dns2);
        // Fixed at 1500; the loaded MTU shown in the disabled field is not read back.
        bean.setDhcpMtuSize(1500L);

        /*对 MacClone 设置上传*/
        bean.setMacCloneEnabled((long)macEnabled);
        // Sent even when cloning is off; doSelect clears the hidden field for position 0.
        bean.setClonedMac(mac);
    }


    //物理地址选项 响应器
    private void doSelect(int pos,final ConnectType type){
        // The listener is detached while the selection is set in code and a new one is installed
        // at the end, so this selection is not handled as a user pick while detached.
        macSp.setOnItemSelectedListener(null);

        int position = pos;
        // Stored values are 0 or 2 while positions are 0 or 1, so 2 maps to 1; a user pick arrives
        // already as a position.
        if(pos == 2){
            position = 1;
        }
        macSp.setSelection(position,true);

        // Position 1 shows the MAC field; for DIRECT it is filled from the loaded bean, which must
        // be set, CLOUD keeps the current text, and any other type clears it.
        if(2 == position + 1){ //手动设置 mac
            macLL.setVisibility(View.VISIBLE);

            switch (type) {//依据连接模式显示 不同数据
                case DIRECT:
                    macET.setText(directGetWanBean.getClonedMac());
                    break;

                case CLOUD:
                    break;

                default:
                    macET.setText("");
                    break;
            }

        }else{ //不设置 mac
            macLL.setVisibility(View.GONE);
            macET.setText("");
        }

        macSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each user pick re-enters doSelect with the same connection type, which puts a
                // new listener in place of this one.
                doSelect(position,type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //ToggleButton onCheckedListener
    private void doChecked(boolean isChecked,final ConnectType type) {
        // Same pattern as doSelect: with the listener cleared, setChecked here does not re-enter,
        // and the listener installed at the end takes the place of the submitting one from
        // initWidgets.
        dnsModeTB.setOnCheckedChangeListener(null);

        dnsModeTB.setChecked(isChecked);

        // Checked means manual DNS: the rows are shown and filled from the loaded bean; unchecked
        // hides and clears them, which is why view2Bean falls back to the bean's DNS in automatic
        // mode.
        if(isChecked){
            dns1LL.setVisibility(View.VISIBLE);
            dns1ET.setText(directGetWanBean.getDns1());
            dns2LL.setVisibility(View.VISIBLE);
            dns2ET.setText(directGetWanBean.getDns2());

        }else{
            dns1LL.setVisibility(View.GONE);
            dns1ET.setText("");
            dns2LL.setVisibility(View.GONE);
            dns2ET.setText("");

        }


        dnsModeTB.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doChecked(isChecked,type);
            }
        });

    }

    private void onTextWathers(){
        // Watchers are created once, one per DNS and MAC field, and reused; each call attaches all
        // three, so it must follow offTextWatchers, as bean2View does, or a field gets a second
        // copy.
        if(textWatchers == null){
            textWatchers = new HashMap<>();

            textWatchers.put(dns1ET,new IpTextWatcher(dns1ET));
            textWatchers.put(dns2ET,new IpTextWatcher(dns2ET));
            textWatchers.put(macET,new IpTextWatcher(macET));

        }
        for(EditText et:textWatchers.keySet()){
            et.addTextChangedListener(textWatchers.get(et));
        }
    }

    private void offTextWatchers(){
        // Does nothing before the first onTextWathers call, while the map is still null.
        if(textWatchers != null){
            for(EditText et:textWatchers.keySet()){
                et.removeTextChangedListener(textWatchers.get(et));
            }
        }
    }




}
