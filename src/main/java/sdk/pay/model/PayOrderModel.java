/*
 * Mutable state of one payment order. Merchant parameters are set together through setPayParams.
 * Per-payment fields cover the type, four payParam slots, the image id, the token and the status.
 * It also holds the list of offered pay types, a result code, and success and cancel flags. String
 * fields start empty, payStatus starts at "0" and resultCode at -1, so getters return non-null
 * values until a setter passes null. clear() returns the per-payment fields to those start values
 * so the same object can carry the next payment.
 */
package sdk.pay.model;

import java.util.ArrayList;
import java.util.List;

public final class PayOrderModel {

    private String orderNo = "", sessionKey = "", appId = "", merchantId = "",
            systemId = "", appKey = "", vectorKey = "", payType = "", aliImgId = "", payParam1 = "",
            payParam2 = "", payParam3 = "", payParam4 = "", payToken = "", openUrl = "";
    /**
     * "0" is both the start value and the value clear() restores, so a cleared order reports the
     * same status as a new one.
     */
    private String payStatus = "0";
    /**
     * 当前是否支付成功
     */
    private boolean paySuccess;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    private boolean cancelled;

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    /**
     * Stays -1 until setResultCode is called, and clear() leaves it unchanged.
     */
    private int resultCode = -1;
    /**
     * Starts as an empty list. setPayTypeList replaces the reference, and getPayTypeList returns
     * the stored list itself, so changes made through it affect this model.
     */
    private List<PayTypeModel> payTypeList = new ArrayList<>();

    /**
     * Resets only the per-payment fields; the merchant parameters, openUrl and the success and
     * cancel flags are kept.
     */
    public void clear() {
        // The chained assignment gives all seven fields the same empty literal; orderNo,
        // resultCode and payTypeList are also left as they are.
        payType = payParam1 = payParam2 = payParam3 = payParam4 = aliImgId = payToken = "";
        payStatus = "0";
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public void setAliImgId(String aliImgId) {
        this.aliImgId = aliImgId;
    }

    public String getAliImgId() {
        return aliImgId;
    }

    public void setPayParam4(String payParam4) {
        this.payParam4 = payParam4;
    }

    public String getPayParam4() {
        return payParam4;
    }

    public String getPayParam3() {
        return payParam3;
    }

    public void setPayParam3(String payParam3) {
        this.payParam3 = payParam3;
    }

    public String getPayParam2() {
        return payParam2;
    }

    public void setPayParam2(String payParam2) {
        this.payParam2 = payParam2;
    }

    public String getPayParam1() {
        return payParam1;
    }

    public void setPayParam1(String payParam1) {
        this.payParam1 = payParam1;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public String getMerchantId() {
        return sessionKey;
    }

    public void setMerchantId(String merchantId) {
        this.sessionKey = merchantId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSystemId() {
        return systemId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<PayTypeModel> getPayTypeList() {
        return payTypeList;
    }

    public void setPayTypeList(List<PayTypeModel> payTypeList) {
        this.payTypeList = payTypeList;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVectorKey() {
        return vectorKey;
    }

    /**
     * Assigns by position: appId, appKey, vectorKey, systemId. Extra arguments are ignored
     * and missing ones keep their old values.
     */
    public void setPayParams(String... params) {
        // Example: setPayParams("a", "b") sets appId to "a" and appKey to "b" and leaves vectorKey
        // and systemId as they were. With no arguments the loop does not run, and a null array
        // throws NullPointerException on params.length.
        for (int i = 0, size = params.length; i < size; i++) {
            switch (i) {
                case 0:
                    appId = params[i];
                    break;

                case 1:
                    appKey = params[i];
                    break;

                case 2:
                    vectorKey = params[i];
                    break;

                case 3:
                    systemId = params[i];
                    break;

                default:
                    break;
            }
        }
    }
}
