/*
 * Breaks a URI into its host (returned as the namespace), the first path segment as the action,
 * the remaining segments as positional arguments, and query parameters in a map, all fixed at
 * construction. The constructor splits a query containing '&' by hand. A query without '&', or one
 * with a pair that is not exactly key=value, goes through parseQueryParams, which finds names in
 * the decoded query and asks the Uri for each value.
 */
package net.daum.android.solmail.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 스키마 통신을 위한 객체
 */
public class SchemeActorRequest {
	
	private static final String TAG = SchemeActorRequest.class.getSimpleName(); 

	private Uri uri;
	private String host;
	private ArrayList<String> pathSegments;
	private String action;
	private Map<String, String> params;

	public SchemeActorRequest(String uri) {
		this(Uri.parse(uri));
	}
	
	public SchemeActorRequest(Uri uri) {
		this.uri = uri;

		host = uri.getHost();
		// Copied into a mutable list so the action segment can be removed; e.g. path
		// mail/compose/42 gives action "compose" and arguments ["42"], while an empty path gives a
		// null action and no arguments.
		pathSegments = new ArrayList<String>(uri.getPathSegments());

		if (pathSegments != null && pathSegments.size() != 0) {
			action = pathSegments.get(0);
			pathSegments.remove(0);
		} else {
			action = null;
		}

		params = new HashMap<String, String>();

		try {
			String encodedQuery = uri.getEncodedQuery();
			if (!TextUtils.isEmpty(encodedQuery) && encodedQuery.contains("&")) {
				String[] pairArray = encodedQuery.split("&");
				for (String pair : pairArray) {
					String[] temp = pair.split("=");
					// A pair like "flag" or "a=b=c" throws here; pairs already stored stay in the
					// map and the fallback parser adds the rest. On this path keys stay encoded
					// while values are decoded, and a repeated key keeps its last value.
					if (temp.length != 2) {
						throw new Exception();
					} else {
						params.put(temp[0], Uri.decode(temp[1]));
					}
				}
			} else {
				parseQueryParams(uri); // UnsupportedOperationException 예외처리
			}
		} catch (Exception e) {
			LogUtils.makeCrashReport(TAG, "UNSUPPORTED_OPERATION_ERROR:" + uri, e);
			parseQueryParams(uri); // UnsupportedOperationException 예외처리
		}
	}

	/**
	 * <p>
	 * try-catch 처리로 안전하게 Query 파서
	 * </p>
	 */
	private void parseQueryParams(Uri uri) {
		String query = uri.getQuery();
		List<String> queryParams;
		if (query == null) {
			queryParams = Collections.emptyList();
		} else {
			List<String> temp = new ArrayList<String>();
			int start = 0;
			do {
				// Each '&'-delimited piece yields a name running up to its first '=', or the whole
				// piece if it has none: "a=1&b" gives the names "a" and "b".
				int next = query.indexOf('&', start);
				int end = (next == -1) ? query.length() : next;
				int separator = query.indexOf('=', start);
				if (separator > end || separator == -1) {
					separator = end;
				}
				temp.add(Uri.decode(query.substring(start, separator)));
				// Move start past the next '&'.
				start = end + 1;
			} while (start < query.length());

			queryParams = Collections.unmodifiableList(temp);
		}

		for (String param : queryParams) {
			try {
				// getQueryParameter throws UnsupportedOperationException on a non-hierarchical
				// URI; catching per name lets the loop continue, and a repeated name stores its
				// first value.
				String queryParameter = uri.getQueryParameter(param);
				params.put(param, queryParameter);
			} catch (UnsupportedOperationException unsupportedOperationException) {
				LogUtils.makeCrashReport(TAG, "UNSUPPORTED_OPERATION_ERROR",
						unsupportedOperationException);
			}
		}
	}

	public Uri getUrl() {
		return uri;
	}

	public String getNamespace() {
		return host;
	}

	public String getAction() {
		return action;
	}

	/**
	 * 지정한 위치의 인자값을 String으로 가져온다.
	 * 
	 * @param position
	 *            위치
	 * @return 실패시 null을 리턴한다.
	 */
	public String getArg(int position) {
		// Index 0 is the first segment after the action; any index outside the argument range
		// returns null.
		if (0 > position || getArgSize() <= position) {
			return null;
		} else {
			return pathSegments.get(position);
		}
	}

	/**
	 * 인자값의 갯수를 리턴한다.
	 */
	public int getArgSize() {
		return null == pathSegments ? 0 : pathSegments.size();
	}

	/**
	 * key에 맞는 값을 리턴한다. 예) params[key] 또는 v=100%&type=whole 형태일 때, 100 또는
	 * whole 값을 get
	 */
	public String getParam(String key) {
		return params.get(key);
	}
}
