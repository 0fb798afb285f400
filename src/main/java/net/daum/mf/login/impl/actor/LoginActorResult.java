/*
 * Holds the fields of a login service JSON reply, which parseFromJsonString fills in. The parser
 * does not throw on bad input: null or non-object text is parsed as an empty object. Every string
 * field then becomes an empty string, the linked flag false and the button list null, and the
 * validity term falls back to the library default when read. Buttons are kept only for array
 * entries that are objects, and the list is set only when at least one remains.
 */
package net.daum.mf.login.impl.actor;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.impl.LoginSessionExtender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Service 의 Json 응답을 Parsing 한다. TermOfLoginValidity 는 null 값에 대한 처리를 위해
 * String 형태로 받는다.
 */
public class LoginActorResult {

	private String result;
	private String loginid;
	private String daumid;
	private String kakaoEmailId;
	private String authToken;
	private String redirectUrl;
	private String title;
	private String message;
	private String kakaoWebLoginAPI;
	private boolean kakaoAccountLinked;
	/**
	 * Kept as raw text so that a missing, null or non-numeric value can be replaced by the default
	 * in getTermOfLoginValidity.
	 */
	private String termOfLoginValidity;
	private List<Button> button;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLoginid() {
		return loginid;
	}

	public void setLoginid(String loginid) {
		this.loginid = loginid;
	}

	public String getDaumid() {
		return daumid;
	}

	public void setDaumid(String daumid) {
		this.daumid = daumid;
	}

	public String getKakaoEmailId() {
		return kakaoEmailId;
	}

	public void setKakaoEmailId(String kakaoEmailId) {
		this.kakaoEmailId = kakaoEmailId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Button> getButton() {
		return button;
	}

	public void setButton(List<Button> button) {
		this.button = button;
	}

	public boolean isKakaoAccountLinked() {
		return kakaoAccountLinked;
	}

	public void setKakaoAccountLinked(boolean kakaoAccountLinked) {
		this.kakaoAccountLinked = kakaoAccountLinked;
	}

	public String getKakaoWebLoginAPI() {
		return kakaoWebLoginAPI;
	}

	public void setKakaoWebLoginAPI(String kakaoWebLoginAPI) {
		this.kakaoWebLoginAPI = kakaoWebLoginAPI;
	}

	public void setTermOfLoginValidity(String termOfLoginValidity) {
		this.termOfLoginValidity = termOfLoginValidity;
	}

	/**
	 * Parses the stored text on every call, so "3600" gives 3600. null or "" makes Long.valueOf
	 * throw NumberFormatException, which is logged and answered with LoginSessionExtender's
	 * default.
	 */
	public long getTermOfLoginValidity() {
		try {
			return Long.valueOf(termOfLoginValidity);
		} catch (NumberFormatException e) {
			Logging.error(LoginActorResult.class.getSimpleName(), e);
		}
		return LoginSessionExtender.getDefaultTermOfLoginValidity();
	}

	public static LoginActorResult parseFromJsonString(String jsonString) {
		LoginActorResult actorResult = new LoginActorResult();
		JSONObject jsonObject;
		try {
			// A null input becomes an empty string, so the JSONObject constructor throws
			// JSONException and the code falls into the empty-object path below.
			jsonObject = new JSONObject(jsonString == null ? "" : jsonString);
			Logging.debug(LoginActorResult.class.getSimpleName(),
					"LoginService json Result : " + jsonObject);
		} catch (JSONException e) {
			// invalid JSONObject. handle the exception here
			jsonObject = new JSONObject();
		}

		actorResult.setResult(optStringOrEmpty(jsonObject,
				LoginActor.KEY_RESULT_CODE));
		actorResult.setLoginid(optStringOrEmpty(jsonObject,
				LoginActor.KEY_LOGIN_ID));
		actorResult.setDaumid(optStringOrEmpty(jsonObject,
				LoginActor.KEY_DAUM_ID));
		actorResult.setKakaoEmailId(optStringOrEmpty(jsonObject,
				LoginActor.KEY_KAKAO_EMAIL_ID));
		actorResult.setAuthToken(optStringOrEmpty(jsonObject,
				LoginActor.KEY_AUTH_TOKEN));
		actorResult.setRedirectUrl(optStringOrEmpty(jsonObject,
				LoginActor.KEY_REDIRECT_URL));
		actorResult.setTitle(optStringOrEmpty(jsonObject, LoginActor.KEY_TITLE));
		actorResult.setMessage(optStringOrEmpty(jsonObject,
				LoginActor.KEY_MESSAGE));
		actorResult.setKakaoAccountLinked(jsonObject
				.optBoolean(LoginActor.KEY_KAKAO_ACCOUNT_LINKED));
		actorResult.setKakaoWebLoginAPI(optStringOrEmpty(jsonObject,
				LoginActor.KEY_KAKAO_WEB_LOGIN_API));
		// Read with plain optString rather than optStringOrEmpty, so a missing key gives an empty
		// string, which later fails to parse and yields the default term.
		actorResult.setTermOfLoginValidity(jsonObject
				.optString(LoginActor.KEY_TERM_OF_LOGIN_VALIDITY));

		JSONArray jsonArray = jsonObject.optJSONArray(LoginActor.KEY_BUTTON);
		if (jsonArray != null) {
			ArrayList<Button> arrayList = new ArrayList<Button>();

			int length = jsonArray.length();
			// For example, [{"title":"A"}, 3] yields one Button with title "A" and redirectUrl "".
			// The number entry is not an object and is skipped.
			for (int i = 0; i < length; i++) {
				JSONObject buttonJsonObject = jsonArray.optJSONObject(i);
				if (buttonJsonObject != null) {
					Button button = new Button();
					button.setTitle(optStringOrEmpty(buttonJsonObject,
							LoginActor.KEY_TITLE));
					button.setRedirectUrl(optStringOrEmpty(buttonJsonObject,
							LoginActor.KEY_REDIRECT_URL));

					arrayList.add(button);
				}
			}

			// An array with no object entries leaves button null, so callers see null for both an
			// absent and an empty list.
			if (!arrayList.isEmpty()) {
				actorResult.setButton(arrayList);
			}
		}
		return actorResult;
	}

	/**
	 * isNull is true both for a missing key and for a JSON null, so either gives "". Any other
	 * value is converted to text, so 12 becomes "12".
	 */
	private static String optStringOrEmpty(JSONObject jsonObject, String name) {
		return jsonObject.isNull(name) ? "" : jsonObject.optString(name);
	}

	@Override
	public String toString() {
		return "LoginActorResult{" + "result='" + result + '\''
				+ ", loginid='" + loginid + '\'' + ", daumid='" + daumid + '\''
				+ ", kakaoEmailId='" + kakaoEmailId + '\'' + ", authToken='"
				+ authToken + '\'' + ", redirectUrl='" + redirectUrl + '\''
				+ ", title='" + title + '\'' + ", message='" + message + '\''
				+ ", isKakaoAccountLinked=" + kakaoAccountLinked
				+ ", kakaoWebLoginAPI='" + kakaoWebLoginAPI + '\''
				+ ", termOfLoginValidity='" + termOfLoginValidity + '\''
				+ ", button=" + button + '}';
	}

	/**
	 * A title and a target URL parsed from one entry of the reply's button array.
	 */
	public static class Button {
		private String title;
		private String redirectUrl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getRedirectUrl() {
			return redirectUrl;
		}

		public void setRedirectUrl(String redirectUrl) {
			this.redirectUrl = redirectUrl;
		}
	}
}
