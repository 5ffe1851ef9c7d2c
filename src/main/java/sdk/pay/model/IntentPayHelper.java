package sdk.pay.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.net.URISyntaxException;

import sdk.pay.request.AbstractPayRequest;
import sdk.pay.utils.CrashHandler;

public class IntentPayHelper {

    /**
     * Opens an intent: URI in any app that can handle it. The leave callback fires even when
     * parsing fails or no app can handle it.
     */
    public static void openIntentPay(Context context, String intentString, AbstractPayRequest.LeaveCallback leaveCallback) {
        try {
            Intent intent = Intent.parseUri(intentString, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves resolution to the system instead of a
            // target named in the URI.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (URISyntaxException | ActivityNotFoundException e1) {
            e1.printStackTrace();
            CrashHandler.getInstance().log("intentPay exception message = " + e1.getMessage());
        } finally {
            if (null != leaveCallback) {
                leaveCallback.prepareLeave();
            }
        }
    }
}
