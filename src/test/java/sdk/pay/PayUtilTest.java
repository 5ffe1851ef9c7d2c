/*
 * End-to-end tests of PayUtil against the gateway stub: merchant value checks, server list
 * loading, token and pay type loading, each way a pay type opens, test mode, paying at once by
 * type id, status polling and failover across servers. Each test builds PayUtil through
 * GatewayTestBase and waits for callbacks by idling the main looper. It then checks the started
 * intents, the static Constants and the "paySdk" shared preferences.
 */
package sdk.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.Callable;

import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.model.PayTypeModel;

import sdk.pay.constant.Constants;
import sdk.pay.constant.ServerUrls;
import sdk.pay.constant.PayExceptionType;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest extends GatewayTestBase {

    @Test
    public void invalidMerchantValuesAreNamedAndCallsAnswerInitParamsError() throws Exception {
        // Three of the four values are bad: a short appid, an upper-case key and system "a1". The
        // toast must name exactly those three and not mention the vector.
        payUtil = new PayUtil(activity, "123", KEY.toUpperCase(), VECTOR, "a1", callBack, false);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("appid is error") && toast.contains("key is error") && toast.contains("system is error"));
        assertFalse(toast, toast.contains("vector"));

        assertNull(payUtil.getPayTypeModels());
        // With rejected values, calls answer through onPayException. The test waits for exactly
        // two exceptions and expects the first to be INIT_PARAMS_ERROR.
        payUtil.getToken(order("A1"), 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exceptions.size() == 2;
            }
        });
        assertEquals(PayExceptionType.INIT_PARAMS_ERROR.getMessage(), exceptions.get(0));
        // No server list is fetched once the values are rejected.
        assertNull(Constants.servers);
    }

    @Test
    public void validMerchantValuesLoadTheServers() throws Exception {
        newPayUtil(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return null != Constants.servers;
            }
        });
        // The stub answers with its own URL as the only server, and that count of 1 is saved under
        // PaySdkServersSum.
        assertArrayEquals(new String[]{stub.baseUrl()}, Constants.servers);
        assertEquals(1, activity.getSharedPreferences("paySdk", 0).getInt("PaySdkServersSum", 0));
        assertTrue(exceptions.isEmpty());
    }

    @Test
    public void tokenAndPayTypesComeFromTheGateway() throws Exception {
        newPayUtil(false);
        loadPayTypes("A2");
        List<PayTypeModel> types = payUtil.getPayTypeModels();
        // The four pay types come from the stub in order; the first has id 1, so ids are not list
        // indexes.
        assertEquals(4, types.size());
        assertEquals(1, types.get(0).getId());
        assertEquals("alipay", types.get(0).getName());
        assertEquals("scan", types.get(3).getName());
    }

    /**
     * getPayParam takes an index into the loaded pay type list, not a type id.
     */
    private Intent payWith(int index) throws Exception {
        payUtil.getPayParam(index);
        return waitForStartedActivity();
    }

    @Test
    public void eachWayOfOpeningReachesItsTarget() throws Exception {
        newPayUtil(false);
        loadPayTypes("A3");

        // Index 0 opens an app-scheme URL directly, 1 loads the pay page in PayWebViewActivity, 2
        // hands the same page to a browser with ACTION_VIEW, and 3 shows the QR page in
        // PayWebViewActivity.
        Intent app = payWith(0);
        assertEquals("alipays://platformapi/startapp?order=A3", app.getDataString());

        Intent h5 = payWith(1);
        assertEquals(PayWebViewActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals(stub.baseUrl() + "/pay/A3", h5.getStringExtra("url"));

        Intent browser = payWith(2);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(stub.baseUrl() + "/pay/A3", browser.getDataString());

        Intent qr = payWith(3);
        assertEquals(PayWebViewActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(stub.baseUrl() + "/qr/A3", qr.getStringExtra("url"));
        assertTrue(exceptions.toString(), exceptions.isEmpty());
    }

    @Test
    public void testModeOpensNothing() throws Exception {
        newPayUtil(true);
        loadPayTypes("A4");
        payUtil.getPayParam(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The open URL is still worked out and stored in globalConfig; test mode only
                // skips starting anything.
                return BasePay.globalConfig.getOpenUrl().startsWith("alipays://");
            }
        });
        assertNull(org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payAtOnceByTypeId() throws Exception {
        newPayUtil(false);
        // Passing type id 2 to getToken loads the types and pays at once, without a separate
        // getPayParam. The page it opens is the same /pay/ page that index 1 opens.
        payUtil.getToken(order("A5"), 2);
        Intent h5 = waitForStartedActivity();
        assertEquals(stub.baseUrl() + "/pay/A5", h5.getStringExtra("url"));
    }

    @Test
    public void payStatusIsFailureUntilPaid() throws Exception {
        newPayUtil(false);
        loadPayTypes("A6");
        assertEquals(PayGetPayStatusListener.FAILURE, payStatus());
        // markPaid changes the stub's answer for this order, so the second poll returns SUCCESS.
        stub.markPaid("A6");
        assertEquals(PayGetPayStatusListener.SUCCESS, payStatus());
    }

    @Test
    public void failoverToTheNextServerThenConnectionException() throws Exception {
        // The failing address is both the start URL and the first server in the stub's list, so
        // the first request fails and the SDK moves to index 1, which it saves as
        // PaySdkServersCurrent.
        ServerUrls.firstServerUrl = DEAD;
        stub.servers.add(0, DEAD);
        newPayUtil(false);
        loadPayTypes("A7");
        SharedPreferences prefs = activity.getSharedPreferences("paySdk", 0);
        assertArrayEquals(new String[]{DEAD, stub.baseUrl()}, Constants.servers);
        assertEquals(1, prefs.getInt("PaySdkServersCurrent", 0));

        // With the stub stopped every server fails. getPayStatus then reports
        // SERVER_CONNECTION_EXCEPTION, clears the server list and the saved PaySdkMsg, and never
        // calls the status listener.
        stub.stop();
        payUtil.getPayStatus(statusListener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !exceptions.isEmpty();
            }
        });
        assertEquals(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage(), exceptions.get(0));
        assertNull(Constants.servers);
        assertNull(prefs.getString("PaySdkMsg", null));
        assertTrue(statuses.isEmpty());
    }
}
