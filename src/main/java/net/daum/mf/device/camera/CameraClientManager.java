/*
 * Keeps one shared manager that hands out camera clients only after a successful permission check.
 * initialize sets the flag once android.permission.CAMERA passes
 * PermissionUtils.checkMandatoryPermission, and newCameraClient depends on that flag.
 */
package net.daum.mf.device.camera;

import android.content.Context;

import net.daum.mf.common.PermissionUtils;
import net.daum.mf.device.camera.impl.CameraClientImpl;

public final class CameraClientManager {
	private final static CameraClientManager instance = new CameraClientManager();
	private boolean initialized = false;
	
	private CameraClientManager() {
	}
	
	@Override
	public final void finalize() {
	}
	
	public static CameraClientManager getInstance() {
		return instance;
	}
	
	public final void initialize(final Context appContext) {
		if ( initialized ) {
			return;
		}
		
		if ( !PermissionUtils.checkMandatoryPermission(appContext, "android.permission.CAMERA") ) {
			return;
		}
		
		initialized = true;
	}
	
	public final CameraClient newCameraClient() {
		// Before a successful initialize this returns null; afterwards every call builds a new,
		// separate client.
		if ( !initialized ) {
			return null;
		}
		
		return new CameraClientImpl();
	}
}
