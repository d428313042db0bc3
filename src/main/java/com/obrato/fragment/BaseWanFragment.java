/*
 * Defines the contract for WAN settings fragments: copy a DirectGetWanBean into views and back,
 * expose a first view, and signal submit-button changes to listeners.
 */
package com.obrato.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obrato.connect.direct.bean.DirectGetWanBean;

public abstract class BaseWanFragment extends Fragment {
	public interface OnWanFragmentListener {
		void onWanFragmentOnSubmitButton();

		void onWanFragmentOffSubmitButton();
	}

	public abstract void bean2View(DirectGetWanBean bean);

	public abstract void view2Bean(DirectGetWanBean bean);

	public abstract View getFirstView();
}
