/*
 * Wraps the legacy android.hardware.Camera behind the CameraClient interface. The intended order
 * is initialize, open with a surface, optional setCameraParameters, startPreview, then focus,
 * frame or picture requests, and finally release. The camera field and the previewEnabled flag are
 * shared by all methods: most calls quietly return when the camera is not open, and focus, frame
 * and picture requests do nothing while preview is off. Several Camera.Parameters calls go through
 * reflection by method name, so their failures surface as CameraException or as a zero result.
 */
package net.daum.mf.device.camera.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import net.daum.mf.device.camera.CameraClient;
import net.daum.mf.device.camera.CameraException;
import net.daum.mf.device.camera.CameraParameter;

public class CameraClientImpl implements CameraClient {
	private Context appContext = null;
	private Camera camera = null;
	private boolean initialized = false;
	/**
	 * Set only by a successful startPreview; cleared by stopPreview, release and the JPEG
	 * callback.
	 */
	private boolean previewEnabled = false;
	private boolean hasCamera = false;
	private boolean hasAutoFocus = false;
	/**
	 * Stays 0 until setCameraParameters reaches the read-back of the chosen preview size.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * The callbacks read these fields when they fire, so a newer request replaces the listener
	 * that a still-pending callback will reach.
	 */
	private AutoFocusListener autoFocusListener = null;
	private PreviewListener previewListener = null;
	private ShutterListener shutterListener = null;
	private PictureListener rawPictureListener = null;
	private PictureListener jpegPictureListener = null;
	private PictureListener postviewPictureListener = null;

	@Override
	public void initialize(Context context) {
		// A second call keeps the context and feature flags from the first call.
		if ( initialized )
			return;

		appContext = context.getApplicationContext();

		hasCamera = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		hasAutoFocus = appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		initialized = true;
	}

	@Override
	public void open(SurfaceHolder surfaceHolder) throws CameraException{
		// Without initialize this returns with no error and camera stays null, so the later calls
		// do nothing.
		if ( !initialized )
			return;

		if ( surfaceHolder == null ) {
			throw new CameraException("No surface holder is given. Can't use the camera without the holder.");
		}

		// No camera feature means no exception and no camera, just like the uninitialized case.
		if ( !hasCamera )
			return;

		try {
			// Camera.open() with no argument returns null when the device has no back-facing
			// camera, which is why the null check follows.
			camera =  Camera.open();
			if ( camera != null ) {
				/*
				 * 프리뷰를 표시할 서피스 지정
				 */
				camera.setPreviewDisplay(surfaceHolder);
			}
		}
		catch ( IOException ie ) {
			// The camera is already open when setPreviewDisplay fails, so release is still needed.
			throw new CameraException("Error occurred while setting preview display", ie);
		}
		catch( Exception e ) {
			throw new CameraException("Fail to open the camera", e);
		}
	}

	@Override
	public void release() throws CameraException{
		if ( camera == null ) {
			return;
		}

		try {
			/*
			 * 카메라 종료
			 */
			camera.release();
			// Clearing the field turns the other camera calls into no-ops until open runs again.
			camera = null;
			previewEnabled = false;
		}
		catch ( Exception e ) {
			throw new CameraException("Fail to release the camera", e);
		}
	}

	@Override
	public void startPreview() throws CameraException {
		if ( !initialized )
			return;

		if ( camera == null || previewEnabled )
			return;

		try {
			camera.startPreview();
			previewEnabled = true;
		}
		catch ( Exception e ) {
			// The flag is reset on failure so a later startPreview can retry.
			previewEnabled = false;
			throw new CameraException("Fail to start the camera preview", e);
		}
	}

	@Override
	public void stopPreview() throws CameraException {
		if ( camera == null  || !previewEnabled )
			return;

		try {
			camera.stopPreview();
			previewEnabled = false;
		}
		catch ( Exception e ) {
			previewEnabled = true;
			throw new CameraException("Fail to stop the camera preview", e);
		}
	}

	@Override
	public boolean isPreviewEnabled(){
		return previewEnabled;
	}

