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

import java.util.concurrent.Callable;

import sdk.pay.constant.Constants;
import sdk.pay.constant.PayExceptionType;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest extends GatewayTestBase {

    @Test
    public void invalidMerchantValuesAreNamedAndCallsAnswerInitParamsError() throws Exception {
        payUtil = new PayUtil(activity, "123", KEY.toUpperCase(), VECTOR, "a1", callBack, false);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("appid is error") && toast.contains("key is error") && toast.contains("system is error"));
        assertFalse(toast, toast.contains("vector"));

        assertNull(payUtil.getPayTypeModels());
        payUtil.getToken(order("A1"), 1);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return exceptions.size() == 2;
            }
        });
        assertEquals(PayExceptionType.INIT_PARAMS_ERROR.getMessage(), exceptions.get(0));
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
        assertArrayEquals(new String[]{stub.baseUrl()}, Constants.servers);
        assertEquals(1, activity.getSharedPreferences("paySdk", 0).getInt("PaySdkServersSum", 0));
        assertTrue(exceptions.isEmpty());
    }
}
