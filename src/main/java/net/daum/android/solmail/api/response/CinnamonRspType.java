/*
 * Base for the server responses: it reads the code and message of the error object from the raw
 * JSON text and exposes them, while subclasses add their own payload fields. Any response without
 * a usable error code ends up with code 400 and message unknown.
 */
package net.daum.android.solmail.api.response;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.daum.android.solmail.api.model.CinnamonCommonError;

public class CinnamonRspType {

	private CinnamonCommonError error;

	public CinnamonRspType(String resp) {
		super();
		error = new CinnamonCommonError();

		// Empty text, a missing error object (dereferencing it throws inside the try) or malformed
		// JSON all fall through to the 400 defaults below.
		if (!TextUtils.isEmpty(resp)) {
			try {
				JsonObject rspVo = (JsonObject) new JsonParser()
						.parse(resp).getAsJsonObject();
				JsonObject rspError = (JsonObject) rspVo.get("error");

				if (rspError.get("code") != null) {
					error.setCode(rspError.get("code").getAsString());
				}

				if (rspError.get("message") != null) {
					error.setMessage(rspError.get("message").getAsString());
				}

				// without an error code the response falls back to 400 / unknown
				if(!TextUtils.isEmpty(error.getErrorCode()))
					return ;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		error.setCode("400");
		error.setMessage("unknown");
	}

	public CinnamonRspType(String code, String message) {
		super();
		error = new CinnamonCommonError(code, message);
	}

	public String getResponseCode() {
		return error.getErrorCode();
	}

	public String getErrorMessage() {
		return error.getMessage();
	}

	/**
	 * Parses 14 digits laid out as year, month, day, hour, minute, second in the default time
	 * zone; throws ParseException when the text does not fit.
	 */
	protected static Date strToDate(String dateStr) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.parse(dateStr);
	}

	public String toString() {
		if (error != null) {
			return "code:" + error.getErrorCode() + " message:" + error.getMessage();
		} else {
			return "error toString failed.";
		}
	}
}
