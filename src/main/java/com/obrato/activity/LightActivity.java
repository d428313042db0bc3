/*
 * Lets the user view and change a light setting, either a manual on/off state (mode 0) or a daily
 * start/end timer (mode 1), over one of two transports chosen by the application's connect type.
 * Direct mode sends Volley JSON requests to the gateway and handles the replies inline. Cloud mode
 * hands work to ThreadPollManager with a WifiHelper and receives results in EventBus subscriber
 * methods tagged with BEvetName constants. Reads land in mLcdBlschBean and are painted by
 * beanToView; edits are gathered by viewToBean into mTempLcdBean, sent, and become mLcdBlschBean
 * through clone only when the reply reports code 0. Every read runs through a pull-to-refresh
 * frame, which onResume usually triggers itself, and touch dispatch blocks pulls that start on a
 * time picker.
 */
package com.obrato.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.bean.LcdBlschBean;
import com.obrato.connect.ConnectType;
import com.obrato.connect.newcloud.WifiHelper;
import com.obrato.connect.newcloud.bean.RevDataFormat;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.ResUs;
import tools.androidtools.ThreadPollManager;
import tools.androidtools.ToastUs;
import tools.widget.PtrEasyHeader;

public class LightActivity extends Activity {
    private TextView mTvBack;

    private TextView mTvShowTime;
    private TextView mTvTimePart;

    private TimePicker mTpStart;
    private TimePicker mTpEnd;
    private ToggleButton mTb;

    private LinearLayout mTimerLL;
    private ImageView mIvLight;

    private Button mBtnSubmit;


    /**
     * Mirrors the on/off image last shown; a tap on the image flips it before viewToBean turns it
     * into blctrl 1 or 0.
     */
    private boolean mIsLightOpen = false;

    /**
     * True only while beanToView writes into the pickers, so the picker listeners can tell
     * programmatic changes from user edits and keep the submit button hidden.
     */
    private boolean mIsChange;

    // 云端相关
    private ObraToApplication application;
    /**
     * Volley queue from the application; direct-mode requests are added here, and reload may
     * reassign it.
     */
    private RequestQueue que;
    /**
     * Carries the phone id, device serial and token used by the cloud calls; onCreate fills these
     * once from the application.
     */
    private WifiHelper wifiHelper;

    private LcdBlschBean mLcdBlschBean; // 保存灯设置
    private LcdBlschBean mTempLcdBean; // 提交修改的临时对象


    /**
     * Pull-to-refresh container; showSuccPull or showErrorPull closes each refresh and also sets
     * the header's result text.
     */
    private PtrFrameLayout ptrFL = null;
    private PtrEasyHeader ptrHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (ObraToApplication) getApplication();
        que = application.getRequestQueue();
        // Registration lets getBlcshEvent and setBlcshEvent receive tagged cloud results;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);


        // application must already be set here, because its getters supply the helper's identity
        // fields.
        wifiHelper = new WifiHelper();
        wifiHelper.setClient_id(application.getPhoneUUID());
        wifiHelper.setDevid(application.getDevSn());
        wifiHelper.setToken(application.getToken());


