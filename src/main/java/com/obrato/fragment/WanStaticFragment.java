/*
 * Shows and edits a static WAN setup: IP, netmask, gateway, two DNS servers, a fixed MTU and an
 * optional cloned MAC. The host activity, cast to OnWanFragmentListener in onAttach, is told of
 * key releases and text changes in the edit fields through onWanFragmentOnSubmitButton. bean2View
 * fills the fields from a DirectGetWanBean with the text watchers detached, then reattaches them.
 * view2Bean checks the fields in a fixed order and writes them back only if all checks pass. The
 * MAC spinner shows or hides the MAC row through doSelect, which registers its own listener again
 * each time it runs.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrato.R;
import com.obrato.connect.ConnectType;
import com.obrato.connect.direct.bean.DirectGetWanBean;

import java.util.HashMap;
import java.util.Map;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;
import tools.androidtools.ViewUs;
import tools.j2setools.StrUs;

public class WanStaticFragment extends BaseWanFragment implements View.OnKeyListener{

	/**
	 * Last bean given to bean2View; doSelect reads its cloned MAC for DIRECT, so that path needs a
	 * prior bean2View with a non-null bean.
	 */
	private DirectGetWanBean directGetWanBean = null;
	private EditText ipET = null,netmaskET,gatewayET,dns1ET,dns2ET,macET,
	mtuET;
	private Spinner macSp;
	
	private OnWanFragmentListener listener = null;
	private boolean needUpdateView;
	private LinearLayout ipLL,macLL,mtuLL;
	
	/**
	 * Static, so it is loaded from resources on the first onCreateView and shared by every
	 * instance; position 0 of the spinner stands for cloning off.
	 */
	private static String[] MacCloned;
	/**
	 * Built lazily in onTextWathers with one watcher per field and kept, so offTextWatchers can
	 * remove the same instances it added.
	 */
	private Map<EditText,TextWatcher> textWatchers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_wan_static, container, false);
		// Must be filled before initWidgets, whose spinner adapter wraps this array.
		if (MacCloned == null) {
			MacCloned = ResUs.getStringArray(getActivity(), R.array.MacCloned);
		}
		initWidgets(v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	    	listener = (OnWanFragmentListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()+ " must implement OnFragmentInteractionListener");
	    }
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	public void onDetach() {
	    super.onDetach();
	    // onKey and IpTextWatcher call the listener directly, so they assume the fragment is still
	    // attached.
	    listener = null;
	}

	private void initWidgets(View v){		
		ipET = (EditText)v.findViewById(R.id.wan_static_fragment_ip_2_tv);
		ipET.setOnKeyListener(this);
		gatewayET = (EditText)v.findViewById(R.id.wan_static_fragment_gateway_2_tv);
		netmaskET = (EditText)v.findViewById(R.id.wan_static_fragment_netmask_2_tv);
		gatewayET.setOnKeyListener(this);
		netmaskET.setOnKeyListener(this);
		mtuET = (EditText)v.findViewById(R.id.wan_static_fragment_mtu_2_tv);
		dns1ET = (EditText)v.findViewById(R.id.wan_static_fragment_dns1_2_tv);
		dns2ET = (EditText)v.findViewById(R.id.wan_static_fragment_dns2_2_tv);
		macSp = (Spinner)v.findViewById(R.id.wan_static_fragment_mac_clone_spn);
		macET = (EditText)v.findViewById(R.id.wan_static_fragment_mac_2_tv);
		dns1ET.setOnKeyListener(this);
		dns2ET.setOnKeyListener(this);
		macET.setOnKeyListener(this);
		ipLL = (LinearLayout)v.findViewById(R.id.wan_static_fragment_ip_ll);
		macLL = (LinearLayout)v.findViewById(R.id.wan_static_fragment_mac_ll);
		mtuLL = (LinearLayout)v.findViewById(R.id.wan_static_fragment_mtu_ll);
		// The MTU field is disabled, so tapping its row shows a toast saying it cannot be edited.
		mtuLL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ToastUs.showShortly(getActivity(), ResUs.getString(getActivity(),R.string.msgEditTextNotEditable));
			}
		});
		mtuET.setEnabled(false);
		// Drop-down rows are built here rather than from the dropdown resource: each shows its
		// MacCloned label, with green behind the current selection and grey behind the rest.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_checked_text,MacCloned){
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(getContext(), R.layout.spinner_item, null);
				TextView tv = (TextView) view.findViewById(R.id.spinner_item_label);
				tv.setText(MacCloned[position]);
				if(position == macSp.getSelectedItemPosition()){
					view.setBackgroundColor(ResUs.getColor(getContext(), R.color.theme_green));
				}else {
					view.setBackgroundColor(ResUs.getColor(getContext(), R.color.dimgrey));
				}
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		macSp.setAdapter(adapter);
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only on key release; returning false lets the key still reach the EditText.
		if(event.getAction()==KeyEvent.ACTION_UP){
			listener.onWanFragmentOnSubmitButton();
		}
		return false;
	}
	
	@Override
	public View getFirstView() {	
		return ipLL;
	}

	@Override
	public void bean2View(DirectGetWanBean bean) {
		if(bean!=null){
			directGetWanBean = bean;
			// Watchers are removed before the setText calls so that loading the bean does not fire
			// onWanFragmentOnSubmitButton once per field; they are added back at the end.
			offTextWatchers();
			ipET.setText(directGetWanBean.getIpaddr());
			netmaskET.setText(directGetWanBean.getNetmask());
			gatewayET.setText(directGetWanBean.getGateway());
			dns1ET.setText(directGetWanBean.getDns1());
			dns2ET.setText(directGetWanBean.getDns2());
			mtuET.setText(directGetWanBean.getFixedIpMtuSize().toString());		
			// The bean's clone code goes straight to doSelect, where code 2 becomes spinner
			// position 1.
			doSelect(directGetWanBean.getMacCloneEnabled().intValue(),ConnectType.DIRECT);
			onTextWathers();
		}		
	}

	@Override
	public void view2Bean(DirectGetWanBean bean) {
		// Type -1 marks the bean as not filled; each failed check shows a dialog and returns with
		// the bean otherwise untouched, and only full success sets type 0.
		bean.setType(-1L);
		String ip = ViewUs.readTextView(ipET);
		L.i("IP:"+ip);
		if(!StrUs.isIP(ip)){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 
					ResUs.getString(getActivity(),R.string.msgIpEtInvalidInput), null);
			return;
		}
		String netmask = ViewUs.readTextView(netmaskET);
		if(!StrUs.isIP(netmask)){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 
					ResUs.getString(getActivity(),R.string.msgNetmaskEtInvalidInput), null);
			return;
		}
		String gateway = ViewUs.readTextView(gatewayET);
		if(!StrUs.isIP(gateway)){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 
					ResUs.getString(getActivity(),R.string.msgGatewayEtInvalidInput), null);
			return;
		}
		
		// IP and gateway must lie in one subnet: each octet of both, masked by the netmask's, alike
		String[] ipStr = ip.split("\\."), maskStr = netmask.split("\\."), gatewayStr = gateway.split("\\.");
		for(int i = 0; i < 4; i++){
			int mask = Integer.parseInt(maskStr[i]);
			if((Integer.parseInt(ipStr[i]) & mask) != (Integer.parseInt(gatewayStr[i]) & mask)){
				DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInputError), 
						ResUs.getString(getActivity(),R.string.msgGatewayIpEtInvalidInput), null);
				return;
			}
		}
		
		String dns1 = ViewUs.readTextView(dns1ET);
		if(StrUs.isEmpty(dns1)||dns1.equals("0.0.0.0")){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInputError), 
					ResUs.getString(getActivity(),R.string.msgDns1EtInvalidInput_1), null);
			return;
		}else if(!StrUs.isIP(dns1)){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 
					ResUs.getString(getActivity(),R.string.msgDns1EtInvalidInput), null);
			return;
		}
		String dns2 = ViewUs.readTextView(dns2ET);
		if(!StrUs.isEmpty(dns2)&&!StrUs.isIP(dns2)){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 
					ResUs.getString(getActivity(),R.string.msgDns2EtInvalidInput), null);
			return;
		}	
		ViewUs.readTextView(mtuET);
		// The stored MTU is always 1500, whatever the disabled field shows.
		long mtuSize = 1500;
		String mac = ViewUs.readTextView(macET);
		// Position 0 stores 0 (off); any other position stores 2, the code doSelect maps back to
		// position 1.
		int macEnabled = macSp.getSelectedItemPosition()==0?0:2;
		// After the format check, the low bit of the first octet is tested: "01:..." parses to 1
		// and is rejected, "02:..." parses to 2 and passes.
		if(2 == macEnabled && !StrUs.isMac(mac)){
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 				
					ResUs.getString(getActivity(),R.string.msgMacEtInvalidInput), null);
			return;
		}else if(macEnabled!=0 && (Integer.parseInt(mac.substring(0,2), 16)&1)!=0){
			// a set lowest bit in the first octet marks a multicast address
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(),R.string.titleInvalidInput), 				
					ResUs.getString(getActivity(),R.string.msgMacEtInvalidInput_1), null);
			return;
		}
		
		bean.setType(0L);
		bean.setIpaddr(ip);
		bean.setNetmask(netmask);
		bean.setGateway(gateway);
		bean.setDns1(dns1);
		if(dns2.equals("")){
			dns2 = "0.0.0.0";
		}
		bean.setDns2(dns2);
		bean.setFixedIpMtuSize(mtuSize);
		bean.setMacCloneEnabled((long) macEnabled);
		// With cloning off, doSelect has cleared macET, so this is normally empty.
		bean.setClonedMac(mac);
	}

	private void doSelect(int i, final ConnectType type){ 
		// The listener is dropped first so setSelection cannot call back into doSelect while it is
		// still running; it is set again at the end.
		macSp.setOnItemSelectedListener(null);
		int j=i;
		// i may be a bean code (0 or 2) or a spinner position (0 or 1); both 2 and 1 end up as j =
		// 1, the clone-on row.
		if(i==2) j=1;
		macSp.setSelection(j);
		if (j+1==2){
			macLL.setVisibility(View.VISIBLE);
			// DIRECT fills the MAC from the stored bean, CLOUD leaves the current text, and any
			// other type clears it.
			switch (type) {
			case DIRECT:
				macET.setText(directGetWanBean.getClonedMac());
				break;
			case CLOUD:
				break;
			default:
				macET.setText("");
				break;
			}
		}else{
			macLL.setVisibility(View.GONE);
			macET.setText("");
		}
		// Each user choice calls doSelect again with the same type, so picking the clone row in
		// DIRECT mode refills the MAC from the bean.
		macSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				doSelect(position,type);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
		});
	}
	
	/**
	 * Attached to each of the six editable fields; after any edit it asks the listener to react
	 * through onWanFragmentOnSubmitButton.
	 */
	private class IpTextWatcher implements TextWatcher {
		private EditText et;
		private String prev;

		public IpTextWatcher(EditText et) {
			this.et = et;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps and logs the text as it was before the edit.
			prev = s.toString();
			L.i("Before:"+prev);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {			
			listener.onWanFragmentOnSubmitButton();		
		}
		
	}
	
	/**
	 * Must be paired with offTextWatchers, as bean2View does; calling it twice in a row would
	 * register each watcher a second time, and every edit would then notify the listener twice.
	 */
	private void onTextWathers(){
		if(textWatchers == null){
			textWatchers = new HashMap<>();
			textWatchers.put(ipET, new IpTextWatcher(ipET));
			textWatchers.put(gatewayET, new IpTextWatcher(gatewayET));
			textWatchers.put(netmaskET, new IpTextWatcher(netmaskET));
			textWatchers.put(dns1ET, new IpTextWatcher(dns1ET));
			textWatchers.put(dns2ET, new IpTextWatcher(dns2ET));
			textWatchers.put(macET, new IpTextWatcher(macET));
		}
		for(EditText et:textWatchers.keySet()){
			et.addTextChangedListener(textWatchers.get(et));
		}
	}
	
	private void offTextWatchers(){
		// Null until the first onTextWathers call, so before any bean has been shown there is
		// nothing to remove.
		if(textWatchers!=null){
			for(EditText et:textWatchers.keySet()){
				et.removeTextChangedListener(textWatchers.get(et));
			}
		}
	}
	
}
