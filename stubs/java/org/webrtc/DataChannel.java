package org.webrtc;

/**
 * Stand-in for WebRTC's DataChannel; this stand-in never opens one.
 */
public class DataChannel {
}
