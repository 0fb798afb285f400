/*
 * Answers connectivity questions from the system ConnectivityManager: whether a supported network
 * is up, Wi-Fi or metered state, and whether a mail exception's cause is a network, TLS or
 * protocol failure. checkNetwork combines these checks and, on a mobile or metered network, asks
 * the user through a dialog before reporting a NetworkCode to the caller's callback. One method
 * turns mobile data on by calling the manager's hidden service through reflection.
 */
package net.daum.android.solmail.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v4.net.ConnectivityManagerCompat;

import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.mail.MessagingException;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;

/**
 * Name :NetworkUtils.java
 * Description : 네트워크 (인터넷 연결, 데이터네트워크설정) 관련 유틸 클래스  
 *
 */
public class NetworkUtils {
	
	
	public interface NetworkCheckInterFace {
		void onResult(NetworkCode code);
	}
	
	/**
	 * Synchronized on the class. Returns false for a null context, for no active network, and for
	 * any active type other than mobile, Wi-Fi, WiMAX or Bluetooth. A network still connecting
	 * counts as connected, and each positive result is logged at INFO, so it reaches the file log.
	 */
	synchronized public static boolean checkInternetConnection(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
		boolean isWifiOn = false;
		boolean isMobileOn = false;
		boolean isWimaxOn = false;
		boolean isBluetoothOn = false;
		switch (ni.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				isMobileOn = ni.isConnectedOrConnecting();
				break;
			case ConnectivityManager.TYPE_WIFI:
				isWifiOn = ni.isConnectedOrConnecting();
				break;
			case ConnectivityManager.TYPE_WIMAX:
				isWimaxOn = ni.isConnectedOrConnecting();
				break;
			case ConnectivityManager.TYPE_BLUETOOTH:
				isBluetoothOn = ni.isConnectedOrConnecting();
				break;
			default:
				ni.isConnectedOrConnecting();
				break;
		}
		
		final boolean isConnected = isWifiOn||isMobileOn||isWimaxOn||isBluetoothOn;
		if(ni!=null&&isConnected){
			LogUtils.i("NetworkUtils", "network connect:" + isConnected + " ni:" + ni);
			return true;
		} else{
			return false;
		}

	}
	
	public static boolean checkInternetConnectionAndShowToastIfNotConnected(Context context)
	{
		if (checkInternetConnection(context))
		{
			return true;
		}

		// Shows the network error toast only when the check failed; the result is still returned
		// to the caller.
		MailToast.makeText(context, R.string.error_network, 0, 1).show();
		return false;
	}
	
	public static boolean isDataNetworkUse(Context context){		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// True whenever any active network exists, whatever its type or connection state.
		return activeNetwork != null;
	}
	
	/**
	 * Reads the ConnectivityManager's private "mService" field and calls its
	 * setMobileDataEnabled(true) by reflection; any lookup or invocation failure propagates to the
	 * caller as an exception.
	 */
	public static void setDataNetworkUse(Context context) throws Exception{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		Class conmanClass = Class.forName(connectivityManager.getClass().getName());
		Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
		
		iConnectivityManagerField.setAccessible(true);
		
		Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
	
		Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		
		Method service = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

		service.setAccessible(true);

		Object[] params = {true};

		service.invoke(iConnectivityManager, params);	
	}

	public static boolean isMeteredNetwork(Context context) {
		boolean isMetered = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// If the metered check throws, a crash report is sent and the network is treated as
			// not metered.
			isMetered = ConnectivityManagerCompat.isActiveNetworkMetered(cm);
		} catch (Exception e) {
			LogUtils.makeCrashReport("checkMeteredNetworkFail", e);
		}
		return isMetered;
	}

	public static boolean isWifiConnected(Context context) {
		if(context != null ) {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connManager != null ? connManager.getActiveNetworkInfo() : null;
			// Only checks that the active network's type is Wi-Fi, not whether it is connected.
			return activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	public static boolean isSkipException(MessagingException e){
		// True only when the cause is one of the listed types or a subclass of them; a null cause
		// gives false.
		return e.getCause() != null &&
				   (e.getCause() instanceof ConnectException || e.getCause() instanceof ConnectionException
				   || e.getCause() instanceof SocketTimeoutException || e.getCause() instanceof SocketException
					  || e.getCause() instanceof SSLHandshakeException || e.getCause() instanceof SSLException
					  || e.getCause() instanceof ProtocolException || e.getCause() instanceof UnknownHostException);
	}

	/**
	 * The callback gets NO_NETWORK right away when offline and SUCCESS right away on unmetered
	 * Wi-Fi. Otherwise it is called later, from the dialog's button click.
	 */
	public static void checkNetwork(@NonNull Activity activity, @NonNull NetworkUtils.NetworkCheckInterFace resultInterface) {
		if (!checkInternetConnection(activity)) {
			resultInterface.onResult(NetworkCode.NO_NETWORK);
			return;
		}

		if (!isWifiConnected(activity) || isMeteredNetwork(activity)) {
			new NewMailDialog.Builder(activity)
							   .setTitle(R.string.read_attachment_mobile_data_title)
							   .setMessage(activity.getString(R.string.read_attachment_mobile_data_message_download) + "\n" + activity.getString(R.string.read_attachment_download_message))
							   .setDefaultButton()
							   .setOnButtonClickListener((dialog, which) -> handleDialogResult(resultInterface, dialog, which))
							   .create()
							   .show();
		} else {
			resultInterface.onResult(NetworkCode.SUCCESS);
		}
	}

	private static void handleDialogResult(@NonNull NetworkUtils.NetworkCheckInterFace resultInterface, DialogInterface dialog, int which) {
		// Any button other than the positive one, such as negative or neutral, reports CANCEL.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			resultInterface.onResult(NetworkCode.CANCEL);
			return;
		}

		resultInterface.onResult(NetworkCode.SUCCESS);
	}

	public enum NetworkCode {
		SUCCESS,
		CANCEL,
		NO_NETWORK;
	}
}
