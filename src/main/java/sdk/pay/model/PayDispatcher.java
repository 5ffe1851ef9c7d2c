/*
 * Hands the leave callback to a request; for the shown subclasses, setting it also starts the
 * payment flow.
 */
package sdk.pay.model;

import sdk.pay.request.AbstractPayRequest;

public class PayDispatcher {

    public static void dispatch(AbstractPayRequest.LeaveCallback leaveCallback,AbstractPayRequest abstractPayRequest){
        abstractPayRequest.setLeaveCallback(leaveCallback);
    }
}
