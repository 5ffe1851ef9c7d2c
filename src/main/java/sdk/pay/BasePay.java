/*
 * Base for the SDK's payment front ends. It keeps per-instance Android state (activity, worker
 * handler, web view, listeners) and static state shared by every instance: the HTTP client,
 * globalConfig holding the AES keys, the last token param and the image model map. Subclasses
 * supply the UI hooks declared abstract here. This class encrypts and decrypts payloads with
 * globalConfig's keys, sends asynchronous GETs, and relays results to the callback and listeners
 * on the UI thread. destroy tears down the web view and queued messages, then the worker thread,
 * then the statistics store.
 */
package sdk.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.pay.constant.Constants;
import sdk.pay.constant.PayExceptionType;
import sdk.pay.listener.Pay;
import sdk.pay.listener.PayGetPayStatusListener;
import sdk.pay.listener.PayGetPayTypeListener;
import sdk.pay.listener.PayUtilCallBack;
import sdk.pay.model.PayImageModel;
import sdk.pay.model.PayOrderModel;
import sdk.pay.model.TokenParam;
import sdk.pay.utils.AesUtil;
import sdk.pay.utils.CrashHandler;
import sdk.pay.utils.DeviceInfoUtil;
import sdk.pay.utils.LocationUtil;
import sdk.pay.utils.Logger;
import sdk.pay.utils.PayFlow;
import sdk.pay.utils.StatisticsUtil;
import sdk.pay.utils.ToastUtil;
import sdk.pay.utils.validator.Md5HexValidator;
import sdk.pay.utils.validator.NumericIdValidator;
import sdk.pay.utils.validator.SixteenCharValidator;
import sdk.pay.utils.validator.ThreeLowerValidator;

abstract class BasePay implements Pay {

    /**
     * One static client serves every instance, so requests share its connection pool; connect and
     * read each give up after 30 seconds and then reach asyncGet's onFailure path.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private boolean initialized;
    Activity activity;
    boolean testMode;
    private PayUtilCallBack callBack;
    /**
     * Static, so keys set through one instance are the keys every instance encrypts and decrypts
     * with.
     */
    static PayOrderModel globalConfig = new PayOrderModel();    // global config for OrderModel
    StatisticsUtil statistics;
    static TokenParam lastTokenParam;

    HandlerThread workerThread;
    /**
     * Used by the send helpers and by releaseWebView, so it must be non-null before any of them
     * run, destroy included.
     */
    Handler handler;
    PayFlow payFlow;
    static HashMap<String, PayImageModel> modelMap = new HashMap<>();

    PayGetPayTypeListener payTypeListener;
    PayGetPayStatusListener payStatusListener;

    SharedPreferences prefs;
    PayWebView webView;

    abstract void setLoading(boolean isLoading);

    abstract void showMessage(boolean isError, String message);

    abstract void setEnabled(boolean isEnabled);

    abstract void onPayStart();

    abstract void setCancelable(boolean isCancelable);

    abstract void setVisible(boolean isVisible);

    abstract void onPayEnd();

    abstract void setTitle(String title);

    abstract void setMessage(String message);

    abstract void onPayError();

    abstract void onPayCancel();

    abstract void onPayResult(String payType);

    abstract void onPayFinish();

    abstract void setStatus(String status, boolean finished);

    abstract void showUrl(String imageUrl);

    /**
     * payFlow and statistics are built before loadCityName because the city callback writes into
     * the statistics record, which gets its area only when the lookup answers.
     */
    BasePay(Activity activity, PayUtilCallBack callBack, boolean testMode) {

        this.activity = activity;
        this.callBack = callBack;
        this.testMode = testMode;

        payFlow = new PayFlow(this.activity, this.callBack);
        statistics = new StatisticsUtil(this.activity);
        statistics.getRecord().setPlatform("Android");
        statistics.getRecord().setDeviceType(DeviceInfoUtil.getImei(this.activity));

        loadCityName();
        webView = new PayWebView(this.activity, this.callBack, globalConfig);
        prefs = activity.getSharedPreferences("paySdk", Context.MODE_PRIVATE);
    }

    private void loadCityName() {

        LocationUtil.CityCallback cb = new LocationUtil.CityCallback() {
            @Override
            public void onCityName(String cName) {

                statistics.getRecord().setArea(cName);
                Logger.logWarn("cName=" + cName);
            }
        };
        new LocationUtil().getCityName(cb);
    }

