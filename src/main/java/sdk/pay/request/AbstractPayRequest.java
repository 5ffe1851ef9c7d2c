/*
 * Base for payment requests, holding a mutable target URL and a context. setLeaveCallback from
 * LeaveHandler is left to subclasses, which call notifyLeave before leaving.
 */
package sdk.pay.request;

import android.content.Context;

public abstract class AbstractPayRequest implements LeaveHandler {

	private String url;
	protected Context context;
	protected LeaveCallback leaveCallback;


	public AbstractPayRequest(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Does nothing when no callback has been set.
	 */
	protected void notifyLeave() {
		if (leaveCallback != null) {
			leaveCallback.prepareLeave();
		}
	}

	public interface LeaveCallback {
		void prepareLeave();
	}
}
