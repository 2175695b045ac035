/*
 * The answer type is generic. Callers treat both the failure message and the error as possibly
 * null.
 */
package callback;

/** Receives a gateway answer on the main thread. */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onFailure(String message, Throwable error);
}
