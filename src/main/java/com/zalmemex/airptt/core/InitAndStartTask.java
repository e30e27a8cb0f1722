/*
 * Runs on a background thread to configure the PTTPlayer's media player and connect it to the
 * session's current channel. Holding a lock on the media player, it sets initializing and
 * registers the player's listener objects. It then applies send, buffering, VAD, authentication
 * and socket time-out settings from the channel and provisioning data. Unless the player is
 * already started, it picks a URI and calls setDataSourceUri, prepare and start in that order.
 * initializing is cleared in a finally block, and StopTask skips its work while that flag is set.
 */
package com.zalmemex.airptt.core;

import android.media.MediaRecorder;

import com.zalmemex.airptt.util.CommonUtil;
import com.zalmemex.airptt.util.FileLogger;
import com.zalmemex.tblock.android.util.Logger;
import com.zalmemex.tblock.poa.core.Statistics;
import com.zalmemex.tblock.poa.core.controller.Controller;

class InitAndStartTask implements Runnable {
	final PTTPlayer player;
	InitAndStartTask(PTTPlayer player){
		this.player = player;
	}
	public void run() {
		// Background priority keeps this setup and the blocking connect below the UI thread's
		// priority.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if (Logger.isDebugEnabled() == true) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "initAndStart run begin" + player.getDebugInfo());
		}
		FileLogger.write("initAndStart", "run", "begin", player.getDebugInfo());
		// The lock is taken on the media player instance, which StopTask also locks, so init and
		// stop on the same instance do not interleave. With no media player at all, nothing is
		// configured and only the progress view is hidden.
		if (player.mediaPlayer != null) {
			synchronized (player.mediaPlayer) {
				player.initializing = true;
				try {
					if (player.mediaPlayer == null) {
						player.mediaPlayer = player.createMediaPlayer();
					}

					player.mediaPlayer.setApplicationId("YOUR_APPLICATION_ID");
					player.mediaPlayer.setLicenseKey("YOUR_LICENSE_KEY");
					// Listeners are registered before the connect below, so events raised while
					// connecting reach the player's listener objects.
					player.mediaPlayer.setOnStartedListener(player.onStartedListener);
					player.mediaPlayer.setOnErrorListener(player.onErrorListener);
					player.mediaPlayer.setOnStoppedListener(player.onStoppedListener);
					player.mediaPlayer.setOnChannelLockedListener(player.onChannelLockedListener);
					player.mediaPlayer.setOnChannelUnlockedListener(player.onChannelUnlockedListener);
					player.mediaPlayer.setOnChannelJoinedListener(player.onChannelJoinedListener);
					player.mediaPlayer.setOnChannelLeavedListener(player.onChannelLeavedListener);
					player.mediaPlayer.setOnTrackDataRenderedListener(player.onTrackDataRenderedListener);
					player.mediaPlayer.setOnMessageReceivedListener(player.onMessageReceivedListener);
					player.mediaPlayer.setOnCustomMessageReceivedListener(player.onCustomMessageReceivedListener);
					player.mediaPlayer.setOnTrackDataReceivedListener(player.onTrackDataReceivedListener);
					player.mediaPlayer.setOnKeepAliveReceivedListener(player.onKeepAliveReceivedListener);
					player.mediaPlayer.setOnLeavedByDuplicatedChannelLoginListener(player.onLeavedByDuplicatedChannelLoginListener);
					// Group call
					player.mediaPlayer.setOnGroupListener(player.onGroupListener);
					player.mediaPlayer.setOnGroupLockListener(player.onGroupLockListener);

					player.mediaPlayer.setSosModel(400);
					player.mediaPlayer.setSendFps(10);
					player.mediaPlayer.setSendMediaCodec("05");
					player.mediaPlayer.setSendAudioChannelCount(1);
					player.mediaPlayer.setRecvBufferingTime(0);
					if (CommonUtil.isRecordSourceTypeCommunicationModeDevice()) {
						player.mediaPlayer.setAudioRecordSourceType(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
					}
					// Channel audio quality picks the send sample rate, compared without regard to
					// case. "high" or "HIGH" gives 32000 and "middle" gives 16000, while any other
					// value or null gives 8000.
					if (player.session.curChannel.chAudioQuality != null) {
						if (player.session.curChannel.chAudioQuality.equalsIgnoreCase("high")) {
							player.mediaPlayer.setSendAudioSampleRate(32000);
						} else if (player.session.curChannel.chAudioQuality.equalsIgnoreCase("middle")) {
							player.mediaPlayer.setSendAudioSampleRate(16000);
						} else {
							// low or default
							player.mediaPlayer.setSendAudioSampleRate(8000);
						}
					} else {
						player.mediaPlayer.setSendAudioSampleRate(8000);
					}

					// A tot of -1 leaves the engine's lock time-out untouched; any other value, 0
					// included, is passed to setLockTOTSec.
					if (player.session.curChannel.tot != -1) 
						player.mediaPlayer.setLockTOTSec(player.session.curChannel.tot);

					// VAD
					if (player.session.provision == null || player.session.provision.vad.equals("0")
							|| player.session.provision.vad.length() == 0 || player.session.provision.vad.equals("")) {
						// VAD is off when there is no provisioning or its vad value is "0" or
						// empty. Any other value, such as "1", turns it on.
						player.mediaPlayer.setVADEnabled(false);
					} else {
						player.mediaPlayer.setVADEnabled(true);
					}
					
					player.mediaPlayer.setAuthKey1("airptt");
					
					player.mediaPlayer.setAuthKey2(player.session.chPassword);

					// KeepAlive
					if (player.session.provision == null || player.session.provision.keepAliveTime.length() == 0
							|| player.session.provision.keepAliveTime.equals("")) {
						// Without a provisioned keep-alive, the socket read time-out is 60000 ms.
						// Otherwise keepAliveTime is multiplied by 1000, so "30" gives 30000 ms. A
						// non-numeric value throws NumberFormatException, which the catch below
						// handles, skipping the connect.
						player.mediaPlayer.setRtspSocketSoTimeOut(60000);
					} else {
						player.mediaPlayer.setRtspSocketSoTimeOut(Integer.parseInt(player.session.provision.keepAliveTime) * 1000);
					}
					player.mediaPlayer.setRtspSocketConnectTimeOut(3000);
					// Statistics.enabled is set through the class, so this switches statistics off
					// for the whole process, not just this player.
					Statistics.enabled = false;

					/* connect rtsp */

					if (player.mediaPlayer.getState() != Controller.STATE_STARTED) {
						// Only a player not yet started connects; an already started one just has
						// its progress hidden in the else branch.
						String uri = null;
						boolean encrypt = false;
						// A non-empty otpURL takes priority and is used as given, and chUrl is
						// used only when otpURL is null or empty. If both are empty, no URI is
						// set, nothing starts and starting keeps its value.
						if (player.session.curChannel.otpURL != null && player.session.curChannel.otpURL.length() > 0) {
							uri = player.session.curChannel.otpURL;
							encrypt = player.session.curChannel.isEncrypted;
							if (encrypt) {
								// For encrypted channels the auth packet is sent before the data
								// source is set and the connect begins.
								player.sendAuthPacket(player.session.authPacket);
							}
							
							FileLogger.write("start", "run", uri, "" + player.mediaPlayer.getState());
							player.mediaPlayer.setDataSourceUri(uri);
							player.mediaPlayer.prepare(null);
							player.mediaPlayer.start(0);
							// starting is cleared only after start(0) returns. If prepare or start
							// throws, the catch runs and starting stays as it was.
							player.starting = false;
						} else if (player.session.curChannel.chUrl != null && player.session.curChannel.chUrl.length() > 0) {
							uri = player.session.curChannel.chUrl;

							encrypt = player.session.curChannel.isEncrypted;
							if (encrypt) {
								player.sendAuthPacket(player.session.authPacket);
							}
							// With authType "1" the OTP is added to the query. "/ch" becomes
							// "/ch?OTP=a&OTP2=b", "/ch?" becomes "/ch?OTP=a", and "/ch?x=1"
							// becomes "/ch?x=1&OTP=a"; only the first form adds OTP2.
							if (player.session.curChannel.authType.equals("1") && uri != null && uri.length() > 0) {
								// If authType is 1, the OTP is appended to the uri.
								if (uri.contains("?") == false) {
									uri = uri + "?OTP=" + player.session.curChannel.otp + "&OTP2="
											+ player.session.curChannel.otp2;
								} else {
									if (uri.charAt(uri.length() - 1) == '?') {
										uri = uri + "OTP=" + player.session.curChannel.otp;
									} else {
										uri = uri + "&OTP=" + player.session.curChannel.otp;
									}
								}
							}

							FileLogger.write("start", "run", uri, "" + player.mediaPlayer.getState());
							player.mediaPlayer.setDataSourceUri(uri);
							player.mediaPlayer.prepare(null);
							player.mediaPlayer.start(0);
								 
							player.starting = false;
						}

					} else {
						if (player.channelView != null) {
							player.channelView.hideProgress();
						}
					} 

				} catch (Exception e) {
					// Any failure during configuration or connect is logged and the progress view
					// hidden. No stop is issued here.
					Logger.error(PTTPlayer.class.getSimpleName(), "initAndStart Exception", e);
					if (player.channelView != null) {
						player.channelView.hideProgress();
					}
				} finally {
					// Cleared in finally, so a failed start does not leave StopTask refusing to
					// run.
					player.initializing = false;
				}
			}
		} else {
			if (player.channelView != null) {
				player.channelView.hideProgress();
			}
		}
		FileLogger.write("initAndStart", "run", "end", player.getDebugInfo());
		if (Logger.isDebugEnabled() == true) {
			Logger.debug(PTTPlayer.class.getSimpleName(), "initAndStart run end" + player.getDebugInfo());
		}
	}
}
