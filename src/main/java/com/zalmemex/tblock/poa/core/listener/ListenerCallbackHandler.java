/*
 * Buffers event frames in a queue and delivers them, on a thread of their own, to the listeners
 * registered on the controller. receive wraps each event as an AudioFrame and enqueues it. run
 * dequeues the frames and dispatches each by its type, pausing 20 ms between frames. Call prepare
 * first, so the queue exists, then start; call stop before release, since run reads the queue on
 * every pass.
 */
package com.zalmemex.tblock.poa.core.listener;

import com.zalmemex.tblock.android.common.ErrorObject;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.AudioFrame;
import com.zalmemex.tblock.poa.core.AudioNode;
import com.zalmemex.tblock.poa.core.EventQueue;
import com.zalmemex.tblock.poa.core.controller.Controller;
import com.zalmemex.tblock.poa.exception.PoaException;

import java.util.HashMap;
import java.util.Map;

public class ListenerCallbackHandler
  extends AudioNode
  implements Runnable
{
  /**
   * These are the frame type values dispatchCallback recognises; a frame with any other type is
   * dropped without effect.
   */
  public static final int CALLBACK_TYPE_BUFFERING_UPDATED = 1000;
  public static final int CALLBACK_TYPE_CAMERA_CHANGED = 1001;
  public static final int CALLBACK_TYPE_CHANNEL_JOINED = 1002;
  public static final int CALLBACK_TYPE_CHANNEL_LEAVED = 1003;
  public static final int CALLBACK_TYPE_CHANNEL_LOCKED = 1004;
  public static final int CALLBACK_TYPE_CUSTOM_MESSAGE = 1100;
  public static final int CALLBACK_TYPE_TRACK_DATA_RENDERED = 1005;
  /**
   * Holds the thread from the latest start; stop clears it.
   */
  protected Thread listenerThread = null;
  
  public ListenerCallbackHandler(Controller controller)
  {
    super(controller);
  }
  
  /**
   * Chooses the listener by frame type and unpacks frame.data into that listener's arguments. If
   * no listener is registered for the type, the frame is ignored.
   */
  private void dispatchCallback(int type, AudioFrame frame)
  {
    switch (type)
    {
    default: 
      break;
    case CALLBACK_TYPE_CHANNEL_JOINED: 
      if (this.controller.getOnChannelJoinedListener() != null)
      {
        // frame.data must be a HashMap here. A missing key falls back to "" for the strings and 0
        // for the counts, so a map holding only UserID=abc yields ("abc", "", 0, 0).
        HashMap<Object, Object> joinedValues = (HashMap)frame.data;
        String userId = "";
        if (joinedValues.get("UserID") != null) {
          userId = (String)joinedValues.get("UserID");
        }
        String userName = "";
        if (joinedValues.get("UserName") != null) {
          userName = (String)joinedValues.get("UserName");
        }
        Integer userCount = Integer.valueOf(0);
        if (joinedValues.get("UserCount") != null) {
          userCount = (Integer)joinedValues.get("UserCount");
        }
        Integer joinSessionId = Integer.valueOf(0);
        if (joinedValues.get("JoinSessionID") != null) {
          joinSessionId = (Integer)joinedValues.get("JoinSessionID");
        }
        this.controller.getOnChannelJoinedListener().onChannelJoined(userId, userName, userCount, joinSessionId);
      }
      break;
    case CALLBACK_TYPE_CHANNEL_LEAVED: 
      if (this.controller.getOnChannelLeavedListener() != null)
      {
        // Same map layout and defaults as the joined case, delivered to the leave listener.
        HashMap<Object, Object> leavedValues = (HashMap)frame.data;
        String userId = "";
        if (leavedValues.get("UserID") != null) {
          userId = (String)leavedValues.get("UserID");
        }
        String userName = "";
        if (leavedValues.get("UserName") != null) {
          userName = (String)leavedValues.get("UserName");
        }
        Integer userCount = Integer.valueOf(0);
        if (leavedValues.get("UserCount") != null) {
          userCount = (Integer)leavedValues.get("UserCount");
        }
        Integer joinSessionId = Integer.valueOf(0);
        if (leavedValues.get("JoinSessionID") != null) {
          joinSessionId = (Integer)leavedValues.get("JoinSessionID");
        }
        this.controller.getOnChannelLeavedListener().onChannelLeaved(userId, userName, userCount, joinSessionId);
      }
      break;
    case CALLBACK_TYPE_BUFFERING_UPDATED: 
      // frame.data must be an Integer for this type.
      if (this.controller.getOnBufferingUpdatedListener() != null)
        this.controller.getOnBufferingUpdatedListener().onBufferingUpdate((Integer)frame.data);
      break;
    case CALLBACK_TYPE_CAMERA_CHANGED: 
      if (this.controller.getOnCameraChangedListener() != null)
        this.controller.getOnCameraChangedListener().onCameraChanged((String)frame.data);
      break;
    case CALLBACK_TYPE_CUSTOM_MESSAGE: 
      if (this.controller.getOnCustomMessageReceivedListener() != null)
      {
        // A missing CommandCode gives 0, and a missing CustomMessage gives a null array with
        // length 0. A 12-byte message is passed with length 12.
        HashMap<Object, Object> messageValues = (HashMap)frame.data;
        byte commandCode = 0;
        if (messageValues.get("CommandCode") != null) {
          commandCode = ((Byte)messageValues.get("CommandCode")).byteValue();
        }
        byte[] customMessage = null;
        if (messageValues.get("CustomMessage") != null) {
          customMessage = (byte[]) messageValues.get("CustomMessage");
        }
        this.controller.getOnCustomMessageReceivedListener().onCustomMessageReceived(commandCode, customMessage, customMessage != null ? customMessage.length : 0);
      }
      break;
    }
  }
  
  public Map prepare(Map params)
  {
    // Each call creates a fresh queue, replacing any frames still waiting; the returned map is
    // always null.
    this.queue = new EventQueue();
    return null;
  }
  
  public void receive(byte[] buffer, int offset, int length, long timestamp, int type, Object extra)
  {
    // The frame's type field becomes the dispatch key in run. Note that the AudioFrame constructor
    // takes type before timestamp.
    this.queue.enqueue(new AudioFrame(buffer, offset, length, type, timestamp, extra));
  }
  
  public void release()
  {
    // run reads this field on every pass, so the thread must be stopped first.
    this.queue = null;
  }
  
  public void run()
  {
    if (Logger.isDebugEnabled()) {
      Logger.debug(getClass().getSimpleName(), "run begin");
    }
    try
    {
    	// The loop ends when the thread is interrupted, either by stop or by itself when dequeue
    	// returns null.
    	while(!Thread.currentThread().isInterrupted())
    	{
    		AudioFrame frame = this.queue.dequeue();
    		if (frame != null) {
    			dispatchCallback(frame.type, frame);
    			// The 20 ms pause spaces out listener calls. An interrupt from stop during this
    			// sleep surfaces as InterruptedException.
    			Thread.sleep(20L);
    		}
    		else
    		{
    			Thread.currentThread().interrupt();
    		}
    	}
    }
    catch (Exception e)
    {
    	if (Logger.isErrorEnabled()) {
    		Logger.error(getClass().getSimpleName(), "interrupted??? :" + e.getMessage(), e);
    	}
    	// An InterruptedException, such as one from the sleep after stop, counts as a normal end
    	// and is only logged. Other exceptions are also reported to the controller as E0039,
    	// unless the thread is marked interrupted.
    	if ((!(e instanceof InterruptedException)) && ((e.getMessage() == null) || (e.getMessage().indexOf("InterruptedException") <= 0)))
    	{
    		try
    		{
    			if ((this.controller != null) && (!Thread.currentThread().isInterrupted())) {
    				this.controller.onError(new PoaException(new ErrorObject("E0039", "Listener Callback thread died : "), e));
    			}
    		}
    		catch (Exception errorReportException)
    		{
    			if (Logger.isErrorEnabled()) {
    				Logger.error(getClass().getSimpleName(), Thread.currentThread().getName() + " : " + getClass().getSimpleName() + ":: " + errorReportException.getMessage(), errorReportException);
    			}
    		}
    			} } catch (Error error) {
        		if (Logger.isErrorEnabled()) {
        	        Logger.error(getClass().getSimpleName(), "listener callback runtime error", error);
        	      }
        	      if ((this.controller != null) && (!Thread.currentThread().isInterrupted())) {
        	        this.controller.onError(new PoaException(new ErrorObject("E0039", "Listener Callback thread died : "), error));
        	      }
        	    }

    	if (Logger.isDebugEnabled()) {
    		Logger.debug(getClass().getSimpleName(), "run end");
    	}
  }
  
  public void start()
  {
    // Each call creates and starts a new thread, named after the class with "_Thread" appended.
    this.listenerThread = new Thread(this, getClass().getSimpleName() + "_Thread");
    this.listenerThread.start();
  }
  
  public void stop()
  {
    // stop interrupts the thread and drops the reference without waiting for it, so a dispatch
    // already under way can finish after stop returns.
    if ((this.listenerThread != null) && (this.listenerThread.isAlive()))
    {
      this.listenerThread.interrupt();
      this.listenerThread = null;
    }
  }
}
