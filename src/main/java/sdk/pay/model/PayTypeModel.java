package sdk.pay.model;

/**
 * 一种支付方式：id 即 getToken(TokenParam, int) 的 PayKeyId，name 用于显示
 */
public final class PayTypeModel {

    private int id;
    private String name;

    public PayTypeModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
