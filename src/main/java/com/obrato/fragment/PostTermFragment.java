/*
 * Builds a form for sending one operation on a terminal. It reads an id and a DirectUserBean from
 * the host activity's intent, fills a spinner of operations, and shows only the panel that matches
 * the selection. It also enables or disables the activity's submit button. view2Beean then writes
 * the selected position as the action code, plus that panel's value, into a
 * DirectPostTermParamBean. The spinner position is both the panel index and the action code sent.
 * onCreateView must run before view2Beean, because it binds the views view2Beean reads.
 */
package com.obrato.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrato.R;
import com.obrato.activity.PostTermActivity;
import com.obrato.connect.direct.bean.DirectPostTermParamBean;
import com.obrato.connect.direct.bean.DirectUserBean;

import tools.androidtools.ResUs;
import tools.androidtools.ViewUs;

public class PostTermFragment extends Fragment {
	/**
	 * Indexed by spinner position; slot 0 holds -1 because position 0 has no panel, while
	 * positions 1 to 4 map to the forbid, limit, speed and name panels.
	 */
	private static int[] llIDs = new int[] { -1, R.id.post_term_forbid_layout_ll, R.id.post_term_limit_layout_ll, R.id.post_term_speed_layout_ll,
			R.id.post_term_dev_name_layout_ll };

	/**
	 * Static, so the labels are loaded from resources on the first onCreateView and then shared by
	 * every instance.
	 */
	private static String[] TermOp;

	// bundle
	private int id;
	private DirectUserBean directUserBean;
	private boolean isLimitedOn;

	// view
	private LinearLayout[] lls;
	private Spinner actionSp;
	private ToggleButton forbidTB;
	private TextView forbidTV;
	private ToggleButton limitTB;
	private TextView limitTV;
	private SeekBar speedSB;
	private TextView speedTV;
	private TextView currenDevNameTV;
	private EditText devNameET;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects the host activity's intent extras, not fragment arguments, to hold "id" and the
		// DirectUserBean parcelable.
		Bundle bundle = getActivity().getIntent().getExtras();
		id = bundle.getInt("id");
		directUserBean = bundle.getParcelable(DirectUserBean.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_term, container, false);
		if (TermOp == null) {
			TermOp = ResUs.getStringArray(getActivity(), R.array.TermOp);
		}
		// Sized like llIDs so a spinner position indexes it directly; index 0 stays null, so loops
		// start at 1.
		lls = new LinearLayout[llIDs.length];
		for (int i = 1, n = llIDs.length; i < n; i++) {
			lls[i] = (LinearLayout) view.findViewById(llIDs[i]);
			lls[i].setVisibility(View.GONE);
		}
		actionSp = (Spinner) view.findViewById(R.id.post_term_fragment_op_spn);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_checked_text, TermOp) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(getContext(), R.layout.spinner_item, null);
				TextView tv = (TextView) view.findViewById(R.id.spinner_item_label);
				tv.setText(TermOp[position]);
				// Marks the currently selected entry in the dropdown with the theme colour.
				if (position == actionSp.getSelectedItemPosition()) {
					view.setBackgroundColor(ResUs.getColor(getContext(), R.color.theme_green));
				} else {
					view.setBackgroundColor(ResUs.getColor(getContext(), R.color.dimgrey));
				}
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		actionSp.setAdapter(adapter);
		// Starts on the last entry, which the listener treats as the choice with no panel and no
		// submit.
		actionSp.setSelection(TermOp.length - 1, true);
		actionSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Hides every panel first so at most one is visible.
				for (int i = 1, n = lls.length; i < n; i++) {
					lls[i].setVisibility(View.GONE);
				}
				// Positions 0 and the last have no panel; for example, position 2 shows lls[2],
				// the limit panel.
				if (0 != position && TermOp.length - 1 != position) {
					lls[position].setVisibility(View.VISIBLE);
				}
				// Only the last entry disables submit; position 0 still enables it. The cast
				// requires the host to be a PostTermActivity.
				if (TermOp.length - 1 == position) {
					((PostTermActivity) getActivity()).offSubmitButton();
				} else {
					((PostTermActivity) getActivity()).onSubmitButton();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		forbidTB = (ToggleButton) view.findViewById(R.id.post_term_forbid_layout_tb);
		forbidTV = (TextView) view.findViewById(R.id.post_term_forbid_layout_2_tv);
		// Status 2 counts as forbidden, on the label and on the toggle.
		forbidTV.setText(2 == directUserBean.getStatus() ? ResUs.getString(getActivity(), R.string.msgForbidOn) : ResUs.getString(getActivity(), R.string.msgForbidOff));
		forbidTB.setChecked(2 == directUserBean.getStatus());

		limitTB = (ToggleButton) view.findViewById(R.id.post_term_limit_layout_tb);
		// A limitEnable of 1 means on, matching the "1"/"0" written back in view2Beean.
		limitTB.setChecked(1 == directUserBean.getLimitEnable());
		limitTV = (TextView) view.findViewById(R.id.post_term_limit_layout_2_tv);
		limitTV.setText(1 == directUserBean.getLimitEnable() ? ResUs.getString(getActivity(), R.string.msgLimitOn) : ResUs.getString(getActivity(), R.string.msgLimitOff));

		speedSB = (SeekBar) view.findViewById(R.id.post_term_speed_layout_sb);
		// Progress is the stored bandwidth percentage, truncated to an int.
		speedSB.setProgress(directUserBean.getSpeedPer().intValue());
		speedTV = (TextView) view.findViewById(R.id.post_term_speed_layout_tv);
		speedTV.setText(ResUs.getString(getActivity(), R.string.msgLimitSpeed) + directUserBean.getSpeedPer() + "%");

		currenDevNameTV = (TextView) view.findViewById(R.id.post_term_dev_name_layout_tv);
		currenDevNameTV.setText(ResUs.getString(getActivity(), R.string.msgCurrentComment) + directUserBean.getComment());
		devNameET = (EditText) view.findViewById(R.id.post_term_dev_name_layout_2_tv);
		return view;
	}

	/**
	 * Does nothing for a null bean; otherwise the action is the raw spinner position.
	 */
	public void view2Beean(DirectPostTermParamBean bean) {
		if (null != bean) {
			bean.setId((long) id);
			bean.setAction((long) actionSp.getSelectedItemPosition());
			switch (bean.getAction().intValue()) {
			case 1:
				// Forbidden writes status "2", otherwise "1", mirroring the status check made when
				// the view was built.
				bean.setValue(forbidTB.isChecked() ? "2" : "1");
				break;
			case 2:
				bean.setValue(limitTB.isChecked() ? "1" : "0");
				break;
			case 3:
				// Speed goes into bandWidthPer rather than value.
				bean.setBandWidthPer((long) speedSB.getProgress());
				break;
			case 4:
				bean.setValue(ViewUs.readTextView(devNameET));
				break;
			// Position 0 and any other position set only the id and action.
			default:
				break;
			}
		}
	}
}
