/*
 * Shows a device's on/off schedule (an enabled flag plus a start and an end time) and submits
 * edits to it, over either a direct connection or the cloud. A pull-to-refresh sends the fetch
 * message for the current connect type to the handler. For a direct connection the handler runs a
 * Volley request whose listener posts a success or failure message back. For the cloud it runs a
 * WifiHelper method on a pool thread, and the result returns through a tagged event-bus
 * subscriber. Every request first turns the controls off; each result handler turns them back on
 * and writes into directGetSchedBean, the one bean shared by fetch, display and submit.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.base.BaseActivity;
import com.obrato.connect.ConnectType;
import com.obrato.connect.cloud.volley.CloudGetSchedManager;
import com.obrato.connect.cloud.volley.CloudPostSchedManager;
import com.obrato.connect.direct.bean.DirectGetSchedBean;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectGetSchedManager;
import com.obrato.connect.direct.volley.DirectPostSchedManager;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;
import com.obrato.connect.newcloud.bean.WifiWlsch;
import com.obrato.constants.D;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.androidtools.ViewUs;
import tools.googletools.VolleyDataListener;
import tools.widget.PtrEasyHeader;

public class SchedActivity extends BaseActivity {

    private interface EventName{
        String GET_WIFI_WLSCH = "getWifiWlschEvent";
        String SET_WIFI_WLSCH = "setWifiWlschEvent";
    }

	private TextView backTV = null;
	private Button submitBtn = null;
	private TextView promptTV = null;
	private ToggleButton enabledTB = null;
	private TimePicker startTP = null;
	private TimePicker endTP = null;
	private Toast toast = null;
    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;
    /**
     * Both rects are allocated on the first ACTION_DOWN and refilled on each later one, so no new
     * Rect is made per touch.
     */
    private Rect startTPRect;
    private Rect endTPRect;
    /**
     * Written on every ACTION_DOWN in dispatchTouchEvent and read by checkCanDoRefresh, so a drag
     * can only start a refresh if it began outside both pickers.
     */
    private boolean canPullDown;

	private ObraToApplication application = null;
	private RequestQueue que = null;
	/**
	 * handleMessage checks this value after all the op codes, so if an Op2MsgValues entry were
	 * also 1, that earlier branch would take the message.
	 */
	private static final int MSG_RECONNECT = 1;
    /**
     * Read only by the MSG_RECONNECT branch to choose between a success toast and the re-login
     * dialog.
     */
    private boolean isReConnectSucc;
	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it binds to
	 * the Looper of the thread creating the activity; handleMessage therefore runs there and may
	 * touch views.
	 */
	private Handler handler = new ActivityHandler(this);

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; messages that arrive after the activity is collected are dropped.
	 */
	public static class ActivityHandler extends Handler {

        public WeakReference<Activity> ref;

        public ActivityHandler(Activity activity) {
            ref = new WeakReference<Activity>(activity);
        }

		@Override
		public void handleMessage(Message msg) {
            // The cast means this handler may only be constructed with a SchedActivity.
            final SchedActivity a = (SchedActivity) ref.get();

            if (a == null) return;

            // An if-chain is used instead of a switch because these message codes come from map
            // lookups at class initialisation, and so are not compile-time constants.
            if (MSG_DIRECT_GET_SCHED == msg.what) {
                a.offSubmitBtn();
                a.offUI();
                // Created once and reused on every later refresh; its listener is the field
                // directGetSchedListener.
                if (a.directGetSchedManager == null)
                    a.directGetSchedManager = new DirectGetSchedManager(a.que, a.directGetSchedListener);
                L.i("Get Sched URL:" + a.directGetSchedManager.getURL());
                a.directGetSchedManager.doGetRequest();
            } else if (MSG_DIRECT_GET_SCHED_FAIL == msg.what) {
                a.onUI();
                // refreshComplete closes the pull header even on failure; without it the spinner
                // would stay on screen.
                a.ptrHeader.setUpdatedString(ResUs.getString(a, R.string.promptSchedUpdatedFail));
                a.ptrFL.refreshComplete();
                final String message = (String) msg.obj;
                DlgUs.getInfoDialog(a, ResUs.getString(a, R.string.promptSchedUpdatedFail), message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The message is compared with the application's texts for codes -3 and
                        // -2, the same table the listener used to build it. For example, errorCode
                        // "-3" becomes getDirectRetMsg().get(-3L), which equals that text here and
                        // leads to the login screen.
                        if (message != null) {
                            if (a.application == null)a.reload();
                            if (message.equals(a.application.getDirectRetMsg().get(-3L))) {
                                // Login again.
                                a.application.gotoLoginActivity(a);
                            } else if (message.equals(a.application.getDirectRetMsg().get(-2L))){
                                // enable direct connection
                                a.application.gotoWizardActivity(a);
                            }
                        }
                    }
                });
            } else if (MSG_DIRECT_GET_SCHED_SUCC == msg.what) {
                a.onUI();
                a.ptrHeader.setUpdatedString(ResUs.getString(a, R.string.promptSchedUpdatedSucc));
                a.ptrFL.refreshComplete();
                // The fetched bean is kept so that a later submit edits and sends this same
                // object.
                a.directGetSchedBean = (DirectGetSchedBean) msg.obj;
                final DirectGetSchedBean b = a.directGetSchedBean;
                L.i("Got Sched: " + b);
                // bean2View is posted rather than called, so it runs on a later pass of the
                // message loop, after this message has been handled; b is captured as a final
                // local for the runnable.
                a.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        a.bean2View(b);
                    }
                });
            } else if (MSG_CLOUD_GET_SCHED == msg.what) {
                a.offSubmitBtn();
                a.offUI();
                // Controls stay off until getWifiWlschEvent receives the result under the same tag
                // and calls onUI.
                ThreadPollManager.startOnThread(WifiHelper.Method.GET_WIFI_WLSCH.toString(), a.wifiHelper,
                        EventName.GET_WIFI_WLSCH);
            } else if (MSG_CLOUD_GET_SCHED_FAIL == msg.what) {

            } else if (MSG_CLOUD_GET_SCHED_SUCC == msg.what) {

            } else if (MSG_DIRECT_POST_SCHED == msg.what) {
                a.offUI();
                a.offSubmitBtn();
                // The progress dialog opened here is closed in both the FAIL and SUCC branches.
                DlgUs.getProgressDialog(a, D.FLAG ? "THis?" : null, ResUs.getString(a, R.string.msgSubmitting));
                if (a.directPostSchedManager == null)
                    a.directPostSchedManager = new DirectPostSchedManager(a.que, a.directPostSchedListener);
                // If no fetch has succeeded yet, a fresh bean is made; view2Bean then overwrites
                // its enabled flag and both times from the controls.
                if (a.directGetSchedBean == null)a.directGetSchedBean = new DirectGetSchedBean();
                a.view2Bean(a.directGetSchedBean);
                L.i("Post Sched URL:" + a.directPostSchedManager.getURL());
                L.i("Post Sched Param:" + a.directGetSchedBean.toJSONObject());
                // The same JSON that was logged is sent as the POST body.
                a.directPostSchedManager.doPostRequest(a.directGetSchedBean.toJSONObject());
			} else if (MSG_DIRECT_POST_SCHED_FAIL == msg.what) {
                a.onUI();
                a.onSubmitBtn();
                DlgUs.dismissProgressDialog();
                final String message = (String) msg.obj;
				DlgUs.getInfoDialog(a, ResUs.getString(a, R.string.titleSubmitSchedFail), message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The dialog is dismissed at once, and the progress dialog is dismissed a
						// second time on the next loop pass.
						dialogInterface.dismiss();
                        a.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DlgUs.dismissProgressDialog();
                            }
                        });
						if (message != null) {
                            if (a.application == null)a.reload();
                            if (message.equals(a.application.getDirectRetMsg().get(-3L))) {
                                // Login again.
                                a.application.gotoLoginActivity(a);
                            } else if (message.equals(a.application.getDirectRetMsg().get(-2L))){
                                // enable direct connection
                                a.application.gotoWizardActivity(a);
                            }
						}
					}
				});
			} else if (MSG_DIRECT_POST_SCHED_SUCC == msg.what) {
                // Reads the bean that the POST branch filled from the controls. Enabled 0 shows
                // the no-schedule text; otherwise it shows "start - end". The submit button stays
                // hidden until a toggle or picker change calls onSubmitBtn.
                if (0L == a.directGetSchedBean.getEnabled().longValue()) {
                    a.promptTV.setText(a.getString(R.string.msgNoneSched));
                } else {
                    a.promptTV.setText(a.getString(R.string.msgSchedTime) + a.directGetSchedBean.getStartTime()
                            + " - " + a.directGetSchedBean.getEndTime());
                }
                ToastUs.showLongly(a, ResUs.getString(a, R.string.msgSubmitSucc));
                a.onUI();
                DlgUs.dismissProgressDialog();
			} else if (MSG_CLOUD_POST_SCHED == msg.what) {
                a.offUI();
                a.offSubmitBtn();
                if (a.cloudPostSchedManager == null) {
                    a.cloudPostSchedManager = new CloudPostSchedManager(a.que, a.directPostSchedListener);
                }
                if (a.directGetSchedBean == null)a.directGetSchedBean = new DirectGetSchedBean();
                a.view2Bean(a.directGetSchedBean);
                // The bean filled from the controls is converted into the cloud request body; the
                // reply arrives in setWifiWlschEvent under the SET tag.
                WifiWlsch wlsch = new WifiWlsch();
                wlsch.fromDirectGetSchedBean(a.directGetSchedBean);
                ThreadPollManager.startOnThread(WifiHelper.Method.SET_WIFI_WLSCH.toString(), a.wifiHelper, wlsch,
                        EventName.SET_WIFI_WLSCH);
                // Closed by setWifiWlschEvent whatever the outcome.
                DlgUs.getProgressDialog(a, null, ResUs.getString(a, R.string.msgSubmitting));
			} else if (MSG_CLOUD_POST_SCHED_FAIL == msg.what) {

			} else if (MSG_CLOUD_POST_SCHED_SUCC == msg.what) {

			} else if (MSG_RECONNECT == msg.what) {
                // On failure the user can only confirm, which opens the login screen and finishes
                // this activity, or cancel, which has no listener.
                if (a.isReConnectSucc) {
                    ToastUs.showShortly(a, ResUs.getString(a, R.string.msgAllSucc));
                } else {
                    // reconnect fail
                    DlgUs.getConfirmDialog(a, ResUs.getString(a, R.string.titleReConnectFail),
                        ResUs.getString(a, R.string.msgReLogin), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(a, LoginActivity.class);
                                a.startActivity(intent);
                                a.finish();
                            }
                        },null);
                }
			} else {
                // Any code not matched above goes to the base Handler.
                super.handleMessage(msg);
			}
		}
	}

	/**
	 * Each code is looked up by connect type, then op, then message type. Every entry used here
	 * must exist in Op2MsgValues, because a missing one is unboxed from null and fails class
	 * initialisation.
	 */
	private static final int MSG_DIRECT_GET_SCHED = ConnectType.Op2MsgValues.get(ConnectType.DIRECT)
		.get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.OP);
	private static final int MSG_DIRECT_GET_SCHED_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT)
		.get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.SUCC);
	private static final int MSG_DIRECT_GET_SCHED_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT)
			.get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.FAIL);
    private static final int MSG_DIRECT_POST_SCHED = ConnectType.Op2MsgValues.get(ConnectType.DIRECT)
        .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.OP);
    private static final int MSG_DIRECT_POST_SCHED_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT)
        .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.SUCC);
    private static final int MSG_DIRECT_POST_SCHED_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT)
            .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.FAIL);
	private static final int MSG_CLOUD_GET_SCHED = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
            .get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.OP);
	private static final int MSG_CLOUD_GET_SCHED_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
            .get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.SUCC);
	private static final int MSG_CLOUD_GET_SCHED_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
            .get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.FAIL);
	private static final int MSG_CLOUD_POST_SCHED = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
            .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.OP);
	private static final int MSG_CLOUD_POST_SCHED_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
            .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.SUCC);
	private static final int MSG_CLOUD_POST_SCHED_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD)
            .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.FAIL);

	/**
	 * Managers are created lazily in handleMessage and then reused for the life of the activity.
	 */
	private DirectGetSchedManager directGetSchedManager = null;
	private DirectPostSchedManager directPostSchedManager = null;
	private CloudGetSchedManager cloudGetSchedManager = null;
	private CloudPostSchedManager cloudPostSchedManager = null;
	/**
	 * Shared by the fetch, display and submit paths; it stays null until a fetch succeeds or a
	 * submit first creates it.
	 */
	private DirectGetSchedBean directGetSchedBean = null;

	/**
	 * Both callbacks only build a message and send it to handler, so all UI work for direct
	 * requests happens in handleMessage.
	 */
	private VolleyDataListener<DirectGetSchedBean> directGetSchedListener = new VolleyDataListener<DirectGetSchedBean>() {

		@Override
		public void onDataChanged(DirectGetSchedBean params) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_DIRECT_GET_SCHED_SUCC;
			msg.obj = params;
			handler.sendMessage(msg);
		}

		@Override
		public void onErrorOccurred(String errorCode, String errorMsg) {
			Message msg = handler.obtainMessage();
			msg.what = MSG_DIRECT_GET_SCHED_FAIL;
			// Only the listed codes are passed to Long.parseLong, so parsing cannot throw here.
			// For example, "3" becomes 3L and that code's application text; "500" becomes the
			// general error text.
			if ("-2".equals(errorCode) || "-3".equals(errorCode)
					|| "2".equals(errorCode) || "3".equals(errorCode)
					|| "4".equals(errorCode)) {
				msg.obj = SchedActivity.this.application.getDirectRetMsg().get(Long.parseLong(errorCode));
			} else {
				msg.obj = SchedActivity.this.getString(R.string.msgGeneralError);
			}
			handler.sendMessage(msg);
		}

	};

	private VolleyDataListener<DirectPostRetBean> directPostSchedListener = new VolleyDataListener<DirectPostRetBean>() {

		// The error code is ignored here; every transport error is shown with the general error
		// text.
		@Override
		public void onErrorOccurred(String errorCode, String errorMsg) {
            handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_SCHED_FAIL, SchedActivity.this
                    .getString(R.string.msgGeneralError)));
		}

		@Override
		public void onDataChanged(DirectPostRetBean result) {
            L.i("Post Sched Ret:" + result.toString());
			// Code 0 means success. The codes -3, -2, 2, 3 and 4 map to the application's text for
			// that code, and any other code gets the general error text. The FAIL branch then
			// compares that text to decide where to navigate.
			long code = result.getCode();
            if (0L == code)
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_SCHED_SUCC));
			else if (-3L == code || -2L == code
					|| 2L == code || 3L == code
                    || 4L == code)
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_SCHED_FAIL, SchedActivity.this.application.getDirectRetMsg()
                    .get(Long.valueOf(code))));
			else
                handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_SCHED_FAIL, SchedActivity.this
                    .getString(R.string.msgGeneralError)));
		}

	};

    /**
     * Set up once in onCreate with the client id, device serial and token read from the
     * application at that moment; it is used only for the cloud get and set methods.
     */
    private WifiHelper wifiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sched);

		// Assigned here so that the reload calls in onStart and onResume find it non-null and skip
		// re-reading the preferences.
		application = (ObraToApplication) getApplication();
		que = application.getRequestQueue();

		initWidgets();

        // The credentials are copied once; later changes to the application's token or device id
        // are not passed to this helper.
        wifiHelper = new WifiHelper();
        wifiHelper.setClient_id(application.getPhoneUUID());
        wifiHelper.setDevid(application.getDevSn());
        wifiHelper.setToken(application.getToken());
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

        // The auto-refresh runs only when the shared countdown dialog is absent, hidden or
        // detached. It is posted through handler after 100 ms, so onStop's
        // removeCallbacksAndMessages cancels it if the activity stops first.
        if (ObraToApplication.easyCountDownDialog == null || !ObraToApplication.easyCountDownDialog.isVisible()
                || ObraToApplication.easyCountDownDialog.isDetached()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SchedActivity.this.ptrFL.autoRefresh(true);
                }
            },100);
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clears every message and runnable queued on handler at this moment, including results
		// that the listeners have already posted.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For example, a touch landing inside startTP's visible rect sets canPullDown to false, so
        // turning the picker wheel downward does not start a refresh.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int)ev.getRawX();
                int y = (int)ev.getRawY();
                if (startTPRect == null) {
                    startTPRect = new Rect();
                }
                if (endTPRect == null) {
                    endTPRect = new Rect();
                }
                startTP.getGlobalVisibleRect(startTPRect);
                endTP.getGlobalVisibleRect(endTPRect);
                L.i("x,y:" + x + "," + y);
                L.i("Rect:" + startTPRect + "," + endTPRect);
                L.i("Contain:" + startTPRect.contains(x, y));
                // Pull-to-refresh only when the touch starts outside both time pickers.
                canPullDown = (!startTPRect.contains(x, y) && !endTPRect.contains(x, y));
                break;
            default:
                break;
        }
        // The event is always passed on unchanged; this override only records the flag.
        return super.dispatchTouchEvent(ev);
    }

    /*PRIVATE METHODS*/

	private void reload() {
		// Only does work when application is null. It then restores the connect type and
		// credentials from preferences, using CLOUD when no type is stored and empty strings or 0
		// for missing values.
		if (application == null) {
			application = (ObraToApplication) getApplication();
			SharedPreferences sp = application.getSharedPreferences();
			final String type = sp.getString(getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
			if (ConnectType.DIRECT.toString().equals(type)) {
				application.setConnectType(ConnectType.DIRECT);
				application.setDirectPassword(sp.getString(getString(R.string.keyDirectPassword), ""));

				application.setDirectUsername(sp.getString(getString(R.string.keyDirectUser), ""));

			} else {
				application.setConnectType(ConnectType.CLOUD);
				application.setCloudPassword(sp.getString(getString(R.string.keyCloudPassword), ""));
				application.setCloudUsername(sp.getString(getString(R.string.keyCloudUser), ""));
				application.setTimestamp(sp.getLong(getString(R.string.keyTimestamp), 0L));
				application.setDevSn(sp.getString(getString(R.string.keyDevID), ""));
			}
			// The queue is taken again because a new application reference was just fetched.
			que = application.getRequestQueue();
		}
	}

	private void initWidgets() {
		initButtons();
        initPullToRefresh();
	}

	private void initButtons() {
		promptTV = (TextView) findViewById(R.id.sched_activity_prompt_tv);
		backTV = (TextView) findViewById(R.id.sched_activity_back_tv);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                onBackPressed();
			}
		});
		submitBtn = (Button) findViewById(R.id.sched_activity_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The end time must be strictly after the start time on the same day. Start 08:30
                // and end 08:30 fails the minute check (30 <= 30); end 09:00 passes on the hour
                // check (9 > 8). A range across midnight, such as 22:00 to 06:00, is rejected.
                if (endTP.getCurrentHour() < startTP.getCurrentHour()) {
                    ToastUs.showShortly(SchedActivity.this, "结束时间应该大于开始时间");
                } else if (endTP.getCurrentHour() == startTP.getCurrentHour()
                        && endTP.getCurrentMinute() <= startTP.getCurrentMinute()) {
                    ToastUs.showShortly(SchedActivity.this, "结束时间应该大于开始时间");
                } else {
                    // Enabling a schedule asks for confirmation first, while disabling sends at
                    // once. Both paths send the POST op code for the current connect type.
                    if (enabledTB.isChecked())
                        DlgUs.getConfirmDialog(SchedActivity.this, getString(R.string.msgAllprompt),
                                getString(R.string.msgEnableSchedPrompt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        handler.sendMessage(MsgUs.get(ConnectType.Op2MsgValues.get(application.getConnectType())
                                                .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.OP)));
                                    }
                                }, null);
                    else
                        handler.sendMessage(MsgUs.get(ConnectType.Op2MsgValues.get(application.getConnectType())
                                .get(ConnectType.Op.POST_SCHED).get(ConnectType.OpMsgType.OP)));
                }
			}
		});

		enabledTB = (ToggleButton) findViewById(R.id.sched_activity_tb);

		startTP = (TimePicker) findViewById(R.id.sched_activity_start_tp);
		startTP.setIs24HourView(true);
		endTP = (TimePicker) findViewById(R.id.sched_activity_end_tp);
		endTP.setIs24HourView(true);

		// Any toggle change reveals the submit button; bean2View swaps this listener out so that
		// its own setChecked call does not trigger it.
		enabledTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                    onSubmitBtn();
			}
		});

        // A time change counts as an edit only while the schedule is enabled; otherwise a toast
        // asks the user to enable it first. bean2View installs an identical pair, so both copies
        // must change together.
        startTP.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (enabledTB.isChecked()) onSubmitBtn();
                else ToastUs.showShortly(SchedActivity.this, getString(R.string.msgEnableSchedFirst));
            }
        });
        endTP.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (enabledTB.isChecked()) onSubmitBtn();
                else ToastUs.showShortly(SchedActivity.this, getString(R.string.msgEnableSchedFirst));
            }
        });

	}

    private void initPullToRefresh() {
        ptrHeader = new PtrEasyHeader(this);
        ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
        ptrHeader.setReleasePromptString(getString(R.string.promptShcedRelease));
        ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

        ptrFL = (PtrFrameLayout) findViewById(R.id.sched_activity_pfl);
        ptrFL.setHeaderView(ptrHeader);
        ptrFL.addPtrUIHandler(ptrHeader);

        ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returns the value recorded at the last ACTION_DOWN.
                return canPullDown;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The fetch message code is chosen from the current connect type, so one refresh
                // gesture serves both direct and cloud.
                Message msg = handler.obtainMessage();
                msg.what = ConnectType.Op2MsgValues.get(application.getConnectType())
                        .get(ConnectType.Op.GET_SCHED).get(ConnectType.OpMsgType.OP);
                handler.sendMessage(msg);
            }
        });
    }

	/**
	 * Precondition: b is not null. The toggle becomes 1 or 0, and the times are read with
	 * ViewUs.readTimePicker, the same format that bean2View later splits on ':'.
	 */
	private void view2Bean(DirectGetSchedBean b) {
		if (b == null)
			throw new IllegalArgumentException("DirectGetSchedBean argument should not be null.");
		b.setEnabled(enabledTB.isChecked() ? 1L : 0L);
        b.setStartTime(ViewUs.readTimePicker(startTP));
        b.setEndTime(ViewUs.readTimePicker(endTP));
	}

	/**
	 * A null bean is ignored. All listeners are removed before the controls are set, so loading
	 * values neither reveals the submit button nor shows the enable-first toast; they are
	 * reinstalled afterwards.
	 */
	private void bean2View(DirectGetSchedBean b) {
		if (b != null) {
			final int t = b.getEnabled().intValue();
			enabledTB.setOnCheckedChangeListener(null);
			enabledTB.setChecked(1 == t);
			enabledTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
					onSubmitBtn();
				}
			});
            startTP.setOnTimeChangedListener(null);
            endTP.setOnTimeChangedListener(null);
			if (1 == t) {
                // Each time must contain ':' with integers on both sides; for example "07:45" sets
                // hour 7 and minute 45. Anything else throws from split indexing or parseInt.
                String[] parts = b.getStartTime().split(":");
                startTP.setCurrentHour(Integer.parseInt(parts[0]));
                startTP.setCurrentMinute(Integer.parseInt(parts[1]));
                parts = b.getEndTime().split(":");
                endTP.setCurrentHour(Integer.parseInt(parts[0]));
                endTP.setCurrentMinute(Integer.parseInt(parts[1]));
                promptTV.setText(getString(R.string.msgSchedTime) + b.getStartTime() + " - " + b.getEndTime());
			} else {
                // When disabled, both pickers show the current time, so start equals end until the
                // user edits them.
                promptTV.setText(getString(R.string.msgNoneSched));
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minute = c.get(Calendar.MINUTE);
                startTP.setCurrentHour(hour);
                startTP.setCurrentMinute(minute);
                endTP.setCurrentHour(hour);
                endTP.setCurrentMinute(minute);
			}
            // These reinstalled listeners must match the ones in initButtons.
            startTP.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (enabledTB.isChecked()) onSubmitBtn();
                    else ToastUs.showShortly(SchedActivity.this, getString(R.string.msgEnableSchedFirst));
                }
            });
            endTP.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (enabledTB.isChecked()) onSubmitBtn();
                    else ToastUs.showShortly(SchedActivity.this, getString(R.string.msgEnableSchedFirst));
                }
            });
		}
	}

	/**
	 * Disables the controls while a request to the device is in progress.
	 */
	private void offUI() {
        backTV.setClickable(false);
        backTV.setEnabled(false);
        startTP.setEnabled(false);
        endTP.setEnabled(false);
        enabledTB.setClickable(false);
	}

	/**
	 * Undoes offUI exactly; each path that ends a request calls it so the controls do not stay
	 * locked.
	 */
	private void onUI() {
        backTV.setClickable(true);
        backTV.setEnabled(true);
        startTP.setEnabled(true);
        endTP.setEnabled(true);
        enabledTB.setClickable(true);
	}

	private void onSubmitBtn() {
		submitBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE also removes the button from layout, not just from view.
	 */
	private void offSubmitBtn() {
		submitBtn.setVisibility(View.GONE);
	}

    /**
     * There are three outcomes: a transport failure (isSuccessful false), a device error (non-zero
     * code, whose message is shown), or success. Each outcome closes the refresh header, and only
     * success replaces directGetSchedBean and redraws the controls.
     */
    @Subscriber(tag = EventName.GET_WIFI_WLSCH)
    public void getWifiWlschEvent(RevDataFormat<WifiWlsch> result) {
        onUI();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptSchedUpdatedSucc));
                ptrFL.refreshComplete();
                // Kept so that a following submit starts from the device's current values.
                directGetSchedBean = result.getApp_data().toDirectGetSchedBean();
                bean2View(directGetSchedBean);
            } else {
                ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptSchedUpdatedFail));
                ptrFL.refreshComplete();
                ToastUs.showShortly(this, result.getMsg());
            }
        } else {
            ptrHeader.setUpdatedString(ResUs.getString(this, R.string.promptSchedUpdatedFail));
            ptrFL.refreshComplete();
            ToastUs.showShortly(this, "网络错误");
        }
    }

    @Subscriber(tag = EventName.SET_WIFI_WLSCH)
    public void setWifiWlschEvent(RevDataFormat<WifiWlsch> result) {
        onUI();
        DlgUs.dismissProgressDialog();
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                WifiWlsch wlsch = result.getApp_data();
                // The bean is replaced with the device's reply, so the enabled flag and times
                // shown come from what the device returned, not from the request that was sent.
                directGetSchedBean = wlsch.toDirectGetSchedBean();

                if (0L == directGetSchedBean.getEnabled().longValue()) {
                    promptTV.setText(getString(R.string.msgNoneSched));
                } else {
                    promptTV.setText(getString(R.string.msgSchedTime) + wlsch.getStartTime()
                            + " - " + wlsch.getEndTime());
                }
                ToastUs.showLongly(this, ResUs.getString(this, R.string.msgSubmitSucc));
            } else {
                ToastUs.showShortly(this, result.getMsg());
            }
        } else {
            ToastUs.showShortly(this, "网络错误");
        }
    }

}
