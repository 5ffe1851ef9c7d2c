/*
 * Holds the payment data returned for one channel: image and open URLs, an SDK flag, a pay token,
 * an app id, a pay JSON string and an extra flag. The class has getters only and no setters, so
 * every value is fixed once a constructor has run.
 */
package sdk.pay.model;

public final class PayImageModel {
    private String mAliImgId;
    private String mImgUrl;
    private String mOpenUrl;
    private String mSdkFlag;
    private String mPayToken;
    private String mWXAppId;
    private String mPayJson;
    private String mExtraFlag;

    public String getExtraFlag() {
        return mExtraFlag;
    }

    public String getPayJson() {
        return mPayJson;
    }

    public String getAliImgId() {
        return mAliImgId;
    }

    public String getWxAppId() {
        return mWXAppId;
    }

    public String getPayToken() {
        return mPayToken;
    }

    public String getSdkFlag() {
        return mSdkFlag;
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    /**
     * Every field starts as an empty string, so getters on a default instance never return null.
     */
    public PayImageModel() {
        this.mImgUrl = "";
        this.mOpenUrl = "";
        this.mSdkFlag = "";
        this.mPayToken = "";
        this.mWXAppId = "";
        this.mAliImgId = "";
        this.mPayJson = "";
        this.mExtraFlag = "";
    }

    /**
     * The argument order differs from the field order (AliImgId, ImgUrl, openUrl, WxAppId,
     * PayToken, SdkFlag, PayJson, extraFlag), so check positions when calling; values, null
     * included, are stored as given.
     */
    public PayImageModel(String AliImgId, String ImgUrl, String openUrl,
                         String WxAppId, String PayToken, String SdkFlag, String PayJson, String extraFlag) {
        this.mImgUrl = ImgUrl;
        this.mOpenUrl = openUrl;
        this.mSdkFlag = SdkFlag;
        this.mPayToken = PayToken;
        this.mWXAppId = WxAppId;
        this.mAliImgId = AliImgId;
        this.mPayJson = PayJson;
        this.mExtraFlag = extraFlag;
    }

    @Override
    public String toString() {
        return "mAliImgId= " + mAliImgId + ",mImgUrl = " + mImgUrl +
                ",mOpenUrl = " + mOpenUrl + ", mSdkFlag = " + mSdkFlag + ", mPayToken = " + mPayToken
                + " mWXAppId = " + mWXAppId + " mPayJson = " + mPayJson;
    }
}
