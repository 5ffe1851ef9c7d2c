/*
 * Opens a URL outside the app with an ACTION_VIEW intent, pinned to the first installed handler
 * whose package is in a fixed list of browsers, or to the last listed handler when none matches.
 */
package sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import sdk.pay.utils.Logger;

final class BrowserLauncher {

    private Activity activity;

    BrowserLauncher(Activity activity) {
        this.activity = activity;
    }

    void openInBrowser(String url) {

        Uri uri = Uri.parse(url.trim());  // 赋值网页链接

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager packageManager = activity.getPackageManager();

        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        Logger.logDebug(infos.toString());

        // Example: handlers [X, B, Y] with only B listed pick B, while [X, Y] with neither listed
        // pick Y. An empty list leaves the intent unpinned for the system to resolve.
        for (ResolveInfo info : infos) {
            Logger.logDebug(info.toString());
            switch (info.activityInfo.packageName) {
                case "com.android.chrome":
                case "com.oupeng.mini.android":
                case "com.oupeng.browser":
                case "com.opera.browser":
                case "com.qihoo.browser":
                case "sogou.mobile.explorer":
                case "com.UCMobile":
                case "com.tencent.mtt":
                case "org.mozilla.firefox":
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    break;
                default:
                    if (infos.indexOf(info) == infos.size() - 1) {
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    } else {
                        continue;
                    }
            }
            break;
        }

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the chosen handler start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
