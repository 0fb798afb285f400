/*
 * Extends the helper for the Lollipop-and-later WebChromeClient chooser, whose callback takes a
 * Uri array instead of one Uri. onShowFileChooser stores that callback. It opens the inherited
 * chooser only when read storage, write storage and camera permissions are all granted; otherwise
 * it requests them and leaves the callback pending. The overridden callbacks wrap the resolved Uri
 * in a one-element array, or pass null.
 */
package net.daum.mf.file.chooser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChooserHelperV21 extends FileChooserHelper {

	private ValueCallback<Uri[]> uploadCallbackV21;
	
	public FileChooserHelperV21(Activity activity) {
		super(activity);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		
		// A callback still pending from an earlier request is answered with null first.
		if (uploadCallbackV21 != null) {
			uploadCallbackV21.onReceiveValue(null);
		}

		uploadCallbackV21 = filePathCallback;

		// The WebView's context must be an Activity for this cast.
		Activity parentActivity = (Activity) webView.getContext();

		// 저장소 읽기/쓰기 및 카메라 권한이 모두 있을 때만 파일 선택 화면을 연다.
		boolean hasPermission = ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(parentActivity, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;

		if (hasPermission) {
			Activity webViewActivity = (Activity) webView.getContext();
			String acceptType = "*/*"; // 모든 파일 open한다.

			if (fileChooserParams != null) {
				String[] acceptTypeArray = fileChooserParams.getAcceptTypes();
				if (acceptTypeArray != null && acceptTypeArray.length != 0) {
					acceptType = acceptTypeArray[0];
				}

				if (TextUtils.isEmpty(acceptType)) {
					acceptType = "*/*";
				}
			}

			open(webViewActivity, acceptType);
		} else {

			// 권한 요청 코드
			ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 4010);
		}

		// Returning true tells the WebView the request is handled, so the stored callback must
		// later be answered through one of the callbacks below.
		return true;
	}
	
	@Override
	public void callbackFileUpload(Activity activity, Intent data) {
		Uri result = getFileUri(activity, data);

		Uri[] resultArr = null;
		
		// When nothing was selected, the callback gets null, not an empty array.
		if (result != null) {
			resultArr = new Uri[]{result};
		}
		
		uploadCallbackV21.onReceiveValue(resultArr);
		uploadCallbackV21 = null;
		mCameraFilePath = null;
	}
	
	@Override
	public void callbackFileUploadCancled() {
		uploadCallbackV21.onReceiveValue(null);
		uploadCallbackV21 = null;
		mCameraFilePath = null;
	}

}
