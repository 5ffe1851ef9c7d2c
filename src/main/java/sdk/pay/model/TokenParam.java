/*
 * Holds the string fields p1 through p27 of a token request and turns them into JSON. Callers fill
 * fields through the setters, then getTokenParams copies every field that is neither null nor
 * empty into a new JSONObject keyed by the field's own name. p9_paymethod starts as "SDK" and has
 * no setter, so it is present in every object built; all other fields are absent until set to a
 * non-empty value. toString renders all fields regardless of emptiness.
 */
package sdk.pay.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token参数设置
 *
 */
public final class TokenParam implements Serializable {
    /*************************
     *基本参数配置
     *********************/
    private String p1_usercode;// 商家号
    private String p2_order;// 商家订单号
    private String p3_money;// 商家交易金额
    private String p4_returnurl;//商家回跳地址
    private String p5_notifyurl;// 商家通知地址
    private String p6_ordertime;//交易时间

    /**
     * Stored only as passed to setP7_sign; no code in this class computes it or verifies it
     * against the other fields.
     */
    private String p7_sign;//签名
    private String p8_signtype;// 签名方式
    /**
     * Initialised here and never reassigned, since no setter exists; getP9_paymethod therefore
     * always returns "SDK".
     */
    private String p9_paymethod = "SDK";//支付方式

    private String p10_paychannelnum;//支付渠道
    private String p11_cardtype;//卡类型
    private String p12_channel;//商户接口类型
    private String p13_orderfailertime;//订单失效时间
    private String p14_customname;//客户名
    private String p15_customcontacttype;//联系方式类型

    /*************************
     *其他参数配置
     *********************/

    private String p16_customcontact;//联系方式

    /**
     * Like the other customer fields, filled only by the caller; this class reads nothing from the
     * device or network.
     */
    private String p17_customip;//客户支付ip地址

    private String p18_product;//商品名称

    private String p19_productcat;//商品种类

    private String p20_productnum;//商品数量

    private String p21_pdesc;//商品描述

    /**
     * Has no default, unlike p9_paymethod, so no version key is sent until a non-empty value is
     * set.
     */
    private String p22_version;//版本

    /**
     * Sent as a plain value only; getTokenParams applies no character encoding of its own.
     */
    private String p23_charset;//编码方式

    private String p24_remark;//备注

    private String p25_terminal;//终端型号

    private String p26_iswappay;//是否是wap支付

    private String p27_phonecharacter;//手机特征信息

    /*************************
     *Set方法
     *********************/
    public void setP1_usercode(String p1_usercode) {
        // Every setter stores the argument unchanged, without trimming or checks; null or "" later
        // drops the key from getTokenParams, while a blank " " is still sent because
        // TextUtils.isEmpty only tests null and zero length.
        this.p1_usercode = p1_usercode;
    }

    public void setP2_order(String p2_order) {
        this.p2_order = p2_order;
    }

    public void setP3_money(String p3_money) {
        // The amount stays a string; nothing here parses it, rounds it or checks its format, so
        // "10" and "10.00" are sent exactly as written.
        this.p3_money = p3_money;
    }

    public void setP4_returnurl(String p4_returnurl) {
        this.p4_returnurl = p4_returnurl;
    }

    public void setP5_notifyurl(String p5_notifyurl) {
        this.p5_notifyurl = p5_notifyurl;
    }

    public void setP6_ordertime(String p6_ordertime) {
        // No date format is imposed; the text given is what goes into the p6_ordertime key.
        this.p6_ordertime = p6_ordertime;
    }

    public void setP8_signtype(String p8_signtype) {
        this.p8_signtype = p8_signtype;
    }

    public void setP10_paychannelnum(String p10_paychannelnum) {
        this.p10_paychannelnum = p10_paychannelnum;
    }

    public void setP11_cardtype(String p11_cardtype) {
        this.p11_cardtype = p11_cardtype;
    }

    public void setP12_channel(String p12_channel) {
        this.p12_channel = p12_channel;
    }

    public void setP13_orderfailertime(String p13_orderfailertime) {
        this.p13_orderfailertime = p13_orderfailertime;
    }

    public void setP14_customname(String p14_customname) {
        this.p14_customname = p14_customname;
    }

    public void setP15_customcontacttype(String p15_customcontacttype) {
        this.p15_customcontacttype = p15_customcontacttype;
    }

    public void setP16_customcontact(String p16_customcontact) {
        this.p16_customcontact = p16_customcontact;
    }

    public void setP17_customip(String p17_customip) {
        this.p17_customip = p17_customip;
    }

    public void setP18_product(String p18_product) {
        this.p18_product = p18_product;
    }

    public void setP19_productcat(String p19_productcat) {
        this.p19_productcat = p19_productcat;
    }

    public void setP20_productnum(String p20_productnum) {
        this.p20_productnum = p20_productnum;
    }

