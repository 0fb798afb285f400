package net.daum.mf.common;

import java.util.HashMap;

/**
 * Resource id Mapping 관련 유틸리티<br>
 * 
 */
public final class ResourceMappingUtils {

	public static final int INVALID_RES_ID = -1;

	private static final HashMap<String, Integer> resIdMap = new HashMap<String, Integer>();

	private ResourceMappingUtils() {
		super();
	}

	/**
	 * resId와 resIdMap key 값을 Mapping한다.
	 * 
	 * @param key
	 *            String resourceIdMap 고유키
	 * @param resId
	 *            number Resource Id
	 */
	public static void setResId(final String key, final int resId) {
		resIdMap.put(key, resId);
	}

	/**
	 * resIdMap Key 값을 이용하여 ResId를 반환한다.
	 * 
	 * @param key
	 *            String resourceIdMap 고유키
	 * @return resource id mapping 값이 없을 경우 INVALID_RES_ID(-1) 반환
	 */
	public static int getResId(final String key) {
		Integer resId = resIdMap.get(key);
		return resId == null ? INVALID_RES_ID : resId;

	}

}
