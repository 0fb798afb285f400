package net.daum.android.solmail.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.http.HttpClientFactory;
import net.daum.android.solmail.http.HttpHeaders;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.profile.ProfileInfo;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.ImageUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Profile image loader
 */
public class ProfileImageLoader extends ImageLoader<ProfileInfo> {

	public ProfileImageLoader() {
		super(true);
	}

	@Override
	protected String getMemoryCacheKey(String url, ProfileInfo item) {
		// The URL is ignored, so one profile reached through different URLs shares a single memory
		// entry.
		return item.getUniqueID();
	}

	/**
	 * Reads only the bounds first when a minimum size is given, then picks between upscaling and
	 * sampled decoding; with both minimums at zero it decodes at full size.
	 */
	public static Bitmap getProfileFromFile(File file, int minWidth, int minHeight) {
		LogUtils.v("ImageLoader", "profile from file " + file.getAbsolutePath());

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = true;
		if (minWidth > 0 || minHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Upscaling is chosen only when both dimensions fall short; an image short in just one
			// dimension goes through getSampleSize instead.
			if (options.outWidth < minWidth && options.outHeight < minHeight) {
				options = null;
			} else {
				options = ImageUtils.getSampleSize(options, minWidth, minHeight);
			}
		}
		Bitmap profileBitmap;
		if (options == null) {
			profileBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
			if (profileBitmap != null) {
				// Stretches to exactly minWidth by minHeight without keeping the aspect ratio,
				// e.g. a 40x60 file with minimum 80x80 becomes 80x80.
				profileBitmap = Bitmap.createScaledBitmap(profileBitmap, minWidth, minHeight, true);
			}
		} else {
			options.inJustDecodeBounds = false;
			// RGB_565 drops alpha here, but toCircleBitmap still draws the result into an
			// ARGB_8888 bitmap.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			profileBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}

		profileBitmap = toCircleBitmap(profileBitmap);
		return profileBitmap;
	}

	@Override
	public Bitmap download(ImageRequestModel request, ProfileInfo item) throws Exception {
		if (item == null)
			return null;

		Bitmap returnValue = null;
		BitmapFactory.Options options;
		// The file is named by the same unique ID as the memory key, so the disk and memory
		// entries stay aligned.
		File cacheFile = new File(MailApplication.getInstance().getApplicationContext().getCacheDir(), item.getUniqueID());

		if (!cacheFile.getParentFile().exists())
			cacheFile.getParentFile().mkdirs();

		// Requires the request's view to carry an IProfileModel under profile_load_tag.
		String email = ((IProfileModel) request.getView().getTag(R.id.profile_load_tag)).getEmail();
		Account account = AccountManager.getInstance().getAccountByEmail(email);

		// cache profile file to preference
		if (!TextUtils.isEmpty(email) && account != null) {
			try {
				// The path is recorded under the account id before any download, so it can name a
				// file that is later deleted on failure.
				PreferenceUtils.getPreference(MailApplication.getInstance().getApplicationContext()).edit()
						.putString("profile_file_cache_" + account.getId(), cacheFile.getAbsolutePath())
						.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A zero-length file counts as missing and is fetched again.
		if (cacheFile.exists() && cacheFile.length() > 0) {
			// 이미 파일이 있으면 파일로부터
			returnValue = getProfileFromFile(cacheFile, minWidth, minHeight);
			if (returnValue != null) {
				addCache(request.getUrl(), item, returnValue);
			} else {
				// An undecodable file is deleted, so the next load fetches it again.
				FileUtils.delete(cacheFile);
			}
		} else {
			LogUtils.i("Profile", "profile from url " + item.getThumbnailUrl());
			// support content://
			if (!TextUtils.isEmpty(item.getThumbnailUrl()) && item.getThumbnailUrl().startsWith("content://")) {
				InputStream inputStream = MailApplication.getInstance().getApplicationContext().getContentResolver().openInputStream(Uri.parse(item.getThumbnailUrl()));
				// A provider that yields no stream gives a null result with no file created.
				if (inputStream == null) {
					return null;
				}
				FileOutputStream fileOutputStream = null;
				boolean saved = false;

				try {
					fileOutputStream = new FileOutputStream(cacheFile);

					byte[] buffer = new byte[1024];
					int size;
					while ((size = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, size);

						// Checked after each 1024-byte chunk; the exception reaches the finally
						// block, which deletes the partial file because saved is still false.
						if (request.isInterrupted()) {
							LogUtils.w("ImageLoader", "[Loader] image request interrupted");
							throw new InterruptedIOException("force interrupt");
						}
					}
					fileOutputStream.close();
					// Content images are decoded at full size, with neither sampling nor the
					// minimum-size scaling used for cached files.
					returnValue = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
					returnValue = ProfileImageLoader.toCircleBitmap(returnValue);
					if (returnValue != null) {
						addCache(request.getUrl(), item, returnValue);
						saved = true;
					}
				} finally {
					inputStream.close();
					// 실패하면 파일을 삭제한다.
					if (!saved) {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						FileUtils.delete(cacheFile);
					}
				}
			} else {
				// 이미지를 다운로드 한다.
				Request httpRequest = new Request.Builder()
						.url(request.getUrl())
						.get()
						.addHeader(HttpHeaders.USER_AGENT, MailApplication.getInstance().getUserAgent())
						.build();
				// Any status other than 200 returns null without creating the cache file.
				Response execute = HttpClientFactory.createOkHttp(true, false).newCall(httpRequest).execute();
				try {
					if (execute.code() == 200) {
						long contentLength = execute.body().contentLength();
						InputStream inputStream = null;
						ByteArrayOutputStream outputStream = null;
						FileOutputStream fileOutputStream = null;
						boolean saved = false;

						try {
							inputStream = execute.body().byteStream();
							// An unknown length (-1) starts the buffer at 8000 bytes; a known
							// length presizes it exactly.
							if (contentLength < 0)
								outputStream = new ByteArrayOutputStream(8 * 1000);
							else
								outputStream = new ByteArrayOutputStream((int) contentLength);

							// 파일 출력용
							fileOutputStream = new FileOutputStream(cacheFile);

							int readBytes;
							long transferred = 0;
							byte[] buffer = new byte[1024];
							while ((readBytes = inputStream.read(buffer)) != -1) {
								outputStream.write(buffer, 0, readBytes);
								// 파일 출력
								fileOutputStream.write(buffer, 0, readBytes);

								transferred += readBytes;

								if (request.isInterrupted()) {
									LogUtils.w("ImageLoader", "[Loader] image request interrupted");
									throw new InterruptedIOException("force interrupt");
								}
							}

							// Verify that the content length download matches what we expected
							if (contentLength > 0 && transferred != (int) contentLength) {
								throw new IOException();
							}
							options = new BitmapFactory.Options();
							options.inPurgeable = true;
							options.inDither = true;
							if (minWidth > 0 || minHeight > 0) {
								options.inJustDecodeBounds = true;
								// Only the bounds are read here; the full decode below reuses the
								// same buffer with the sample size applied.
								BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, (int) transferred, options);
								options = ImageUtils.getSampleSize(options, minWidth, minHeight);
							}
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							returnValue = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0,
									(int) transferred, options);
							returnValue = toCircleBitmap(returnValue);

							if (returnValue != null) {
								addCache(request.getUrl(), item, returnValue);
								saved = true;
							}
						} finally {
							if (inputStream != null) {
								inputStream.close();
							}

							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}

							// 저장에 실패하면 파일을 삭제한다.
							if (!saved)
								FileUtils.delete(cacheFile);
						}
					}
				} finally {
					// Closes the response on every path, including non-200 codes and thrown
					// exceptions.
					execute.close();
				}
			}
		}

		return returnValue;
	}

	/**
	 * Paints an opaque circle as a mask, then draws the bitmap with SRC_IN so only pixels inside
	 * the circle survive.
	 */
	private static Bitmap toCircleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(0xFF424242);
			// The radius is half the width, so a 100x60 image gets a circle of radius 50 centred
			// at (50,30), flattened at top and bottom.
			canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
					bitmap.getWidth() / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		}
		// A null input returns null, which download treats as a decode failure.
		return null;
	}

}
