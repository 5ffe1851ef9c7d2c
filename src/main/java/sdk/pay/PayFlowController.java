/*
 * Runs the payment flow as messages on one worker HandlerThread. Each public call records its
 * input and posts a step; onStep first makes sure a server list exists, restored from prefs or
 * fetched from the four ServerUrls, and parks steps until it does. Each gateway call is a Step
 * that encrypts its parameters, sends them to the current server, then decrypts and checks the
 * reply; on a connection failure it moves the saved server index on and resends the same message.
 * The order is token, then pay types, then pay parameters and openPay on the UI thread; the status
 * step ends the flow. Prefs, Constants.servers and globalConfig hold the state shared between
 * steps.
 */
package sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.constant.Constants;
import sdk.pay.constant.PayExceptionType;
import sdk.pay.constant.ServerUrls;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayImageModel;
import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.Logger;
import sdk.pay.utils.ToastUtil;

/**
 * 支付流程：每一步都是发给 workerThread 上 handler 的消息，网关请求经 asyncGet 发出
 */
final class PayFlowController extends BasePay {

    /**
     * Message what codes. MSG_SERVERS only triggers the server check in onStep and falls into the
     * default case once servers exist.
     */
    private static final int MSG_SERVERS = 1;
    private static final int MSG_TOKEN = 2;
    private static final int MSG_PAY_TYPES = 3;
    private static final int MSG_PAY_PARAM = 4;
    private static final int MSG_PAY_STATUS = 5;

    private ProgressDialog progressDialog;
    private Integer payKeyId;           // getToken(param, payKeyId)：取到列表后立即用该类型支付
    private List<Message> pendingSteps = new ArrayList<>();    // 等待服务器列表的步骤
    /**
     * Set while a server-list load is in flight, so waiting steps start only one load. It is
     * guarded by this, together with pendingSteps.
     */
    private boolean loadingServers;
    /**
     * One counter for the whole controller, cleared by any HTTP response. It therefore counts
     * consecutive connection failures of the request being retried.
     */
    private int failovers;              // 当前步骤已切换的服务器数

