/*
 * Shared Robolectric fixture for the pay tests. Before each test it builds a new gateway stub,
 * points all four server URLs at its base URL, clears the server list and the global config, and
 * starts an Activity. Callbacks are collected in thread-safe lists because OkHttp answers arrive
 * on background threads. waitFor idles the main looper until a condition holds. Helpers wrap
 * getToken and getPayStatus so a test can wait for their listener or for an exception.
 */
package sdk.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import gateway.GatewayStub;
import sdk.pay.constant.Constants;
import sdk.pay.constant.ServerUrls;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayOrderModel;
import sdk.pay.model.TokenParam;

/** Starts the gateway stand-in on 127.0.0.1, points ServerUrls at it and records the callback. */
public abstract class GatewayTestBase {

    /**
     * Merchant values the stub is built with. PayUtilTest shows that a 3-character appid, the
     * upper-cased KEY and the system "a1" are each rejected, while these values pass.
     */
    static final String APP_ID = "01234567890123456789";
    static final String KEY = "0123456789abcdef0123456789abcdef";
    static final String VECTOR = "abcdef0123456789";
    static final String SYSTEM = "and";
    /**
     * An address where connections fail. Tests put it first so the SDK has to move on to the next
     * server.
     */
    static final String DEAD = "http://127.0.0.1:1";

    GatewayStub stub;
    Activity activity;
    PayUtil payUtil;
    /**
     * CopyOnWriteArrayList because the callback may run on a network thread while waitFor reads
     * the list on the test thread.
     */
    final List<String> exceptions = new CopyOnWriteArrayList<>();
    final PayUtilCallBack callBack = new PayUtilCallBack() {
        @Override
        public void onPayException(String msg) {
            exceptions.add(msg);
        }
    };

    @Before
    public void startGateway() throws Exception {
        stub = new GatewayStub(0, APP_ID, KEY, VECTOR);
        // These static fields outlive a test in the same JVM, so each test resets them; otherwise
        // a previous stub's URL or failover state would carry over.
        ServerUrls.firstServerUrl = ServerUrls.secondServerUrl = stub.baseUrl();
        ServerUrls.thirdServerUrl = ServerUrls.fourthServerUrl = stub.baseUrl();
        Constants.servers = null;
        BasePay.globalConfig = new PayOrderModel();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopGateway() {
        // payUtil is null when a test never built one, or destroyed it and nulled it itself as
        // StatisticsTest does.
        if (null != payUtil) payUtil.destroy();
        stub.stop();
    }

    PayUtil newPayUtil(boolean testMode) {
        payUtil = new PayUtil(activity, APP_ID, KEY, VECTOR, SYSTEM, callBack, testMode);
        return payUtil;
    }

    /** Token and pay type list, as a host app asks for them; waits for the listener. */
    void loadPayTypes(String orderNo) throws Exception {
        // A one-element array lets the anonymous listener set a flag the test thread can read.
        final boolean[] called = new boolean[1];
        payUtil.getToken(order(orderNo), new PayGetPayTypeListener() {
            @Override
            public void onPayDataResult() {
                called[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stops early on an exception, so the assert below fails with the messages instead
                // of a timeout.
                return called[0] || !exceptions.isEmpty();
            }
        });
        assertTrue(exceptions.toString(), called[0]);
    }

    final List<Integer> statuses = new CopyOnWriteArrayList<>();
    final PayGetPayStatusListener statusListener = new PayGetPayStatusListener() {
        @Override
        public void onPayStatus(int status) {
            statuses.add(status);
        }
    };

    int payStatus() throws Exception {
        // Cleared so that statuses.get(0) is the answer to this call and not to an earlier one.
        statuses.clear();
        payUtil.getPayStatus(statusListener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !statuses.isEmpty() || !exceptions.isEmpty();
            }
        });
        assertTrue(exceptions.toString(), exceptions.isEmpty());
        return statuses.get(0);
    }

    static TokenParam order(String orderNo) {
        TokenParam param = new TokenParam();
        param.setP1_usercode("10001");
        param.setP2_order(orderNo);
        param.setP3_money("1.00");
        return param;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails the test after 10 seconds instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Tasks queued on the main thread, such as listener calls and activity starts, only
            // run when the test idles Robolectric's main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs any work queued just as the condition became true, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent waitForStartedActivity() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent it returns, so each poll sees the
                // next start.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return null != started[0];
            }
        });
        return started[0];
    }
}
