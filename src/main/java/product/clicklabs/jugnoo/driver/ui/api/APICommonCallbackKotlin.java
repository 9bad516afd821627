package product.clicklabs.jugnoo.driver.ui.api;

import retrofit.RetrofitError;

/**
 * The answer to an {@link ApiCommonKt} call. With checkForActionComplete only ACTION_COMPLETE
 * reaches onSuccess, otherwise only ACTION_FAILED goes to onError; onFinish follows every outcome.
 */
public abstract class APICommonCallbackKotlin<T> {

	public abstract void onSuccess(T t, String message, int flag);

	public abstract boolean onError(T t, String message, int flag);

	public boolean onFailure(RetrofitError error) {
		return false;
	}

	public void onFinish() {
	}
}