    PayFlowController(Activity activity, String appId, String appKey, String vectorKey, String systemId,
                      PayUtilCallBack callBack, boolean testMode) {
        super(activity, callBack, testMode);
        // Every step message is handled on this thread, one at a time, in the order it was posted.
        workerThread = new HandlerThread("PaySdkWorker");
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onStep(msg);
            }
        };
        // Without all four values nothing is configured here, and no server list is requested
        // until setPayParam is called.
        if (allNotEmpty(appId, appKey, vectorKey, systemId)) {
            setPayParam(appId, appKey, vectorKey, systemId);
        }
    }

    @Override
    public void setPayParam(String... payParam) {
        if (checkParams(payParam)) {
            globalConfig.setPayParams(payParam);
            setInitialized(true);
            // Posted at once, so the server list is restored or fetched before the first token
            // request needs it.
            sendEmptyMessage(MSG_SERVERS);
        }
    }

    @Override
    public void getToken(TokenParam tokenParam, PayGetPayTypeListener listener) {
        lastTokenParam = tokenParam;
        payTypeListener = listener;
        // Cleared so the pay types only reach the listener and no payment starts on its own.
        payKeyId = null;
        sendEmptyMessage(MSG_TOKEN);
    }

    @Override
    public void getToken(TokenParam tokenParam, int payType) {
        lastTokenParam = tokenParam;
        // The earlier payTypeListener stays in place. payKeyId makes requestPayTypes start paying
        // with the matching type once the list arrives.
        payKeyId = payType;
        sendEmptyMessage(MSG_TOKEN);
    }

    @Override
    public List<PayTypeModel> getPayTypeModels() {
        return globalConfig.getPayTypeList();
    }

    @Override
    public void getPayParam(int index) {
        // requestPayParam reads this index back from msg.arg1 and checks it against the stored pay
        // types.
        sendMessage(MSG_PAY_PARAM, index);
    }

    @Override
    public void getPayStatus(PayGetPayStatusListener listener) {
        payStatusListener = listener;
        sendEmptyMessage(MSG_PAY_STATUS);
    }

    private void onStep(Message msg) {
        // Checked under the same lock that serversLoaded takes. A step is therefore either parked
        // before the pending list is flushed, or finds the servers already set.
        synchronized (this) {
            if (null == Constants.servers && !restoreServers()) {
                // A copy is parked because the looper recycles msg once handleMessage returns.
                // MSG_SERVERS itself is not kept, since loading is all it asks for.
                if (MSG_SERVERS != msg.what) pendingSteps.add(Message.obtain(msg));
                if (!loadingServers) {
                    loadingServers = true;
                    // Only the first waiting step starts a load; later steps just join
                    // pendingSteps.
                    loadServers(0);
                }
                return;
            }
        }
        try {
            switch (msg.what) {
                case MSG_TOKEN:
                    requestToken(msg);
                    break;
                case MSG_PAY_TYPES:
                    requestPayTypes(msg);
                    break;
                case MSG_PAY_PARAM:
                    requestPayParam(msg);
                    break;
                case MSG_PAY_STATUS:
                    // The status reply must be a JSON object. Its status field goes to setStatus
                    // as a finished result.
                    new Step("CallBack", PayExceptionType.GET_PAY_STATUS_FAILED, false, msg) {
                        @Override
                        void onResult(String result) throws JSONException {
                            setStatus(new JSONObject(result).getString("status"), true);
                        }
                    }.send("/paystatus", tokenJson().toString());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("onStep JSONException = " + e.getMessage());
            CrashHandler.getInstance().log("onStep JSONException = " + e.getMessage());
            showMessage(true, PayExceptionType.DATA_EXCEPTION.getMessage());
        }
    }

    private void requestToken(Message msg) throws JSONException {
        // Passing msg lets a connection failure resend this token request to the next server.
        new Step("Token", PayExceptionType.GET_TOKEN_FAILURE, false, msg) {
            @Override
            void onResult(String result) throws JSONException {
                globalConfig.setPayToken(new JSONObject(result).getString("token"));
                // Pay types are queued only once the token is stored, because their request body
                // carries it.
                sendEmptyMessage(MSG_PAY_TYPES);
            }
        }.send("/token", lastTokenParam.getTokenParams().toString());
    }

    private void requestPayTypes(Message msg) throws JSONException {
        new Step("PayList", PayExceptionType.GET_PAY_METHOD_FAILED, true, msg) {
            @Override
            void onResult(String result) throws JSONException {
                JSONArray array = new JSONArray(result);
                List<PayTypeModel> types = new ArrayList<>();
                // Stays -1 unless payKeyId matches an id in the reply.
                int payIndex = -1;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    types.add(new PayTypeModel(item.getInt("id"), item.getString("name")));
                    // E.g. payKeyId 3 and a reply [{id:1},{id:3}] give payIndex 1. If ids repeat,
                    // the last match wins.
                    if (null != payKeyId && payKeyId == item.getInt("id")) payIndex = i;
                }
                globalConfig.setPayTypeList(types);
                // Called before any automatic payment is posted, once the full list is stored.
                notifyPayData();
                if (null != payKeyId) {
                    // Cleared before use, so a later plain list request does not start another
                    // payment.
                    payKeyId = null;
                    if (payIndex < 0) showMessage(true, PayExceptionType.GET_PAY_METHOD_FAILED.getMessage());
                    else getPayParam(payIndex);
                }
            }
        }.send("/paytypes", tokenJson().toString());
    }

    private void requestPayParam(Message msg) throws JSONException {
        List<PayTypeModel> types = getPayTypeModels();
        // An empty list fails this check too, since every index is out of range.
        if (msg.arg1 < 0 || msg.arg1 >= types.size()) {
            showMessage(true, PayExceptionType.GET_PAY_PARAM_FAILED.getMessage());
            return;
        }
        final PayTypeModel type = types.get(msg.arg1);
        // The recorded pay result and the cancel flag are reset before the request. A cancel from
        // the loading dialog during this request then stops openPay.
        onPayStart();
        globalConfig.setCancelled(false);
        new Step("PayUrl", PayExceptionType.GET_PAY_PARAM_FAILED, false, msg) {
            @Override
            void onResult(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                PayImageModel model = new PayImageModel(json.optString("aliImgId"), json.optString("imgUrl"),
                        json.optString("openUrl"), json.optString("wxAppId"), json.optString("payToken"),
                        json.optString("sdkFlag"), json.optString("payJson"), json.optString("extraFlag"));
                // Keyed by the type id as a string, so a second request for the same type replaces
                // the earlier model.
                modelMap.put(String.valueOf(type.getId()), model);
                globalConfig.setOpenUrl(model.getOpenUrl());
                globalConfig.setAliImgId(model.getAliImgId());
                // A cancel made while this request was running leaves the model stored but opens
                // nothing.
                if (!globalConfig.isCancelled()) openPay(model, type.getName());
            }
        }.send("/payparam", tokenJson().put("id", type.getId()).toString());
    }

    private void openPay(final PayImageModel model, final String payType) {
        // runOnUiThread moves the launch onto the UI thread, whatever thread the reply arrived on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-empty imgUrl wins over both flags. Otherwise sdkFlag 1 opens
                    // PayWebViewActivity, extraFlag 1 opens the browser, and anything else loads
                    // in webView.
                    if (!TextUtils.isEmpty(model.getImgUrl())) {
                        showUrl(model.getImgUrl());
                    } else if ("1".equals(model.getSdkFlag())) {
                        PayWebViewActivity.startActivity(activity, model.getOpenUrl());
                    } else if ("1".equals(model.getExtraFlag())) {
                        new BrowserLauncher(activity).openInBrowser(model.getOpenUrl());
                    } else {
                        webView.loadPayUrl(model.getOpenUrl(), testMode);
                    }
                    // Recorded only after the page or screen was launched without throwing.
                    onPayResult(payType);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError("openPay Exception = " + e.getMessage());
                    CrashHandler.getInstance().log("openPay Exception = " + e.getMessage());
                    onPayError();
                    showMessage(true, PayExceptionType.STEP_PAY_FAILURE.getMessage());
                }
            }
        });
    }

    private JSONObject tokenJson() throws JSONException {
        // Builds an object holding only the stored token. It is the base body of the pay types,
        // pay parameter and status requests.
        return new JSONObject().put("token", globalConfig.getPayToken());
    }

    /**
     * 依次向 ServerUrls 的四个地址请求服务器列表，直到有一个应答
     */
    private void loadServers(final int index) {
        // Built on every call, so each fallback reads the current ServerUrls values, which
        // RunExample reassigns.
        final String[] urls = {ServerUrls.firstServerUrl, ServerUrls.secondServerUrl,
                ServerUrls.thirdServerUrl, ServerUrls.fourthServerUrl};
        // No message is passed because this step overrides onFailure and walks the URL list
        // instead of rotating servers.
        Step step = new Step("Service", PayExceptionType.GET_SERVERS_FAILURE, true, null) {
            @Override
            void onResult(String result) throws JSONException {
                // An empty or unreadable list is turned into a JSONException, so onResponse
                // reports RETURN_ERROR_DATA through fail.
                if (!setServers(result)) throw new JSONException("no servers");
                // Saves the count for failover and restarts at the first server. It also keeps the
                // raw encrypted reply, so restoreServers can decrypt it once Constants.servers is
                // lost.
                prefs.edit().putInt("PaySdkServersSum", Constants.servers.length)
                        .putInt("PaySdkServersCurrent", 0)
                        .putString("PaySdkMsg", reply)
                        .apply();
                serversLoaded();
            }

            @Override
            public void onFailure() {
                // E.g. a failure at index 1 retries at index 2; a failure at index 3 fails the
                // whole load.
                if (index + 1 < urls.length) loadServers(index + 1);
                else fail(PayExceptionType.GET_SERVERS_FAILURE.getMessage(), true);
            }

            @Override
            void fail(String message, boolean notify) {
                // Flushing first releases the parked steps, which are dropped when no list was
                // stored. It also clears loadingServers, so a later step can try again.
                serversLoaded();
                super.fail(message, notify);
            }
        };
        // The stage and the loading dialog are set once, not on every fallback URL.
        if (0 == index) {
            payFlow.updateStage(null, "Service");
            setLoading(true);
        }
        asyncGet("Service", urls[index] + "/servers?appid=" + globalConfig.getAppId(), step);
    }

    private void serversLoaded() {
        List<Message> steps;
        synchronized (this) {
            loadingServers = false;
            // Swapped under the lock, so steps parked after this point wait for a new load.
            steps = pendingSteps;
            pendingSteps = new ArrayList<>();
        }
        for (Message step : steps) {
            // Without servers the parked steps are dropped and their messages recycled. Otherwise
            // they are resent in the order they arrived.
            if (null == Constants.servers) step.recycle();
            else handler.sendMessage(step);
        }
    }

    /**
     * 从 prefs 读回上次保存的服务器列表
     */
    private boolean restoreServers() {
        // The saved value is the still-encrypted reply that loadServers stored.
        String reply = prefs.getString("PaySdkMsg", null);
        if (TextUtils.isEmpty(reply)) return false;
        try {
            // An IOException gives false, so onStep loads the list from the network instead.
            return setServers(decryptParam("Service", reply));
        } catch (IOException e) {
            Logger.logError("restoreServers IOException = " + e.getMessage());
            CrashHandler.getInstance().log("restoreServers IOException = " + e.getMessage());
            return false;
        }
    }

    private boolean setServers(String result) {
        if (!isJsonArray(result)) return false;
        try {
            JSONArray array = new JSONArray(result);
            String[] servers = new String[array.length()];
            for (int i = 0; i < servers.length; i++) {
                servers[i] = array.getString(i);
            }
            // An empty array is refused and leaves any earlier Constants.servers unchanged.
            if (0 == servers.length) return false;
            // Published only after every entry was read, so a parse error never leaves a partial
            // list.
            Constants.servers = servers;
            return true;
        } catch (JSONException e) {
            Logger.logError("setServers JSONException = " + e.getMessage());
            CrashHandler.getInstance().log("setServers JSONException = " + e.getMessage());
            return false;
        }
    }

    private String currentServer() {
        // The modulo keeps a stale saved index in range. E.g. index 4 with three servers gives
        // servers[1].
        return Constants.servers[prefs.getInt("PaySdkServersCurrent", 0) % Constants.servers.length];
    }

    /**
     * 网关请求的一步：计时、加载框、解密和校验应答；连接失败时换下一个服务器重发
     */
    private abstract class Step implements ResponseCallback {
        /**
         * stage names the step for payFlow.updateStage, the logs, encryptParam and decryptParam.
         * failure is reported for a non-success HTTP reply. isArray selects the JSON shape the
         * decrypted reply must have.
         */
        private final String stage;
        private final PayExceptionType failure;
        private final boolean isArray;
        /**
         * Copy of the triggering message, resent by onFailure. It is null for the server-list
         * load.
         */
        private final Message msg;
        /**
         * Raw, still encrypted reply body, kept so loadServers can persist it.
         */
        String reply;

        Step(String stage, PayExceptionType failure, boolean isArray, Message msg) {
            this.stage = stage;
            this.failure = failure;
            this.isArray = isArray;
            // Copied because the looper recycles the original after handleMessage, while this copy
            // may be sent again later.
            this.msg = null == msg ? null : Message.obtain(msg);
        }

        abstract void onResult(String result) throws JSONException;

        void send(String path, String param) {
            payFlow.updateStage(null, stage);
            String encrypted = encryptParam(stage, param);
            // An encryption failure is only recorded in payFlow: no request is sent and no
            // callback is told.
            if (null == encrypted) {
                payFlow.updateStage(PayExceptionType.ENCRYPT_EXCEPTION.getMessage(), stage);
                return;
            }
            setLoading(true);
            // The encrypted parameters travel as the msg query value, beside the app id, to the
            // server that currentServer picks.
            asyncGet(stage, currentServer() + path + "?appid=" + globalConfig.getAppId() + "&msg=" + encrypted, this);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any HTTP reply, even an error status, ends the failover run.
            failovers = 0;
            if (!response.isSuccessful() || null == response.body()) {
                fail(failure.getMessage(), true);
                return;
            }
            reply = response.body().string();
            String result = decryptParam(stage, reply);
            if (null == result) {   // decryptParam 已通知异常
                fail(PayExceptionType.DECRYPT_EXCEPTION.getMessage(), false);
                return;
            }
            // A reply of the wrong JSON shape, or one whose onResult throws, falls through to
            // RETURN_ERROR_DATA.
            if (isArray ? isJsonArray(result) : isJsonObject(result)) {
                try {
                    // Loading is hidden before onResult, which may post the next step and show it
                    // again.
                    setLoading(false);
                    payFlow.updateStage(result, stage);
                    onResult(result);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logError(stage + " JSONException = " + e.getMessage());
                    CrashHandler.getInstance().log(stage + " JSONException = " + e.getMessage());
                }
            }
            fail(PayExceptionType.RETURN_ERROR_DATA.getMessage(), true);
        }

        @Override
        public void onFailure() {
            // sum is the list length saved by loadServers. With no saved list it is 0, and the
            // first failure gives up.
            int sum = prefs.getInt("PaySdkServersSum", 0);
            // E.g. with sum 3 and current 2, the first failure moves to 0 and the second to 1. The
            // third gives up because failovers reaches 3.
            if (++failovers < sum) {
                prefs.edit().putInt("PaySdkServersCurrent", (prefs.getInt("PaySdkServersCurrent", 0) + 1) % sum).apply();
                // The same request message goes back through onStep, which builds a new Step for
                // the new server.
                handler.sendMessage(msg);
                return;
            }
            failovers = 0;
            fail(PayExceptionType.SERVER_CONNECTION_EXCEPTION.getMessage(), true);
            // After the last server fails, resetPrefs runs and onPayEnd clears globalConfig, which
            // ends the flow.
            resetPrefs();
            onPayEnd();
        }

        void fail(String message, boolean notify) {
            setLoading(false);
            // The message is recorded against the stage whether or not the callback is told.
            payFlow.updateStage(message, stage);
            if (notify) showMessage(true, message);
        }
    }

    @Override
    void setLoading(final boolean isLoading) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once, on first use. The setters below dereference
                // progressDialog, so they must follow its creation.
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // A cancel only flags globalConfig; requestPayParam's reply then skips
                            // openPay.
                            onPayCancel();
                        }
                    });
                    setTitle("");
                    setMessage("正在加载...");
                    setCancelable(true);
                }
                // The web view is disabled while loading and enabled again when loading ends.
                setEnabled(!isLoading);
                setVisible(isLoading);
            }
        });
    }

    @Override
    void showMessage(boolean isError, final String message) {
        if (isError) {
            // Errors go to notifyException and are never toasted.
            notifyException(message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity, message);
            }
        });
    }

    @Override
    void setEnabled(boolean isEnabled) {
        if (null != webView) webView.setEnabled(isEnabled);
    }

    @Override
    void onPayStart() {
        // A null result clears whatever payFlow recorded for an earlier payment.
        payFlow.onPayResult(null);
    }

    @Override
    void setCancelable(boolean isCancelable) {
        // Like setVisible, setTitle and setMessage, this needs the dialog that setLoading builds;
        // before that, progressDialog is null.
        progressDialog.setCancelable(isCancelable);
    }

    @Override
    void setVisible(boolean isVisible) {
        if (isVisible) progressDialog.show();
        else progressDialog.dismiss();
    }

    @Override
    void onPayEnd() {
        globalConfig.clear();
    }

    @Override
    void setTitle(String title) {
        progressDialog.setTitle(title);
    }

    @Override
    void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    @Override
    void onPayError() {
        payFlow.onPayResult("error: " + PayExceptionType.STEP_PAY_FAILURE.getMessage());
    }

    @Override
    void onPayCancel() {
        // Read by requestPayParam's reply handler, which then does not open the pay page.
        globalConfig.setCancelled(true);
    }

    @Override
    void onPayResult(String payType) {
        payFlow.onPayResult(payType);
    }

    @Override
    void onPayFinish() {
        globalConfig.clear();
    }

    @Override
    void setStatus(String status, boolean finished) {
        globalConfig.setPayStatus(status);
        if (finished) {
            // Only status 1 counts as success. E.g. status 0 notifies FAILURE and keeps
            // globalConfig.
            boolean success = "1".equals(status);
            globalConfig.setPaySuccess(success);
            notifyPayStatus(success ? PayGetPayStatusListener.SUCCESS : PayGetPayStatusListener.FAILURE);
            if (success) onPayFinish();
        }
    }

    @Override
    void showUrl(String imageUrl) {
        // Image URLs open in the same PayWebViewActivity as sdkFlag pages.
        PayWebViewActivity.startActivity(activity, imageUrl);
    }
}
