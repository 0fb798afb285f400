/*
 * Decodes a local image file into a thumbnail bitmap sized to a target box, rotates it to match
 * its EXIF orientation, and stores it in the shared memory cache. download runs on the loader
 * thread pool through ImageRequestModel. It subsamples during the decode, then scales exactly
 * while keeping the aspect ratio, then rotates.
 */
package net.daum.android.solmail.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.ImageUtils;
import net.daum.android.solmail.util.LogUtils;

/**
 * Extends the raw ImageLoader type, so the download parameter is a plain Object.
 */
public class ImageFileLoader extends ImageLoader {

    private static final String logTag = "ImageFileLoader";

    /**
     * Target box for the scaled bitmap; createLoader replaces these defaults of 50.
     */
    private int imageWidth = 50;
    private int imageHeight = 50;

    public ImageFileLoader(boolean cache) {
        super(cache);
    }

    public static ImageFileLoader createLoader(Context context) {
        // Half of the grid item dimensions becomes both the target box and the minimum size used
        // in the cache key.
        int imageWidth = context.getResources().getDimensionPixelSize(R.dimen.attach_grid_item_width) / 2;
        int imageHeight = context.getResources().getDimensionPixelSize(R.dimen.attach_grid_item_height) / 2;

        return createLoader(true, imageWidth, imageHeight);
    }

    public static ImageFileLoader createLoader(boolean cache, int width, int height) {
        ImageFileLoader loader = new ImageFileLoader(cache);
        loader.setImageSize(width, height);
        // The min size feeds ImageLoader's cache key, so loaders with different sizes keep
        // separate cache entries for the same file.
        loader.setMinSize(width, height);

        return loader;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public Bitmap download(ImageRequestModel model, Object param) throws IOException {
        if (model.getUrl() == null) {
            return null;
        }
        LogUtils.i(logTag, "imageloader start url:" + model.getUrl());

        Bitmap bitmap = null;

        // The returned options hold the file's original dimensions and a sample size for decoding
        // near the target box. Those dimensions are copied out here for the log line below because
        // decodeFile reuses the same options object.
        final BitmapFactory.Options cal = ImageUtils.calculateInSampleSize(model.getUrl(), imageWidth, imageHeight);
        // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
        cal.inPreferredConfig = Bitmap.Config.RGB_565;
        final int preWidth = cal.outWidth;
        final int preHeight = cal.outHeight;

        try {
            bitmap = BitmapFactory.decodeFile(model.getUrl(), cal);
            if (bitmap == null) {
                return null;
            }

            final int bmpWidth = bitmap.getWidth();
            final int bmpHeight = bitmap.getHeight();

            int newWidth = -1;
            int newHeight = -1;

            // A box wider than it is tall fixes the height; otherwise, square boxes included, the
            // width is fixed, and the other side follows the bitmap's aspect ratio. Example: box
            // 100x60 and decoded 400x300 give height 60 and width (int)(60*1.333)=80.
            if (imageWidth > imageHeight) {
                newHeight = imageHeight;
                newWidth = (int) (imageHeight * ((float) bmpWidth / bmpHeight));
            } else {
                newWidth = imageWidth;
                newHeight = (int) (imageWidth * ((float) bmpHeight / bmpWidth));

            }

            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

            LogUtils.v(logTag, "(" + imageWidth + "," + imageHeight + ")" + " from"
                    + "(" + preWidth + ","
                    + preHeight + ")"
                    + " =(/" + cal.inSampleSize + ")=>"
                    + " to" + "(w:" + bmpWidth + " h:" + bmpHeight + ")" + " =>" +
                    " final" + "(" + newWidth + "," + bitmap.getHeight() + ")");
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding or scaling yields null, which the request
            // reports as an error.
            LogUtils.makeCrashReport("OOM when decode bitmap", e);
            return null;
        }

        try {
            // An IOException while reading EXIF data leaves this method through its throws clause
            // after the finally log, and the caching below is then skipped.
            ExifInterface exif = new ExifInterface(model.getUrl());
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (exifOrientation != 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(getRotate(exifOrientation));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
            }

            if (bitmap != null) {
                // Caching happens only after rotation succeeds, so running out of memory during
                // rotation returns the unrotated bitmap without caching it.
                addCache(model.getUrl(), param, bitmap);
            }
        } catch (OutOfMemoryError e) {
            // keep the scaled, unrotated bitmap
            LogUtils.makeCrashReport("OOM when rotate bitmap", e);
        } finally {
            LogUtils.i(logTag, "[ImageCacheDebug] imageloader done url:" + model.getUrl());
        }

        return bitmap;
    }

    /**
     * Maps EXIF orientation codes to degrees for Matrix.postRotate; mirrored and transposed codes
     * fall to 0, so flips are not undone.
     */
    public static int getRotate(int exifOrientation) {
        switch (exifOrientation) {
        case ExifInterface.ORIENTATION_NORMAL:
            return 0;
        case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
        default:
            return 0;
        }

    }

}
