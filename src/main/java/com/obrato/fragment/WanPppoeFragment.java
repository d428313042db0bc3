/*
 * Shows and edits the PPPoE WAN settings of a DirectGetWanBean: user name, password, a fixed MTU,
 * a DNS mode toggle with two DNS fields, and a MAC clone spinner with its address field. bean2View
 * fills the widgets from a loaded bean, with the text watchers detached while it does so, and
 * keeps that bean for later use. After loading, each text edit and each key release in the fields
 * calls the host activity's onWanFragmentOnSubmitButton. view2Bean checks the fields in a fixed
 * order and stops at the first failure with a dialog. doChecked and doSelect read the kept bean,
 * so bean2View must have stored one before they refill fields.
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

public class WanPppoeFragment extends BaseWanFragment implements View.OnKeyListener {

	/**
	 * Set in onAttach and cleared in onDetach; onKey and every IpTextWatcher call it, so they
	 * assume the fragment is attached.
	 */
	private OnWanFragmentListener mListener;

	private EditText userET;
	private EditText passET;
	private EditText mtuET;
	private EditText dns1ET;
	private EditText dns2ET;
	private Spinner macSp;
	private EditText macET;
	private ToggleButton dnsModeTB;


	/**
	 * Static, so the spinner labels are loaded from resources once and then shared by every
	 * instance of this fragment.
	 */
	private static String[] MacCloned = null;
	private LinearLayout userLL;
	private LinearLayout dns1LL;
	private LinearLayout dns2LL;
	private LinearLayout macLL;
	private LinearLayout mtuLL;

	/**
	 * The bean last given to bean2View. view2Bean sends its DNS values back in automatic mode, and
	 * doChecked and doSelect refill fields from it.
	 */
	private DirectGetWanBean directGetWanBean = null;
	/**
	 * Built lazily on the first onTextWathers call and then reused, so offTextWatchers removes the
	 * same watcher objects that were added.
	 */
	private Map<EditText, TextWatcher> textWatchers;
	private boolean needUpdateView = false;

	public WanPppoeFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_wan_pppoe, container, false);
		if (null == MacCloned) {
			MacCloned = ResUs.getStringArray(getActivity(), R.array.MacCloned);
		}
		initWidgets(v);
		return v;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnWanFragmentListener; otherwise attaching fails
			// with a ClassCastException.
			mListener = (OnWanFragmentListener) activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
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

	private void initWidgets(View v) {
		userET = (EditText) v.findViewById(R.id.wan_pppoe_fragment_username_2_tv);
		passET = (EditText) v.findViewById(R.id.wan_pppoe_fragment_password_2_tv);
		userET.setOnKeyListener(this);
		passET.setOnKeyListener(this);
		mtuET = (EditText) v.findViewById(R.id.wan_pppoe_fragment_mtu_2_tv);
		dns1ET = (EditText) v.findViewById(R.id.wan_pppoe_fragment_dns1_2_tv);
		dns2ET = (EditText) v.findViewById(R.id.wan_pppoe_fragment_dns2_2_tv);
		dns1ET.setOnKeyListener(this);
		dns2ET.setOnKeyListener(this);
		macSp = (Spinner) v.findViewById(R.id.wan_pppoe_fragment_mac_clone_spn);
		macET = (EditText) v.findViewById(R.id.wan_pppoe_fragment_mac_2_tv);
		dnsModeTB = (ToggleButton) v.findViewById(R.id.wan_pppoe_fragment_dns_mode_tb);
		macET.setOnKeyListener(this);
		userLL = (LinearLayout) v.findViewById(R.id.wan_pppoe_fragment_username_ll);
		dns1LL = (LinearLayout) v.findViewById(R.id.wan_pppoe_fragment_dns1_ll);
		dns2LL = (LinearLayout) v.findViewById(R.id.wan_pppoe_fragment_dns2_ll);
		macLL = (LinearLayout) v.findViewById(R.id.wan_pppoe_fragment_mac_ll);
		mtuLL = (LinearLayout) v.findViewById(R.id.wan_pppoe_fragment_mru_ll);

		// The MTU field is disabled, so a tap on its row shows a toast saying the field cannot be
		// edited.
		mtuLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUs.showShortly(getActivity(), ResUs.getString(getActivity(), R.string.msgEditTextNotEditable));
			}
		});

		mtuET.setEnabled(false);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_checked_text, MacCloned) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {

				View view = View.inflate(getContext(), R.layout.spinner_item, null);
				TextView tv = (TextView) view.findViewById(R.id.spinner_item_label);
				tv.setText(MacCloned[position]);

				// The drop-down row at the spinner's current position is painted theme green, and
				// every other row dim grey.
				if (position == macSp.getSelectedItemPosition()) {
					view.setBackgroundColor(ResUs.getColor(getContext(), R.color.theme_green));
				}
				else {
					view.setBackgroundColor(ResUs.getColor(getContext(), R.color.dimgrey));
				}
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		macSp.setAdapter(adapter);


	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Only the release of a key notifies, so each key press triggers one call and not two.
		// Returning false lets the EditText still handle the key.
		if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			mListener.onWanFragmentOnSubmitButton();
		}
		return false;
	}


	@Override
	public View getFirstView() {
		return this.userLL;
	}

	@Override
	public void bean2View(DirectGetWanBean bean) {
		if (null != bean) {
			directGetWanBean = bean;
			// The watchers are detached here so that the setText calls below do not fire the
			// listener. They are reattached at the end.
			offTextWatchers();
			userET.setText(directGetWanBean.getPppoeName());
			passET.setText(directGetWanBean.getPppoePass());
			dns1ET.setText(directGetWanBean.getDns1());
			dns2ET.setText(directGetWanBean.getDns2());
			mtuET.setText(directGetWanBean.getPppMtuSize().toString());
			// A DNS mode of 1 means manual DNS, which shows the two DNS fields.
			doChecked(1 == directGetWanBean.getDnsMode(), ConnectType.DIRECT);
			doSelect(directGetWanBean.getMacCloneEnabled().intValue(), ConnectType.DIRECT);
			onTextWathers();
		}
	}

	@Override
	public void view2Bean(DirectGetWanBean bean) {
		// The type stays -1 whenever a check below fails and returns early; it is set to 3 only
		// after every field has passed.
		bean.setType(-1l);

		String username = ViewUs.readTextView(userET);

		if (StrUs.isEmpty(username)) {
			DlgUs.getInfoDialog(getActivity(), getString(R.string.msgAllprompt), getString(R.string.msgPppoeUserCanNotBeEmpty), null);

			return;
		}
		bean.setPppoeName(username);
		String password = ViewUs.readTextView(passET);

		if (StrUs.isEmpty(password)) {
			DlgUs.getInfoDialog(getActivity(), getString(R.string.msgAllprompt), getString(R.string.msgPppoePassCanNotBeEmpty), null);

			return;
		}
		bean.setPppoePass(password);
		// Spinner position 0 maps to 0 (no clone) and any other position maps to 2. doSelect maps
		// 2 back to position 1.
		int macEnabled = (macSp.getSelectedItemPosition() == 0) ? 0 : 2;
		bean.setMacCloneEnabled((long) macEnabled);

		String mac = ViewUs.readTextView(macET);

		if (2 == macEnabled && !StrUs.isMac(mac)) {
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(), R.string.titleInvalidInput), ResUs.getString(getActivity(), R.string.msgMacEtInvalidInput), null);
			return;
		}

		if (0 != macEnabled) {
			// The MAC address has already passed isMac here, because macEnabled is 2 in this
			// branch. Its first two characters are read as hex: for "01:…" the value is 1, its low
			// bit is set, so it is rejected, while "02:…" gives 2 and passes.
			int byte1st = Integer.parseInt(mac.substring(0, 2), 16);

			// a multicast MAC cannot be cloned
			if (0 != (byte1st & 1)) {
				DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(), R.string.titleInvalidInput), ResUs.getString(getActivity(), R.string.msgMacEtInvalidInput_1), null);
				return;
			}
		}
		// When cloning is off, doSelect has cleared the field, so the text sent here is whatever
		// remains in it.
		bean.setClonedMac(mac);

		long dnsMode = (dnsModeTB.isChecked() ? 1l : 0l);
		bean.setDnsMode(dnsMode);

		String dns1 = ViewUs.readTextView(dns1ET);

		// In automatic DNS mode the typed text is ignored and the value last loaded by bean2View
		// is sent back, unchecked (it may be none before a link exists); before the first load
		// there is none, and the text is checked as it is.
		if (0 == dnsMode && directGetWanBean != null) {
			dns1 = directGetWanBean.getDns1();
		} else if (StrUs.isEmpty(dns1) || dns1.equals("0.0.0.0")) {
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(), R.string.titleInvalidInputError), ResUs.getString(getActivity(), R.string.msgDns1EtInvalidInput_1), null);
			return;
		}

		// Only manual mode requires dns1 to be an IP address. In automatic mode the loaded value
		// is sent without this check.
		if (1 == dnsMode && !StrUs.isIP(dns1)) {
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(), R.string.titleInvalidInput), ResUs.getString(getActivity(), R.string.msgDns1EtInvalidInput), null);
			return;
		}
		bean.setDns1(dns1);//DNS
		String dns2 = ViewUs.readTextView(dns2ET);

		// An empty dns2 is accepted in manual mode; only text that is present must be an IP
		// address.
		if (1 == dnsMode && !StrUs.isEmpty(dns2) && !StrUs.isIP(dns2)) {
			DlgUs.getInfoDialog(getActivity(), ResUs.getString(getActivity(), R.string.titleInvalidInput), ResUs.getString(getActivity(), R.string.msgDns2EtInvalidInput), null);
			return;
		}
		// automatic mode clears the hidden field: the loaded dns2 goes back, as dns1 does
		bean.setDns2(0 == dnsMode && directGetWanBean != null ? directGetWanBean.getDns2() : dns2);//DNS
		// The MTU text is read but the result is not used.
		ViewUs.readTextView(mtuET);

		// the PPPoE MTU is always sent as a fixed value
		bean.setPppMtuSize(1452l);
		bean.setType(3l);
	}


	/**
	 * pos comes either from the bean (0 or 2) or from the spinner listener (0 or 1). For example,
	 * a bean value of 2 selects position 1 and shows the MAC row.
	 */
	private void doSelect(int pos, ConnectType type) {
		// The listener is removed so that the programmatic setSelection does not call doSelect
		// again through the listener. It is reattached at the end.
		macSp.setOnItemSelectedListener(null);
		int position = (pos == 2) ? 1 : pos;
		macSp.setSelection(position, true);

		// This holds only for position 1, the clone choice. For CLOUD the MAC text is left as it
		// is, and for DIRECT it is refilled from the kept bean.
		if (2 == (position + 1)) {
			macLL.setVisibility(View.VISIBLE);
			switch (type) {
				case DIRECT:
					macET.setText(directGetWanBean.getClonedMac());
					break;
				case CLOUD:

					break;
				default:
					macET.setText("");
			}
		}
		else {
			macLL.setVisibility(View.GONE);
			macET.setText("");
		}
		// The listener captures the type, so a user choice re-runs doSelect with the same type and
		// the spinner position.
		macSp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				doSelect(position, type);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}


	private void doChecked(boolean isChecked, ConnectType type) {

		// The listener is removed while setChecked runs, so the programmatic change does not call
		// doChecked again.
		dnsModeTB.setOnCheckedChangeListener(null);
		dnsModeTB.setChecked(isChecked);
		// Turning manual mode on discards any typed text and refills both fields from the kept
		// bean. Turning it off hides the fields and empties them.
		if (isChecked) {
			dns1LL.setVisibility(View.VISIBLE);
			dns1ET.setText(directGetWanBean.getDns1());
			dns2LL.setVisibility(View.VISIBLE);
			dns2ET.setText(directGetWanBean.getDns2());
		}
		else {
			dns1LL.setVisibility(View.GONE);
			dns1ET.setText("");
			dns2LL.setVisibility(View.GONE);
			dns2ET.setText("");
		}
		dnsModeTB.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doChecked(isChecked, type);
			}
		});
	}

	/**
	 * All five fields, including the user name, password and MAC fields, get an IpTextWatcher; it
	 * checks no format and only notifies the listener.
	 */
	private void onTextWathers() {
		if (null == textWatchers) {
			textWatchers = new HashMap<EditText, TextWatcher>();
			textWatchers.put(dns1ET, new IpTextWatcher(dns1ET));
			textWatchers.put(dns2ET, new IpTextWatcher(dns2ET));
			textWatchers.put(userET, new IpTextWatcher(userET));
			textWatchers.put(passET, new IpTextWatcher(passET));
			textWatchers.put(macET, new IpTextWatcher(macET));
		}
		// A watcher is added on every call, so a field would fire more than once per edit unless
		// offTextWatchers runs in between, as it does in bean2View.
		for (EditText et : textWatchers.keySet()) {
			et.addTextChangedListener(textWatchers.get(et));
		}
	}

	private void offTextWatchers() {
		if (null != textWatchers) {
			for (EditText et : textWatchers.keySet()) {
				et.removeTextChangedListener(textWatchers.get(et));
			}
		}
	}

	private class IpTextWatcher implements TextWatcher {
		private EditText et;

		public IpTextWatcher(EditText et) {
			this.et = et;
		}

		private CharSequence prev;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			prev = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every change to a watched field, even one that leaves it empty, calls the host
			// listener.
			mListener.onWanFragmentOnSubmitButton();
		}
	}

}
