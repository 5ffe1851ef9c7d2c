/*
 * Asks the gateway at firstServerUrl plus "/city" for a city name and hands the raw response body
 * to a callback. The request runs through OkHttp's enqueue, so the callback runs on an OkHttp
 * worker thread, not the main thread, and UI work inside it must be posted. On a network failure
 * or a non-success code the result is only logged and the callback is never called.
 */
package sdk.pay.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sdk.pay.constant.ServerUrls;

/**
 * 向网关查询当前所在城市
 */
public class LocationUtil {

    /**
     * A single static client is shared by every instance, so its connection pool and threads are
     * reused.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    public interface CityCallback {
        void onCityName(String cName);
    }

    /**
     * firstServerUrl is read at call time, so repointing it, as the tests do, affects the next
     * request.
     */
    public void getCityName(final CityCallback cb) {
        httpClient.newCall(new Request.Builder().url(ServerUrls.firstServerUrl + "/city").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.logWarn("getCityName onFailure IOException = " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful() && null != response.body()) {
                                // The whole body is passed on as read, without trimming or
                                // parsing.
                                cb.onCityName(response.body().string());
                            } else {
                                Logger.logWarn("getCityName onResponse code = " + response.code());
                            }
                        } finally {
                            // Closing in finally releases the connection even when the callback
                            // throws.
                            response.close();
                        }
                    }
                });
    }
}
