/*
 * Holds a Google sign-in result as two parts: profile info (name and email) and OAuth tokens with
 * a lifetime in seconds. Getters and setters are plain, except Auth's lifetime handling, which
 * validates input and turns it into a shortened millisecond value.
 */
package net.daum.android.solmail.account;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class GoogleAccount {
	private Info info;
	private Auth auth;

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	@Override
	public String toString() {
		return "GoogleAccount{" +
				"info=" + info +
				", auth=" + auth +
				'}';
	}

	public static class Auth {
		private String accessToken = null;
		private String refreshToken = null;
		/**
		 * Lifetime in seconds, 3600 until setExpireIn supplies a valid number.
		 */
		private long expireIn = 3600; //sec

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}

		public long getExpireTime() {
			// Subtracts a 300-second margin and converts to milliseconds: 3600 gives 3300000.
			// Lifetimes below 300 give a negative value, for example 100 gives -200000.
			return (long) (this.expireIn - 300) * 1000;
		}

		public void setExpireIn(String expireIn) {
			// The reset comes first, so blank or rejected input restores 3600 instead of keeping
			// the previous value.
			this.expireIn = 3600; //default sec
			if (!TextUtils.isEmpty(expireIn)) {
				// Accepts only plain digits, up to nine, so the value always fits in an int.
				// Signs, decimals and longer strings keep the default.
				if (Pattern.matches("([0-9]{0,9})", expireIn)) {
					try {
						this.expireIn = Integer.parseInt(expireIn);
					} catch (NumberFormatException nfe) {
					}
				}
			}
		}

		@Override
		public String toString() {
			return "Auth{" +
					"accessToken='" + accessToken + '\'' +
					", refreshToken='" + refreshToken + '\'' +
					", expireTime='" + expireIn + '\'' +
					'}';
		}
	}

	public static class Info {
		private String name;
		private String email;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		@Override
		public String toString() {
			return "Info{" +
					"name='" + name + '\'' +
					", email='" + email + '\'' +
					'}';
		}
	}
}
