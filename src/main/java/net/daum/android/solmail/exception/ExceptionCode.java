/*
 * Defines numeric status codes for MailException and maps them to user-facing error text. The
 * codes mix HTTP status values (200, 304, 401, 500, 504) with app-defined numbers.
 */
package net.daum.android.solmail.exception;

import android.content.Context;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;

/**
 * 응답코드
 * 
 */
public class ExceptionCode {
	public static final int OK = 200;

	public static final int GATEWAY_TIMEOUT = 504; 
	public static final int HOMESERVER_ERROR = 531;
	public static final int HAS_NOT_DAUMID = 4000; 
	public static final int OUT_OF_MEMORY = 2001;
	public static final int JSON_PARSE_ERROR = 2000;
	public static final int SEND_MAIL_FAIL = 10000;
	public static final int BAD_ATTACH_FILE_INFO = 10001;
	public static final int PUSH = 30000;

	public static final int SERVER_ERROR = 500;
	public static final int USER_NOT_LOGIN = 401;
	public static final int NOT_MODIFY = 304;

	public static final int UNKNOWN = 0;

	public static final int IO_ERROR = 999;
	public static final int HTTP_REQUEST_ERROR = 2002;
	
	public static final int IMAP_NO_MESSAGE = 1404;
	public static final int IMAP_NO_FOLDER = 1405;
	
	/**
	 * Needs the MailApplication instance to exist, because strings are resolved through it. Only
	 * IO_ERROR and IMAP_NO_MESSAGE have their own text. Every other code, including OK and
	 * UNKNOWN, falls to the generic temporary-error string.
	 */
	public static String getMessage(int code){
		String message = "";
		Context context = MailApplication.getInstance();
		switch (code) {
		case IO_ERROR:
			message = context.getString(R.string.error_sync_network_fail);
			break;
		case IMAP_NO_MESSAGE:
			message = context.getString(R.string.error_imap_no_message);
			break;
		default:
			message = context.getString(R.string.error_temp);
			break;
		}
		return message;
	}
	
	
}
