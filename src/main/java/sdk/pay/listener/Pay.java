/*
 * Payment operations contract: a TokenParam plus either a fixed int pay type or a
 * PayGetPayTypeListener requests a token, and status comes back through PayGetPayStatusListener.
 */
package sdk.pay.listener;

import java.util.List;

import sdk.pay.model.PayTypeModel;
import sdk.pay.model.TokenParam;

/**
 * 业务代码
 * 
 */
public interface Pay {

	public void setPayParam(String... payParam);

	public void getToken(TokenParam tokenParam, int payType);

	public void getToken(TokenParam tokenParam, PayGetPayTypeListener payGetPayTypeListener);

	public List<PayTypeModel> getPayTypeModels() ;

	public void getPayParam(int index);

	public void getPayStatus(PayGetPayStatusListener payGetPayStatusListener);

	public void destroy();
}