    public void setP21_pdesc(String p21_pdesc) {
        this.p21_pdesc = p21_pdesc;
    }

    public void setP22_version(String p22_version) {
        this.p22_version = p22_version;
    }

    public void setP23_charset(String p23_charset) {
        this.p23_charset = p23_charset;
    }

    public void setP24_remark(String p24_remark) {
        this.p24_remark = p24_remark;
    }

    public void setP25_terminal(String p25_terminal) {
        this.p25_terminal = p25_terminal;
    }

    public void setP26_iswappay(String p26_iswappay) {
        // A string rather than a boolean, so whatever text the caller uses is passed on verbatim.
        this.p26_iswappay = p26_iswappay;
    }

    public void setP27_phonecharacter(String p27_phonecharacter) {
        this.p27_phonecharacter = p27_phonecharacter;
    }

    /*************************
     *Get方法
     *********************/
    public String getP1_usercode() {
        // Getters return the stored field directly, which is null for anything never set, whereas
        // getTokenParams omits such fields.
        return p1_usercode;
    }

    public String getP2_order() {
        return p2_order;
    }

    public String getP3_money() {
        return p3_money;
    }

    public String getP4_returnurl() {
        return p4_returnurl;
    }

    public String getP5_notifyurl() {
        return p5_notifyurl;
    }

    public String getP6_ordertime() {
        return p6_ordertime;
    }

    public String getP8_signtype() {
        return p8_signtype;
    }

    /**
     * Always "SDK", as the field has no setter.
     */
    public String getP9_paymethod() {
        return p9_paymethod;
    }

    public String getP10_paychannelnum() {
        return p10_paychannelnum;
    }

    public String getP11_cardtype() {
        return p11_cardtype;
    }

    public String getP12_channel() {
        return p12_channel;
    }

    public String getP13_orderfailertime() {
        return p13_orderfailertime;
    }

    public String getP14_customname() {
        return p14_customname;
    }

    public String getP15_customcontacttype() {
        return p15_customcontacttype;
    }

    public String getP16_customcontact() {
        return p16_customcontact;
    }

    public String getP17_customip() {
        return p17_customip;
    }

    public String getP18_product() {
        return p18_product;
    }

    public String getP19_productcat() {
        return p19_productcat;
    }

    public String getP20_productnum() {
        return p20_productnum;
    }

    public String getP21_pdesc() {
        return p21_pdesc;
    }

    public String getP22_version() {
        return p22_version;
    }

    public String getP23_charset() {
        return p23_charset;
    }

    public String getP24_remark() {
        return p24_remark;
    }

    public String getP25_terminal() {
        return p25_terminal;
    }

    public String getP26_iswappay() {
        return p26_iswappay;
    }

    public String getP27_phonecharacter() {
        return p27_phonecharacter;
    }

    public String getP7_sign() {
        return p7_sign;
    }

    /**
     * The only writer of p7_sign; it sits apart from the other setters but behaves the same way.
     */
    public void setP7_sign(String p7_sign) {
        this.p7_sign = p7_sign;
    }

    /**
     * Lists all 27 fields in numeric order, including p7_sign and the customer contact fields;
     * unset fields appear as the text null through string concatenation.
     */
    @Override
    public String toString() {
        return "TokenParam{" +
                "p1_usercode='" + p1_usercode + '\'' +
                ", p2_order='" + p2_order + '\'' +
                ", p3_money='" + p3_money + '\'' +
                ", p4_returnurl='" + p4_returnurl + '\'' +
                ", p5_notifyurl='" + p5_notifyurl + '\'' +
                ", p6_ordertime='" + p6_ordertime + '\'' +
                ", p7_sign='" + p7_sign + '\'' +
                ", p8_signtype='" + p8_signtype + '\'' +
                ", p9_paymethod='" + p9_paymethod + '\'' +
                ", p10_paychannelnum='" + p10_paychannelnum + '\'' +
                ", p11_cardtype='" + p11_cardtype + '\'' +
                ", p12_channel='" + p12_channel + '\'' +
                ", p13_orderfailertime='" + p13_orderfailertime + '\'' +
                ", p14_customname='" + p14_customname + '\'' +
                ", p15_customcontacttype='" + p15_customcontacttype + '\'' +
                ", p16_customcontact='" + p16_customcontact + '\'' +
                ", p17_customip='" + p17_customip + '\'' +
                ", p18_product='" + p18_product + '\'' +
                ", p19_productcat='" + p19_productcat + '\'' +
                ", p20_productnum='" + p20_productnum + '\'' +
                ", p21_pdesc='" + p21_pdesc + '\'' +
                ", p22_version='" + p22_version + '\'' +
                ", p23_charset='" + p23_charset + '\'' +
                ", p24_remark='" + p24_remark + '\'' +
                ", p25_terminal='" + p25_terminal + '\'' +
                ", p26_iswappay='" + p26_iswappay + '\'' +
                ", p27_phonecharacter='" + p27_phonecharacter + '\'' +
                '}';
    }