	@Override
	public void setCameraParameters(CameraParameter cameraParameter) throws CameraException {
		if ( camera == null )
			return;

		int displayOrientation = cameraParameter.getDisplayOrientation();
		// A negative orientation skips rotation entirely.
		if ( displayOrientation >= 0 ) {
			try {
				Method rotation = Camera.class.getMethod("setDisplayOrientation", new Class[] { int.class });
				rotation.invoke(camera, new Object[] { displayOrientation });
			}
			catch ( Exception e ) {
				throw new CameraException("Error occurred while setting the camera parameters in portrait mode", e);
			}
		}

		Camera.Parameters params = camera.getParameters();
		try {
			/**************************************************************************
			 * Check whether you are using Camera preview size close to default resolution or camera preview size Hard coded
			 **************************************************************************/
			int optimal_size = 0, differ = 99980001, newDiff;
			List<Camera.Size> sizes = params.getSupportedPreviewSizes();

			int previewSizeFound = 0;
			// The force flag skips the exact-size search and goes straight to the
			// closest-resolution pick.
			if (!cameraParameter.getForceFindPreviewCloseToDefaultResolution()) {
				for (int loop2 = 0; loop2 < sizes.size(); loop2++) {
					int width = sizes.get(loop2).width;
					int height = sizes.get(loop2).height;

					if ((cameraParameter.getWidth() == width) && cameraParameter.getHeight() == height) {
						previewSizeFound = 1;
						break;
					}
				}
			}

			if (0 == previewSizeFound)
			{
				// Picks the size whose pixel count is nearest the default resolution; with <=,
				// ties go to the later entry. With a default of 300000 and sizes 320x240 and
				// 640x480, the gaps are 223200 and 7200, so index 1 wins.
				for( int i = 0; i < sizes.size(); ++i ){
					int width = sizes.get(i).width;
					int height = sizes.get(i).height;

					newDiff = cameraParameter.getDefaultCameraResolution() - (width * height);
					if( Math.abs( newDiff ) <= differ ){
						differ = Math.abs( newDiff );
						optimal_size = i;
					}
				}
				// If no size comes within the starting bound, optimal_size stays 0 and the first
				// listed size is used.
				params.setPreviewSize(sizes.get(optimal_size).width,sizes.get(optimal_size).height);
			}
			else
			{
				params.setPreviewSize(cameraParameter.getWidth(),cameraParameter.getHeight());
			}

			// Read back from params, which holds the size just set, before setParameters sends it
			// to the camera.
			Camera.Size previewSize = params.getPreviewSize();
			previewWidth = previewSize.width;
			previewHeight = previewSize.height;
		}
		catch ( Exception e ) {
			// A failure here leaves any display orientation already applied, but none of the
			// parameter changes.
			throw new CameraException("Error occurred while setting the camera parameters", e);
		}
		if ( null != cameraParameter.getFocusMode() ) {
			params.setFocusMode(cameraParameter.getFocusMode());
		}

		if ( null != cameraParameter.getWhiteBalance() ) {
			params.setWhiteBalance(cameraParameter.getWhiteBalance());
		}

		// Exposure is treated as supported only if either bound is non-zero; each bound check
		// fetches the parameters again. The requested value is passed as-is, with no clamping to
		// those bounds.
		if ( ( getMinExposure() != 0 ) || ( getMaxExposure() != 0 ) ) {
			try {
				Method exposureMethod = params.getClass().getMethod("setExposureCompensation", new Class[] { int.class });
				exposureMethod.invoke(params, new Object[] { cameraParameter.getExposure() });
			}
			catch ( Exception e ) {
				throw new CameraException("Fail to set the exposure compensation value to the camera parameter", e);
			}
		}
		// All changes collected above reach the camera in this single call.
		camera.setParameters(params);
	}

