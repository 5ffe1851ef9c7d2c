/*
 * Payment request that opens its URL as an Android intent: URI and then fires the leave callback.
 * The page is opened only when setLeaveCallback is called, and only when the pilot-run flag is
 * false. In a pilot run the URL is just logged and notifyLeave is not called.
 */
package sdk.pay.model;

import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

import sdk.pay.request.AbstractPayRequest;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.Logger;

public class WapPayModel extends AbstractPayRequest {

    /**
     * Set at construction and changeable through setPilotRun; it is read each time openWapPage
     * runs.
     */
    private boolean isPilotRun;

    public WapPayModel(String url, boolean isPilotRun, Context context) {
        super(url, context);
        this.isPilotRun = isPilotRun;
    }

    public void setPilotRun(boolean isPilotRun) {
        this.isPilotRun = isPilotRun;
    }

    /**
     * Setting the callback immediately opens the page, so leaveCallback must be assigned first.
     */
    @Override
    public void setLeaveCallback(LeaveCallback leaveCallback) {
        this.leaveCallback = leaveCallback;
        openWapPage();
    }

    private void openWapPage() {
        Logger.logVerbose("wapPay url = " + getUrl());
        if (!isPilotRun) {
            try {
                // Clearing the component and selector after parsing lets the system resolve the
                // intent by its action and data instead of by a target named in the URI. The
                // browsable category limits it to activities that accept links, and
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
                Intent intent = Intent.parseUri(getUrl(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
                CrashHandler.getInstance().log("wapPay exception message = " + e1.getMessage());
            } finally {
                notifyLeave();
            }
        }
        Logger.logInfo("wapPay end mIsPilotRun = " + isPilotRun);
    }
}
