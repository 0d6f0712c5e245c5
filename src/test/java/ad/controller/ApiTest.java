/*
 * Tests the login and task-claim calls against the local rewards server that the test application
 * starts fresh on each application start. The private login helper turns LoginManager's callback
 * into a return value by running the main looper until the callback writes a nonzero code. Every
 * assertion on a code therefore relies on the server never answering 0. AccountStore is read and
 * written directly to check what a login stored and to set up the next case.
 */
package ad.controller;

import static com.baidu.simeji.Hosts.await;
import static com.baidu.simeji.Hosts.claim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.Manifest;
import android.telephony.TelephonyManager;

import com.baidu.simeji.IMEManager;
import com.baidu.simeji.TestSimejiApplication;
import com.baizhuan.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private static int login() {
        // A one-element array lets the lambda write the code, and 0 doubles as "no answer yet",
        // which await polls for.
        int[] code = {0};
        LoginManager.autoLogin(c -> code[0] = c);
        await(() -> code[0] != 0);
        return code[0];
    }

    /** autoLogin registers a new device, keeps its token and rate, and logs in with it next time. */
    @Test
    public void autoLoginRegistersThenLogsIn() {
        // Before any call the stored token is empty, so the first autoLogin has nothing to log in
        // with.
        assertEquals("", AccountStore.getToken());
        assertEquals(200, login());
        String token = AccountStore.getToken();
        assertNotEquals("", token);
        assertEquals(10000, AccountStore.getExchangeRate());
        // The second call must keep the same token; a new token here would mean the device
        // registered again.
        assertEquals(200, login());
        assertEquals(token, AccountStore.getToken());
    }

    /** A task is paid once its encoded token is accepted; asking again is answered by the server's limit. */
    @Test
    public void rewardCoinTaskPaysOnce() {
        login();
        // Each claim records onStart followed by one outcome. The second claim of task 2 gets the
        // limit tip as a string resource id instead of a reward.
        assertEquals(List.of("start", "reward 8"), claim(2));
        assertEquals(List.of("start", "tip " + R.string.task_limit), claim(2));
        assertEquals(List.of("start", "reward 50"), claim(6));
        // Task 5 is answered with the server's own text passed through onMessage, not with a
        // reward or a tip.
        assertEquals(List.of("start", "message illegal request"), claim(5));
    }

    /** With no server to reach, the task reports a network error and login answers -1. */
    @Test
    public void noServerIsNetworkError() {
        // With the server stopped, connections fail, so the task reaches onNetworkError and
        // login's callback gets -1 instead of a server code.
        TestSimejiApplication.server.stop();
        assertEquals(List.of("start", "network"), claim(6));
        assertEquals(-1, login());
    }

    /** The server's codes reach the login callback: bad IMEI, ban, expired token and a locked device. */
    @Test
    public void serverCodesReachCallback() {
        TelephonyManager telephony = IMEManager.app.getSystemService(TelephonyManager.class);
        // The permission is granted so the IMEI set on the shadow can be read. The IMEI "12345"
        // draws code 1, while an empty one logs in normally.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf(telephony).setImei("12345");
        assertEquals(1, login());
        Shadows.shadowOf(telephony).setImei("");
        assertEquals(200, login());
        // ban takes the current token and the code to answer with, so every later login with that
        // token gets 6001.
        TestSimejiApplication.server.ban(AccountStore.getToken(), 6001);
        assertEquals(6001, login());
        // An unknown token is answered 1005. Clearing it again means the next answer comes from
        // the lock set on the device's customer user id.
        AccountStore.setToken("stale");
        assertEquals(1005, login());
        AccountStore.setToken("");
        TestSimejiApplication.server.lock(DeviceIdUtils.getCustomerUserId(IMEManager.app), 3);
        assertEquals(3, login());
    }
}
