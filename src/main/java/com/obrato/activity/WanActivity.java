/*
 * Shows and edits a router's WAN settings on five pager pages (static, DHCP, PPPoE, repeater, AP).
 * A pull-down refresh or the submit button posts an "OP" message to the handler. The handler
 * starts a Volley request, and the request's listener posts a SUCC or FAIL message back to the
 * same handler, which updates the UI. The last settings read are kept in directGetWanBean and
 * pushed into the pages. After a successful save, timed steps reconnect to the router's Wi-Fi and
 * then either reload the settings or send the user to log in.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.obrato.R;
import com.obrato.application.ObraToApplication;
import com.obrato.connect.ConnectType;
import com.obrato.connect.direct.bean.DirectGetWanBean;
import com.obrato.connect.direct.bean.DirectPostRetBean;
import com.obrato.connect.direct.volley.DirectGetWanManager;
import com.obrato.connect.direct.volley.DirectPostWanManager;
import com.obrato.fragment.BaseWanFragment;
import com.obrato.fragment.WanApFragment;
import com.obrato.fragment.WanDhcpFragment;
import com.obrato.fragment.WanPppoeFragment;
import com.obrato.fragment.WanRepeaterFragment;
import com.obrato.fragment.WanStaticFragment;
import com.viewpagerindicator.TitlePageIndicator;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;

import tools.androidtools.DlgUs;
import tools.androidtools.L;
import tools.androidtools.MsgUs;
import tools.androidtools.NetStatusUs;
import tools.androidtools.ResUs;
import tools.androidtools.ToastUs;
import tools.googletools.VolleyDataListener;
import tools.widget.PtrEasyHeader;

/**
 * Implements the fragment listener so a page can show or hide the shared submit button as its own
 * input changes.
 */
public class WanActivity extends FragmentActivity implements BaseWanFragment.OnWanFragmentListener {
	private TextView backTV = null;
	Button submitBtn = null;
	
	private TitlePageIndicator wanTPI = null;
	private ViewPager wanVP = null;
	/**
	 * Holds five pages; an index here is the pager position, the adapter position and the value
	 * stored in ServerWanMode2Idx.
	 */
	BaseWanFragment[] wanFrags = null;
	
	private PtrFrameLayout ptrFL = null;
	private PtrEasyHeader ptrHeader = null;
	
	private View topView = null;
	private View firstView = null;
	/**
	 * Read by the pull-to-refresh check, set again on each touch down, and reset to true in
	 * onResume.
	 */
	private boolean canPullDown = true;
	
	/**
	 * Computed on the first touch and then kept, so the indicator's bounds are measured only once.
	 */
	private Rect topViewRect = null;
	private int[] firstViewXY = null;
	private static String[] MacCloned = null;
	
	private boolean needBean2View = false;
	
	private DirectGetWanManager directGetWanManager = null;
	private DirectPostWanManager directPostWanManager = null;
	
	/**
	 * The last settings received. It stays null until the first successful read, and bean2View
	 * does nothing while it is null.
	 */
	DirectGetWanBean directGetWanBean = null;
	
	private RequestQueue que = null;
	private ObraToApplication application = null;
	
	/**
	 * Every network result reaches the UI through this handler, so each UI change runs on the main
	 * thread.
	 */
	private Handler handler = new ActivityHandler(this);
	private final static int MSG_RECONNECT = 1;
	
