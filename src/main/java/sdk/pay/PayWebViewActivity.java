/*
 * Shows a payment page in a WebView and hands payment links to external apps. The start URL
 * arrives as the "url" extra, and PayWebViewClient screens each navigation, records a pay type on
 * payFlow, and either lets the WebView load the link or passes it to another app. Page scripts may
 * call click and invoke, which act only while the current page shares the start URL's scheme and
 * host. A progress dialog covers each hand-off, and prepareLeave closes it and finishes the
 * activity.
 */
package sdk.pay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.List;

import sdk.pay.easypermissions.EasyPermissions;
import sdk.pay.model.IntentPayHelper;
import sdk.pay.model.PayDispatcher;
import sdk.pay.model.WeixinShareModel;
import sdk.pay.request.AbstractPayRequest;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.FileUtil;
import sdk.pay.utils.Logger;
import sdk.pay.utils.PayFlow;
import sdk.pay.utils.ToastUtil;

public class PayWebViewActivity extends FragmentActivity implements AbstractPayRequest.LeaveCallback, EasyPermissions.PermissionCallbacks {

    private WebView webView;
    private PayWebView payWebView;
    // 当前页面地址，JHBack/JHMobile 只对 SDK 打开的页面（同一来源）生效
    private volatile String pageUrl;
    /**
     * Created on the first invoke and then reused with only its URL replaced; onPermissionsGranted
     * dispatches whatever it holds.
     */
    WeixinShareModel shareModel;
    private PayFlow payFlow;
    /**
     * Created lazily by showDialog and kept; dismiss hides it without discarding it.
     */
    protected Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.setWebViewClient(new PayWebViewClient());
        WebSettings settings = webView.getSettings();
        initSettings(settings);

        // Both names expose click and invoke to page scripts. Those calls arrive on a WebView
        // background thread, which is why pageUrl is volatile and UI work is posted with
        // runOnUiThread.
        webView.addJavascriptInterface(this, "JHBack");
        webView.addJavascriptInterface(this, "JHMobile");

        String url = getIntent().getStringExtra("url");
        pageUrl = url;
        Logger.logDebug("onCreate");

        payFlow = new PayFlow(this, this);
        payFlow.onPayResult(null);

        // A URL with the prefix checked below goes straight to invoke and no content view is set,
        // while a missing or empty url loads nothing.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("weixin")) {
                Logger.logDebug("invoke");
                this.invoke(url);
            } else {
                webView.loadUrl(url);
                setContentView(webView);
            }
        }
    }

    private void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // TEXT_AUTOSIZING exists only from API 19, so older devices use SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        // payWebView exists only after click has loaded a URL.
        if (null != payWebView) payWebView.destroy();
    }

    /**
     * Compares only scheme and authority (host, port, user info), not path or query. Another path
     * on the same host still passes, but the same host over a different scheme or port fails.
     */
    private boolean isPayPage() {
        Uri page = Uri.parse(pageUrl), start = Uri.parse(getIntent().getStringExtra("url"));
        return TextUtils.equals(page.getScheme(), start.getScheme()) && TextUtils.equals(page.getAuthority(), start.getAuthority());
    }

    private class PayWebViewClient extends WebViewClient {

        /**
         * Any certificate error cancels the load instead of proceeding.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.logVerbose("shouldOverrideUrlLoading url = " + url);

            if (url.contains("myun.tenpay")) {
                payFlow.onPayResult("QQ_normal");
                shareToFriendQQ(url, PayWebViewActivity.this);
                return true;
            } else if (url.startsWith("weixin")) {
                payFlow.onPayResult("WX_normal");
                IntentPayHelper.openIntentPay(PayWebViewActivity.this, url, PayWebViewActivity.this);
                return true;
            } else if (url.contains("h5pay.jd")) {
                payFlow.onPayResult("JD_normal");
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated at each navigation so isPayPage checks the page now showing, not the first
            // one.
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            Logger.logDebug("onPageFinished=" + url);

            if (url.contains("WeiXinImage.aspx")) {
                payFlow.onPayResult("Scan code each other");
            }
        }
    }

    /**
     * The extra is read by onCreate to load the page and by isPayPage as the fixed origin.
     */
    public static void startActivity(Activity activity, String url) {

        Intent intent = new Intent(activity, PayWebViewActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void click(final String url) {

        if (!isPayPage()) return;
        Logger.logDebug("click !!!!! ");
        showDialog();
        loadUrl(url);
    }

    /**
     * payWebView is created on first use and kept; ActivityNotFoundException is caught so a link
     * no installed app can open is only logged.
     */
    private void loadUrl(final String url) {

        Logger.logDebug("loadUrl ");
        PayWebViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == payWebView) payWebView = new PayWebView(PayWebViewActivity.this, null);
                try {
                    payWebView.loadPayUrl(url, false);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    CrashHandler.getInstance().log("PayWebViewActivity loadUrl Exception e = " + e.getMessage());
                }
            }
        });
    }

    private void dismiss() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @JavascriptInterface
    public void invoke(String url) {

        if (!isPayPage()) return;
        if (null == shareModel) shareModel = new WeixinShareModel(url, this);
        else shareModel.setUrl(url);

        payFlow.onPayResult("normal");

        if (FileUtil.hasStoragePermission(this)) {
            showDialog();
            PayDispatcher.dispatch(this, shareModel);
        } else {
            FileUtil.requestStoragePermission(this);
        }
        Logger.logDebug("invoke end");
    }

    private void showDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The dialog is cancelable, so the back key can close it.
                if (null != progressDialog)
                    progressDialog.show();
                else
                    progressDialog = ProgressDialog.show(PayWebViewActivity.this, "", "正在支付...", false, true, null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into the onPermissionsGranted or
        // onPermissionsDenied calls below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        if (requestCode == FileUtil.REQUEST_STORAGE) {
            PayDispatcher.dispatch(this, shareModel);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // A denial that can still be asked again does nothing; only a permanent one offers the
        // app's system settings page.
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSettingDialog();
        }
    }

    private void showSettingDialog() {

        new AlertDialog.Builder(this).setTitle("请设置存储权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    }
                }).show();
    }

    @Override
    public void prepareLeave() {
        dismiss();
        finish();
    }

    /**
     * Sends the decoded link as plain text to one fixed component of an external app. A failed
     * start only shows a toast, and the finally block calls prepareLeave in every case. The
     * one-argument URLDecoder.decode uses the platform default charset.
     */
    private void shareToFriendQQ(String url, AbstractPayRequest.LeaveCallback leaveCallback) {

        Logger.logDebug("shareToFriendQQ url = " + url);
        String decodeUrl = URLDecoder.decode(url);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");      // 纯文本
        intent.putExtra(Intent.EXTRA_TEXT, decodeUrl);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "QQ can't be found!");
            CrashHandler.getInstance().log("PayWebViewActivity shareToFriendQQ Exception e = " + e.getMessage());
        } finally {
            if (null != leaveCallback)
                leaveCallback.prepareLeave();
        }
        Logger.logDebug("shareToFriendQQ end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records -2 as the time left on payFlow before default back handling finishes the
        // activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            payFlow.setTimeLeft(-2L);
        }
        return super.onKeyDown(keyCode, event);
    }
}
