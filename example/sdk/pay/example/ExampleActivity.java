/*
 * Runs one payment through PayUtil from onCreate. The token listener prints the pay types, asks
 * for the first type's pay parameters and then for the status. The exception callback and the
 * status callback both set done, which RunExample polls from its test thread.
 */
package sdk.pay.example;

import android.app.Activity;
import android.os.Bundle;

import sdk.pay.PayUtil;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;

/**
 * A host app's activity: creates PayUtil with its merchant values, asks for a token, prints the
 * pay types, pays with the first and prints the pay status.
 */
public class ExampleActivity extends Activity {

    static final String APP_ID = "01234567890123456789";
    static final String KEY = "0123456789abcdef0123456789abcdef";
    static final String VECTOR = "abcdef0123456789";

    PayUtil payUtil;
    /**
     * volatile because it is written inside PayUtil callbacks and read by the polling loop in
     * RunExample, which may run on another thread.
     */
    volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values have to match the gateway's, since RunExample builds its GatewayStub from
        // these same three constants.
        payUtil = new PayUtil(this, APP_ID, KEY, VECTOR, "and", new PayUtilCallBack() {
            @Override
            public void onPayException(String msg) {
                System.out.println("exception: " + msg);
                done = true;
            }
        }, false);

        TokenParam param = new TokenParam();
        param.setP1_usercode("10001");
        // The current millisecond clock makes the order number unique on each run.
        param.setP2_order("EX" + System.currentTimeMillis());
        param.setP3_money("1.00");
        payUtil.getToken(param, new PayGetPayTypeListener() {
            @Override
            public void onPayDataResult() {
                for (PayTypeModel type : payUtil.getPayTypeModels()) {
                    System.out.println("pay type " + type.getId() + ": " + type.getName());
                }
                // Index 0 is the first entry of the list just printed.
                payUtil.getPayParam(0);
                // Requested straight after getPayParam returns, inside the same callback.
                payUtil.getPayStatus(new PayGetPayStatusListener() {
                    @Override
                    public void onPayStatus(int status) {
                        // SUCCESS comes from PayGetPayStatusListener, which this anonymous class
                        // implements. Any other value prints FAILURE.
                        System.out.println("pay status: " + (status == SUCCESS ? "SUCCESS" : "FAILURE"));
                        done = true;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // RunExample reaches this through controller.destroy(), so payUtil is torn down together
        // with the activity.
        payUtil.destroy();
    }
}
