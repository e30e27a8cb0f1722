/*
 * Runnable that waits a fixed half second and then applies the preview display through the
 * controller. For callback type 1003 it also passes the preview surface to the encoder state, and
 * it tells any camera-changed listener which camera is current.
 */
package com.zalmemex.tblock.poa.core.controller;

import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.EncoderState;

class PreviewStarter implements Runnable {
	
	final Controller controller;
	
	private final int callbackType;

	PreviewStarter(Controller controller, int callbackType) {
		this.controller = controller;
		this.callbackType = callbackType;
	}
	
	public void run() {
		try {
			Thread.sleep(500L);

			if (Logger.isDebugEnabled()) {
				Logger.debug("controller", "setPreviewDisplay : ");
			}

			Controller.applyPreviewDisplay(this.controller);

			// Only type 1003 hands the surface on; any other value skips this step.
			if (this.callbackType == 1003)
			{
				if (EncoderState.getInstance() != null)
					EncoderState.getInstance().setPreviewSurface(this.controller.previewSurface);
			}

			if (this.controller.getOnCameraChangedListener() != null)
				this.controller.getOnCameraChangedListener().onCameraChanged(this.controller.currentCamera);
		}
		catch (Exception e)
		{
			Logger.error("controller", "startCameraPreview error", e);
		} finally {
			// The flag is cleared in finally, so a start that throws, including one interrupted
			// during the sleep, still releases it.
			this.controller.previewStarting = false;
		}
	}
}
