package com.obrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrato.activity.CloudManagerActivity;
import com.obrato.activity.DevManagerActivity;
import com.obrato.activity.LoginChooseActivity;
import com.obrato.activity.MainActivity;
import com.obrato.activity.SysActivity;
import com.obrato.activity.UserActivity;
import com.obrato.activity.UserSettingActivity;
import com.obrato.activity.UserinfoActivity;
import com.obrato.activity.WifiConfigActivity;
import com.obrato.activity.WifiPowerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.CloudStandIn;
import standin.RouterStandIn;

/** Jobs 9, 10, 12, 13 and 15 in cloud mode: the bound devices, device management, the old cloud's user settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudDevicesTest {
    /**
     * A serial that the tests bind but that the app shows as offline (离线), while
     * RouterStandIn.serial shows as online.
     */
    private static final String OFFLINE = "RT0000000009";
    private final Host host = new Host();

    @Before
    public void setUp() {
        Host.network(true);
        // bindAndUnbindFailures sets this to false so that binding ends in the Wi-Fi prompt.
        RouterStandIn.setUp = true;
        CloudStandIn.addAccount("bob", "pw123456", "bob@example.com", true);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void signIn() {
        host.signIn("bob", "pw123456");
    }

    private boolean shows(String text) {
        // Polls the visible texts for up to 5 seconds; returns false if the text never appears.
        return host.await(() -> host.texts().contains(text), 5000);
    }

    private void says(String toast) {
        // The current toast is the assertion message, so a failure shows the toast that appeared
        // instead.
        assertTrue(host.toast(), host.await(() -> toast.equals(host.toast()), 5000));
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private boolean connected() {
        ImageView state = (ImageView) host.view("main_activity_state_iv");
        // Connected means the state icon was created from main_connection.
        return shadowOf(state.getDrawable()).getCreatedFromResId() == R.mipmap.main_connection;
    }

    /** Opens a screen through a view of the one on top, then leaves it. */
    private void opens(String id, Class<? extends Activity> screen) {
        host.click(id);
        assertTrue(id, host.awaitScreen(screen, 3000));
        // The screen is finished directly, not through back, before the wait for Main.
        host.top().finish();
        assertTrue(host.awaitScreen(MainActivity.class, 3000));
    }

    /** DevManager's bind or unbind button, answered with the router's admin password. */
    private void routerPassword(String button, String password) {
        host.click(button);
        assertTrue(host.await(() -> host.dialog() != null, 3000));
        host.set("dialog_dev_2_tv", password);
        // -1 is DialogInterface.BUTTON_POSITIVE; -2, which cancel uses elsewhere, is
        // BUTTON_NEGATIVE.
        host.dialogButton(-1);
    }

    private void pick(int row) {
        // clickOnItem picks a row of the list dialog, then the app gets 300 ms to react.
        shadowOf((AlertDialog) host.dialog()).clickOnItem(row);
        host.settle(300);
    }

    @Test
    public void oneOnlineDeviceIsChosenAndTheTilesOpenTheirScreens() {
        CloudStandIn.bind(RouterStandIn.serial, "bob");
        signIn();
        assertTrue(host.await(this::connected, 5000));
        opens("main_activity_wifi_set_tv", WifiConfigActivity.class);
        opens("main_activity_user_tv", UserActivity.class);
        opens("main_activity_health_tv", WifiPowerActivity.class);
        opens("main_activity_wan_tv", SysActivity.class);
        opens("main_activity_user_iv", UserinfoActivity.class);
        host.click("main_activity_setting_iv");
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        assertEquals(RouterStandIn.serial, text("devSnTv"));
    }

    @Test
    public void withoutADeviceDevManagerBindsAndUnbindsTheRouter() {
        signIn();
        // bob has no device, so the app offers binding, and the positive button opens DevManager.
        assertTrue(shows("该账号还没有绑定设备，是否去绑定？"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        assertEquals("没有选择设备", text("devSnTv"));
        host.back();
        assertTrue(host.awaitScreen(MainActivity.class, 3000));
        for (String tile : new String[] {"main_activity_wifi_set_tv", "main_activity_user_tv", "main_activity_health_tv", "main_activity_wan_tv"}) {
            int toasts = ShadowToast.shownToastCount();
            host.click(tile);
            // Each blocked tile shows exactly one toast, checked by the count rising by one.
            assertEquals(tile, toasts + 1, ShadowToast.shownToastCount());
            assertEquals("设备不在线", host.toast());
        }
        assertFalse(connected());

        host.click("main_activity_setting_iv");
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        routerPassword("bindDev", RouterStandIn.DEFAULT_PASSWORD);
        says("绑定设备成功");
        assertEquals(RouterStandIn.serial, text("devSnTv"));
        assertEquals("bob", CloudStandIn.boundTo(RouterStandIn.serial));
        host.back();
        assertTrue(host.awaitScreen(MainActivity.class, 3000));
        assertTrue(connected());

        host.click("main_activity_setting_iv");
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        routerPassword("ubindBtn", RouterStandIn.DEFAULT_PASSWORD);
        says("解绑设备成功");
        assertEquals("没有选择设备", text("devSnTv"));
        assertNull(CloudStandIn.boundTo(RouterStandIn.serial));
        host.click("allDevBtn");
        assertTrue(host.awaitScreen(CloudManagerActivity.class, 3000));
        says("没有绑定的设备");
    }

    @Test
    public void bindAndUnbindFailures() {
        // The router is bound to carol, so both bob's bind and his unbind must fail.
        CloudStandIn.bind(RouterStandIn.serial, "carol");
        signIn();
        assertTrue(shows("该账号还没有绑定设备"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        // Each attempt meets one failure: an empty password, a wrong one, then the right one
        // against carol's binding.
        routerPassword("bindDev", "");
        says("密码不能为空!");
        routerPassword("bindDev", "wrong");
        says("密码错误");
        routerPassword("bindDev", RouterStandIn.DEFAULT_PASSWORD);
        says("设备已被绑定");
        routerPassword("ubindBtn", RouterStandIn.DEFAULT_PASSWORD);
        says("该设备未绑定到此账号");
        assertEquals("carol", CloudStandIn.boundTo(RouterStandIn.serial));
        // With the router not set up, binding shows the Wi-Fi prompt and leaves no device chosen.
        RouterStandIn.setUp = false;
        routerPassword("bindDev", RouterStandIn.DEFAULT_PASSWORD);
        assertTrue(shows("请确定WIFI已连接需要绑定的X3路由!"));
        assertEquals("没有选择设备", text("devSnTv"));
    }

    @Test
    public void cloudManagerListsOnlineFirstAndMainOffersARenamedDeviceByItsSerial() {
        // OFFLINE is bound first, yet the online router heads CloudManager's list.
        CloudStandIn.bind(OFFLINE, "bob");
        CloudStandIn.bind(RouterStandIn.serial, "bob");
        signIn();
        assertTrue(shows("设备列表"));
        assertTrue(host.texts().contains(OFFLINE + "  离线"));
        // The picked row is an offline device, so the app refuses it; the dialog is then
        // cancelled.
        pick(1);
        says("离线设备不能操作");
        host.dialogButton(-2);
        ListView list = cloudManager(2);
        assertEquals(RouterStandIn.serial + "在线", row(list, 0));
        assertEquals(OFFLINE + "离线", row(list, 1));
        // Edit, type, edit again: the name must survive the refresh below and a new sign-in.
        host.click("item_cloud_m_iv_edit");
        host.set("item_cloud_m_name", "客厅路由");
        host.click("item_cloud_m_iv_edit");
        CloudStandIn.bind("RT0000000005", "bob");
        host.refresh("cloud_m_activity_pfl");
        // A third device bound on the cloud appears only after pull-to-refresh.
        assertTrue(host.await(() -> list.getChildCount() == 3, 5000));
        assertEquals("客厅路由", text("item_cloud_m_name"));

        // After closing and signing in again, the new name appears in the sign-in dialog, and
        // picking row 0 connects.
        host.close();
        signIn();
        assertTrue(shows("客厅路由"));
        pick(0);
        assertTrue(connected());
        host.click("main_activity_setting_iv");
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        assertEquals(RouterStandIn.serial, text("devSnTv"));
    }

    @Test
    public void cloudManagerEmptiesItsListWhenNoDeviceIsLeft() {
        CloudStandIn.bind(RouterStandIn.serial, "bob");
        signIn();
        ListView list = cloudManager(1);
        CloudStandIn.bind(RouterStandIn.serial, null); // unbound from another phone
        host.refresh("cloud_m_activity_pfl");
        says("没有绑定的设备");
        // With nothing bound, a refresh must also clear the rows already shown, not only show a
        // toast.
        assertEquals(0, list.getChildCount());
    }

    /** From Main through DevManager's 所有设备 to CloudManager, once it lists rows devices. */
    private ListView cloudManager(int rows) {
        host.click("main_activity_setting_iv");
        assertTrue(host.awaitScreen(DevManagerActivity.class, 3000));
        host.click("allDevBtn");
        assertTrue(host.awaitScreen(CloudManagerActivity.class, 3000));
        ListView list = (ListView) host.view("ac_cloud_m_list");
        // Waits for both the adapter count and the laid-out rows, since row() and text() read
        // child views.
        assertTrue(host.await(() -> list.getCount() == rows && list.getChildCount() > 0, 5000));
        return list;
    }

    /** A finger drags down over a list scrolled to its end: it scrolls, and no refresh starts. */
    @Test
    public void aDragDownInAScrolledListScrollsIt() {
        for (int i = 10; i < 30; i++) {
            // i runs from 10 to 29, giving twenty 12-character serials from RT0000000010 to
            // RT0000000029.
            CloudStandIn.bind("RT00000000" + i, "bob");
        }
        signIn();
        assertTrue(shows("设备列表"));
        host.dialogButton(-2);
        ListView list = cloudManager(20);
        // Selecting the last row scrolls the list, so its first visible position is above zero, as
        // the next assertion checks.
        list.setSelection(19);
        host.settle(300);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        PtrFrameLayout ptr = (PtrFrameLayout) host.view("cloud_m_activity_pfl");
        long t = SystemClock.uptimeMillis();
        for (int y = 0; y <= 300; y += 20) {
            // One gesture at a fixed x of 50: DOWN at y 50, a MOVE every 20 px up to 330, and UP
            // at 350, all stamped with the same time.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : y < 300 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, 50 + y, 0));
        }
        // The downward drag must not start a refresh, and after settling the list has scrolled
        // back toward the top.
        assertFalse(ptr.isRefreshing());
        host.settle(300);
        assertTrue(list.getFirstVisiblePosition() < first);
    }

    private static String row(ListView list, int i) {
        android.view.View r = list.getChildAt(i);
        // Joins the serial and state texts without a separator, e.g. RT0000000009离线.
        return ((TextView) r.findViewById(R.id.item_cloud_m_tv_mac)).getText().toString()
                + ((TextView) r.findViewById(R.id.item_cloud_m_tv_state)).getText();
    }

    @Test
    public void userSettingsThroughTheOldCloud() {
        CloudStandIn.bind(OFFLINE, "bob");
        CloudStandIn.bind(RouterStandIn.serial, "bob");
        CloudStandIn.bind("RT0000000008", "carol");
        signIn();
        assertTrue(shows("设备列表"));
        host.dialogButton(-2);
        host.open(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        assertEquals("bob", text("user_setting_activity_login_switch_3_tv"));
        host.click("user_setting_activity_dev_sn_3_tv");
        assertTrue(shows("设备列表"));
        // OFFLINE is bound to bob but missing from this picker.
        assertFalse(host.texts().contains(OFFLINE));
        pick(0);
        assertEquals(RouterStandIn.serial, text("user_setting_activity_dev_sn_3_tv"));

        host.click("user_setting_activity_bind_dev_tv");
        host.set("dialog_dev_2_tv", "RT0000000007");
        host.dialogButton(-1);
        says("绑定成功，请在设备列表中选择该设备");
        assertEquals("bob", CloudStandIn.boundTo("RT0000000007"));
        host.click("user_setting_activity_bind_dev_tv");
        host.set("dialog_dev_2_tv", "RT0000000008");
        host.dialogButton(-1);
        assertTrue(shows("绑定设备失败"));
        assertEquals("carol", CloudStandIn.boundTo("RT0000000008"));
        host.dialogButton(-1);

        host.click("user_setting_activity_login_switch_3_tv");
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 3000));
        host.open(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        // After the login switch, the serial field is back to its prompt.
        assertEquals("点击此获取设备", text("user_setting_activity_dev_sn_3_tv"));
        host.click("user_setting_activity_logout_tv");
        host.dialogButton(-1);
        // ShadowProcess records that the app killed its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
