/*
 * Callback that reports a login either as a LoginResultInfo or as an error code, message and
 * detail.
 */
package app.login3;

public interface LoginCallback {
    void onFailure(int errorCode, String errorMessage, String detail);

    void onResult(LoginResultInfo result);
}
