/*
 * Lists the failure categories of the payment code. Each constant carries a fixed message that
 * getMessage returns. DEFAULT_ERROR carries an empty message and stands for no error.
 */
package sdk.pay.constant;

/**
 * [错误类型]<br/>
 */
public enum PayExceptionType {

    /**
     * [逻辑数据异常]<br/>
     */
    DATA_EXCEPTION("数据异常"),

    /**
     * [获取API失败]<br/>
     */
    GET_SERVERS_FAILURE("获取API失败"),

    /**
     * [拉起支付失败]<br/>
     */
    STEP_PAY_FAILURE("拉起支付失败"),

    /**
     * [获取token失败]<br/>
     */
    GET_TOKEN_FAILURE("获取token失败"),

    /**
     * [获取可用的支付方式失败]<br/>
     */
    GET_PAY_METHOD_FAILED("获取支付方式失败"),

    /**
     * [获取支付参数失败]<br/>
     */
    GET_PAY_PARAM_FAILED("获取支付参数失败"),

    /**
     * [获取支付状态失败]<br/>
     */
    GET_PAY_STATUS_FAILED("获取支付状态失败"),

    /**
     * [无效的记号]<br/>
     */
    INVALID_TOKEN("无效的记号"),

    /**
     * [加密异常]<br/>
     */
    ENCRYPT_EXCEPTION("加密异常"),

    /**
     * [解密异常]<br/>
     */
    DECRYPT_EXCEPTION("解密异常"),

    /**
     * [返回数据错误]<br/>
     */
    RETURN_ERROR_DATA("返回数据错误"),

    /**
     * [服务器连接异常]<br/>
     */
    SERVER_CONNECTION_EXCEPTION("服务器连接异常"),

    /**
     * [网络不可用]<br/>
     */
    NET_WORK_NOT_AVAILABLE("网络不可用"),

    /**
     * [未安装微信]<br/>
     */
    WECHAT_NOT_AVAILABLE("未安装微信"),

    /**
     * [未安装支付宝]<br/>
     */
    ALIPAY_NOT_AVAILABLE("未安装支付宝"),

    /**
     * This is the only constant without a doc comment; it is grouped with the other "app not
     * installed" cases.
     */
    QQPAY_NOT_AVAILABLE("未安装QQ"),

    /**
     * [支付异常]<br/>
     */
    PAY_ERROR("支付异常"),

    /**
     * 初始化配置参数出现问题
     */
    INIT_PARAMS_ERROR("初始化配置参数出现问题"),

    /**
     * [无错误]<br/>
     */
    DEFAULT_ERROR("");

    /**
     * Set once by the constructor and never changed.
     */
    private final String message;

    PayExceptionType(String msg) {
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }
}