    /**
     * Builds the request body from the current field values, one guarded put per field from p1 to
     * p27. Keys are string literals and values are strings, so these puts are not expected to
     * raise the declared JSONException.
     */
    public JSONObject getTokenParams() throws JSONException {
        // A new object per call, so setter calls made afterwards never change a JSONObject already
        // handed out.
        JSONObject jsonObject = new JSONObject();
        // Example: with p1_usercode "1001", p3_money "" and nothing else set, only p1_usercode and
        // p9_paymethod pass their checks, giving {"p1_usercode":"1001","p9_paymethod":"SDK"}.
        if(!TextUtils.isEmpty(p1_usercode)){
            jsonObject.put("p1_usercode",p1_usercode);
        }
        if(!TextUtils.isEmpty(p2_order)){
            jsonObject.put("p2_order",p2_order);
        }
        if(!TextUtils.isEmpty(p3_money)){
            jsonObject.put("p3_money",p3_money);
        }
        if(!TextUtils.isEmpty(p4_returnurl)){
            jsonObject.put("p4_returnurl",p4_returnurl);
        }
        if(!TextUtils.isEmpty(p5_notifyurl)){
            jsonObject.put("p5_notifyurl",p5_notifyurl);
        }
        if(!TextUtils.isEmpty(p6_ordertime)){
            jsonObject.put("p6_ordertime",p6_ordertime);
        }
        // The sign is copied like any field; it is not recomputed here, so changing other fields
        // after setting it leaves it as set.
        if(!TextUtils.isEmpty(p7_sign)){
            jsonObject.put("p7_sign",p7_sign);
        }
        if(!TextUtils.isEmpty(p8_signtype)){
            jsonObject.put("p8_signtype",p8_signtype);
        }
        // Always true for a fresh instance because of the "SDK" initialiser.
        if(!TextUtils.isEmpty(p9_paymethod)){
            jsonObject.put("p9_paymethod",p9_paymethod);
        }
        if(!TextUtils.isEmpty(p10_paychannelnum)){
            jsonObject.put("p10_paychannelnum",p10_paychannelnum);
        }
        if(!TextUtils.isEmpty(p11_cardtype)){
            jsonObject.put("p11_cardtype",p11_cardtype);
        }
        if(!TextUtils.isEmpty(p12_channel)){
            jsonObject.put("p12_channel",p12_channel);
        }
        if(!TextUtils.isEmpty(p13_orderfailertime)){
            // The expiry time is forwarded as text with no comparison against p6_ordertime.
            jsonObject.put("p13_orderfailertime",p13_orderfailertime);
        }
        if(!TextUtils.isEmpty(p14_customname)){
            jsonObject.put("p14_customname",p14_customname);
        }
        if(!TextUtils.isEmpty(p15_customcontacttype)){
            jsonObject.put("p15_customcontacttype",p15_customcontacttype);
        }
        if(!TextUtils.isEmpty(p16_customcontact)){
            jsonObject.put("p16_customcontact",p16_customcontact);
        }
        if(!TextUtils.isEmpty(p17_customip)){
            jsonObject.put("p17_customip",p17_customip);
        }
        if(!TextUtils.isEmpty(p18_product)){
            jsonObject.put("p18_product",p18_product);
        }
        if(!TextUtils.isEmpty(p19_productcat)){
            jsonObject.put("p19_productcat",p19_productcat);
        }
        if(!TextUtils.isEmpty(p20_productnum)){
            jsonObject.put("p20_productnum",p20_productnum);
        }
        if(!TextUtils.isEmpty(p21_pdesc)){
            jsonObject.put("p21_pdesc",p21_pdesc);
        }
        if(!TextUtils.isEmpty(p22_version)){
            jsonObject.put("p22_version",p22_version);
        }
        if(!TextUtils.isEmpty(p23_charset)){
            jsonObject.put("p23_charset",p23_charset);
        }
        if(!TextUtils.isEmpty(p24_remark)){
            jsonObject.put("p24_remark",p24_remark);
        }
        if(!TextUtils.isEmpty(p25_terminal)){
            jsonObject.put("p25_terminal",p25_terminal);
        }
        if(!TextUtils.isEmpty(p26_iswappay)){
            jsonObject.put("p26_iswappay",p26_iswappay);
        }
        // Last of the guarded puts; a new field added to the class needs its own check here and a
        // line in toString, or it will be neither sent nor printed.
        if(!TextUtils.isEmpty(p27_phonecharacter)){
            jsonObject.put("p27_phonecharacter",p27_phonecharacter);
        }
        // Omitted fields are missing keys, not JSON nulls; an instance with no setters called
        // yields the single key p9_paymethod.
        return jsonObject;
    }
}
