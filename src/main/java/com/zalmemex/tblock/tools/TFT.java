/*
 * Wraps a native tool from the "tft" library behind an int handle chosen by mode. prepare loads
 * the library once per process, then creates, initializes and, for the convert and amplifier
 * modes, configures the tool from a parameter map. isPrepared turns true only when every step
 * succeeds. The transform methods pass buffers, arrays or planes with the handle to native code
 * and return its result. release tears the tool down and zeroes mode.
 */
package com.zalmemex.tblock.tools;

import com.zalmemex.tblock.android.util.Logger;

import java.nio.ByteBuffer;
import java.util.Map;

public class TFT {

	/**
	 * Static, so prepare loads the library only on the first call across all instances.
	 */
	static boolean libLoaded = false;
	/**
	 * Values handed to createTool; createConfig builds a configuration only for MODE_CONVERT and
	 * MODE_AMPLIFIER.
	 */
	public static final int MODE_CONVERT = 0x1;
	public static final int MODE_THREE = 0x3;
	public static final int MODE_AMPLIFIER = 0x4;
	public static final int MODE_SIX = 0x6;
	public static int defaultMode = MODE_CONVERT;
	public static int cropMode = MODE_AMPLIFIER;
	public static int scaleMode = 5;
	public static int timeoutMs = 1000;
	public static int resultCode = 1001;


	/**
	 * Handle from createTool; it stays 0 until createTool returns something other than -1.
	 */
	private int toolPtr;
	/**
	 * Zero means released, and release makes native teardown calls only while it is non-zero.
	 */
	private int mode = 0;
	private boolean prepared = false;

	private native int createTool(int mode);
	private native int initialize(int toolPtr);
	private native int configure(int toolPtr,  int[] inputs, int lenIn, int[] outputs, int lenOut);
	private native int uninitialize(int toolPtr);
	private native int releaseTool(int toolPtr);

	private native int transform2(int toolPtr, byte[][] source, int[] inStrides, int inOffset
			, byte[][] target, int[] outStrides, int outOffset);
	private native int transform(int toolPtr, byte[] source, int inOffset, byte[] target, int outOffset);
	private native int transform_with_bytebuffer(int toolPtr, ByteBuffer source, int inOffset, ByteBuffer target, int outOffset);

	/**
	 * Returns null for modes other than convert and amplifier. Width and height arrive as Strings
	 * and are parsed, so "640" becomes 640 and a non-numeric string throws NumberFormatException;
	 * the other values are unboxed from Integer and fail on null or another type.
	 */
	private ToolConfig createConfig(Map params) {

		ToolConfig config = null;

		switch (mode) {
			case MODE_CONVERT:
				int videoWidth = new Integer((String)params.get("videoWidth"));
				int videoHeight = new Integer((String)params.get("videoHeight"));
				int inColorSpace = (int)params.get("inColorSpace");
				int outFormat = (int)params.get("outColorSpace");
				config = new ToolConfig(this);
				// Four slots but only three are set; the fourth stays 0.
				config.inputs= new int[4];
				config.inputs[0] = videoWidth;
				config.inputs[1] = videoHeight;
				config.inputs[2] = inColorSpace;
				config.outputs = new int[1];
				config.outputs[0] = outFormat;
				break;
			case MODE_AMPLIFIER:
				config = new ToolConfig(this);
				config.inputs=new int[1];
				config.inputs[0] = (int)params.get("amplifierRate");
				config.outputs = new int[1];
				break;
		}
		return config;
	}


	public TFT(int mode)
	{
		this.mode = mode;
	}
	public int transformBuffers(ByteBuffer source, int inOffset, ByteBuffer target, int outOffset)
	{
		return transform_with_bytebuffer(toolPtr, source, inOffset, target, outOffset);
	}
	public int transformPlanes(byte[][] source, int[] inStrides, int inOffset, byte[][] target, int[] outStrides, int outOffset)
	{
		return transform2(toolPtr, source, inStrides, inOffset, target, outStrides, outOffset);
	}
	public int transformBytes(byte[] source, int inOffset, byte[] target, int outOffset)
	{
		return transform(toolPtr, source, inOffset, target, outOffset);

	}
	public void release()
	{
		if( Logger.isDebugEnabled() )
			Logger.debug(getClass().getSimpleName(),"release toolPtr : " + toolPtr);
		if (mode != 0) {
			uninitialize(toolPtr);
			releaseTool(toolPtr);
		}
		mode = 0;
		prepared = false;
	}

	/**
	 * Stops at the first failed step and leaves prepared false. createTool fails with -1, while
	 * initialize and configure treat any positive result as failure and zero or negative as
	 * success.
	 */
	public void prepare(Map params)
	{
		if( Logger.isDebugEnabled() )
			Logger.debug(getClass().getSimpleName(),getClass().getSimpleName() + " : prepare");
		if(!libLoaded)
		{
			System.loadLibrary("tft");
			libLoaded = true;
		}
		if( Logger.isDebugEnabled() )
			Logger.debug(getClass().getSimpleName(),getClass().getSimpleName() + " : prepare : createTool");
		int result = createTool(mode);
		if (-1 == result)
		{
			if( Logger.isErrorEnabled() )
				Logger.error(getClass().getSimpleName(),"createTool failed :" + mode + ": result=" + result);
			return;
		}
		else {
			toolPtr = result;
			if( Logger.isDebugEnabled() )
				Logger.debug(getClass().getSimpleName(),getClass().getSimpleName() + " : prepare : initialize toolPtr : " + toolPtr);
			result = initialize(toolPtr);
			if (result > 0) {
				if( Logger.isErrorEnabled() )
					Logger.error(getClass().getSimpleName(),"initialize failed :" + mode + ": result=" + result);
				return;
			}

			if( Logger.isDebugEnabled() )
				Logger.debug(getClass().getSimpleName(),getClass().getSimpleName() + " : prepare : configure");
			// A null config skips configure but still counts as prepared.
			ToolConfig config = createConfig(params);
			if (config != null) {
				result = configure(toolPtr, config.inputs, config.inputs.length, config.outputs, config.outputs.length);
				if (result > 0)
				{
					if( Logger.isErrorEnabled() )
						Logger.error(getClass().getSimpleName(),"initialize failed :" + mode + ": result=" + result);
					return;
				}
			}

			prepared = true;
			if( Logger.isDebugEnabled() )
				Logger.debug(getClass().getSimpleName(),getClass().getSimpleName() + " : prepare end");

		}
	}

	public boolean isPrepared(){
		return prepared;
	}
}
