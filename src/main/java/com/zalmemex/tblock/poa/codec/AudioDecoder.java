/*
 * Acts as a pipeline node that turns encoded audio packets into PCM. prepare picks a codec decoder
 * from encodedAudioType and sets the frame timing. receive splits each packet into frames, reports
 * them to the controller's track listener and queues them. run, on a thread made by start, takes
 * frames, decodes them, regroups the PCM and hands it to the next node. prepare must come before
 * start because it creates the queue, and unless standalone, lifecycle calls cascade to the next
 * node.
 */
package com.zalmemex.tblock.poa.codec;

import com.zalmemex.tblock.android.common.ErrorObject;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;
import com.zalmemex.tblock.poa.core.AudioNode;
import com.zalmemex.tblock.poa.core.EventQueue;
import com.zalmemex.tblock.poa.core.Statistics;
import com.zalmemex.tblock.poa.core.controller.Controller;
import com.zalmemex.tblock.poa.core.controller.PlayerController;
import com.zalmemex.tblock.poa.exception.CodecException;

import java.util.Map;

public class AudioDecoder extends AudioNode implements Runnable {
	private int ptime = 0;
	protected int decoderHandle = 0;

	AudioDecoder() { }
	public AudioDecoder(AudioNode next, Controller controller, boolean standalone) {
		super(controller);
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),
				getClass().getSimpleName()+":: " + "AudioDecoder ");
		this.next = next;
		this.standalone = standalone;
	}

	public void setNext(AudioNode next) {
		this.next = next;
	}

	public byte[] decodeFrame(AudioFrame audioFrame) {
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Map prepare(Map param) {
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"prepare ");

		// Reset so that codecs which set no packet time (types 1 and 4) take the whole-packet path
		// in receive.
		ptime = 0;
		encodedType = (Integer) param.get("encodedAudioType");
		Logger.debug(getClass().getSimpleName(),"[AudioDecoder] encodedAudioType : " + encodedType);
		if (param.get("audioSampleRate") != null) sampleRate = (Integer)param.get("audioSampleRate");
		// Samples in 20 ms: 8000 Hz gives 160 and 16000 Hz gives 320; receive uses this to space
		// the timestamps of frames split from one packet.
		samplesPerFrame = sampleRate / 50;
		if (encodedType == 1) {
			decoder = new AACDecoder();
			frameMs = 20;
			
		} else if (encodedType == 3) {
			frameMs = 20;
			frameSize = 32;
			silenceBuffer = new byte[frameSize];
			decoder = new AMRDecoder();

			if (param.get("ptime") != null) ptime = (Integer)param.get("ptime");
			if (ptime == 0) ptime = 20;

		} else if (encodedType == 4) {
			frameMs = 20;
			decoder = new ILBCDecoder();			
		
		} else if (encodedType == 5) {
			encodedFrameSize = SpeexFrameInfo.getFrameSize(sampleRate);
			pcmFrameSamples = SpeexFrameInfo.getPcmSize(sampleRate)/2;
			frameMs = 20;
			frameSize = encodedFrameSize;
			silenceBuffer = new byte[frameSize];
			decoder = new SpeexDecoder();
			if (param.get("ptime") != null) ptime = (Integer)param.get("ptime");
			// With echo messaging on, Speex packets are queued whole instead of being split.
			if (controller.enableEchoMessaging) ptime = 0;
			else if (ptime == 0) ptime = 20;
			
		} else if (encodedType == 6) {
			frameMs = 5;
			frameSize = 40;
			silenceBuffer = new byte[frameSize];
			decoder = new G711Decoder();
			
			if (param.get("ptime") != null) ptime = (Integer)param.get("ptime");
			// Any ptime from the map is overridden, so type 6 packets always take the whole-packet
			// path.
			ptime = 0;
		} else if (encodedType == 2) {
			decoder = new CFMP3Dec();
			ptime = 0; // Force 0 for CFMP3Dec. 
		}

		decoder.prepare(param);
		queue = new EventQueue();
		if (!standalone && next != null) next.prepare(param);
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"prepare :"+"encodedAudioType="+encodedType+": ptime=" + ptime);
		
		return null;
	}

	@Override
	public void receive(final byte[] data, int offset, final int length, long timestamp, final int type, Object src) {
		if (Statistics.enabled) statistics.updateStatistics(1204, queue.size());
		
		int trackID = 1;
		// The source object carries a track number for PlayerController listeners; any other
		// source falls back to track 1.
		if (src != null && src instanceof Integer) { trackID = (Integer)src;}
		
		if (ptime != 0) {
			// Example: AMR with ptime 40 and 20 ms frames gives 2 frames per packet, expected as 2
			// x 32 = 64 bytes.
			int framesPerPacket = ptime / frameMs;
			// The payload size is taken as data.length minus offset, not from length; any size
			// other than a full set of frames sends the packet through the byte-by-byte walk.
			if ((frameSize * framesPerPacket) != (data.length - offset)) {
				for (int i=0; i<framesPerPacket; i++) {
					if (offset < 0 || offset + 1 >= data.length) break;
					// Two zero bytes mark a silent frame: a 2-byte, data-less frame of type 779 is
					// queued and the cursor moves by 2 instead of by a full frame.
					if (data[offset] == 0 && data[offset+1] == 0) {
						queue.add(new AudioFrame(null, 0, 2, 779, timestamp + (i*samplesPerFrame), null));
						offset += 2;
					} else {
						// A truncated last frame ends the walk instead of reading past the array.
						if (frameSize <= 0 || frameSize > data.length - offset) break;
						if (controller.getOnTrackDataReceivedListener() != null) {
							if (controller instanceof PlayerController) {
								controller.getOnTrackDataReceivedListener().onTrackDataReceived(1, data, offset, frameSize, timestamp + (i*samplesPerFrame), trackID);
							} else {
								controller.getOnTrackDataReceivedListener().onTrackDataReceived(1, data, offset, frameSize, timestamp + (i*samplesPerFrame));								
							}
						}
						// Each frame's timestamp moves on by samplesPerFrame, so the second frame
						// at 8000 Hz is stamped timestamp + 160.
						queue.add(new AudioFrame(data, offset, frameSize, type, timestamp + (i*samplesPerFrame), null));

						offset += frameSize;
					}
				}
			} else {
				for (int i=0; i<framesPerPacket; i++) {
					if (controller.getOnTrackDataReceivedListener() != null){
						if (controller instanceof PlayerController) {
							controller.getOnTrackDataReceivedListener().onTrackDataReceived(1, data, offset + (frameSize*i), frameSize, timestamp + (i*(samplesPerFrame)), trackID);
						} else {
							controller.getOnTrackDataReceivedListener().onTrackDataReceived(1, data, offset + (frameSize*i), frameSize, timestamp + (i*(samplesPerFrame)));
						}
					}
					queue.add(new AudioFrame(data, offset + (frameSize*i), frameSize, type, timestamp + (i*(samplesPerFrame)), null));
				}				
			}
		} else {
			if (data != null && (offset < 0 || length < 0 || length > data.length - offset)) return;
			// With a VAD source, a payload that isn't exactly one frame is treated as silence and
			// replaced by a data-less type 779 frame of silenceBuffer's length.
			if (controller.isVadEnabledSource() && frameSize != (data.length - offset)) { // VAD: queue a silence frame
				queue.add(new AudioFrame(null, 0, silenceBuffer.length, 779, timestamp, null));
			} else {
				if (controller.getOnTrackDataReceivedListener() != null){
					if (controller instanceof PlayerController) {
						controller.getOnTrackDataReceivedListener().onTrackDataReceived(1, data, offset, length, timestamp, trackID);
					} else {
						controller.getOnTrackDataReceivedListener().onTrackDataReceived(1, data, offset, length, timestamp);
					}
				}
				queue.add(new AudioFrame(data, offset, length, type, timestamp, null));				
			}
		}
	}

	@Override
	public void release() {
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),getClass().getSimpleName()+":: " + "release");

		if (next != null && !standalone) next.release();
		if (decoder != null) decoder.release();
			
		next = null;
		decoder = null;
	}

	Thread thread = null;
	protected volatile boolean paused = false;
	
	private boolean standalone = false;
	
	int frameMs = 20;
	int frameSize = -1;
	byte[] silenceBuffer = null;
	
	/**
	 * Holds decoded PCM between emits (40960 bytes); a decoded frame that doesn't fit in the free
	 * space is dropped.
	 */
	byte[] accumBuffer = new byte[1024*40];
	int accumLength = 0;
	int encodedType;
	
	int sampleRate = 8000;
	int encodedFrameSize = 20;
	int pcmFrameSamples = 160;
	
	int samplesPerFrame = 160;

	private AudioDecoder decoder;
	AudioNode next = null;
	
	public long lastTimestamp;

	@Override
	public void run() {
		if (Logger.isDebugEnabled()) Logger.debug("AudioDecoder","AudioDecoder :: " + "run ");
		if (this.controller != null) notifyReceiverStarted(getClass().getName());
		AudioFrame audioFrame = null;

		try {
			while (!Thread.currentThread().isInterrupted()) {
				audioFrame = queue.take();
				if (audioFrame != null) {
					long startTime = System.currentTimeMillis();
					if (audioFrame.length == 0) {
						if (next != null) next.receive((byte[]) audioFrame.data, 0, audioFrame.length, audioFrame.timestamp, 775, null);
						continue;
					}
					lastTimestamp = audioFrame.timestamp;
					// Silence frames from receive carry no data; only their length goes
					// downstream, and they are dropped while paused.
					if (audioFrame.type == 779) {
						if (!paused && next != null) {
							next.receive(null, 0, audioFrame.length, audioFrame.timestamp, audioFrame.type, null);
						}
						continue;
					}
					byte[] pcmData = null;
					if (decoder != null) pcmData = decoder.decodeFrame(audioFrame);
					else Thread.currentThread().interrupt();
					if (pcmData == null || pcmData.length <= 0) continue;
					if (pcmData.length > accumBuffer.length - accumLength) continue;

					// While paused, frames are still taken and decoded, but their PCM is
					// discarded.
					if (!paused) {
						System.arraycopy(pcmData, 0, accumBuffer, accumLength, pcmData.length);
						accumLength += pcmData.length;
						// Chunks are cut to the current frame's size: with 100 bytes left over and
						// a 320-byte frame, 420 bytes give one chunk and 100 bytes move to the
						// front.
						final int chunkCount = accumLength / pcmData.length;
						for (int cnt=0; cnt < chunkCount; cnt++) {
							final byte[] frame = new byte[pcmData.length];
							System.arraycopy(accumBuffer, cnt*pcmData.length, frame, 0, pcmData.length);
							if (next != null) next.receive(frame, 0, pcmData.length, audioFrame.timestamp, audioFrame.type, null);
							if (Statistics.enabled) statistics.updateStatistics(1202, (int)(System.currentTimeMillis()-startTime));
						}										

						final int surplus = accumLength - (pcmData.length * chunkCount);
						if (surplus > 0) System.arraycopy(accumBuffer, chunkCount*pcmData.length, accumBuffer, 0, surplus);
						accumLength = surplus;
					}

				} else {
					Thread.currentThread().interrupt();
				}
			}
		} catch (Exception e){
			if (Logger.isErrorEnabled()) Logger.error(getClass().getSimpleName(),getClass().getSimpleName()+":: " + "interrupted??? :" + e.getMessage(), e);
			// Interruption is how stop ends the loop; any other exception is reported to the
			// controller as a decoder-thread failure.
			if (!(e instanceof InterruptedException)) {
				try{
					if (controller != null)controller.onError(new CodecException(new ErrorObject("E0023", "Audio Decoder thread died"), e));
				} catch (Exception ex) {
					if (Logger.isErrorEnabled()) Logger.error(getClass().getSimpleName(),Thread.currentThread().getName() + " : " +getClass().getSimpleName()+":: " + ex.getMessage(), ex);
				}

			}
		}
		if (this.controller != null)notifyReceiverStopped(getClass().getName());
		if (Logger.isDebugEnabled()) Logger.debug("AudioDecoder","AudioDecoder :: run end");
	}

	@Override
	public void start() {
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),getClass().getSimpleName()+":: "
				+ "start");

		queue.clear();
		// Downstream is started before this thread so that it is running when the first chunk
		// arrives.
		if (!standalone && next != null) next.start();
		thread = new Thread(this,getClass().getSimpleName()+"_Thread");
		thread.start();
	}

	@Override
	public void stop() {
		if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),getClass().getSimpleName()+":: " + "stop");

		if(thread != null&&thread.isAlive()) {
			thread.interrupt();
			try {
				// Joining before the queue is cleared and accumLength is reset keeps run from
				// touching them at the same time.
				thread.join();
			} catch (InterruptedException e) {
				if (Logger.isWarnEnabled()) e.printStackTrace();
			}
			if (Logger.isDebugEnabled()) Logger.debug(getClass().getSimpleName(),"interrupt called :"+thread.isInterrupted()+" : "+thread.getState());
		}

		if (queue != null) queue.clear();
		if (decoder != null) decoder.stop();
		if (next != null && !standalone) next.stop();
		// Leftover partial PCM is discarded so that it does not prefix the audio after the next
		// start.
		accumLength = 0;
		thread = null;
	}

	public void resume() {
		paused = false;
	}

	public void pause() {
		paused = true;
	}
	
	public int getFrameMs() {
		return frameMs;
	}
}
