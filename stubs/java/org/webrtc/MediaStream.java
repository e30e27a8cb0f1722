/*
 * dispose only empties the track lists, while WebRTC's also disposes each track and frees the
 * native stream.
 */
package org.webrtc;

import java.util.LinkedList;

/**
 * Stand-in for WebRTC's MediaStream: a label with its audio and video tracks.
 */
public class MediaStream {
	public final LinkedList<AudioTrack> audioTracks = new LinkedList<AudioTrack>();
	public final LinkedList<VideoTrack> videoTracks = new LinkedList<VideoTrack>();
	private final String label;

	MediaStream(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	public boolean addTrack(AudioTrack track) {
		return audioTracks.add(track);
	}

	public boolean addTrack(VideoTrack track) {
		return videoTracks.add(track);
	}

	public boolean removeTrack(AudioTrack track) {
		return audioTracks.remove(track);
	}

	public boolean removeTrack(VideoTrack track) {
		return videoTracks.remove(track);
	}

	public void dispose() {
		audioTracks.clear();
		videoTracks.clear();
	}

	@Override
	public String toString() {
		return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
	}
}
