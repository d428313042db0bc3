package com.obrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.obrato.activity.LoginActivity;
import com.obrato.activity.MainActivity;
import com.obrato.activity.UserActivity;
import com.obrato.activity.UserDetailActivity;
import com.obrato.connect.direct.bean.DirectGetUserBean;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.CloudStandIn;
import standin.RouterStandIn;

/**
 * Jobs 25-27: the router's terminals (UserActivity), one terminal's settings (UserDetailActivity)
 * and PostTermActivity, direct and cloud. The router's list: 0 我的手机 (this phone), 1 iPad,
 * 2 书房电脑 (PC), 3 Huawei (offline), 4 客厅平板 (blocked); shown blocked, then offline, last.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalsTest {
    /**
     * Blocked terminals are shown before offline ones, so router entry 3 (Huawei) ends up in row 4
     * and row 2 is still 书房电脑.
     */
    private static final int PC = 2, OFFLINE = 4; // rows on screen
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    private void signIn(boolean cloud) {
        Host.network(true);
        RouterStandIn.setUp = true;
        CloudStandIn.addAccount("zhang", "pw123456", "zhang@example.com", true);
        CloudStandIn.bind(RouterStandIn.serial, "zhang");
        // Direct sign-in passes no user name and uses the router's own password.
        host.signIn(cloud ? "zhang" : null, cloud ? "pw123456" : RouterStandIn.password);
    }

    private void terminals(String count) {
        host.click("main_activity_user_tv");
        assertTrue(host.awaitScreen(UserActivity.class, 8000));
        assertTrue(host.texts(), shows("终端数量：" + count));
    }

    private void detail(int row) {
        host.item("list", row);
        assertTrue(host.awaitScreen(UserDetailActivity.class, 8000));
        host.settle(500);
    }

    private boolean shows(String text) {
        return host.await(() -> host.texts().contains(text), 12000);
    }

    /** Does action and waits for the next toast, which must be text. */
    private void toast(String text, Runnable action) {
        // Taken before the action, so a toast shown earlier cannot satisfy the wait.
        int n = ShadowToast.shownToastCount();
        action.run();
        assertTrue("no toast " + text, host.await(() -> ShadowToast.shownToastCount() > n, 12000));
        assertEquals(text, host.toast());
    }

    /** Taps a field that asks for text in a dialog, types text, OK. */
    private void input(String field, String text) {
        host.click(field);
        host.set("dialog_dev_2_tv", text);
        host.dialogButton(-1);
    }

    /** Another client of the router changes something (the router's own API). */
    private static void routerPost(String path, String json) throws IOException {
        RouterStandIn.loggedIn = true;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0"));
    }

    /** Job 25: the list and its count, pulled again after another client removed a terminal. */
    private void listAndRefresh(boolean cloud) throws IOException {
        signIn(cloud);
        terminals("5");
        String texts = host.texts();
        assertTrue(texts, texts.contains("Xiaomi   (当前管理终端)") && texts.contains("书房电脑")
                && texts.contains("Samsung   (禁止上网)") && texts.contains("Huawei   (设备离线)"));
        // Removes router entry 3, Huawei, so the count drops from 5 to 4.
        routerPost("/api/ntwk/setNetworkInfo", "{\"id\":3,\"action\":0}");
        host.refresh("user_activity_pfl");
        assertTrue(shows("终端数量：4"));
        assertFalse(host.texts().contains("Huawei"));
    }

    @Test
    public void directTerminalsAreListedAndPulledAgain() throws IOException {
        listAndRefresh(false);
    }

    @Test
    public void cloudTerminalsAreListedAndPulledAgain() throws IOException {
        listAndRefresh(true);
    }

    /** Job 26: bandwidth, limit switch and percent, block, rename; read back; delete an offline one. */
    private void terminalSettings(boolean cloud) {
        signIn(cloud);
        terminals("5");
        detail(PC);
        // Bandwidth is set first because the limit switch is refused while no bandwidth is set
        // (see directChecksRefuseBadInput). Direct and cloud confirm with different toasts.
        toast(cloud ? "提交成功" : "带宽设置成功!", () -> input("user_detail_frag_bandWidth_2_tv", "20"));
        toast("提交成功", () -> host.click("user_detail_frag_limit_tb"));
        toast("提交成功", () -> host.set("user_detail_frag_limit_sb", "30"));
        toast("提交成功", () -> host.click("user_detail_frag_forbidden_rb"));
        toast("提交成功", () -> input("user_detail_frag_comment_2_tv", "客厅电脑"));
        host.click("user_activity_back_tv");
        assertTrue(shows("客厅电脑"));
        detail(PC);
        String texts = host.texts();
        assertTrue(texts, texts.contains("[user_detail_frag_comment_2_tv] 客厅电脑") && texts.contains("禁止上网 (开)")
                && texts.contains("[user_detail_frag_bandWidth_2_tv] 20") && texts.contains("[user_detail_frag_limit_tb] 开 (开)")
                && texts.contains("当前限速百分比：30%"));
        host.click("user_activity_back_tv");
        assertTrue(host.awaitScreen(UserActivity.class, 8000));
        // Lets the list finish reloading before a row is tapped.
        host.settle(1000);
        detail(OFFLINE);
        host.click("user_detail_frag_op_tv");
        // The delete is confirmed in a dialog, which is closed with its positive button.
        assertTrue(shows("设备删除成功"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(UserActivity.class, 8000));
        assertTrue(shows("终端数量：4"));
        assertFalse(host.texts().contains("Huawei"));
    }

    @Test
    public void directTerminalSettingsAreSetAndReadBack() {
        terminalSettings(false);
    }

    @Test
    public void cloudTerminalSettingsAreSetAndReadBack() {
        terminalSettings(true);
    }

    /** jeromq's I/O threads alive: one a ZeroMQ context until it is terminated. */
    private static long zmqThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("iothread-")).count();
    }

    /** Job 27 (an Intent naming it; extras: the terminal's DirectUserBean and its router id). */
    private void postTerm(boolean cloud) throws JSONException {
        signIn(cloud);
        // Counted after sign-in, so only the contexts opened by the submits below count, and each
        // must be terminated by the check at the end.
        long threads = zmqThreads();
        host.openPostTerm(2); // 书房电脑
        host.set("post_term_fragment_op_spn", "3");
        host.set("post_term_speed_layout_sb", "40");
        host.click("post_term_activity_submit_btn");
        // A percent submitted while the limit switch is off is refused in a dialog, not a toast.
        assertTrue(shows("请首先打开限速开关，再调整限速百分比"));
        host.dialogButton(-1);
        // The switch is turned on and submitted on its own before the percent is sent again.
        host.set("post_term_fragment_op_spn", "2");
        host.set("post_term_limit_layout_tb", "true");
        toast("提交成功", () -> host.click("post_term_activity_submit_btn"));
        host.set("post_term_fragment_op_spn", "3");
        toast("提交成功", () -> host.click("post_term_activity_submit_btn"));
        host.set("post_term_fragment_op_spn", "4");
        // The remark choice shows the current remark before it is changed.
        assertTrue(host.texts(), shows("当前备注：书房电脑"));
        host.set("post_term_dev_name_layout_2_tv", "工作电脑");
        toast("提交成功", () -> host.click("post_term_activity_submit_btn"));
        assertEquals("ZeroMQ contexts left open", threads, zmqThreads());
        host.click("post_term_activity_back_tv");
        assertTrue(host.awaitScreen(MainActivity.class, 8000));
        // Reading the values back on the detail screen shows that all three submits reached the
        // router.
        terminals("5");
        detail(PC);
        String texts = host.texts();
        assertTrue(texts, texts.contains("[user_detail_frag_comment_2_tv] 工作电脑")
                && texts.contains("[user_detail_frag_limit_tb] 开 (开)") && texts.contains("当前限速百分比：40%"));
    }

    @Test
    public void directPostTermSetsTerminalParameters() throws JSONException {
        postTerm(false);
    }

    @Test
    public void cloudPostTermSetsTerminalParametersOverZeroMq() throws JSONException {
        postTerm(true);
    }

    /** The managing terminal, online delete, limit without bandwidth, bandwidth and remark checks. */
    @Test
    public void directChecksRefuseBadInput() {
        signIn(false);
        terminals("5");
        // Row 0 is this phone, the managing terminal. Tapping it only shows a toast, and the list
        // stays on top.
        toast("管理终端不能进行操作!", () -> host.item("list", 0));
        assertTrue(host.top() instanceof UserActivity);
        detail(PC);
        toast("在线设备不能删除", () -> host.click("user_detail_frag_op_tv"));
        toast("请先设置网络限速带宽", () -> host.click("user_detail_frag_limit_tb"));
        assertTrue(host.texts().contains("[user_detail_frag_limit_tb] 关 (关)"));
        toast("带宽必须为数字", () -> input("user_detail_frag_bandWidth_2_tv", "2M"));
        // 101 is one past the upper bound of 100, while 2M fails as not a number.
        toast("长度必须是1到100的整数", () -> input("user_detail_frag_bandWidth_2_tv", "101"));
        // 21 characters, one over the limit of 20.
        toast("备注长度不能超过20位", () -> input("user_detail_frag_comment_2_tv", "一二三四五六七八九十一二三四五六七八九十一"));
        host.click("user_activity_back_tv");
        host.settle(1000);
        detail(PC);
        String texts = host.texts();
        // Every refused input left the terminal as it was: bandwidth 0 and the remark unchanged.
        assertTrue(texts, texts.contains("[user_detail_frag_bandWidth_2_tv] 0") && texts.contains("[user_detail_frag_comment_2_tv] 书房电脑"));
    }

    /** Session expired (-3) on the list and on a setting: the message, then sign-in again. */
    @Test
    public void directExpiredSessionLeadsToSignIn() {
        signIn(false);
        terminals("5");
        RouterStandIn.loggedIn = false;
        host.refresh("user_activity_pfl");
        assertTrue(shows("登录已超时，请重新登录"));
        assertTrue(host.texts().contains("终端列表更新失败"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 8000));
        host.set("login_activity_passwd_et", RouterStandIn.password);
        host.click("login_activity_login_btn");
        assertTrue(host.awaitScreen(MainActivity.class, 8000));
        terminals("5");
        detail(PC);
        RouterStandIn.loggedIn = false;
        host.click("user_detail_frag_forbidden_rb");
        assertTrue(shows("设置终端失败"));
        assertTrue(host.texts().contains("登录已超时，请重新登录"));
        // The refused block is rolled back on screen.
        assertTrue(host.texts().contains("允许上网 (开)"));
        host.dialogButton(-1);
        assertTrue(host.awaitScreen(LoginActivity.class, 8000));
    }

    /**
     * The cloud answers a non-zero code (device offline): its message on a setting (rolled back) and
     * on the list; a terminal still listed opens with its bandwidth unknown.
     */
    @Test
    public void cloudNonZeroCodeShowsTheCloudsMessage() {
        signIn(true);
        terminals("5");
        detail(PC);
        CloudStandIn.setOnline(RouterStandIn.serial, false);
        toast("设备不在线", () -> host.click("user_detail_frag_forbidden_rb"));
        assertTrue(host.texts().contains("允许上网 (开)"));
        // Going back reloads the list, which meets the same offline answer.
        toast("设备不在线", () -> host.click("user_activity_back_tv"));
        assertTrue(shows("终端列表更新失败"));
        host.settle(1000);
        detail(PC);
        // A bandwidth the app could not learn is shown as 0.
        assertTrue(host.texts(), shows("[user_detail_frag_bandWidth_2_tv] 0"));
    }

    /**
     * Screens left while an answer is on the way: the list closed before the router answers its
     * pull, a terminal left right after its delete; a detail screen recreated keeps one fragment.
     */
    @Test
    public void directScreensLeftOrRecreatedMidWay() {
        signIn(false);
        terminals("5");
        synchronized (RouterStandIn.class) { // the router answers once the list is closed
            host.refresh("user_activity_pfl");
            host.back();
        }
        host.settle(1500);
        // The late answer must not open or change any screen, so the main screen stays on top.
        assertTrue(host.top() instanceof MainActivity);
        terminals("5");
        detail(OFFLINE);
        host.rotate();
        // After rotation the container must hold one fragment, not a restored one plus a new one.
        assertEquals(1, ((ViewGroup) host.top().findViewById(R.id.user_activity_fl)).getChildCount());
        toast("提交成功", () -> host.view("user_detail_frag_op_tv").performClick());
        host.back(); // before the dialog 设备删除成功
        host.settle(2000);
        // Leaving before the dialog must neither crash nor move off the list.
        assertTrue(host.top() instanceof UserActivity);
    }

    /** PostTerm on a blocked terminal: 禁止/允许上网 submitted as shown keeps it blocked. */
    @Test
    public void directPostTermKeepsABlockedTerminalBlocked() throws JSONException {
        signIn(false);
        host.openPostTerm(4); // 客厅平板
        host.set("post_term_fragment_op_spn", "1");
        toast("提交成功", () -> host.click("post_term_activity_submit_btn"));
        assertEquals(2L, (long) DirectGetUserBean.from(RouterStandIn.call("GET", "/api/ntwk/getNetworkInfo", null)).getUser().get(4).getStatus());
    }

    /** The limit switch refused once (session expired; device offline), then tapped again: one request a tap. */
    private void limitSwitchAfterARefusal(boolean cloud) {
        signIn(cloud);
        terminals("5");
        detail(PC);
        toast(cloud ? "提交成功" : "带宽设置成功!", () -> input("user_detail_frag_bandWidth_2_tv", "20"));
        if (cloud) {
            CloudStandIn.setOnline(RouterStandIn.serial, false);
            toast("设备不在线", () -> host.click("user_detail_frag_limit_tb"));
            CloudStandIn.setOnline(RouterStandIn.serial, true);
        } else {
            RouterStandIn.loggedIn = false;
            host.click("user_detail_frag_limit_tb");
            assertTrue(shows("设置终端失败"));
            // The direct refusal comes as a dialog, and back closes it.
            host.back();
            RouterStandIn.loggedIn = true;
        }
        assertTrue(host.texts().contains("[user_detail_frag_limit_tb] 关 (关)"));
        // One toast per tap: a request left over from the refused tap would show up as a second
        // toast within the settle.
        int n = ShadowToast.shownToastCount();
        toast("提交成功", () -> host.click("user_detail_frag_limit_tb"));
        host.settle(2000);
        assertEquals(n + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void directLimitSwitchSendsOnceAfterARefusal() {
        limitSwitchAfterARefusal(false);
    }

    @Test
    public void cloudLimitSwitchSendsOnceAfterARefusal() {
        limitSwitchAfterARefusal(true);
    }
}
