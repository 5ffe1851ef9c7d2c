/*
 * No-argument callback passed to Pay.getToken to signal a pay-data result.
 */
package sdk.pay.listener;

/**
 * 支付监听
 * 
 */
public interface PayGetPayTypeListener {

	public void onPayDataResult();
}