        // The layout must be inflated before initViews and initPullToRefresh, since both look up
        // views by id.
        setContentView(R.layout.activity_light);
        initViews();
        initPullToRefresh();
    }


    public void initViews() {
        mTvBack = (TextView) findViewById(R.id.light_activity_back_tv);

        mTvShowTime = (TextView) findViewById(R.id.light_activity_prompt_tv);
        mTvTimePart = (TextView) findViewById(R.id.light_activity_time_part_tv);

        mBtnSubmit = (Button) findViewById(R.id.light_activity_submit_btn);

        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTpStart = (TimePicker) findViewById(R.id.light_activity_start_tp);
        mTpEnd = (TimePicker) findViewById(R.id.light_activity_end_tp);
        mTpStart.setIs24HourView(true);
        mTpEnd.setIs24HourView(true);

        mTimerLL = (LinearLayout) findViewById(R.id.light_activity_timer_ll);
        mIvLight = (ImageView) findViewById(R.id.light_activity_iv);
        mTb = (ToggleButton) findViewById(R.id.light_activity_tb);


        // Any user change to the start time reveals submit; changes made by beanToView are ignored
        // because mIsChange is then true.
        mTpStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (!mIsChange) {
                    mBtnSubmit.setVisibility(View.VISIBLE);
                }
            }
        });

        mTpEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (!mIsChange) {
                    mBtnSubmit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Also fires when beanToView calls setChecked, so this listener runs during view refreshes
        // as well as on user taps.
        mTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switching to timer mode shows the pickers but not submit; submit appears
                    // only after a picker value changes.
                    mTvTimePart.setVisibility(View.VISIBLE);
                    mTimerLL.setVisibility(View.VISIBLE);
                    mIvLight.setVisibility(View.INVISIBLE);
                } else {
                    // Leaving timer mode removes any unsent picker edit from view.
                    mBtnSubmit.setVisibility(View.GONE);

                    mTimerLL.setVisibility(View.INVISIBLE);
                    mIvLight.setVisibility(View.VISIBLE);

                    mTvTimePart.setVisibility(View.INVISIBLE);

                    // When the last confirmed setting is a timer, the image is recomputed from
                    // that timer so it follows the schedule rather than an earlier manual state.
                    if (mLcdBlschBean != null && mLcdBlschBean.getMode() == 1) {
                        // 已知‘定时器’与当前时间，判断灯状态

                        Date nowDate = Calendar.getInstance().getTime();

                        // Times are compared as minutes since midnight, e.g. 14:05 gives 14*60+5 =
                        // 845.
                        int nowTime = nowDate.getHours() * 60 + nowDate.getMinutes();

                        int startTime = mLcdBlschBean.getFhour() * 60 + mLcdBlschBean.getFmin();
                        int endTime = mLcdBlschBean.getThour() * 60 + mLcdBlschBean.getTmin();

                        // The window is inclusive at both ends; with start 480 (8:00) and end 1080
                        // (18:00), a current 845 falls inside and selects the off image, while
                        // 1100 selects the on image.
                        if (startTime <= nowTime && nowTime <= endTime) {
                            mIsLightOpen = false;
                            mIvLight.setImageResource(R.drawable.img_light_off);
                        } else {
                            mIsLightOpen = true;
                            mIvLight.setImageResource(R.drawable.img_light_on);
                        }

                    }
                }
            }
        });

        // A tap sends a change at once, with no submit step; the new state is kept in
        // mLcdBlschBean only if the device accepts it.
        mIvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsLightOpen = !mIsLightOpen;

                // mTb decides the mode, so with the toggle off this builds mode 0 with the
                // just-flipped blctrl.
                viewToBean();

                if (application.getConnectType() == ConnectType.DIRECT) {
                    setDirectLcdBlaschInfo();
                } else {
                    setCloudLcdBlaschInfo();
                }
            }
        });

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = mTpStart.getCurrentHour() * 60 + mTpStart.getCurrentMinute();
                int end = mTpEnd.getCurrentHour() * 60 + mTpEnd.getCurrentMinute();

                // Equal or reversed times are refused, e.g. 22:00 to 06:00 gives 1320 >= 360, so a
                // window spanning midnight cannot be set here.
                if (start >= end) {
                    ToastUs.showLongly(LightActivity.this,
                            getString(R.string.msg_endTime_must_gt_startTime));
                } else {
                    viewToBean();

                    if (application.getConnectType() == ConnectType.DIRECT) {
                        setDirectLcdBlaschInfo();
                    } else {
                        setCloudLcdBlaschInfo();
                    }
                }
            }
        });
    }


    /**
     * Screen rectangles of the two pickers, allocated on the first touch and reused on later ones.
     */
    private Rect startTPRect;
    private Rect endTPRect;
    /**
     * Read by checkCanDoRefresh; set for each gesture in dispatchTouchEvent and turned back on in
     * onResume.
     */
    private boolean canPullDown;

    private void initPullToRefresh() {
        ptrHeader = new PtrEasyHeader(this);
        ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
        ptrHeader.setReleasePromptString(getString(R.string.promptLightRelease));
        ptrHeader.setUpdatingString(getString(R.string.promptUpdating));

        ptrFL = (PtrFrameLayout) findViewById(R.id.light_activity_pfl);
        ptrFL.setHeaderView(ptrHeader);
        ptrFL.addPtrUIHandler(ptrHeader);

        // Each refresh, whether from a pull or from autoRefresh, picks its read path from the
        // connect type at that moment.
        ptrFL.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return canPullDown;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (application.getConnectType() == ConnectType.DIRECT) {
                    getDirectLcdBlschInfo();
                } else {
                    getCloudLcdBlaschInfo();
                }
            }
        });
    }


    /**
     * Repaints the controls from mLcdBlschBean, the last confirmed setting, so it also serves to
     * discard unsent edits after a failed write. Does nothing while no setting has been loaded.
     */
    private void beanToView() {
        if (mLcdBlschBean != null) {
            mBtnSubmit.setVisibility(View.GONE);

            mIsChange = true;
            if (mLcdBlschBean.getMode() == 0) {
                // In mode 0, setChecked(false) triggers the toggle listener, but that listener
                // skips recomputation because the bean's mode is 0.
                mTb.setChecked(false);

                mTimerLL.setVisibility(View.INVISIBLE);
                mTvTimePart.setVisibility(View.INVISIBLE);
                mIvLight.setVisibility(View.VISIBLE);

                if (mLcdBlschBean.getBlctrl() == 0) {
                    mIsLightOpen = false;
                    mIvLight.setImageResource(R.drawable.img_light_off);
                } else {
                    mIvLight.setImageResource(R.drawable.img_light_on);
                    mIsLightOpen = true;
                }
            } else {
                mTvTimePart.setVisibility(View.VISIBLE);
                mTimerLL.setVisibility(View.VISIBLE);
                mIvLight.setVisibility(View.INVISIBLE);

                mTb.setChecked(true);

                // These setters fire the picker listeners; mIsChange being true stops them from
                // revealing submit.
                mTpStart.setCurrentHour(mLcdBlschBean.getFhour());
                mTpStart.setCurrentMinute(mLcdBlschBean.getFmin());

                mTpEnd.setCurrentHour(mLcdBlschBean.getThour());
                mTpEnd.setCurrentMinute(mLcdBlschBean.getTmin());

                Date nowDate = Calendar.getInstance().getTime();

                int nowTime = nowDate.getHours() * 60 + nowDate.getMinutes();

                int startTime = mLcdBlschBean.getFhour() * 60 + mLcdBlschBean.getFmin();
                int endTime = mLcdBlschBean.getThour() * 60 + mLcdBlschBean.getTmin();


                if (startTime <= nowTime && nowTime <= endTime) {
                    mIsLightOpen = false;
                    mIvLight.setImageResource(R.drawable.img_light_off);
                } else {
                    mIsLightOpen = true;
                    mIvLight.setImageResource(R.drawable.img_light_on);
                }

                // Values are joined without padding, so hour 8 minute 5 to hour 18 minute 30 shows
                // as "8:5 - 18:30".
                String showTime = mLcdBlschBean.getFhour() + ":" + mLcdBlschBean.getFmin() + " - "
                        + mLcdBlschBean.getThour() + ":" + mLcdBlschBean.getTmin();
                mTvTimePart.setText(showTime);
            }
            // Cleared only at the end so that every programmatic change above stays silent.
            mIsChange = false;
        }
    }

    /**
     * Copies the controls into mTempLcdBean, which is created on first use and reused afterwards.
     * Only the fields of the current mode are written; the other mode's fields keep whatever an
     * earlier call left there.
     */
    private void viewToBean() {
        if (mTempLcdBean == null)
            mTempLcdBean = new LcdBlschBean();

        if (mTb.isChecked()) {
            mTempLcdBean.setMode(1);
            mTempLcdBean.setFhour(mTpStart.getCurrentHour());
            mTempLcdBean.setFmin(mTpStart.getCurrentMinute());

            mTempLcdBean.setThour(mTpEnd.getCurrentHour());
            mTempLcdBean.setTmin(mTpEnd.getCurrentMinute());
        } else {
            mTempLcdBean.setMode(0);

            if (mIsLightOpen) {
                mTempLcdBean.setBlctrl(1);
            } else {
                mTempLcdBean.setBlctrl(0);
            }
        }
    }

    /**
     * Shared by both transports to end a failed read, with a failure text in the header.
     */
    private void showErrorPull() {
        ptrHeader.setUpdatedString(getString(R.string.prompt_light_exception));
        ptrFL.refreshComplete();
    }

    private void showSuccPull() {
        ptrHeader.setUpdatedString(getString(R.string.prompt_light_succ));
        ptrFL.refreshComplete();
    }


    /**
     * Shown after a failed read; confirming the dialog sends the user to the login screen. The two
     * variants below differ only in title and message.
     */
    private void gotoLogin() {
        DlgUs.getInfoDialog(this, ResUs.getString(this, R.string.prompt_light_exception),
                getString(R.string.msgReLogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.gotoLoginActivity(LightActivity.this);
                    }
                });
    }

    private void gotoLoginForSet() {
        DlgUs.getInfoDialog(this, ResUs.getString(this, R.string.prompt_light_set_exception),
                getString(R.string.msgReLogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.gotoLoginActivity(LightActivity.this);
                    }
                });
    }

    /**
     * Used for reply code -3 from a direct write.
     */
    private void gotoLoginFromTimeOut() {
        DlgUs.getInfoDialog(this, ResUs.getString(this, R.string.msgAllprompt),
                getString(R.string.msgNeg3String), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        application.gotoLoginActivity(LightActivity.this);
                    }
                });
    }


    //=======================================================
    // 云端逻辑
    private interface BEvetName {
        String GET_BLCSH = "getBlcshEvent";
        String SET_BLCSH = "setBlcshEvent";
    }



    /**
     * Cloud read; no progress dialog is shown here, and getBlcshEvent ends the pull-to-refresh.
     */
    private void getCloudLcdBlaschInfo() {
        ThreadPollManager.startOnThread(WifiHelper.Method.GET_BLSCH.toString(),
                wifiHelper, BEvetName.GET_BLCSH);
    }

    private void setCloudLcdBlaschInfo() {
        // The dialog stays up until setBlcshEvent dismisses it.
        DlgUs.getProgressDialog(this, null, getString(R.string.msgSubmitting));
        ThreadPollManager.startOnThread(WifiHelper.Method.SET_BLSCH.toString(),
                wifiHelper, mTempLcdBean, BEvetName.SET_BLCSH);
    }


    //=======================================================
    // 直连逻辑
    private void setDirectLcdBlaschInfo() {
        DlgUs.getProgressDialog(this, null, getString(R.string.msgSubmitting));
        // The gateway address comes from the application and is used as given, followed by the API
        // path.
        String url = application.getGatewayIP() + "/api/system/setLcdblsch";
        JSONObject object = new JSONObject();
        try {
            // The body follows viewToBean: mode 0 sends only mode and blctrl, and mode 1 sends
            // mode with the four time fields.
            if (mTempLcdBean.getMode() == 0) {
                object.put("mode", mTempLcdBean.getMode());
                object.put("blctrl", mTempLcdBean.getBlctrl());
            } else {
                object.put("mode", mTempLcdBean.getMode());

                object.put("fhour", mTempLcdBean.getFhour());
                object.put("fmin", mTempLcdBean.getFmin());

                object.put("thour", mTempLcdBean.getThour());
                object.put("tmin", mTempLcdBean.getTmin());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        DlgUs.dismissProgressDialog();

                        L.i(jsonObject.toString());
                        try {
                            // A reply without "code" still dismisses the dialog and hides submit,
                            // but it shows no message and leaves mLcdBlschBean unchanged.
                            if (jsonObject.has("code")) {
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    ToastUs.showShortly(LightActivity.this,
                                            getString(R.string.msg_light_set_succ));
                                    // Only here does the sent setting become the confirmed one;
                                    // beanToView then repaints from it.
                                    mLcdBlschBean = (LcdBlschBean) mTempLcdBean.clone();
                                    beanToView();
                                } else if (code == -3) {
                                    gotoLoginFromTimeOut();
                                } else {
                                    // Any other code, like a transport error below, opens the
                                    // set-failure dialog that leads to login.
                                    gotoLoginForSet();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // Runs after every reply that parses, whatever its code.
                        mBtnSubmit.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DlgUs.dismissProgressDialog();
                gotoLoginForSet();
            }
        });

        request.setShouldCache(false);
        // Volley policy of a 3000 ms timeout, one retry and backoff multiplier 1.0, so both
        // attempts wait 3000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));

        que.add(request);
    }

    private void getDirectLcdBlschInfo() {
        String url = application.getGatewayIP() + "/api/system/getLcdblsch";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A reply containing "mode" is treated as valid; without it the refresh
                        // fails and the login dialog opens.
                        if (jsonObject.has("mode")) {
                            try {
                                // Created on the first successful read and updated in place
                                // afterwards.
                                if (mLcdBlschBean == null)
                                    mLcdBlschBean = new LcdBlschBean();

                                // As in writes, mode 0 carries blctrl and any other mode carries
                                // the four time fields.
                                if (jsonObject.getInt("mode") == 0) {
                                    mLcdBlschBean.setMode(jsonObject.getInt("mode"));
                                    mLcdBlschBean.setBlctrl(jsonObject.getInt("blctrl"));
                                } else {
                                    mLcdBlschBean.setMode(jsonObject.getInt("mode"));
                                    mLcdBlschBean.setFhour(jsonObject.getInt("fhour"));
                                    mLcdBlschBean.setFmin(jsonObject.getInt("fmin"));

                                    mLcdBlschBean.setThour(jsonObject.getInt("thour"));
                                    mLcdBlschBean.setTmin(jsonObject.getInt("tmin"));
                                }

                                showSuccPull();
                                beanToView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showErrorPull();
                            }
                        } else {
                            showErrorPull();
                            gotoLogin();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showErrorPull();
                gotoLogin();
            }
        });

        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));

        que.add(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        reload();
    }

    @Override
    public void onResume() {
        // Set before anything else so a resumed screen can be pulled even if the last gesture
        // started on a picker.
        canPullDown = true;
        super.onResume();
        reload();

        // Auto-refresh runs when the application's countdown dialog is absent, hidden or detached,
        // and is skipped only while it is showing and attached.
        if (ObraToApplication.easyCountDownDialog == null
                || !ObraToApplication.easyCountDownDialog.isVisible()
                || ObraToApplication.easyCountDownDialog.isDetached()) {
            // Posting through a view runs the refresh on the UI thread after a 100 ms delay.
            mBtnSubmit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFL.autoRefresh(true);
                }
            }, 100);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only the down event of a gesture decides whether that gesture may pull; later events
        // leave canPullDown as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                if (startTPRect == null) {
                    startTPRect = new Rect();
                }
                if (endTPRect == null) {
                    endTPRect = new Rect();
                }
                mTpStart.getGlobalVisibleRect(startTPRect);
                mTpEnd.getGlobalVisibleRect(endTPRect);

                // Raw screen coordinates match getGlobalVisibleRect; for example, a start picker
                // at (0,300)-(540,700) puts a touch at (100,400) inside it, so pulling is blocked
                // and the drag goes to the picker.
                canPullDown = !(startTPRect.contains(x, y) || endTPRect.contains(x, y));

                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Acts only when application is null. It then restores the connect type and its stored
     * credentials from shared preferences, defaulting to CLOUD when no type was saved, and fetches
     * the request queue again.
     */
    private void reload() {
        if (application == null) {
            application = (ObraToApplication) getApplication();
            SharedPreferences sp = application.getSharedPreferences();
            String type = sp.getString(getString(R.string.keyConnectType),
                    ConnectType.CLOUD.toString());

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

            que = application.getRequestQueue();
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(tag = BEvetName.GET_BLCSH)
    public void getBlcshEvent(RevDataFormat<LcdBlschBean> result) {
        // isSuccessful covers the transport, while getCode is the server's own status; only 0
        // replaces the confirmed setting with the returned app data.
        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                mLcdBlschBean = result.getApp_data();
                showSuccPull();
                beanToView();
            } else {
                ToastUs.showLongly(this, result.getMsg());
                showErrorPull();
            }
        } else {
            ToastUs.showLongly(this, "网络错误");
            showErrorPull();
        }
    }

    /**
     * Receives the result of the cloud write started by setCloudLcdBlaschInfo.
     */
    @Subscriber(tag = BEvetName.SET_BLCSH)
    public void setBlcshEvent(RevDataFormat<LcdBlschBean> result) throws CloneNotSupportedException {
        DlgUs.dismissProgressDialog();

        if (result.isSuccessful) {
            if (result.getCode() == 0) {
                // On code 0 the sent setting becomes the confirmed one, as in the direct path.
                mLcdBlschBean = (LcdBlschBean) mTempLcdBean.clone();
                beanToView();
                ToastUs.showShortly(this, getString(R.string.msg_light_set_succ));
            } else {
                ToastUs.showLongly(this, result.getMsg());
                // On a server or network failure, the controls are reset to the last confirmed
                // setting, which discards the user's change.
                beanToView();
            }
        } else {
            ToastUs.showLongly(this, "网络错误");
            beanToView();
        }
    }

}
