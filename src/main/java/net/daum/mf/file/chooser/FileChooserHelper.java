/*
 * Lets a WebView page upload a file or a fresh camera photo: openFileChooser stores the page's
 * callback, and open launches a system chooser that offers a content picker for the accepted type
 * plus a camera capture into a new jpg file. When the activity result comes back, the host calls
 * callbackFileUpload or callbackFileUploadCancled, which pass the resolved Uri or null to the
 * stored callback. Both then clear the callback and the pending camera path, so each request is
 * answered once. mCameraFilePath is the state that links the steps: open sets it, and getFileUri
 * falls back to it.
 */
package net.daum.mf.file.chooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import java.io.File;

public class FileChooserHelper {

	/**
	 * Path the camera was asked to write its photo to; set by open, read by getFileUri, cleared
	 * after each callback.
	 */
	protected String mCameraFilePath;
	protected Activity activity;
	
	private ValueCallback<Uri> uploadCallback;
	
	public FileChooserHelper(Activity activity) {
		this.activity = activity;
	}
	
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

		// A callback still waiting from an earlier request is answered with null before it is
		// replaced, so that page is not left waiting.
		if (uploadCallback != null) {
			uploadCallback.onReceiveValue(null);
		}

		uploadCallback = uploadMsg;

        open(activity, TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
	}

	public void open(Activity activity, String acceptType) {

		Intent i = new Intent("android.intent.action.CHOOSER");
		// cam
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File DCIMCameraDirectory = new File(dcimDir.getAbsolutePath() + File.separator + "browser-photos");

		// Creates the browser-photos folder under DCIM if it is missing, so the camera has
		// somewhere to write.
		if(!DCIMCameraDirectory.exists()) {
			DCIMCameraDirectory.mkdirs();
		}
		
		// The file name is the current time in milliseconds, so each request gets a new file name.
		mCameraFilePath = DCIMCameraDirectory.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";


		Uri takePictureUri = Uri.fromFile(new File(mCameraFilePath));
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri);

		// The camera intent is offered as an extra choice next to the content picker, which is set
		// as EXTRA_INTENT.
		Intent[] ary = {cameraIntent};
		i.putExtra(Intent.EXTRA_INITIAL_INTENTS, ary);

		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType(acceptType);

        i.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);

        // 파일 선택 요청 코드
        activity.startActivityForResult(i, 3000);
	}
	
	
	public void callbackFileUpload(Activity activity, Intent data) {
		Uri result = getFileUri(activity, data);

		// result is null when nothing usable was returned, and the page then receives null.
		uploadCallback.onReceiveValue(result);
		uploadCallback = null;
		mCameraFilePath = null;
	}
	
	public void callbackFileUploadCancled() {
		uploadCallback.onReceiveValue(null);
		uploadCallback = null;
		mCameraFilePath = null;
	}

	
	/**
	 * 선택된 파일 또는 촬영된 사진의 Uri 가져오기
	 */
	protected Uri getFileUri(Activity activity, Intent data) {
		
		try {
			
		// With no data string, the result is taken as a camera capture, which writes to the
		// EXTRA_OUTPUT file. That file is returned only if it now exists.
		if (data == null || TextUtils.isEmpty(data.getDataString())) {
			if (TextUtils.isEmpty(mCameraFilePath)) {
				return null;
			} else {
				File cameraFile = new File(mCameraFilePath);

				if (!cameraFile.exists()) {
					return null;
				}
				// We need to notify the Android Media framework that a file has been added to the device so that the
	            // content provider can be updated with the file, thus making it available through the ACTION_GET_CONTENT intent.
	            Uri result =  Uri.fromFile(cameraFile);
	            
	            try {
	                // A failed media scanner broadcast is ignored, so the Uri is still returned.
	                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
	            } catch(Exception e) {
	            }
	            
				return result;
			}
		} else {
			String dataStr = data.getDataString();

			// API 21 이상은 data string 을, 그 미만은 getData() 를 사용
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Uri.parse(dataStr) : data.getData();
		}
		
		} catch (Exception e) {
			
		}
		// Any exception while resolving the result gives null, the same as no selection.
		return null;
	}	
	
}
