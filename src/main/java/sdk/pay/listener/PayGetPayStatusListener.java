/*
 * Callback receiving a payment status, compared against SUCCESS and FAILURE.
 */
package sdk.pay.listener;

public interface PayGetPayStatusListener {
    //成功
    public static final int SUCCESS = 1;

    //失败
    public static final int FAILURE = 0;

    public void onPayStatus(int status);
}
