/*
 * Hands payment-app links to PayDispatcher instead of loading them, and loads every other URL in
 * this WebView. loadPayUrl picks the route for the first URL. After that, PayUrlClient checks each
 * navigation inside the page and dispatches links that use a payment scheme, either directly or
 * wrapped in a "scheme=" parameter. A single WapPayModel is created on the first loadPayUrl call
 * and is then updated in place before each dispatch. The shared leaveCallback turns JavaScript off
 * and clears the cache before leaving. PayFlow receives a result tag for each route taken and a
 * marker when the back key is pressed.
 */
package sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayDispatcher;
import sdk.pay.model.PayOrderModel;
import sdk.pay.model.WapPayModel;
import sdk.pay.request.AbstractPayRequest.LeaveCallback;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.Logger;
import sdk.pay.utils.PayFlow;

final class PayWebView extends WebView {
    private PayOrderModel payInfo;
    private PayUrlClient urlClient;
    private SslIgnoreClient sslClient;
    /**
     * Created on the first loadPayUrl call and reused afterwards; its URL and pilot-run flag are
     * overwritten before every dispatch.
     */
    private WapPayModel request;
    private LeaveCallback leaveCallback;//发起requet之前的回调
    private PayFlow payFlow;

    public PayWebView(Activity context, PayOrderModel payInfo) {
        // The view is built on the application context, and only PayFlow receives the Activity
        // itself.
        super(context.getApplicationContext());
        this.payInfo = payInfo;
        initSettings();
        initLeaveCallback();
        payFlow = new PayFlow(context);
    }

    public PayWebView(Activity context, PayUtilCallBack callBack, PayOrderModel payInfo) {
        super(context.getApplicationContext());
        this.payInfo = payInfo;
        initSettings();
        initLeaveCallback();
        payFlow = new PayFlow(context, callBack);
    }

    private void initLeaveCallback() {
        leaveCallback = new LeaveCallback() {
            @Override
            public void prepareLeave() {
                // JavaScript stays off after a dispatch until the next loadPayUrl call turns it
                // back on.
                getSettings().setJavaScriptEnabled(false);
                clearCache(true);
            }

        };
    }

    @SuppressLint("JavascriptInterface")
    private void initSettings() {
        WebSettings settings = getSettings();
        // Network images start out blocked; the first navigation that shouldOverrideUrlLoading
        // intercepts lifts the block.
        settings.setJavaScriptEnabled(true);
        // 是否允许访问文件
        settings.setAllowFileAccess(false);
        // 是否支持缩放
        settings.setSupportZoom(false);
        // 是否不加载网络图片
        settings.setBlockNetworkImage(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹窗
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Below KITKAT, automatic image loading stays off until an intercepted navigation turns it
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);// 开启由webview进行加载图片
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkLoads(false);

        // Both clients are built once here, and loadPayUrl switches the view between them.
        urlClient = new PayUrlClient();
        sslClient = new SslIgnoreClient();
    }
    /**
     * 支付协议链接直接分发，其余链接在webview中加载
     */
    public void loadPayUrl(String url, boolean pilotRun) {
        // Turns JavaScript back on, because the leaveCallback of an earlier dispatch may have
        // switched it off.
        getSettings().setJavaScriptEnabled(true);
        // Clears the result of any earlier attempt before this one is routed.
        payFlow.onPayResult(null);
        boolean isPayScheme = isPayScheme(url);
        if (null == request) {
            request = new WapPayModel(url, pilotRun, getContext());
        } else {
            request.setUrl(url);
            request.setPilotRun(pilotRun);
        }
        // A payment-scheme URL is never loaded; the view installs the client that only cancels SSL
        // errors, so PayUrlClient no longer intercepts navigations.
        if (isPayScheme) {
            payFlow.onPayResult("ret_normal");
            setWebViewClient(sslClient);
            PayDispatcher.dispatch(leaveCallback, request);
            return;
        }

        setWebViewClient(urlClient);
        loadUrl(url);
    }

    private boolean isPayScheme(String url) {
        return url.startsWith("alipays://")
                || url.contains("alipayqr")
                || url.startsWith("intent://")
                || url.startsWith("weixin://")
                || url.startsWith("mqqapi://");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Sets the time-left value to -2 first; the default key handling still runs
            // afterwards.
            payFlow.setTimeLeft(-2L);
        }
        return super.onKeyDown(keyCode, event);
    }

    private class SslIgnoreClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.logVerbose("onReceivedSslError SslError = " + error.getUrl());
            // Cancelling aborts the load of any page with a certificate error.
            handler.cancel();
        }
    }

    private class PayUrlClient extends WebViewClient {
        // 页面里跳转的支付链接没有应用能打开时，只记录，不让异常从 WebView 回调里抛出
        private void dispatchPayUrl() {
            try {
                PayDispatcher.dispatch(leaveCallback, request);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                CrashHandler.getInstance().log("PayUrlClient dispatch Exception e = " + e.getMessage());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each intercepted navigation re-enables network images and turns on automatic image
            // loading if it was left off.
            view.getSettings().setBlockNetworkImage(false);
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                Logger.logDebug("setLoadsImagesAutomatically");
                view.getSettings().setLoadsImagesAutomatically(true);
            }
            // Returning true stops the WebView from trying to load a URL that uses a payment
            // scheme.
            if (isPayScheme(url)) {
                payFlow.onPayResult("shouldOverrideUrlLoading ret_normal");
                request.setUrl(url);
                dispatchPayUrl();
                return true;
            }
            Logger.logVerbose("shouldOverrideUrlLoading url = " + url);
            if (url.contains("scheme=")) {
                String shortUrl = url.substring(url.indexOf("scheme=") + "scheme=".length());
                shortUrl = URLDecoder.decode(shortUrl);
                Logger.logDebug("shortUrl = " + shortUrl);
                if (isPayScheme(shortUrl)) {
                    payFlow.onPayResult("shouldOverrideUrlLoading scheme_normal");
                    request.setUrl(shortUrl);
                    dispatchPayUrl();
                    return true;
                }
            }
            // Only when payInfo has both values does the page navigate to the value of the element
            // with that id; aliUrl itself is only logged.
            if (null != payInfo) {
                String aliUrl = payInfo.getOpenUrl();
                String aliImgId = payInfo.getAliImgId();
                if (!TextUtils.isEmpty(aliImgId) && !TextUtils.isEmpty(aliUrl)) {
                    Logger.logVerbose(String.format("aliUrl %s, aliImgId %s", aliUrl, aliImgId));
                    loadUrl("javascript:window.location.href=document.getElementById('" + aliImgId + "').value");
                }
            }
            // Returning false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Logger.logVerbose("onReceivedSslError SslError = " + error.getUrl());
            handler.cancel();
        }
    }

}