	@Override
	public void requestAutoFocus(AutoFocusListener autofocusListener) throws CameraException{
		// On devices without autofocus, the listener is not even stored.
		if ( !hasAutoFocus )
			return;

		if ( camera == null )
			return;

		// The listener is kept even when preview is off, and then no focus request is made.
		this.autoFocusListener = autofocusListener;

		if ( !previewEnabled )
			return;

		final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				CameraClientImpl.this.autoFocusListener.onAutoFocus(success);
			}
		};

		try {
			camera.autoFocus(autoFocusCallback);
		}
		catch ( Exception e ) {
			throw new CameraException("Fail to request autofocus", e);
		}
	}

	@Override
	public void requestOneShotPreviewFrame(PreviewListener previewListener) throws CameraException {
		if ( camera == null )
			return;

		this.previewListener = previewListener;

		if ( !previewEnabled )
			return;

		final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				CameraClientImpl.this.previewListener.onPreviewFrame(data);
			}
		};

		try {
			// The camera delivers only the next preview frame to this callback.
			camera.setOneShotPreviewCallback(previewCallback);
		}
		catch ( Exception e ) {
			throw new CameraException("Fail to set one shot preview", e);
		}
	}

	@Override
	public int getCameraPreviewWidth() {
		return previewWidth;
	}

	@Override
	public int getCameraPreviewHeight() {
		return previewHeight;
	}

	@Override
	public void takePicture(ShutterListener shutterListener, PictureListener rawPictureListener, PictureListener postviewPictureListener,
			PictureListener jpegPictureListener){
		if ( camera == null )
			return;

		if ( !previewEnabled )
			return;

		// Without a JPEG listener nothing is taken and the stored listeners stay unchanged.
		if ( jpegPictureListener == null )
			return;

		this.shutterListener = shutterListener;
		this.rawPictureListener = rawPictureListener;
		this.postviewPictureListener = postviewPictureListener;
		this.jpegPictureListener = jpegPictureListener;

		// A null callback means no notification for that stage of the capture.
		final Camera.ShutterCallback shutterCallback = ( this.shutterListener != null ) ? new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
				CameraClientImpl.this.shutterListener.onShutter();
			}
		} : null;

		final Camera.PictureCallback rawCallback = ( this.rawPictureListener != null ) ? new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				CameraClientImpl.this.rawPictureListener.onPictureTaken(data);
			}
		} : null;

		final Camera.PictureCallback postviewCallback = ( this.postviewPictureListener != null ) ? new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				CameraClientImpl.this.postviewPictureListener.onPictureTaken(data);
			}
		} : null;

		final Camera.PictureCallback jpegCallback = ( this.jpegPictureListener != null ) ? new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// The camera stops preview after a capture, so the flag is cleared before the
				// listener runs, letting it call startPreview again.
				previewEnabled = false;
				CameraClientImpl.this.jpegPictureListener.onPictureTaken(data);
			}
		} : null;

		camera.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
	}

	@Override
	public int getMinExposure() {
		if ( camera == null )
			return 0;

		if ( !initialized )
			return 0;

		Camera.Parameters params = camera.getParameters();
		int minExposure = 0;

		try {
			// Any lookup or call failure leaves 0, which setCameraParameters reads as no exposure
			// support.
			Method getMinExposure = params.getClass().getMethod("getMinExposureCompensation", null);
			minExposure = (Integer)getMinExposure.invoke(params, null);
		}
		// 실패한다면 지원하지 않는다는 의미이므로 별도 exception 처리 하지 않습니다..
		catch ( Exception e ) {
		}

		return minExposure;
	}

	@Override
	public int getMaxExposure() {
		if ( camera == null )
			return 0;

		if ( !initialized )
			return 0;

		Camera.Parameters params = camera.getParameters();
		int maxExposure = 0;

		try {
			Method getMaxExposure = params.getClass().getMethod("getMaxExposureCompensation", null);
			maxExposure = (Integer)getMaxExposure.invoke(params, null);
		}
		// 실패한다면 지원하지 않는다는 의미이므로 별도 exception 처리 하지 않습니다..
		catch ( Exception e ) {
		}

		return maxExposure;
	}

	@Override
	public boolean isFlashModeSupported(){
		if ( camera == null )
			return false;
		if ( !initialized )
			return false;

		List<String> modes = camera.getParameters().getSupportedFlashModes();
		// True unless the list is null or holds exactly one mode; an empty list also yields true.
		return ( modes == null ) ? false : ( modes.size() != 1);
	}

	@Override
	public List<String> getSupportedFlashModes(){
		if ( camera == null )
			return null;
		if ( !initialized )
			return null;
		Camera.Parameters params = camera.getParameters();
		return (params == null)? null : params.getSupportedFlashModes();
	}

	@Override
	public void setFlashMode(String mode) throws CameraException {
		if ( camera == null )
			return;
		if ( !initialized )
			return;
		Camera.Parameters params = camera.getParameters();
		try{
			// Unlike setCameraParameters, this applies the new mode to the camera at once.
			Method setFlashMode = params.getClass().getMethod("setFlashMode", new Class[] { String.class });
			setFlashMode.invoke(params, mode);
			camera.setParameters(params);
		}
		catch ( Exception e ) {
			throw new CameraException("Fail to set flash mode", e);
		}
	}

	@Override
	public String getFlashMode() throws CameraException{
		if ( camera == null )
			return null;
		if ( !initialized )
			return null;
		Camera.Parameters params = camera.getParameters();

		try {
			Method getFlashMode = params.getClass().getMethod("getFlashMode", null);
			// The result may be null when the camera reports no flash mode.
			String flashMode = (String)getFlashMode.invoke(params, null);
			return flashMode;
		}
		catch( Exception e ) {
			throw new CameraException("Fail to get flash mode", e);
		}
	}
}
