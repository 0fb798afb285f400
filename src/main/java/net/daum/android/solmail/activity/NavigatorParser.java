/*
 * Sorts an incoming Intent into a NavigateType and hands it, with the Uri and parsed request, to a
 * NavigatorListener. Send actions take an attachment from EXTRA_STREAM, either one Uri or a list,
 * falling back to the intent data. View actions, or any intent while MailApplication.REQUEST_PARAM
 * holds a pending Uri, are parsed by scheme. For the daummail scheme, stored push messages are
 * cleared when a type extra is present, then the namespace picks the type, and mailto maps to
 * MAIL_TO. The listener's result is returned, or false when there is no Uri or nothing matches.
 */
package net.daum.android.solmail.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.db.PushMessageDAO;
import net.daum.android.solmail.util.SchemeActorRequest;

public class NavigatorParser {
	
	public enum NavigateType{
		SENDTO,
		FOLDER_EX,
		FOLDER,
		MESSAGE_EX,
		MESSAGE,
		WRITE,
		WRITE_TO_ME,
		WRITE_REPLY,
		MAIL_TO;
	}
	
	public interface NavigatorListener{
		boolean onNavigate(Context context,final Intent intent, final NavigateType type, final Uri uri, final SchemeActorRequest req, List<?> multiUris);
	}
	
	/**
	 * Returns the listener's result, or false when the action, scheme or namespace matches no
	 * case.
	 */
	public static boolean processIntent(Context context,final Intent intent, NavigatorListener listener) {
		String action = intent.getAction();
		if( Intent.ACTION_SENDTO.equals(action) 
			|| Intent.ACTION_SEND.equals(action)
			|| Intent.ACTION_SEND_MULTIPLE.equals(action) 
		){
			//send email case.
			List<?> multiUris = null;
			Uri uri = null;
			if( intent != null && intent.getExtras() != null ) {
				Bundle bundle = intent.getExtras();
				// A single Uri goes to uri and a list goes to multiUris; any other type is
				// ignored.
				Object obj = bundle.get(Intent.EXTRA_STREAM);
				if ( obj != null ){
					if ( obj instanceof Uri ) {
						uri = (Uri)obj;
					} else if ( obj instanceof List ) {
						multiUris = (List<?>)obj;
					}
				}
			}
			// When no single stream Uri was given, the intent data, such as a mailto address, is
			// used instead.
			if (uri == null && intent != null && intent.getData() != null) uri = intent.getData();
			
			return listener.onNavigate(context,intent,NavigateType.SENDTO,uri,null,multiUris);
		}else if(Intent.ACTION_VIEW.equals(action) || MailApplication.REQUEST_PARAM!=null ){
			Uri uri = intent.getData();

			// The pending Uri replaces the intent data and is cleared, so it is used exactly once,
			// and it is also written onto the intent for the listener.
			if( MailApplication.REQUEST_PARAM != null ) {
				uri = MailApplication.REQUEST_PARAM;
				MailApplication.REQUEST_PARAM = null;

				intent.setData(uri);
			}
			if( uri == null ){
				return false;
			}

			String schem = uri.getScheme();
			SchemeActorRequest req = new SchemeActorRequest(uri);
			if( "daummail".equals(schem) ){	
				String accountType = intent.getStringExtra("type");
				// maxId defaults to 0 when the extra is absent.
				long maxId = intent.getLongExtra("maxId", 0);
				if (!TextUtils.isEmpty(accountType)) {
					PushMessageDAO.getInstance().deleteAll(context, accountType,maxId);
				}
				// An unrecognised namespace falls through to return false.
				String ns = req.getNamespace();
				if ("exFolder".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.FOLDER_EX,uri,req,null);
				}else if ("folder".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.FOLDER,uri,req,null);
				}
				else if ("exMessage".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.MESSAGE_EX,uri,req,null);
				}
				else if ("message".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.MESSAGE,uri,req,null);
				}
				else if ("write".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.WRITE,uri,req,null);
				}
				else if ("writeToMe".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.WRITE_TO_ME,uri,req,null);
				}
				else if ("reply".equals(ns)) {
					return listener.onNavigate(context,intent,NavigateType.WRITE_REPLY,uri,req,null);
				}
			}else if ("mailto".equals(uri.getScheme())) {
				// No Uri or request is passed; the address remains only in the intent's data.
				return listener.onNavigate(context,intent,NavigateType.MAIL_TO,null,null,null);
			}
		}
		return false;
	}
	
}
