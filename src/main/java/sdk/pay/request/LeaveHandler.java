/*
 * Lets a request be given the callback it runs before leaving.
 */
package sdk.pay.request;

public interface LeaveHandler {
	void setLeaveCallback(AbstractPayRequest.LeaveCallback callback);
}
