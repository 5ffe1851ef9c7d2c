/*
 * String record of timing data for one order. It holds an id, context values (platform, area,
 * device type, operator, user code), the order number and token URL, and a time and info pair for
 * each stage: service, token, pay list, pay URL, pay and callback. A system time and a remark
 * complete it. All strings start empty and id starts at 0. clearTimesAndInfo() wipes only the
 * later stages, so the context values and the earlier stage results carry over to the next record.
 */
package sdk.pay.model;

public class TimeStatisticsModel {

    /**
     * Written only through setId and read only by toString in this class.
     */
    private int id;

    /**
     * Platform, area, device type, operator and user code are context values that
     * clearTimesAndInfo keeps.
     */
    private String platform = "";

    private String area = "";

    private String deviceType = "";

    private String operator = "";

    /**
     * Each stage has a Time and an Info string that are set separately; setters store any text as
     * given, with no format check.
     */
    private String serviceTime = "";

    private String serviceInfo = "";

    private String tokenTime = "";

    private String tokenInfo = "";

    /**
     * paylistTime and paylistInfo are the last pair that clearTimesAndInfo keeps; everything from
     * payUrlTime onward is cleared.
     */
    private String paylistTime = "";

    private String paylistInfo = "";

    private String payUrlTime = "";

    private String payUrlInfo = "";

    private String payTime = "";

    private String payInfo = "";

    private String callbackTime = "";

    private String callbackInfo = "";

    /**
     * systemTime and remark are reset together with the later stages in clearTimesAndInfo.
     */
    private String systemTime = "";

    private String remark = "";

    /**
     * orderNumber and tokenUrl survive clearTimesAndInfo, so they keep their old values until a
     * setter overwrites them.
     */
    private String orderNumber = "";

    private String tokenUrl = "";

    private String userCode = "";

    /**
     * Prints every field, with string values in single quotes, so an unset value shows as
     * platform=''.
     */
    @Override
    public String toString() {
        return "TimeStatisticsModel{" +
                "id=" + id +
                ", platform='" + platform + '\'' +
                ", area='" + area + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", operator='" + operator + '\'' +
                ", serviceTime='" + serviceTime + '\'' +
                ", serviceInfo='" + serviceInfo + '\'' +
                ", tokenTime='" + tokenTime + '\'' +
                ", tokenInfo='" + tokenInfo + '\'' +
                ", paylistTime='" + paylistTime + '\'' +
                ", paylistInfo='" + paylistInfo + '\'' +
                ", payUrlTime='" + payUrlTime + '\'' +
                ", payUrlInfo='" + payUrlInfo + '\'' +
                ", payTime='" + payTime + '\'' +
                ", payInfo='" + payInfo + '\'' +
                ", callbackTime='" + callbackTime + '\'' +
                ", callbackInfo='" + callbackInfo + '\'' +
                ", systemTime='" + systemTime + '\'' +
                ", remark='" + remark + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", tokenUrl='" + tokenUrl + '\'' +
                ", userCode='" + userCode + '\'' +
                '}';
    }

    /**
     * Clears the pay URL, pay and callback pairs, systemTime and remark. The service, token and
     * pay list pairs, id, orderNumber, tokenUrl and the context fields are left unchanged, so
     * values from those earlier stages carry over to whatever is recorded next.
     */
    public void clearTimesAndInfo() {
        this.payUrlTime = "";
        this.payUrlInfo = "";
        this.payTime = "";
        this.payInfo = "";
        this.callbackTime = "";
        this.callbackInfo = "";
        this.systemTime = "";
        this.remark = "";
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getTokenTime() {
        return tokenTime;
    }

    public void setTokenTime(String tokenTime) {
        this.tokenTime = tokenTime;
    }

    public String getPaylistTime() {
        return paylistTime;
    }

    public void setPaylistTime(String paylistTime) {
        this.paylistTime = paylistTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getCallbackTime() {
        return callbackTime;
    }

    public void setCallbackTime(String callbackTime) {
        this.callbackTime = callbackTime;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public String getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(String tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public String getPaylistInfo() {
        return paylistInfo;
    }

    public void setPaylistInfo(String paylistInfo) {
        this.paylistInfo = paylistInfo;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public String getPayUrlTime() {
        return payUrlTime;
    }

    public void setPayUrlTime(String payUrlTime) {
        this.payUrlTime = payUrlTime;
    }

    public String getPayUrlInfo() {
        return payUrlInfo;
    }

    public void setPayUrlInfo(String payUrlInfo) {
        this.payUrlInfo = payUrlInfo;
    }
}