	/**
	 * Message codes come from a table keyed by connect type, operation and stage; submit and
	 * refresh look up the OP stage with the current connect type through the same path.
	 */
	private final static int MSG_DIRECT_GET_WAN = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.OP);
	private final static int MSG_DIRECT_GET_WAN_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.FAIL);
	private final static int MSG_DIRECT_GET_WAN_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.SUCC);
	
	private final static int MSG_DIRECT_POST_WAN = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.OP);
	private final static int MSG_DIRECT_POST_WAN_FAIL = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.FAIL);
	private final static int MSG_DIRECT_POST_WAN_SUCC = ConnectType.Op2MsgValues.get(ConnectType.DIRECT).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.SUCC);
	
	private final static int MSG_CLOUD_GET_WAN = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.OP);
	private final static int MSG_CLOUD_GET_WAN_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.FAIL);
	private final static int MSG_CLOUD_GET_WAN_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.SUCC);
	
	private final static int MSG_CLOUD_POST_WAN = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.OP);
	private final static int MSG_CLOUD_POST_WAN_FAIL = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.FAIL);
	private final static int MSG_CLOUD_POST_WAN_SUCC = ConnectType.Op2MsgValues.get(ConnectType.CLOUD).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.SUCC);
	
	private static String[] WanMode = null;
	
	/**
	 * A success hands the bean over in a SUCC message. A failure sends text for the FAIL message.
	 */
	private VolleyDataListener<DirectGetWanBean> directGetWanListener = new VolleyDataListener<DirectGetWanBean>() {
		@Override
		public void onDataChanged(DirectGetWanBean data) {
			needBean2View = true;
			handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_WAN_SUCC, data));
		}
		
		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			// For the listed codes only, the text comes from the application's table keyed by the
			// parsed code; for example "3" looks up key 3L. Any other code gets the general error
			// text, so parseLong only ever sees these numeric strings.
			if("-2".equals(errCode) || "-3".equals(errCode) || "2".equals(errCode) || "3".equals(errCode) || "4".equals(errCode)){
				handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_WAN_FAIL, application.getDirectRetMsg().get(Long.parseLong(errCode))));
			} else {
				handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_WAN_FAIL, getString(R.string.msgGeneralError)));
			}
		}
	};
	
	/**
	 * Turns the POST reply into SUCC or FAIL. Code 0 wins first. Any other code whose message
	 * contains "clone" gets the fixed MAC-clone text, even when that code is -2 or -3.
	 */
	private VolleyDataListener<DirectPostRetBean> directPostWanListener = new VolleyDataListener<DirectPostRetBean>() {

		@Override
		public void onDataChanged(DirectPostRetBean data) {
			L.i("Post Wan Ret:" + data.toString());
			long code = data.getCode();
			if(0 == code){
				handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_WAN_SUCC));
			} else if(-1 != data.getMsg().indexOf("clone")){
				handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_WAN_FAIL, "设置MAC克隆失败"));
			} else if(-3 == code || -2 == code){
				handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_WAN_FAIL, application.getDirectRetMsg().get(code)));
			} else {
				handler.sendMessage(MsgUs.get(MSG_DIRECT_POST_WAN_FAIL, data.getMsg()));
			}
		}

		@Override
		public void onErrorOccurred(String errCode, String errMsg) {
			// A transport error has no server code, so only the general error text is sent.
			Message msg = handler.obtainMessage();
			msg.what = MSG_DIRECT_POST_WAN_FAIL;
			msg.obj = getString(R.string.msgGeneralError);
			handler.sendMessage(msg);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wan);
		application = (ObraToApplication) getApplication();
		que = application.getRequestQueue();
		
		// fragments must exist before initVP builds the adapter over wanFrags, and initWidgets
		// must look up submitBtn before offSubmitBtn hides it.
		initFrags();
		initWidgets();
		offSubmitBtn();
	}

	@Override
	public void onStart() {
		super.onStart();
		// reload only acts when application is null, and onCreate has already set it.
		reload();
	}

	@Override
	public void onResume() {
		canPullDown = true;
		super.onResume();
		reload();
		// The auto-refresh runs 100 ms later unless the reconnect countdown dialog is showing, so
		// no read starts during a reconnect.
		if (ObraToApplication.easyCountDownDialog == null ||
				!ObraToApplication.easyCountDownDialog.isVisible() ||
				ObraToApplication.easyCountDownDialog.isDetached()) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ptrFL.autoRefresh(true);
				}
			}, 100);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The reconnect steps of a save hold this screen: they end with it.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()){
		  case MotionEvent.ACTION_DOWN:
			  if(null == topViewRect){
				  topViewRect = new Rect();
				  topView.getGlobalVisibleRect(topViewRect);
			  }
			  if(null == firstViewXY){
				  firstViewXY = new int[2];
			  }
			  
			  // The page in view supplies the reference view; its screen position is compared with
			  // the indicator's bottom.
			  int item = wanVP.getCurrentItem();
			  firstView = wanFrags[item].getFirstView();
			  firstView.getLocationOnScreen(firstViewXY);
			  if(wanFrags[item] instanceof WanRepeaterFragment ||
				 wanFrags[item] instanceof WanApFragment){
				  canPullDown = true;
			  } else {
				  // Pull-down only when the page's first view sits right below the indicator.
				  canPullDown = (topViewRect.bottom - ObraToApplication.PullDownLimit <= firstViewXY[1] &&
						  firstViewXY[1] <= topViewRect.bottom + ObraToApplication.PullDownLimit);
			  }
	    }

	    return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Restores the connect type and credentials from shared preferences. When the key is missing,
	 * it falls back to CLOUD; missing strings become empty and the timestamp becomes 0.
	 */
	private void reload() {
		if(null == application){
			application = (ObraToApplication)getApplication();
			
			SharedPreferences sp = application.getSharedPreferences();
			String type = sp.getString(getString(R.string.keyConnectType), ConnectType.CLOUD.toString());
			if(ConnectType.DIRECT.toString().equals(type)){
				application.setConnectType(ConnectType.DIRECT);
				application.setDirectPassword(sp.getString(getString(R.string.keyDirectPassword), ""));
				application.setDirectUsername(sp.getString(getString(R.string.keyDirectUser), ""));
			} else {
				application.setConnectType(ConnectType.CLOUD);
				application.setCloudPassword(sp.getString(getString(R.string.keyCloudPassword), ""));
				application.setCloudUsername(sp.getString(getString(R.string.keyCloudUser), ""));
				application.setTimestamp(sp.getLong(getString(R.string.keyTimestamp), 0));
				application.setDevSn(sp.getString(getString(R.string.keyDevID), ""));
			}
			que = application.getRequestQueue();
		}
	}
	
	private void initFrags() {
		if(null == wanFrags){
			// The array is made once, but new pages fill it on every call.
			wanFrags = new BaseWanFragment[5];
		}
		
		wanFrags[0] = new WanStaticFragment();
		wanFrags[1] = new WanDhcpFragment();
		wanFrags[2] = new WanPppoeFragment();
		wanFrags[3] = new WanRepeaterFragment();
		wanFrags[4] = new WanApFragment();
		
		for(Fragment frag: wanFrags){
			// Each page gets an empty arguments bundle of its own.
			frag.setArguments(new Bundle());
		}
		// Recreated (after a rotation), the pager shows the pages the fragment manager restored,
		// found by the pager's tags: those are the pages to use.
		for(int i = 0; i < wanFrags.length; i++){
			// The tag has the form the support FragmentPagerAdapter gives its pages when the item
			// id equals the position: "android:switcher:", the pager id, ":", then the index.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.wan_activity_vp + ":" + i);
			if(null != restored){
				wanFrags[i] = (BaseWanFragment) restored;
			}
		}
	}
	
	private void initWidgets() {
		initStatics();
		initButtons();
		initVP();
		initPullToRefresh();
		
		// The indicator is the reference view for the pull-down check.
		topView = findViewById(R.id.wan_activity_tpi);
		firstView = null;
		// Starts with the submit button hidden until a page or page change shows it.
		onWanFragmentOffSubmitButton();
	}

	private void initVP() {
		wanVP = (ViewPager) findViewById(R.id.wan_activity_vp);
		wanVP.setAdapter(new WanTitlePageIndicatorAdapter(getSupportFragmentManager()));
		
		wanTPI = (TitlePageIndicator) findViewById(R.id.wan_activity_tpi);
		wanTPI.setTextColor(ResUs.getColor(this, R.color.highlighted_text_material_dark));
		wanTPI.setFooterColor(ResUs.getColor(this, R.color.theme_green));
		wanTPI.setSelectedColor(ResUs.getColor(this, R.color.theme_green));
		
		wanTPI.setViewPager(wanVP);
		// Listens on the indicator, which forwards the pager's page changes.
		wanTPI.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The new page shows the settings last read; while none are loaded, it gets null.
				wanFrags[position].bean2View(directGetWanBean);
				
				// The DHCP page shows submit at once. The AP page hides it after 100 ms so the
				// hide lands after the page's own updates. Every other page hides it until the
				// page asks for it through the listener.
				if(1 == position){
					onSubmitBtn();
				} else{
					if(4 == position){
						submitBtn.postDelayed(new Runnable() {
							@Override
							public void run() {
								offSubmitBtn();
							}
						}, 100);
					} else{
						offSubmitBtn();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	private void initButtons(){
		backTV = (TextView)findViewById(R.id.wan_activity_back_tv);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		submitBtn = (Button)findViewById(R.id.wan_activity_submit_btn);
		// Submits for the current connect type by posting that type's POST_WAN OP message.
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.POST_WAN).get(ConnectType.OpMsgType.OP);
				handler.sendMessage(msg);
			}
		});
	}
	
	private void initPullToRefresh() {
		ptrHeader = new PtrEasyHeader(this);
		ptrHeader.setPullDownPromptString(getString(R.string.promptPullDown));
		ptrHeader.setReleasePromptString(getString(R.string.promptWanRelease));
		ptrHeader.setUpdatingString(getString(R.string.promptUpdating));
		
		ptrFL = (PtrFrameLayout) findViewById(R.id.wan_activity_pfl);
		ptrFL.setHeaderView(ptrHeader);
		ptrFL.addPtrUIHandler(ptrHeader);
		
		// A pull starts only while canPullDown holds; a started refresh posts the GET_WAN OP
		// message for the current connect type.
		ptrFL.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return canPullDown;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				Message msg = handler.obtainMessage();
				msg.what = ConnectType.Op2MsgValues.get(application.getConnectType()).get(ConnectType.Op.GET_WAN).get(ConnectType.OpMsgType.OP);
				handler.sendMessage(msg);
			}
		});
	}	
	
	// Maps the server's WAN type to the page index.
	private static int[] ServerWanMode2Idx = new int[]{
		0,	// static
		1,	// dhcp
		-1,	// no page
		2,	// pppoe
		3,	// repeater
		4	// ap
	};
	
	/**
	 * The string arrays are static, so they load once per process and later instances reuse them.
	 */
	private void initStatics(){
		if(null == WanMode){
			WanMode = ResUs.getStringArray(this, R.array.WanMode);
		}
		if(null == MacCloned){
			MacCloned = ResUs.getStringArray(this, R.array.MacCloned);
		}
	}
	
	/**
	 * Used while a request is running: back and pull-to-refresh are blocked until onUI.
	 */
	private void offUI() {
		backTV.setClickable(false);
		ptrFL.setEnabled(false);
	}
	
	private void onUI() {
		backTV.setClickable(true);
		ptrFL.setEnabled(true);
	}

	public void onSubmitBtn() {
		submitBtn.setVisibility(View.VISIBLE);
	}

	final void offSubmitBtn() {
		submitBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Pushes the settings into the visible pages, then selects the page that matches them. Op mode
	 * 0 picks by WAN type, for example type 3 maps through the table to page 2 (PPPoE). Op mode 2
	 * uses entry 4 (page 3, repeater). Any other mode uses entry 5 (page 4, AP). Selecting a page
	 * also fills it through onPageSelected.
	 */
	private void bean2View() {
		if(null != directGetWanBean){
			for(BaseWanFragment frag: wanFrags){
				if(frag.isVisible()){
					frag.bean2View(directGetWanBean);
				}
			}
			if(0 == directGetWanBean.getOpMode()){
				int type = directGetWanBean.getType().intValue();

				wanTPI.setCurrentItem(ServerWanMode2Idx[type]);
			} else if(2 == directGetWanBean.getOpMode()){
				wanTPI.setCurrentItem(ServerWanMode2Idx[4]);
			} else{
				wanTPI.setCurrentItem(ServerWanMode2Idx[5]);
			}
			// Runs 100 ms later so the hide follows the button changes made by the page switch.
			submitBtn.postDelayed(new Runnable() {
				@Override
				public void run() {
					offSubmitBtn();
				}
			}, 100);
		}
	}
	
	/**
	 * The page in view writes its fields into the given bean.
	 */
	private void view2Bean(DirectGetWanBean bean){
		if(null == bean){
			throw new IllegalArgumentException("The argument of bean should not be null.");
		}
		int idx = wanVP.getCurrentItem();
		L.i("The current idx is " + idx);
		wanFrags[idx].view2Bean(bean);
	}
	
	/**
	 * Serves pages straight from wanFrags.
	 */
	private class WanTitlePageIndicatorAdapter extends FragmentPagerAdapter{

		public WanTitlePageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return wanFrags[position];
		}

		@Override
		public int getCount() {
			return wanFrags.length;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
				// The modulo wraps the index, so a title array shorter than five still yields a
				// title.
				return WanMode[position % WanMode.length];
		}
	}

	@Override
	public void onWanFragmentOnSubmitButton() {
		onSubmitBtn();
	}

	@Override
	public void onWanFragmentOffSubmitButton() {
		offSubmitBtn();
	}

	/**
	 * Static and holding only a weak reference, so pending messages do not keep the screen alive;
	 * a message that arrives after the activity is gone is dropped.
	 */
	public static class ActivityHandler extends Handler{
		public WeakReference<Activity> ref;

		public ActivityHandler(Activity activity){
			ref = new WeakReference<Activity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final WanActivity activity = (WanActivity) ref.get();
			if(null != activity){
				if(MSG_CLOUD_GET_WAN == msg.what){

					
				} else if(MSG_CLOUD_GET_WAN_FAIL == msg.what){
					
					
				} else if(MSG_CLOUD_GET_WAN_SUCC == msg.what){

					
				} else if(MSG_DIRECT_GET_WAN == msg.what){
					// Hides submit and blocks the UI, then creates the GET manager once on the
					// shared queue and starts the read.
					activity.offSubmitBtn();
					activity.offUI();
					if(null == activity.directGetWanManager){
						activity.directGetWanManager = new DirectGetWanManager(activity.que, activity.directGetWanListener);
					}
					L.i("Get Wan URL:" + activity.directGetWanManager.getURL());
					activity.directGetWanManager.doGetRequest();
				} else if(MSG_DIRECT_GET_WAN_FAIL == msg.what){
					// Ends the refresh marked as failed, then shows the error. On OK, the text is
					// matched against the -3 and -2 entries to open login or the wizard.
					activity.onUI();
					activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptWanUpdatedFail));
					activity.ptrFL.refreshComplete();
					
					final String message = (String)msg.obj;
					DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.promptWanUpdatedFail),
							message,
							new DialogInterface.OnClickListener() {
										
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(null != message){
										// application may be null here, so reload sets it before
										// the table lookup.
										if(null == activity.application){
											activity.reload();
										}
										if(message.equals(activity.application.getDirectRetMsg().get(-3l))){
											activity.application.gotoLoginActivity(activity);
										} else if(message.equals(activity.application.getDirectRetMsg().get(-2l))){
											activity.application.gotoWizardActivity(activity);
										}
									}
								}
							});
					// Shows the settings read before this attempt, if any.
					activity.bean2View();
				} else if(MSG_DIRECT_GET_WAN_SUCC == msg.what){
					// Ends the refresh as updated and keeps the new settings.
					activity.onUI();
					activity.ptrHeader.setUpdatedString(ResUs.getString(activity, R.string.promptWanUpdatedSucc));
					activity.ptrFL.refreshComplete();
					
					activity.directGetWanBean = (DirectGetWanBean)msg.obj;
					L.i("Got Wan: " + String.valueOf(activity.directGetWanBean));
					if(activity.directGetWanBean.getDns1().equals("0.0.0.0")){
						activity.directGetWanBean.setDns1("8.8.8.8");
					}
					// Posted so the pages are filled after this message finishes.
					activity.handler.post(new Runnable() {
						
						@Override
						public void run() {
							activity.bean2View();
						}
					});
				} else if(MSG_CLOUD_POST_WAN == msg.what){
					
				} else if(MSG_CLOUD_POST_WAN_FAIL == msg.what){
					
					
				} else if(MSG_CLOUD_POST_WAN_SUCC == msg.what){
					
					
				} else if(MSG_DIRECT_POST_WAN == msg.what){
					// Collects the current page into a fresh bean.
					activity.offUI();
					activity.offSubmitBtn();
					if(null == activity.directPostWanManager){
						activity.directPostWanManager = new DirectPostWanManager(activity.que, activity.directPostWanListener);
					}
					DirectGetWanBean bean = new DirectGetWanBean();
					activity.view2Bean(bean);
					// A type of -1 set by the page stops the submit and gives back the UI and the
					// button.
					if(null != bean.getType() && -1 == bean.getType()){
						activity.onUI();
						activity.onSubmitBtn();
					} else{
						L.i("Post Wan URL:" + activity.directPostWanManager.getURL());
						// Strips the colons from a cloned MAC when op mode is not 1 and clone flag
						// is 2; for example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
						if(1 != bean.getOpMode() && 2 == bean.getMacCloneEnabled()){
							bean.setClonedMac(bean.getClonedMac().replace(":", ""));
						}
						// Posts with a 7000 ms timeout, with a progress dialog shown until SUCC or
						// FAIL closes it.
						activity.directPostWanManager.doPostRequestWithTimeout(bean.toJSONObject(), 7000);
						DlgUs.getProgressDialog(activity, null, ResUs.getString(activity, R.string.msgSubmitting));
					}
				} else if(MSG_DIRECT_POST_WAN_FAIL == msg.what){
					// Gives back the UI and the submit button so the user can retry, and closes
					// the progress dialog.
					activity.onUI();
					activity.onSubmitBtn();
					DlgUs.dismissProgressDialog();
					
					// On OK, the same -3 and -2 matching as the read path opens login or the
					// wizard.
					final String message = (String)msg.obj;
					DlgUs.getInfoDialog(activity, ResUs.getString(activity, R.string.titleSubmitWanFail), 
							message,
							new DialogInterface.OnClickListener() {
									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(null != message){
									if(null == activity.application){
										activity.reload();
									}
									if(message.equals(activity.application.getDirectRetMsg().get(-3l))){
										activity.application.gotoLoginActivity(activity);
									} else if(message.equals(activity.application.getDirectRetMsg().get(-2l))){
										activity.application.gotoWizardActivity(activity);
									}
								}
							}
						});
					
				} else if(MSG_DIRECT_POST_WAN_SUCC == msg.what){
					// A save restarts the router's network: a 17-second countdown shows, a
					// reconnect attempt starts at 10 s, and a check at 18 s decides the outcome.
					activity.onUI();
					DlgUs.dismissProgressDialog();
					ToastUs.showLongly(activity, ResUs.getString(activity, R.string.msgSubmitSucc));
					final int countDown = 18;
					ObraToApplication.showEasyCountDownDialog(activity, countDown - 1, "将会重新连接路由器");

					activity.handler.postDelayed(new Runnable() {
						// The count lives in this Runnable and survives its reposts, so a try that
						// fails still stops after 20 tries.
						int cnt = 0;
						
						@Override
						public void run() {
							final String ssid = activity.application.getSsid();
							boolean wifiConnected = NetStatusUs.isWifiConnected(activity, ssid);
							L.i("wifiConnected:" + wifiConnected);
							if(!wifiConnected){
								// Tries up to 20 times, 100 ms apart: a failed try posts this
								// again rather than sleeping on the main thread.
								boolean connected = NetStatusUs.connectWithSsid(activity, ssid);
								if(!connected && ++cnt < 20){
									activity.handler.postDelayed(this, 100);
								}
							}
						}
					}, 1000 * 10);
					
					activity.handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							final String ssid = activity.application.getSsid();
							// The result is kept in a field because the MSG_RECONNECT step reads
							// it rather than the message.
							activity.isReConnectSucc = NetStatusUs.isWifiConnected(activity, ssid);
							Message tmsg = activity.handler.obtainMessage();
							tmsg.what = MSG_RECONNECT;
							activity.handler.sendMessage(tmsg);
						}
					}, 1000 * countDown);
				} else if(MSG_RECONNECT == msg.what){
					// On success, the settings are read again through the GET OP message. On
					// failure, a confirm dialog opens login and closes this screen.
					if(activity.isReConnectSucc){
						ToastUs.showShortly(activity, ResUs.getString(activity, R.string.msgAllSucc));
						activity.handler.sendMessage(MsgUs.get(MSG_DIRECT_GET_WAN));
					} else {
						DlgUs.getConfirmDialog(activity, ResUs.getString(activity, R.string.titleReConnectFail),
								ResUs.getString(activity, R.string.msgReLogin),
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent i = new Intent(activity, LoginActivity.class);
										activity.startActivity(i);
										activity.finish();
									}
								}, null);
					}
					
				} else{
					// Any other code goes to the default Handler handling.
					super.handleMessage(msg);
				}
			}
		}
		
	}
	
	/**
	 * Written by the check at the end of the countdown and read when MSG_RECONNECT arrives.
	 */
	private boolean isReConnectSucc = false;
	
}
