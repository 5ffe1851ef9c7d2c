package sdk.pay.constant;

public final class Constants {

    /**
     * 网关返回的可用服务器地址，为 null 时从 prefs 的 PaySdkMsg 读回
     */
    public static String[] servers;
}
