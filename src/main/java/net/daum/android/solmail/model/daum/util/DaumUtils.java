/*
 * Pulls a user id out of a list of cookie strings by finding the HM_CU cookie and cutting off a
 * length-prefixed lead.
 */
package net.daum.android.solmail.model.daum.util;

import java.util.ArrayList;

public class DaumUtils {

	public static String getUseridFromCookieString(ArrayList<String> cookieMap) 
	{
		String useridStr = null;

		for (String cookie : cookieMap) 
		{
			if (cookie.startsWith("HM_CU")) 
			{
				useridStr = cookie.replace("HM_CU=", "");
				break;
			}
		}
		
		if (useridStr != null)
		{
			// The first char is a digit count to skip: "3abcuser" gives 3, then substring(4)
			// leaves "user".
			int useridLen = Integer.parseInt(useridStr.substring(0, 1));
			useridStr = useridStr.substring(1 + useridLen);			
		}

		return useridStr;
	}
	
}
