package product.clicklabs.jugnoo.driver.ui.api;

import retrofit.RetrofitError;

/**
 * The answer to an {@link ApiCommon} call. onSuccess gets every answer whose flag is not
 * ACTION_FAILED; onError gets those, and returning false lets ApiCommon show the server's message.
 */
public abstract class APICommonCallback<T> {

	public abstract void onSuccess(T t, String message, int flag);

	public abstract boolean onError(T t, String message, int flag);

	/** The call did not reach the server; returning false shows the connection-lost alert. */
	public boolean onFailure(RetrofitError error) {
		return false;
	}

	/** The alert ApiCommon showed was closed. */
	public void onDialogClick() {
	}
}
