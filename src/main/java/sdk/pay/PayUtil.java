/*
 * Public entry point of the payment SDK: every call goes to one PayFlowController built in the
 * constructor. getToken, getPayTypeModels and getPayParam first check that it is initialized, and
 * when it is not they report INIT_PARAMS_ERROR through the callback instead of forwarding.
 * setPayParam, getPayStatus and destroy forward without that check.
 */
package sdk.pay;

import android.app.Activity;

import java.util.List;

import sdk.pay.constant.PayExceptionType;
import sdk.pay.listener.Pay;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;

public class PayUtil implements Pay {

    private BasePay delegate;

    public PayUtil(Activity activity, PayUtilCallBack callBack) {
        this(activity, callBack, false);
    }

    public PayUtil(Activity activity, PayUtilCallBack callBack, boolean testMode) {
        // Both shorter constructors end in the seven-argument one with null credentials; the
        // two-argument form also turns test mode off.
        this(activity, null, null, null, null, callBack, testMode);
    }

    public PayUtil(Activity activity, String AppId, String AppKey, String VectorKey, String SystemId, PayUtilCallBack callBack, boolean testMode) {
        delegate = new PayFlowController(activity, AppId, AppKey, VectorKey, SystemId, callBack, testMode);
    }

    @Override
    public void getToken(TokenParam tokenParam, PayGetPayTypeListener listener) {
        if (delegate.isInitialized()) {
            delegate.getToken(tokenParam, listener);
        } else {
            delegate.notifyException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }
    }

    @Override
    public void getToken(TokenParam tokenParam, int PayKeyId) {
        if (delegate.isInitialized()) {
            delegate.getToken(tokenParam, PayKeyId);
        } else {
            delegate.notifyException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }
    }

    @Override
    public void setPayParam(String... payParam) {

        delegate.setPayParam(payParam);
    }

    @Override
    public List<PayTypeModel> getPayTypeModels() {

        // When uninitialized, the error is reported and null is returned rather than an empty
        // list.
        if (delegate.isInitialized()) {
            return delegate.getPayTypeModels();
        } else {
            delegate.notifyException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }

        return null;
    }

    @Override
    public void getPayParam(int index) {

        if (delegate.isInitialized()) {
            delegate.getPayParam(index);
        } else {
            delegate.notifyException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        }
    }

    @Override
    public void getPayStatus(PayGetPayStatusListener listener) {

        delegate.getPayStatus(listener);
    }

    @Override
    public void destroy() {

        delegate.destroy();
    }
}
