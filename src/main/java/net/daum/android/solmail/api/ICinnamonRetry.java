/*
 * Single unit of work returning a T that may throw MessagingException.
 */
package net.daum.android.solmail.api;

import javax.mail.MessagingException;

public interface ICinnamonRetry<T> {
    T run() throws MessagingException;
}
