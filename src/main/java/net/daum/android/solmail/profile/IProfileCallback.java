/*
 * Receives a profile lookup's success flag and result on the UI thread.
 */
package net.daum.android.solmail.profile;

public interface IProfileCallback<T> {
    void onProfileResponse(boolean success, T profileInfo);
    String getFirstChar();
}
