package com.obrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrato.activity.LoginChooseActivity;
import com.obrato.activity.WizardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.RouterStandIn;
import tools.tools.CrashHandler;

/** Job 1 (the start and its routes) and job 30 (the crash handler installed at start). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void withoutWifiTheStartShowsTheChoiceOfSignIn() {
        Host.network(false);
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
        String texts = host.texts();
        assertTrue(texts, texts.contains("云连接登录") && texts.contains("直连路由器登录") && texts.contains("注册新账号"));
    }

    @Test
    public void aRouterNotSetUpOpensTheWizardAndASetUpOneTheChoice() {
        Host.network(true);
        host.launch();
        assertTrue(host.awaitScreen(WizardActivity.class, 8000));
        // Closing before relaunching makes the second launch route again, now seeing the router as
        // set up.
        host.close();
        RouterStandIn.setUp = true;
        host.launch();
        assertTrue(host.awaitScreen(LoginChooseActivity.class, 8000));
    }

    @Test
    public void theCrashHandlerLogsAnUncaughtExceptionAndHandsItOn() {
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), installed);
        List<Throwable> handedOn = new ArrayList<>();
        // The recorder must be the default before init runs, since the test expects init to
        // capture it as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        CrashHandler.getInstance().init(null);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Restored before the asserts, so a failure cannot leave the recorder as the global
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler(installed);
        assertEquals(1, handedOn.size());
        assertSame(crash, handedOn.get(0));
    }
}