    /**
     * 加密数据
     *
     * @param tag   用于区分调用位置
     * @param param 待加密的数据
     * @return 加密后的数据，失败时为 null
     */
    String encryptParam(String tag, String param) {

        // A null or empty payload is reported as an invalid token and the caller gets null.
        if (TextUtils.isEmpty(param)) {
            Logger.logInfo(tag + " encrypt info = null");
            notifyException(PayExceptionType.INVALID_TOKEN.getMessage());
            return null;
        }
        // A null result means the AES step failed with the static app and vector keys, and it is
        // reported as an encryption error.
        byte[] msgs = AesUtil.encrypt(param, globalConfig.getAppKey(), globalConfig.getVectorKey());

        if (null == msgs) {
            notifyException(PayExceptionType.ENCRYPT_EXCEPTION.getMessage());
            return null;
        }

        // Base64.DEFAULT inserts line breaks, so CR and LF are stripped, and the three
        // non-alphanumeric Base64 characters are remapped; decryptParam reverses this mapping.
        // Example: "ab+/==" becomes "ab-_~~".
        String msg = Base64.encodeToString(msgs, Base64.DEFAULT).replace("+", "-").replace("/", "_").replace("=", "~").replace("\r", "").replace("\n", "");
        try {
            // URLEncoder keeps letters, digits, '-' and '_' but percent-encodes '~', so "ab-_~~"
            // is sent as "ab-_%7E%7E".
            return URLEncoder.encode(msg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logError(tag + " UnsupportedEncodingException = " + e.getMessage());
            notifyException(PayExceptionType.DATA_EXCEPTION.getMessage());
            e.printStackTrace();
            CrashHandler.getInstance().log(tag + " UnsupportedEncodingException e = " + e.getMessage());
        }

        return null;
    }

    /**
     * 解密数据
     *
     * @param tag    用于区分调用位置
     * @param result 待解密的数据
     * @throws UnsupportedEncodingException
     * @return 解密的数据
     */
    String decryptParam(String tag, String result) throws UnsupportedEncodingException {

        // result must be non-null. Only the character mapping is undone, with no URL decoding, so
        // the caller must pass already URL-decoded text.
        String msg = result.replace("-", "+").replace("_", "/").replace("~", "=");

        // An empty response counts as an invalid token and yields null.
        if (TextUtils.isEmpty(msg)) {
            Logger.logDebug(tag + " onResponse msg = null");
            notifyException(PayExceptionType.INVALID_TOKEN.getMessage());
            return null;
        }
        Logger.logDebug(tag + " onResponse msg = " + msg);

        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which leaves this
        // method instead of going through notifyException.
        byte[] array = AesUtil.decrypt(Base64.decode(msg, Base64.DEFAULT), globalConfig.getAppKey(), globalConfig.getVectorKey());

        if (null == array) {
            Logger.logDebug(tag + " decryptResult exception");
            notifyException(PayExceptionType.DECRYPT_EXCEPTION.getMessage());
            return null;
        }

        return new String(array, "UTF-8");
    }

    /**
     * Clears the static server list and the persisted server count, current index, message and
     * nonce; apply writes to disk in the background, but later reads through prefs see the new
     * values at once.
     */
    void resetPrefs() {
        Constants.servers = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PaySdkServersSum", 0);
        editor.putInt("PaySdkServersCurrent", 0);
        editor.putString("PaySdkMsg", null);
        editor.putString("PaySdkNonce", null);
        editor.apply();
    }

    /**
     * Validates by parsing and discarding the result; null or empty text is rejected without
     * logging, while malformed text is logged and sent to CrashHandler.
     */
    boolean isJsonObject(String result) {

        if (TextUtils.isEmpty(result)) return false;

        try {
            new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("isJson JSONException = " + e.getMessage());
            CrashHandler.getInstance().log("isJson JSONException = " + e.getMessage());
            return false;
        }
        return true;
    }

    boolean isJsonArray(String result) {

        if (TextUtils.isEmpty(result)) return false;

        try {
            new JSONArray(result);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("isJsonArray JSONException = " + e.getMessage());
            CrashHandler.getInstance().log("isJson JSONException = " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * These helpers post to handler's Looper, so the work runs on the thread that owns it, not on
     * the caller's; the extra value travels in arg1.
     */
    void sendMessage(int msgId, int arg) {

        Message msg = new Message();
        msg.arg1 = arg;
        msg.what = msgId;
        handler.sendMessage(msg);
    }

    void sendDelayedMessage(int msgId, long delay) {

        handler.sendEmptyMessageDelayed(msgId, delay);
    }

    void sendEmptyMessage(int msgId) {

        handler.sendEmptyMessage(msgId);
    }

    /**
     * Returns true for zero arguments; a single null or empty value makes it false.
     */
    boolean allNotEmpty(String... values) {

        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs at once on the UI thread or is queued there, so network and worker threads may call it;
     * the toast is shown only when a callback exists.
     */
    protected void notifyException(final String message) {

        if (callBack != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onPayException(message);
                    ToastUtil.showToast(activity, message);
                }
            });
        }
    }

    /**
     * Like notifyPayStatus below, it does nothing without a listener and delivers on the UI
     * thread.
     */
    void notifyPayData() {

        if (null != payTypeListener) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payTypeListener.onPayDataResult();
                }
            });
        }
    }

    void notifyPayStatus(final int status) {
        if (null != payStatusListener) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payStatusListener.onPayStatus(status);
                }
            });
        }
    }

    /**
     * releaseWebView first drops every queued message, so quitWorkerThread finds nothing pending;
     * the statistics store closes last.
     */
    @Override
    public void destroy() {

        releaseWebView();
        // Quit the worker thread
        quitWorkerThread();
        // Close the statistics database
        releaseStatistics();
    }

    private void releaseStatistics() {

        if (null != statistics) statistics.close();
    }

    /**
     * From API 18 quitSafely lets messages already due finish before the looper stops; older
     * devices use quit, which discards all pending messages.
     */
    @TargetApi(18)
    private void quitWorkerThread() {

        if (null != workerThread) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
        }
    }

    /**
     * Clears the static lastTokenParam for all instances and every queued callback and message,
     * then tears down the view and nulls the field so a second call skips it.
     */
    private void releaseWebView() {

        lastTokenParam = null;
        handler.removeCallbacksAndMessages(null);
        if (null != webView) {
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        webView = null;
    }

    /**
     * Both methods are called on OkHttp's background thread, so implementations must switch
     * threads before touching views.
     */
    interface ResponseCallback {
        void onResponse(Call call, Response response) throws IOException;
        void onFailure();
    }

    /**
     * Returns without blocking. The callback receives every response, non-2xx included, before the
     * checks below, which only log; network errors and timeouts go to onFailure.
     */
    void asyncGet(final String tag, String url, final ResponseCallback callback) {

        httpClient.newCall(new Request.Builder().url(url).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.logWarn(tag + " onFailure IOException = " + e.getMessage());
                        if (null != callback) callback.onFailure();
                    }

                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.logWarn(tag + " onResponse code = " + response.code());
                        if (null != callback) callback.onResponse(call, response);

                        if (null == response.body()) {
                            Logger.logWarn(tag + " onResponse failure");
                            return;
                        }

                        if (!response.isSuccessful()) {
                            Logger.logWarn(tag + " response body = null");
                            return;
                        }
                    }
                });
    }

    /**
     * Expects at least four values in the order app id, app key, vector key, system id. Each
     * invalid field adds its own text, so a bad key and system id toast "key is error system is
     * error" together before false is returned.
     */
    boolean checkParams(String... params) {

        boolean isAppId = NumericIdValidator.isValid(params[0]);
        boolean isAppKey = Md5HexValidator.isValid(params[1]);
        boolean isVectorKey = SixteenCharValidator.isValid(params[2]);
        boolean isSystemId = ThreeLowerValidator.isValid(params[3]);
        StringBuffer buffer = new StringBuffer();
        if (!isAppId) {
            buffer.append("appid is error ");
        }
        if (!isAppKey) {
            buffer.append("key is error ");
        }
        if (!isVectorKey) {
            buffer.append("vector is error ");
        }
        if (!isSystemId) {
            buffer.append("system is error");
        }
        if (!isAppId || !isAppKey || !isVectorKey || !isSystemId) {
            Logger.logDebug(buffer.toString());
            ToastUtil.showToast(activity, buffer.toString());
            return false;
        } else return true;
    }

    boolean isInitialized() {
        return initialized;
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
