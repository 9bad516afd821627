package obvalin.utility.apis;

/**
 * Hears the outcome of a directions request: the data asked for, or why there is none.
 */
public interface ApiCallBack<T> {
    void onDataObtained(T data);

    void onFailure(String message);
}
