/*
 * Submits terminal parameters edited in a PostTermFragment over a direct or a cloud connection,
 * and reports the outcome with dialogs and toasts. The submit button posts the OP message for the
 * application's current connect type to a Handler. The handler reads the fragment's views into a
 * fresh bean, refuses action 3 while the limit flag is off, and otherwise starts the request under
 * a progress dialog. The listener turns each reply into a direct SUCC or FAIL message sent back
 * through the same handler, so all dialog work happens in handleMessage. isLimitedOn starts from
 * the intent's DirectUserBean and is switched on after a successful action-2 submit with value
 * "1".
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.connect.ConnectType.Op;
import com.obrato.connect.ConnectType.OpMsgType;
import com.obrato.connect.cloud.volley.CloudPostUserManager;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.bean.DirectPostTermParamBean;
import com.obrato.connect.direct.bean.DirectUserBean;
import com.obrato.connect.direct.volley.DirectPostTermParamManager;
import com.obrato.fragment.PostTermFragment;

import java.lang.ref.WeakReference;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;

public class PostTermActivity extends Activity {
	/**
	 * Codes come from ConnectType.Op2MsgValues, keyed by connect type, then operation, then
	 * message kind; handleMessage tests msg.what against these six in order, so if two were equal
	 * the earlier branch would take both.
	 */
	private final static int MSG_DIRECT_POST_TERM = ConnectType.Op2MsgValues
			.get(ConnectType.DIRECT).get(Op.POST_TERMINAL).get(OpMsgType.OP);
	private final static int MSG_DIRECT_POST_TERM_FAIL = ConnectType.Op2MsgValues
			.get(ConnectType.DIRECT).get(Op.POST_TERMINAL).get(OpMsgType.FAIL);
	private final static int MSG_DIRECT_POST_TERM_SUCC = ConnectType.Op2MsgValues
			.get(ConnectType.DIRECT).get(Op.POST_TERMINAL).get(OpMsgType.SUCC);

	private final static int MSG_CLOUD_POST_TERM = ConnectType.Op2MsgValues
			.get(ConnectType.CLOUD).get(Op.POST_TERMINAL).get(OpMsgType.OP);
	private final static int MSG_CLOUD_POST_TERM_FAIL = ConnectType.Op2MsgValues
			.get(ConnectType.CLOUD).get(Op.POST_TERMINAL).get(OpMsgType.FAIL);
	private final static int MSG_CLOUD_POST_TERM_SUCC = ConnectType.Op2MsgValues
			.get(ConnectType.CLOUD).get(Op.POST_TERMINAL).get(OpMsgType.SUCC);

	private TextView backTV;
	private ObraToApplication application;

	private RequestQueue que;
	private DirectPostTermParamManager directPostTermParamManager;
	private CloudPostUserManager cloudPostUserManager;
	/**
	 * Built during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	private Handler handler = new ActivityHandler(this);

	private PostTermFragment frag;
	private Button submitBtn;
	/**
	 * Gates action 3; set from the launching user bean and raised again by a successful action-2
	 * submit.
	 */
	private boolean isLimitedOn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_term);

		application = (ObraToApplication) getApplication();
		que = application.getRequestQueue();

		backTV = (TextView) findViewById(R.id.post_term_activity_back_tv);
		backTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		submitBtn = (Button) findViewById(R.id.post_term_activity_submit_btn);
		submitBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is looked up at click time, so a connect type restored later by reload
				// still reaches the matching branch.
				handler.sendMessage(MsgUs
						.get(ConnectType.Op2MsgValues.get(
								application.getConnectType()).get(
								Op.POST_TERMINAL).get(OpMsgType.OP)));
			}
		});

		frag = (PostTermFragment) getFragmentManager().findFragmentById(
				R.id.post_term_activity_frag);
		// Requires the intent to carry a DirectUserBean under its class name; limit enable 1 means
		// on, any other value off.
		isLimitedOn = 1L == ((DirectUserBean) getIntent().getExtras()
				.getParcelable(DirectUserBean.class.getName())).getLimitEnable();
	}

	@Override
	public void onStart() {
		super.onStart();
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	/**
	 * Works only while application is null, and onCreate already sets it, so in the normal
	 * onCreate, onStart, onResume order the body is skipped. When it runs, any stored type other
	 * than DIRECT, including none, restores CLOUD, and credentials default to empty strings and
	 * timestamp 0.
	 */
	private void reload() {
		if (null == application) {
			application = ((ObraToApplication) getApplication());

			SharedPreferences sp = application.getSharedPreferences();
			String type = sp.getString(getString(R.string.keyConnectType),
					ConnectType.CLOUD.toString());
			if (ConnectType.DIRECT.toString().equals(type)) {
				application.setConnectType(ConnectType.DIRECT);
				application
						.setDirectPassword(sp.getString(
								getString(R.string.keyDirectPassword), ""));
				application.setDirectUsername(sp.getString(
						getString(R.string.keyDirectUser), ""));
			} else {
				application.setConnectType(ConnectType.CLOUD);
				application.setCloudPassword(sp.getString(
						getString(R.string.keyCloudPassword), ""));
				application.setCloudUsername(sp.getString(
						getString(R.string.keyCloudUser), ""));
				application.setTimestamp(sp.getLong(
						getString(R.string.keyTimestamp), 0));
				application.setDevSn(sp.getString(getString(R.string.keyDevID),
						""));
			}

			que = application.getRequestQueue();
		}
	}

	public void onSubmitButton() {
		submitBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE also drops the button's layout space, unlike INVISIBLE.
	 */
	public void offSubmitButton() {
		submitBtn.setVisibility(View.GONE);
	}

	/**
	 * Static with a weak reference, so queued messages don't keep a finished activity alive;
	 * messages that arrive after it is collected are dropped by the null check.
	 */
	public static class ActivityHandler extends Handler {
		public WeakReference<Activity> ref;

		public ActivityHandler(Activity activity) {
			ref = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PostTermActivity activity = (PostTermActivity) ref.get();
			if (null != activity) {
				// A fresh bean is built for every message and filled from the views.
				DirectPostTermParamBean b = new DirectPostTermParamBean();
				if (MSG_DIRECT_POST_TERM == msg.what) {
					// Created on the first direct submit and reused afterwards, sharing the
					// activity's queue and listener.
					if (null == activity.directPostTermParamManager) {
						activity.directPostTermParamManager = new DirectPostTermParamManager(
								activity.que,
								activity.directPostTermParamListener);
					}
					activity.frag.view2Beean(b);

					L.i("Post term URL:"
							+ activity.directPostTermParamManager.getURL());
					L.i("Post term param:" + b.toJSONObject());

					// Example: action 3 with isLimitedOn false shows a dialog asking the user to
					// turn on the limit switch before adjusting the limit percentage, and nothing
					// is sent; any other action, or action 3 once the flag is on, is posted.
					if (3L == b.getAction() && !activity.isLimitedOn) {
						DlgUs.getInfoDialog(activity, null, "请首先打开限速开关，再调整限速百分比",
								null);
					} else {
						activity.directPostTermParamManager.doPostRequest(b
								.toJSONObject());
						// Stays up until a FAIL or SUCC message dismisses it.
						DlgUs.getProgressDialog(
								activity,
								null,
								ResUs.getString(activity,
										R.string.msgSubmitting));
					}
				} else if (MSG_DIRECT_POST_TERM_FAIL == msg.what) {
					DlgUs.dismissProgressDialog();
					// msg.obj holds the reply's message or the Volley error text put there by the
					// listener.
					DlgUs.getInfoDialog(activity, ResUs.getString(activity,
							R.string.titleSubmitTermParamFail),
							(String) msg.obj, null);
				} else if (MSG_DIRECT_POST_TERM_SUCC == msg.what) {
					// Read from the views again: the values that were submitted.
					activity.frag.view2Beean(b);
					// Example: action 2 with value "1" sets the flag, so a later action-3 submit
					// goes through; nothing here ever clears it.
					if (2L == b.getAction() && "1".equals(b.getValue()))
						activity.isLimitedOn = true;

					DlgUs.dismissProgressDialog();
					ToastUs.showShortly(activity,
							ResUs.getString(activity, R.string.msgSubmitSucc));
				} else if (MSG_CLOUD_POST_TERM == msg.what) {
					if (null == activity.cloudPostUserManager) {
						activity.cloudPostUserManager = new CloudPostUserManager(
								activity.que,
								activity.directPostTermParamListener);
					}
					activity.frag.view2Beean(b);

					L.i("Post term param:" + b.toJSONObject());

					if (3L == b.getAction() && !activity.isLimitedOn) {
						DlgUs.getInfoDialog(activity, null, "请首先打开限速开关，再调整限速百分比",
								null);
					} else {
						// Cloud credentials and serial loaded into the application are used here;
						// the request then carries serial, timestamp and the bean's JSON.
						activity.cloudPostUserManager
								.getURL(activity.application.getCloudUsername(),
										activity.application.getCloudPassword(),
										activity.application.getDevSn());
						activity.cloudPostUserManager.doRequest(
								activity.application.getDevSn(),
								activity.application.getTimestamp(),
								b.toJSONObject());
						DlgUs.getProgressDialog(
								activity,
								null,
								ResUs.getString(activity,
										R.string.msgSubmitting));
					}
				} else if (MSG_CLOUD_POST_TERM_FAIL == msg.what) {

				} else if (MSG_CLOUD_POST_TERM_SUCC == msg.what) {

				} else
					super.handleMessage(msg);
			}
		}
	};

	/**
	 * Code 0 becomes SUCC; any other code becomes FAIL with the reply's message, and a transport
	 * error becomes FAIL with its error text.
	 */
	private VolleyDataListener<DirectPostRetBean> directPostTermParamListener = new VolleyDataListener<DirectPostRetBean>() {

		@Override
		public void onDataChanged(DirectPostRetBean data) {
			long code = data.getCode();
			if (0L == code) {
				handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM_SUCC));
			} else {
				handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM_FAIL,
						data.getMsg()));
			}
		}

		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_TERM_FAIL, errMsg));
		}
	};
}
