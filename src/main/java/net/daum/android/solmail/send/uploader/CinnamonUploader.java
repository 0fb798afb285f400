/*
 * Uploads one attachment as a multipart form POST and returns the path the server reports for it.
 * upload asks the API manager for an upload URL, wraps the file or content stream in a counting
 * body that feeds a throttled progress callback into the inherited listener, posts the form, and
 * parses the JSON reply on status 200. The counting body is kept in a field so getTotalSize and
 * stop can act on the upload in progress; both do nothing before the first upload.
 */
package net.daum.android.solmail.send.uploader;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.api.request.CinnamonUploadRequest;
import net.daum.android.solmail.http.CountingFileRequestBody;
import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.http.HttpHeaders;
import net.daum.android.solmail.http.MultipartBodyWithOption;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.CinnamonAttachFileUploadResult;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.daum.DaumAttachFileInfo;
import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 일반첨부 uploader
 * 
 */
public class CinnamonUploader extends AbstractUploader {

	private static final String TAG = "CinnamonUploader";

	/**
	 * Replaced on each call to upload and null until the first one, which is why the accessors
	 * check it.
	 */
	CountingFileRequestBody requestBody = null;
	Context context;
	
	public CinnamonUploader(Context context) {
		this.context = context;
	}

	public String upload(final FileItem fileItem, CinnamonUploadRequest request, Account account)
            throws Exception {
		
		//options 필요? 
		CinnamonAPIManager.getInstance().uploadUrlOptions(account);
		String url = CinnamonAPIManager.getInstance().uploadUrl(account, request).getUploadUrl();

		OkHttpClient client = null;
		client = HttpClientFactory.createOkHttp(true, false, 30000, 120000, false);

		String contentType;

		contentType = guessContentType(fileItem.getName());
		LogUtils.i(TAG, "url : " + url + "contentType : " + contentType);
		
		MultipartBodyWithOption.Builder multipartBuilder = new MultipartBodyWithOption.Builder();
		multipartBuilder.setType(MultipartBody.FORM);

		// setListener must be called before upload, because this callback calls the listener
		// without a null check.
		CountingFileRequestBody.Listener progressListener = new CountingFileRequestBody.Listener() {
			long lastProgressTime = 0;
			@Override
			public void onProgress(long current, long total) {
				// Reports at most once per 500 ms but always passes the final chunk where current
				// equals total; lastProgressTime starts at 0, so the first call always goes
				// through, and calls 100 ms and 400 ms after a report are dropped while one at 600
				// ms is sent.
				if((System.currentTimeMillis() - lastProgressTime > 500 /*upload progress callback interval */) 
						|| current == total ) { 
					lastProgressTime = System.currentTimeMillis();
					getListener().onProgress(fileItem.getName(), total, current);
				}
			}
			@Override
			public void onComplete() {
				
			}
		};
	
		// Paths the helper recognizes as a content stream are read through the context, others are
		// opened as plain files; both use the size stored on the file item.
		if (AttachmentUriHelper.hasAttachmentStream(fileItem.getPath())) {
			LogUtils.d(TAG, "upload from uri " + fileItem.getPath());
			requestBody = new CountingFileRequestBody(context, fileItem.getPath(), contentType, fileItem.getSize(), progressListener);
		} else {
			LogUtils.d(TAG, "upload from file " + fileItem.getPath());
			requestBody = new CountingFileRequestBody(new File(fileItem.getPath()), contentType, fileItem.getSize(), progressListener);
		}

		multipartBuilder.addFormDataPart("type", "attach");
	
		// The name is normalized to NFC so a file name in decomposed Unicode form is sent with
		// composed characters.
		RequestBody body = multipartBuilder.addFormDataPart("file", SStringUtils.normalizeToNFC(fileItem.getName()), requestBody)
				.build();

		Request.Builder reqBuilder = new Request.Builder();
		// Content-Type carries the boundary generated by the multipart body, and Content-Length is
		// set from the body's computed length.
		Request httpReq = reqBuilder
				.url(url)
				.header(HttpHeaders.CONTENT_TYPE,  body.contentType().toString())
				.header(HttpHeaders.CONTENT_LENGTH, String.valueOf(body.contentLength()))
				.header(HttpHeaders.USER_AGENT,  MailApplication.getInstance().getUserAgent())
				.post(body)
				.build();

		Call call = client.newCall(httpReq);
		// execute blocks until the response arrives, so upload must not run on the UI thread.
		Response resp = call.execute();
		
		int statusCode = resp.code();

		LogUtils.i(TAG, "upload statusCode : " + statusCode);

		// On success the JSON body is mapped to the result type and only its uploaded path is
		// returned.
		if (statusCode == RESULT_OK) {
			Gson gson = new Gson();
 
			JsonParser parser = new JsonParser();
			JsonObject obj =  parser.parse(resp.body().string()).getAsJsonObject();
			CinnamonAttachFileUploadResult responseResult = gson.fromJson(obj, CinnamonAttachFileUploadResult.class);
            LogUtils.d(TAG, "getUploadedPath : " + responseResult.getUploadedPath());
			return responseResult.getUploadedPath();
		}
		resp.close();
		
		// Any other status closes the response and is thrown as an exception naming the request's
		// file name.
		if(statusCode != RESULT_OK) {
        	throw new Exception("http error:" + statusCode + " filename:" + request.getFilename());
        }

		return "";
	}
	@Override
	public Object upload(WriteEntity entity, DaumAttachFileInfo daumAttachInfo, String path) throws Exception {
		return null;
	}
	
	/**
	 * Size reported by the current counting body, or 0 if no upload has started.
	 */
	public long getTotalSize() {
		if(requestBody != null) {
			return requestBody.getTotalSize();
		}
		return 0;
	}
	
	/**
	 * Passes the stop request to the current counting body.
	 */
	public void stop() {
		if(requestBody != null) {
			requestBody.stop();
		}
	}
	
}
