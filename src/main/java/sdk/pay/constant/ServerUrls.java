/*
 * Holds four gateway base URLs in public, non-final static fields, so any code can reassign them.
 */
package sdk.pay.constant;

public final class ServerUrls {

    public static String firstServerUrl = "http://gw1.service.example";

    public static String thirdServerUrl = "http://gw3.service.example";

    public static String fourthServerUrl = "http://gw4.service.example";
    public static String secondServerUrl = "http://gw2.service.example";
}
