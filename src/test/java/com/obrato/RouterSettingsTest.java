package com.obrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrato.activity.DiskActivity;
import com.obrato.activity.GuestWifiActivity;
import com.obrato.activity.LightActivity;
import com.obrato.activity.LoginActivity;
import com.obrato.activity.SchedActivity;
import com.obrato.activity.SysActivity;
import com.obrato.activity.WanActivity;
import com.obrato.activity.WifiPowerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import in.srain.cube.views.ptr.PtrFrameLayout;
import standin.RouterStandIn;
import standin.UpdateStandIn;

/** Jobs 17, 18, 20-24 over the router's own API (direct), signed in through the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class RouterSettingsTest {
    /**
     * Toasts the shared steps wait for. awaitToast compares with equals, so these must match the
     * app's text exactly.
     */
    static final String SUBMITTED = "提交成功", RECONNECTED = "设置成功，已重新连接路由器";
    /**
     * JUnit makes a new instance per test, so each test starts with an empty screen stack.
     */
    private final Host host = new Host();

    @Before
    public void signIn() {
        Host.network(true);
        // The router counts as set up, so the app does not send the user to its setup wizard.
        RouterStandIn.setUp = true;
        host.signIn(null, RouterStandIn.password);
    }

    @After
    public void tearDown() {
        // Closes every screen, so none of this test's screens gets the next test's events.
        host.close();
    }

    @Test
    public void sysShowsTheVersionOpensItsScreensAndRebootsBackToLogin() {
        host.click("main_activity_advanced_tv");
        assertTrue(host.awaitScreen(SysActivity.class, 3000));
        assertEquals("1.0", text(host, "sys_activity_version_3_tv"));
        Object[][] rows = {{"sys_activity_light_tv", LightActivity.class}, {"sys_activity_client_wifi_tv", GuestWifiActivity.class},
                {"sys_activity_sched_tv", SchedActivity.class}, {"sys_activity_speed_tv", DiskActivity.class}};
        for (Object[] row : rows) {
            host.click((String) row[0]);
            // Compared at once, without awaiting, because the click's settle must already have
            // opened the screen.
            assertEquals(row[1], host.top().getClass());
            host.back();
            assertTrue(host.awaitScreen(SysActivity.class, 3000));
        }
        host.click("sys_activity_reboot_tv");
        assertTrue(host.texts().contains("确定重启路由器吗？"));
        // -1 is the positive button.
        host.dialogButton(-1);
        assertTrue(awaitToast(host, "路由器正在重启", 5000));
        assertTrue(host.texts().contains("后路由器启动完成"));
        assertFalse(RouterStandIn.loggedIn);
        // The long wait covers the reboot countdown before the app returns to sign-in.
        assertTrue(host.awaitScreen(LoginActivity.class, 40000));
        host.settle(1500); // past the countdown's last tick
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void factoryResetPutsTheRouterBackToItsDefaults() {
        // The password is changed first, so the reset is seen to restore the default.
        RouterStandIn.password = "changed99";
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_reset_tv");
        assertTrue(host.texts().contains("确定恢复出厂设置吗？"));
        host.dialogButton(-1);
        assertTrue(awaitToast(host, "路由器正在恢复出厂设置", 5000));
        assertFalse(RouterStandIn.setUp);
        assertEquals(RouterStandIn.DEFAULT_PASSWORD, RouterStandIn.password);
    }

    @Test
    public void sysDialogsRecreatedWithTheScreenCloseAsTheyShould() throws Exception {
        host.click("main_activity_advanced_tv");
        Thread busy = busy(UpdateStandIn.class, 1500);
        host.click("sys_activity_version_ll");
        assertTrue(host.dialog() instanceof ProgressDialog);
        host.rotate();
        busy.join();
        assertTrue(awaitToast(host, "已是最新版本", 5000));
        assertNull(host.dialog()); // the recreated progress dialog is the one the answer closes
        host.click("sys_activity_reboot_tv");
        host.rotate();
        assertNull(host.dialog()); // the confirmation, whose OK would reach nobody, closes
        host.click("sys_activity_reboot_tv");
        host.dialogButton(-1);
        assertTrue(host.texts().contains("后路由器启动完成"));
        host.rotate();
        // The countdown dialog is recreated with the screen and keeps counting.
        assertTrue(host.texts().contains("后路由器启动完成"));
        assertTrue(host.await(() -> host.dialog() == null, 60000)); // the count goes on to 0
    }

    @Test
    public void anUpdateIsHandedToTheInstallerOnlyForTheSamePackageAndSigner() throws Exception {
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_version_ll");
        // With nothing offered yet, the check finds the app up to date.
        assertTrue(awaitToast(host, "已是最新版本", 5000));

        // Version code 2 signed with the other key is refused after download, and nothing goes to
        // the installer.
        Host.offer(2, "1.1", true);
        host.click("sys_activity_version_ll");
        assertTrue(shows(host, "发现新版本 v1.1,是否立即更新？"));
        host.dialogButton(-1);
        assertTrue(awaitToast(host, "更新失败", 8000));
        assertTrue(host.handedOut.isEmpty());

        // Signed with the installed app's key, this one is handed on.
        File apk = Host.offer(3, "1.2", false);
        host.click("sys_activity_version_ll");
        assertTrue(host.await(() -> host.dialog() != null && host.texts().contains("v1.2"), 5000));
        host.dialogButton(-1);
        assertTrue(host.await(() -> !host.handedOut.isEmpty(), 8000));
        Intent install = host.handedOut.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the very bytes offered, so the download copied the whole archive.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void wanLoadsOntoThePageOfItsTypeAndSavesStatic() {
        host.click("main_activity_wan_tv");
        assertTrue(host.awaitScreen(WanActivity.class, 3000));
        // The screen loads onto page 1, the type the router reports at the start.
        assertTrue(host.await(() -> ((ViewPager) host.view("wan_activity_vp")).getCurrentItem() == 1, 5000));
        host.rotate(); // the phone turned: the screen is made again over the pages restored
        long t = SystemClock.uptimeMillis();
        host.top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ViewPager pages = (ViewPager) host.view("wan_activity_vp");
        // After a load the submit button stays hidden until the user chooses a page.
        assertTrue(host.await(() -> pages.getCurrentItem() == 1 && !host.view("wan_activity_submit_btn").isShown(), 5000));
        host.page("wan_activity_vp", 0);
        host.set("wan_static_fragment_ip_2_tv", "10.0.0.5");
        host.set("wan_static_fragment_dns1_2_tv", "10.0.0.1");
        String[][] outside = {{"255.255.255.0", "10.0.1.1"}, {"255.255.255.128", "10.0.0.200"}}; // netmask, gateway
        for (String[] c : outside) {
            host.set("wan_static_fragment_netmask_2_tv", c[0]);
            host.set("wan_static_fragment_gateway_2_tv", c[1]);
            submit(host, "wan_activity_submit_btn");
            assertTrue(c[0], host.texts().contains("IP地址与网关必须在同一网段"));
            host.dialogButton(-1);
        }
        host.set("wan_static_fragment_netmask_2_tv", "255.255.0.0");
        host.set("wan_static_fragment_gateway_2_tv", "10.0.1.1");
        saveWan();
        // after the reconnect the page reloads from the router: the static page, as saved
        assertEquals(0, pages.getCurrentItem());
        assertEquals("10.0.1.1", text(host, "wan_static_fragment_gateway_2_tv"));
        assertEquals("10.0.0.5", text(host, "wan_static_fragment_ip_2_tv"));
    }

    @Test
    public void wanPagesCheckTheirInputAndSave() {
        RouterStandIn.call("POST", "/api/ntwk/setWantcpipInfo", "{\"dns1\":\"\"}"); // no DNS, as before a link exists
        host.click("main_activity_wan_tv");
        ViewPager pages = (ViewPager) host.view("wan_activity_vp");
        assertTrue(host.await(() -> pages.getCurrentItem() == 1 && !host.view("wan_activity_submit_btn").isShown(), 5000));
        host.page("wan_activity_vp", 2);
        // The password is set and the account left empty, so the account error comes first.
        host.set("wan_pppoe_fragment_password_2_tv", "pw1");
        submit(host, "wan_activity_submit_btn");
        assertTrue(host.texts().contains("宽带账号不能为空"));
        host.dialogButton(-1);
        host.set("wan_pppoe_fragment_username_2_tv", "user1");
        // The account is filled and the password cleared, so the password error comes next.
        host.set("wan_pppoe_fragment_password_2_tv", "");
        submit(host, "wan_activity_submit_btn");
        assertTrue(host.texts().contains("宽带密码不能为空"));
        host.dialogButton(-1);
        host.set("wan_pppoe_fragment_password_2_tv", "pw1");
        saveWan();
        // After the reload the PPPoE page is chosen again, since the router now reports that type.
        assertEquals(2, pages.getCurrentItem());
        assertEquals("user1", text(host, "wan_pppoe_fragment_username_2_tv"));

        host.page("wan_activity_vp", 1); // DHCP with automatic DNS: the page shows its button when chosen
        saveWan();
        assertEquals(1, pages.getCurrentItem());

        host.page("wan_activity_vp", 4);
        host.click("fragment_wan_ap_tb");
        saveWan();
        assertTrue(pages.getCurrentItem() == 4 && checked(host, "fragment_wan_ap_tb"));
    }

    @Test
    public void wanRepeaterScansAndConnects() {
        host.click("main_activity_wan_tv");
        ViewPager pages = (ViewPager) host.view("wan_activity_vp");
        assertTrue(host.await(() -> pages.getCurrentItem() == 1, 5000));
        host.page("wan_activity_vp", 3);
        host.click("wan_repeater_fragment_connect");
        // This toast shows at once on the click, before any request is made.
        assertEquals("请先选择无线网络", host.toast());
        host.click("wan_repeater_fragment_scan");
        assertTrue(shows(host, "Neighbor_Home"));
        host.set("wan_repeater_fragment_spWifi", "3");
        assertEquals("Shop_WPA2", text(host, "tvWifiName"));
        host.click("wan_repeater_fragment_connect");
        assertEquals("无线密码不能为空", host.toast());
        host.set("wan_repeater_fragment_etPasswrod", "shop12345");
        host.click("wan_repeater_fragment_connect");
        assertTrue(awaitToast(host, "连接成功", 5000));
        assertTrue(shows(host, "将会重新连接路由器"));
        // The reconnect countdown takes most of this wait.
        assertTrue(awaitToast(host, RECONNECTED, 30000));
        host.back();
        host.click("main_activity_wan_tv");
        // Reopened, the screen loads onto the repeater page, the type just saved.
        assertTrue(host.await(() -> ((ViewPager) host.view("wan_activity_vp")).getCurrentItem() == 3, 5000));
    }

    @Test
    public void wifiConfigLoadsBothBandsAndSavesThem() {
        host.click("main_activity_wifi_set_tv");
        // The 5G name is awaited as the sign that both bands have loaded.
        assertTrue(host.await(() -> "Router_0001_5G".equals(text(host, "wifi_config_activity_5g_ssid_2_tv")), 5000));
        assertTrue(checked(host, "wifi_config_activity_2g_enabled_tb") && checked(host, "wifi_config_activity_5g_enabled_tb"));
        host.set("wifi_config_activity_2g_ssid_2_tv", "Home");
        host.click("wifi_config_activity_2g_channel_2_tv");
        // Row 6 of the channel list shows as "6", and row 2 of the encryption list shows as
        // "WPA-PSK/WPA2-PSK", as the checks after the reload expect.
        choose(host, 6);
        host.click("wifi_config_activity_2g_enctype_2_tv");
        choose(host, 2);
        host.set("wifi_config_activity_2g_key_2_tv", "home12345");
        host.set("wifi_config_activity_5g_ssid_2_tv", "Home_5G");
        saveAndReconnect(host, "wifi_config_activity_submit_btn");
        host.back();
        host.click("main_activity_wifi_set_tv");
        assertTrue(host.await(() -> "Home_5G".equals(text(host, "wifi_config_activity_5g_ssid_2_tv")), 5000));
        assertEquals("Home", text(host, "wifi_config_activity_2g_ssid_2_tv"));
        assertEquals("6", text(host, "wifi_config_activity_2g_channel_2_tv"));
        assertEquals("WPA-PSK/WPA2-PSK", text(host, "wifi_config_activity_2g_enctype_2_tv"));
        assertEquals("home12345", text(host, "wifi_config_activity_2g_key_2_tv"));
    }

    @Test
    public void wifiConfigChecksSsidAndKeyOfEachEnabledBand() {
        host.click("main_activity_wifi_set_tv");
        assertTrue(host.await(() -> "Router_0001_5G".equals(text(host, "wifi_config_activity_5g_ssid_2_tv")), 5000));
        // The long name is 3 × 10 = 30 characters, one over the limit of 29.
        String[][] cases = {{"2g_ssid", "", "2.4G WiFi名称不能为空"}, {"2g_ssid", "a123456789b123456789c123456789", "2.4G WiFi名称长度需在1到29位之间"},
                {"2g_ssid", "Home", "5G WiFi名称不能为空"}};
        // The 5G name is emptied first, so the third case, with a valid 2.4G name, reaches the 5G
        // check.
        host.set("wifi_config_activity_5g_ssid_2_tv", "");
        for (String[] c : cases) {
            host.set("wifi_config_activity_" + c[0] + "_2_tv", c[1]);
            submit(host, "wifi_config_activity_submit_btn");
            assertTrue(c[2], host.texts().contains(c[2]));
            host.dialogButton(-1);
        }
        host.set("wifi_config_activity_5g_ssid_2_tv", "Home_5G");
        host.click("wifi_config_activity_5g_enctype_2_tv");
        choose(host, 1);
        // "short" has 5 characters, under the minimum of 8.
        host.set("wifi_config_activity_5g_key_2_tv", "short");
        submit(host, "wifi_config_activity_submit_btn");
        assertTrue(host.texts().contains("5G WiFi密码长度需在8到63位之间"));
        host.dialogButton(-1);
        host.click("wifi_config_activity_5g_enabled_tb"); // a band switched off is not checked
        saveAndReconnect(host, "wifi_config_activity_submit_btn");
        host.back();
        host.click("main_activity_wifi_set_tv");
        assertTrue(host.await(() -> "Home".equals(text(host, "wifi_config_activity_2g_ssid_2_tv")), 5000));
        assertFalse(checked(host, "wifi_config_activity_5g_enabled_tb"));

        // an encryption the list lacks (WPA-PSK) is refused at a submit; the band's switch still works
        RouterStandIn.call("POST", "/api/ntwk/setwlanconf", "{\"config2g\":{\"enctype\":2}}");
        host.back();
        host.click("main_activity_wifi_set_tv");
        // Encryption type 2 is not in the app's list, so the field shows the app's placeholder.
        assertTrue(host.await(() -> "无此加密项".equals(text(host, "wifi_config_activity_2g_enctype_2_tv")), 5000));
        host.set("wifi_config_activity_2g_ssid_2_tv", "Home2");
        submit(host, "wifi_config_activity_submit_btn");
        assertTrue(host.texts().contains("2.4G加密方式无效"));
        host.dialogButton(-1);
        host.click("wifi_config_activity_2g_enabled_tb");
        assertFalse(host.view("wifi_config_activity_2g_ssid_ll").isShown());
    }

    @Test
    public void wifiPowerSetsALevelAndAuto() {
        host.click("main_activity_health_tv");
        assertTrue(host.awaitScreen(WifiPowerActivity.class, 3000));
        // The router's default level is 100.
        assertTrue(host.await(() -> checked(host, "wifi_power_activity_100_rb"), 5000));
        host.click("wifi_power_activity_50_rl");
        assertTrue(checked(host, "wifi_power_activity_50_rb") && !checked(host, "wifi_power_activity_100_rb"));
        saveAndReconnect(host, "wifi_power_activity_submit_btn");
        host.click("wifi_auto_tb"); // auto is sent at once, without a reconnect
        assertTrue(awaitToast(host, SUBMITTED, 5000));
        host.click("wifi_power_activity_15_rl");
        // With auto on, a tap on a level is refused with a toast.
        assertEquals("自动模式，不能手动选择功率!", host.toast());
        host.back();
        host.click("main_activity_health_tv");
        // Both the level and auto come back from the router after a reload.
        assertTrue(host.await(() -> checked(host, "wifi_power_activity_50_rb") && checked(host, "wifi_auto_tb"), 5000));
    }

    @Test
    public void guestWifiChecksItsInputAndSaves() {
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_client_wifi_tv");
        assertTrue(host.awaitScreen(GuestWifiActivity.class, 3000));
        // The guest Wi-Fi starts switched off, and its submit button is hidden while it is off.
        assertTrue(host.await(() -> !checked(host, "guest_wifi_activity_tb") && !host.view("guest_wifi_activity_submit_btn").isShown(), 5000));
        host.click("guest_wifi_activity_tb");
        host.set("guest_wifi_activity_ssid_et", "");
        submit(host, "guest_wifi_activity_submit_btn");
        assertEquals("WiFi名称不能为空", host.toast());
        host.set("guest_wifi_activity_ssid_et", "Visitors");
        // Encryption is switched on, so the password is checked.
        host.click("guest_wifi_activity_enctype_tb");
        host.set("guest_wifi_activity_password_et", "short");
        submit(host, "guest_wifi_activity_submit_btn");
        assertEquals("WiFi密码长度需在8到63位之间", host.toast());
        host.set("guest_wifi_activity_password_et", "visit1234");
        host.click("guest_wifi_activity_onekey_rb");
        submit(host, "guest_wifi_activity_submit_btn");
        assertTrue(awaitToast(host, "客人WiFi设置成功", 5000));
        assertTrue(awaitToast(host, RECONNECTED, 30000));
        host.back();
        host.click("sys_activity_client_wifi_tv");
        assertTrue(host.await(() -> "Visitors".equals(text(host, "guest_wifi_activity_ssid_et")), 5000));
        assertTrue(checked(host, "guest_wifi_activity_tb") && checked(host, "guest_wifi_activity_enctype_tb")
                && checked(host, "guest_wifi_activity_onekey_rb"));
        assertEquals("visit1234", text(host, "guest_wifi_activity_password_et"));
        RouterStandIn.call("POST", "/api/ntwk/setwlguest", "{\"enctype\":0}"); // encryption turned off on the router
        // The pull reloads from the router, which now reports no encryption.
        host.refresh("guest_wifi_activity_pfl");
        assertTrue(host.await(() -> !checked(host, "guest_wifi_activity_enctype_tb"), 5000));
    }

    @Test
    public void lightSwitchesTheBacklightAndSetsItsTimes() throws Exception {
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_light_tv");
        assertTrue(host.awaitScreen(LightActivity.class, 3000));
        // light reads the resource the icon was made from. On is the router's default.
        assertTrue(host.await(() -> light(host) == R.drawable.img_light_on, 5000));
        host.click("light_activity_iv");
        assertTrue(awaitToast(host, "背光设置成功", 5000));
        assertEquals(R.drawable.img_light_off, light(host));
        host.click("light_activity_tb");
        host.set("light_activity_start_tp", "23:00");
        // An end before the start is refused on the phone, with no request.
        host.set("light_activity_end_tp", "22:30");
        submit(host, "light_activity_submit_btn");
        assertEquals("结束时间应该大于开始时间", host.toast());
        // 21:05 is before 22:30, so the save goes through.
        host.set("light_activity_start_tp", "21:05");
        submit(host, "light_activity_submit_btn");
        assertTrue(awaitToast(host, "背光设置成功", 5000));
        host.back();
        host.click("sys_activity_light_tv");
        // The screen shows minutes without zero padding, so 21:05 reads "21:5".
        assertTrue(host.await(() -> "21:5 - 22:30".equals(text(host, "light_activity_time_part_tv")), 5000));
        assertTrue(checked(host, "light_activity_tb"));
        Thread busy = busy(RouterStandIn.class, 10000); // the router answers nothing: the submit fails, its progress closes
        host.set("light_activity_start_tp", "20:00");
        submit(host, "light_activity_submit_btn");
        assertTrue(host.await(() -> host.texts().contains("背光设置异常"), 15000));
        // Exactly one dialog still shows, the error. The submit's progress dialog has closed.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        busy.join();
    }

    @Test
    public void schedSetsAndClearsTheWifiSchedule() {
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_sched_tv");
        assertTrue(host.awaitScreen(SchedActivity.class, 3000));
        assertTrue(host.await(() -> "未设置定时".equals(text(host, "sched_activity_prompt_tv")), 5000));
        // With the switch off, setting a time is refused with a toast.
        host.set("sched_activity_start_tp", "1:00");
        assertEquals("请先打开定时开关", host.toast());
        host.click("sched_activity_tb");
        host.set("sched_activity_start_tp", "7:00");
        host.set("sched_activity_end_tp", "6:30");
        submit(host, "sched_activity_submit_btn");
        assertEquals("结束时间应该大于开始时间", host.toast());
        host.set("sched_activity_start_tp", "1:05");
        submit(host, "sched_activity_submit_btn");
        // A confirmation is asked first, and -1 below accepts it.
        assertTrue(host.texts().contains("该时段内WiFi将关闭，是否继续？"));
        host.dialogButton(-1);
        assertTrue(awaitToast(host, SUBMITTED, 5000));
        host.back();
        host.click("sys_activity_sched_tv");
        // The minutes show unpadded here too: 1:05 reads "1:5".
        assertTrue(host.await(() -> "WiFi关闭时段：1:5 - 6:30".equals(text(host, "sched_activity_prompt_tv")), 5000));
        TimePicker start = (TimePicker) host.view("sched_activity_start_tp");
        assertEquals(1, start.getHour());
        assertEquals(5, start.getMinute());
        // Switching off and submitting clears the schedule.
        host.click("sched_activity_tb");
        submit(host, "sched_activity_submit_btn");
        assertTrue(host.await(() -> "未设置定时".equals(text(host, "sched_activity_prompt_tv")), 5000));
    }

    @Test
    public void anExpiredSessionOnALoadOrASaveAndARouterNotSetUpLeadToLogin() {
        // The session has expired before the screen loads, so its load meets the expiry.
        RouterStandIn.loggedIn = false;
        host.click("main_activity_health_tv");
        assertTrue(shows(host, "登录已超时，请重新登录"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 3000));

        host.close();
        signIn();
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_sched_tv");
        assertTrue(host.await(() -> "未设置定时".equals(text(host, "sched_activity_prompt_tv")), 5000));
        host.click("sched_activity_tb");
        host.set("sched_activity_start_tp", "1:00");
        host.set("sched_activity_end_tp", "2:00");
        // The session expires only after the form is filled, so the save meets the expiry.
        RouterStandIn.loggedIn = false;
        submit(host, "sched_activity_submit_btn");
        // Accepts the confirmation that comes before the save.
        host.dialogButton(-1);
        assertTrue(host.await(() -> host.texts().contains("定时设置失败") && host.texts().contains("登录已超时，请重新登录"), 5000));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 3000));

        host.close();
        signIn();
        RouterStandIn.setUp = false; // reset on the router itself
        host.click("main_activity_wifi_set_tv");
        assertTrue(shows(host, "路由器尚未设置，请先完成设置向导"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 3000));
    }

    @Test
    public void aSaveThePhoneDoesNotRejoinTheRouterAfterKeepsTheScreenAnsweringThenOffersSignIn() {
        host.click("main_activity_wifi_set_tv");
        assertTrue(host.await(() -> "Router_0001_5G".equals(text(host, "wifi_config_activity_5g_ssid_2_tv")), 5000));
        host.set("wifi_config_activity_2g_ssid_2_tv", "Home");
        saveOffRouter("wifi_config_activity_submit_btn");
        host.back();
        host.click("main_activity_health_tv");
        assertTrue(host.await(() -> checked(host, "wifi_power_activity_100_rb"), 5000));
        host.click("wifi_power_activity_50_rl");
        saveOffRouter("wifi_power_activity_submit_btn");
        host.back();
        host.click("main_activity_wan_tv");
        assertTrue(host.await(() -> ((ViewPager) host.view("wan_activity_vp")).getCurrentItem() == 1, 5000));
        host.page("wan_activity_vp", 3);
        host.click("wan_repeater_fragment_scan");
        assertTrue(shows(host, "Neighbor_Home"));
        host.set("wan_repeater_fragment_spWifi", "3");
        host.set("wan_repeater_fragment_etPasswrod", "shop12345");
        saveOffRouter("wan_repeater_fragment_connect");
        // Leaving page 1 and coming back counts as choosing it, which shows its submit button.
        host.page("wan_activity_vp", 0);
        host.page("wan_activity_vp", 1);
        saveOffRouter("wan_activity_submit_btn");
        host.back();
        openGuestWifi();
        saveOffRouter("guest_wifi_activity_submit_btn");
    }

    @Test
    public void aScreenLeftBeforeItsReconnectCheckLeavesNoDialogBehind() {
        host.click("main_activity_wan_tv");
        assertTrue(host.await(() -> ((ViewPager) host.view("wan_activity_vp")).getCurrentItem() == 1, 5000));
        host.page("wan_activity_vp", 0);
        host.page("wan_activity_vp", 1);
        saveAndLeave("wan_activity_submit_btn");
        openGuestWifi();
        saveAndLeave("guest_wifi_activity_submit_btn");
    }

    /** The guest Wi-Fi, loaded, switched on. */
    private void openGuestWifi() {
        host.click("main_activity_advanced_tv");
        host.click("sys_activity_client_wifi_tv");
        assertTrue(host.await(() -> "Router_0001_Guest".equals(text(host, "guest_wifi_activity_ssid_et")), 5000));
        host.click("guest_wifi_activity_tb");
    }

    /**
     * A direct save after which the phone stays off the router's Wi-Fi: while the app tries to get
     * it back on, the screen answers (no step of the main thread takes a second), then it offers a
     * new sign-in, which is declined; the phone is back on.
     */
    private void saveOffRouter(String id) {
        submit(host, id);
        assertTrue(shows(host, "将会重新连接路由器"));
        onRouterWifi(false);
        // step[0] holds the wall time of the last check and step[1] the longest gap between
        // checks. Each check follows a settle pass, so a long gap means the main thread was
        // blocked.
        long[] step = {System.currentTimeMillis(), 0};
        assertTrue(host.await(() -> {
            long now = System.currentTimeMillis();
            step[1] = Math.max(step[1], now - step[0]);
            step[0] = now;
            return host.texts().contains("重新连接失败");
        }, 30000));
        assertTrue("the main thread stood still for " + step[1] + " ms", step[1] < 1000);
        // -2 declines the new sign-in.
        host.dialogButton(-2);
        // The phone is back on, so the next save in the same test starts connected.
        onRouterWifi(true);
    }

    /** A direct save, the phone off the router's Wi-Fi, and back as the countdown ends, before the check. */
    private void saveAndLeave(String id) {
        submit(host, id);
        assertTrue(shows(host, "将会重新连接路由器"));
        onRouterWifi(false);
        // The countdown dialog closes, and the screen is left before the app's check runs.
        assertTrue(host.await(() -> host.dialog() == null, 30000));
        host.back();
        host.settle(1500); // past the check
        assertFalse(host.texts().contains("重新连接失败"));
        onRouterWifi(true);
    }

    /** The phone on the router's Wi-Fi, or off it, as the app's checks read it. */
    private static void onRouterWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry changes; the active network stays as network set it.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    @Test
    public void pagesUsedWhileTheirFirstLoadIsPendingDoNotCrash() throws Exception {
        Thread busy = busy(RouterStandIn.class, 6000); // the router answers nothing for a while
        host.click("main_activity_wan_tv");
        // The first load is still waiting on the busy router.
        assertTrue(host.await(() -> loading(host, "wan_activity_pfl"), 3000));
        // Changing pages while loading must not crash. Page 1's check then fails on the DNS that
        // was never loaded.
        host.page("wan_activity_vp", 4);
        host.page("wan_activity_vp", 1);
        submit(host, "wan_activity_submit_btn");
        assertTrue(host.texts().contains("首选DNS不能为空或0.0.0.0"));
        busy.join();

        host.close();
        signIn();
        busy = busy(RouterStandIn.class, 4000);
        host.click("main_activity_health_tv");
        assertTrue(host.await(() -> loading(host, "wifi_power_activity_pfl"), 3000));
        // A level and auto chosen before the load ends. The level is saved once the router
        // answers.
        host.click("wifi_power_activity_50_rl");
        submit(host, "wifi_power_activity_submit_btn");
        host.click("wifi_auto_tb");
        busy.join();
        assertTrue(awaitToast(host, RECONNECTED, 30000)); // the level chosen before the load is saved
        assertTrue(checked(host, "wifi_power_activity_50_rb"));
    }

    /** Saves the WAN page shown; after the reconnect the screen reloads from the router (its controls come back). */
    private void saveWan() {
        saveAndReconnect(host, "wan_activity_submit_btn");
        // The refresh view is enabled again when the reload has ended.
        assertTrue(host.await(() -> host.view("wan_activity_pfl").isEnabled(), 5000));
        // Lets the reloaded views come to rest before they are read.
        host.settle(300);
    }

    // ---- steps shared with CloudSettingsTest ----

    /** Holds a stand-in (its class's lock) for ms, as a server busy with something else: requests wait unanswered. */
    static Thread busy(Class<?> standIn, long ms) throws InterruptedException {
        // busy returns only once the lock is held, so no request can slip in ahead of it.
        CountDownLatch held = new CountDownLatch(1);
        Thread t = new Thread(() -> {
            synchronized (standIn) {
                held.countDown();
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException ignored) {
                }
            }
        });
        t.start();
        held.await();
        return t;
    }

    /** Taps a submit button, which the screen must show. */
    static void submit(Host host, String id) {
        // A hidden button fails with its id, not with a tap on a view the user cannot see.
        assertTrue(id + " is hidden", host.view(id).isShown());
        host.click(id);
    }

    /** A direct save: submitted, the reconnect countdown, then the phone is back on the router. */
    static void saveAndReconnect(Host host, String id) {
        // Clears earlier toasts, so a SUBMITTED left from an earlier save cannot end the wait at
        // once.
        ShadowToast.reset();
        submit(host, id);
        assertTrue(awaitToast(host, SUBMITTED, 5000));
        assertTrue(host.texts().contains("将会重新连接路由器"));
        assertTrue(awaitToast(host, RECONNECTED, 30000));
        // The countdown dialog is closed by the time the phone is back on the router.
        assertTrue(host.await(() -> host.dialog() == null, 5000));
    }

    static boolean shows(Host host, String text) {
        return host.await(() -> host.texts().contains(text), 5000);
    }

    static boolean awaitToast(Host host, String text, long ms) {
        // Only the latest toast counts. One since replaced by another does not.
        return host.await(() -> text.equals(host.toast()), ms);
    }

    /** Picks row i of the choice dialog on top. */
    static void choose(Host host, int i) {
        ((AlertDialog) host.dialog()).getListView().performItemClick(null, i, i);
        // The row is clicked with no view and with its position as id.
        host.settle(300);
    }

    static String text(Host host, String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    static boolean checked(Host host, String id) {
        return ((CompoundButton) host.view(id)).isChecked();
    }

    static boolean loading(Host host, String ptrId) {
        return ((PtrFrameLayout) host.view(ptrId)).isRefreshing();
    }

    static int light(Host host) {
        // A drawable not made from a resource gives 0.
        return shadowOf(((ImageView) host.view("light_activity_iv")).getDrawable()).getCreatedFromResId();
    }
}
