/*
 * Callback that receives an exception message as a plain string.
 */
package sdk.pay.listener;

/**
 * 异常回调
 * 
 */
public interface PayUtilCallBack {

	public void onPayException(String msg);

}
