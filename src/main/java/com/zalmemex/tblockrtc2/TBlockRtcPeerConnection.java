/*
 * Wraps one WebRTC PeerConnection and serves as its observer for connection events, SDP create/set
 * results and stats reports. Local SDP from createOffer arrives in onCreateSuccess, and remote SDP
 * passes through setRemoteDescriptionSync. Both are rewritten the same way before use: payload
 * types on the m= line are reordered to prefer a codec, and a=fmtp lines get start bitrate, sample
 * rate and stereo parameters. Most callbacks are posted as tasks to the LooperExecutor, while
 * errors, ICE state changes and stats go straight to the registered observers. setPeerConnection
 * must be called first, since createOffer, getStats, close and setRemoteDescriptionSync do nothing
 * while peerConnection is null.
 */
package com.zalmemex.tblockrtc2;

import com.zalmemex.tblockrtc2.util.Logger;
import com.zalmemex.tblockrtc2.util.LooperExecutor;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * 이 클래스는 webrtc의 peer connection을 wrapping한 클래스이다.
 * peer connection의 SDP, ICE, 통계 이벤트를 처리한다.
 */
public class TBlockRtcPeerConnection implements
    PeerConnection.Observer,
    SdpObserver,
    StatsObserver {

    private final static String TAG = "TBlockRtcPeerConnection";

    /**
     * Null until setPeerConnection is called, and set back to null by close, which turns later
     * getStats and createOffer calls into no-ops.
     */
    PeerConnection peerConnection;
    /**
     * Set in onCreateSuccess to the rewritten SDP that is then posted to SetLocalDescriptionTask.
     */
    SessionDescription localDescription;
    MediaConstraints constraints = null;

    /**
     * Previous video byte counters and timestamps, kept separately for sending and receiving; a
     * timestamp of 0 means no earlier sample exists, so the next stats pass only records a
     * baseline.
     */
    private double lastReceivedTimestamp = 0;
    private BigInteger lastReceivedBytes = BigInteger.ZERO;
    private double lastSentTimestamp = 0;
    private BigInteger lastSentBytes = BigInteger.ZERO;

    private String connectionId;
    /**
     * A duplicate observer is not rejected, so an observer added twice is notified twice per
     * event.
     */
    Vector<TBlockRtcPeer.Observer> observers;
    private LooperExecutor executor;
    /**
     * Becomes true only in createOffer; until then addRemoteIceCandidate drops every candidate.
     */
    boolean offerCreated;
    TBlockRtcPeer.TBlockRtcPeerConnectionParameters connectionParameters;

    /**
     * After flushPendingIceCandidates runs, this is replaced by null, so any later flush does
     * nothing.
     */
    LinkedList pendingIceCandidates;
    private boolean preferOpus;
    private boolean preferPcmu;
    private boolean preferH264;

    /**
     * The three prefer flags are fixed here and never change afterwards, so changing
     * connectionParameters later has no effect on codec preference.
     */
    public TBlockRtcPeerConnection(
        String connectionID, boolean videoCallEnabled, 
        LooperExecutor executor,
        TBlockRtcPeer.TBlockRtcPeerConnectionParameters connectionParameters) {
        this.connectionId = connectionID;
        this.observers = new Vector();
        this.executor = executor;
        this.offerCreated = false;
        this.connectionParameters = connectionParameters;

        this.pendingIceCandidates = new LinkedList();
        // Uses the videoCallEnabled argument, not connectionParameters.videoCallEnabled;
        // onCreateSuccess checks the latter as well.
        this.preferH264 = videoCallEnabled && connectionParameters.videoCodec != null
                        && connectionParameters.videoCodec
                                              .equals(TBlockRtcMediaConfiguration.VideoCodec.H264.toString());
        // preferOpus and preferPcmu test the same audioCodec string, each against its own enum
        // name, and both also require audioCallEnabled.
        this.preferOpus = connectionParameters.audioCallEnabled && connectionParameters.audioCodec != null
                        && connectionParameters.audioCodec
                                              .equals(TBlockRtcMediaConfiguration.AudioCodec.OPUS
                                              .toString());
        this.preferPcmu = connectionParameters.audioCallEnabled && connectionParameters.audioCodec != null
                        && connectionParameters.audioCodec
                                               .equals(TBlockRtcMediaConfiguration.AudioCodec.PCMU
                                               .toString());
    }

    // Moves the codec's payload type to the front of the audio or video m= line.
    private static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        String[] lines = sdpDescription.split("\r\n");
        int mLineIndex = -1;
        String codecRtpMap = null;
        // Group 1 captures the payload type, and (?i) makes the codec name case-insensitive from
        // that point on; for example, "a=rtpmap:111 opus/48000/2" matches codec OPUS and yields
        // "111". The codec text is inserted into the regex as-is.
        Pattern codecPattern = Pattern
            .compile("^a=rtpmap:(\\d+) (?i)" + codec + "(/\\d+)+[\r]?$");
        String mediaDescription = "m=video ";
        if (isAudio) {
            mediaDescription = "m=audio ";
        }
        
        // The loop runs until both an m= line and an rtpmap line have been seen. A later m= line
        // of the same kind overwrites mLineIndex while the rtpmap is still missing, and the first
        // matching rtpmap anywhere in the SDP is the one taken.
        for(int i = 0; i < lines.length && (mLineIndex == -1 || codecRtpMap == null); ++i) {
            if(lines[i].startsWith(mediaDescription)) {
                mLineIndex = i;
            } else {
                Matcher codecMatcher = codecPattern.matcher(lines[i]);
                if(codecMatcher.matches()) {
                  codecRtpMap = codecMatcher.group(1);
                }
            }
        }
        
        if(mLineIndex == -1) {
            Logger.w(TAG, "No " + mediaDescription + " line, so can\'t prefer " + codec);
        } else if(codecRtpMap == null) {
            Logger.w(TAG, "No rtpmap for " + codec);
        } else {
            Logger.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + ", prefer at " + lines[mLineIndex]);
            
            // An m= line reads "m=<media> <port> <proto> <payload types...>", so at least four
            // tokens are needed for there to be any payload type to move.
            String[] origLineParts = lines[mLineIndex].split(" ");
            if(origLineParts.length > 3) {
                StringBuilder newMLine = new StringBuilder();
                int origPartIndex = 0;
                newMLine.append(origLineParts[origPartIndex++]).append(" ");
                newMLine.append(origLineParts[origPartIndex++]).append(" ");
                newMLine.append(origLineParts[origPartIndex++]).append(" ");
                // Example: "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0" with PCMU at 0 becomes "m=audio
                // 9 UDP/TLS/RTP/SAVPF 0 111 103".
                newMLine.append(codecRtpMap);
                
                for (origPartIndex=3; origPartIndex<origLineParts.length; origPartIndex++) {
                    // Skips the original occurrence so the preferred payload type appears only
                    // once.
                    if(!origLineParts[origPartIndex].equals(codecRtpMap)) {
                        newMLine.append(" ").append(origLineParts[origPartIndex]);
                    }
                }
                
                lines[mLineIndex] = newMLine.toString();
                Logger.d(TAG, "Change media description: " + lines[mLineIndex]);
            } else {
                Logger.e(TAG, "Wrong SDP media description format: " + lines[mLineIndex]);
            }

            // The SDP is rebuilt with CRLF after every line, including the last, even when the m=
            // line was malformed and left as it was. When nothing matched, the untouched input
            // string is returned instead.
            StringBuilder newSdpDescription = new StringBuilder();
            for (String line : lines) {
                newSdpDescription.append(line).append("\r\n");
            }

            return newSdpDescription.toString();
        }
        
        return sdpDescription;
    }

    private static String setCodecBitrate(String codec, boolean isVideoCodec, String sdpDescription,
        int bitrateKbps) {
        // Passing 0 for sample rate and channels keeps maxplaybackrate and stereo parameters out
        // of the result.
        return setCodecBitrateAndAudioParams(codec, isVideoCodec, sdpDescription, bitrateKbps, 0, 0);
    }

    // Updates the codec's a=fmtp line, or adds one after its a=rtpmap line if none exists.
    private static String setCodecBitrateAndAudioParams(String codec,
        boolean isVideoCodec, String sdpDescription, int bitrateKbps,
        int samplerate, int channel) {
        
        String[] lines = sdpDescription.split("\r\n");
        Pattern codecPattern = Pattern
            .compile("^a=rtpmap:(\\d+) (?i)" + codec + "(/\\d+)+[\r]?$");
        int codecLineIndex = -1;
        String codecRtpMap = null;

        // Only the first rtpmap line for the codec is used; its payload type selects the fmtp
        // line, and its index marks where a new fmtp line goes.
        for (int i=0; i<lines.length; i++) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                codecLineIndex = i;
                break;
            }
        }

        if (codecRtpMap == null) {
            Logger.w(TAG, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }

        Logger.d(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[codecLineIndex]);
        // Matches only fmtp lines for that payload type whose first parameter is a word name set
        // to a number, such as "a=fmtp:111 minptime=10;useinbandfec=1".
        Pattern formatPattern = Pattern
            .compile("^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$");
        boolean fmtpLineFound = false;
        for (int i=0; i<lines.length; i++) {
            Matcher formatMatcher = formatPattern.matcher(lines[i]);
            if (formatMatcher.matches()) {
                Logger.d(TAG, "Found " + codec + " " + lines[i]);
                // Video gets x-google-start-bitrate in kbps, appended even if one is already
                // present. Audio gets maxaveragebitrate in bits per second, only when none is
                // present; for example, 32 kbps becomes maxaveragebitrate=32000.
                if (isVideoCodec) {
                    lines[i] = lines[i] + "; x-google-start-bitrate="
                        + bitrateKbps;
                } else if (!lines[i].contains("maxaveragebitrate")) {
                    lines[i] = lines[i] + "; maxaveragebitrate="
                        + (bitrateKbps * 1000);
                }

                // Example: samplerate 48000 appends "; maxplaybackrate=48000;
                // sprop-maxcapturerate=48000". The check looks only for maxplaybackrate.
                if (samplerate > 0 && !lines[i].contains("maxplaybackrate")) {
                    lines[i] = lines[i] + "; maxplaybackrate="
                        + samplerate + "; " + "sprop-maxcapturerate" + "="
                        + samplerate;
                }

                // One channel gives stereo=0 and sprop-stereo=0, while two or more give 1; the
                // "stereo" substring test also matches an existing sprop-stereo.
                if (channel > 0 && !lines[i].contains("stereo")) {
                    boolean isChannelStereo = (channel > 1) ? true : false;
                    lines[i] = lines[i] + "; stereo=" 
                        + ((isChannelStereo) ? 1 : 0) + "; " + "sprop-stereo" + "="
                        + ((isChannelStereo) ? 1 : 0);
                }
                
                Logger.d(TAG, "Update remote SDP line: " + lines[i]);
                fmtpLineFound = true;
                // Only the first matching fmtp line is updated.
                break;
            }
        }
      
        StringBuilder newSdpDescription = new StringBuilder();

        for(int i=0; i<lines.length; i++) {
            newSdpDescription.append(lines[i]).append("\r\n");

            // With no fmtp line found, a new one is inserted right after the rtpmap line. Example
            // for audio at 32 kbps, 48000 Hz and 2 channels: "a=fmtp:111 maxaveragebitrate=32000;
            // maxplaybackrate=48000; sprop-maxcapturerate=48000; stereo=1; sprop-stereo=1".
            if (!fmtpLineFound && i == codecLineIndex) {
                StringBuffer fmtpLine = new StringBuffer();
                if (isVideoCodec) {
                    fmtpLine.append("a=fmtp:" + codecRtpMap + " x-google-start-bitrate=" + bitrateKbps);
                } else {
                    fmtpLine.append("a=fmtp:" + codecRtpMap + " maxaveragebitrate=" + (bitrateKbps * 1000));
                    if (samplerate > 0) {
                        fmtpLine.append("; maxplaybackrate=" + samplerate + "; sprop-maxcapturerate=" + samplerate);
                    }
                    if (channel > 0) {
                        boolean isChannelStereo = (channel > 1) ? true : false;
                        fmtpLine.append("; stereo="
                            + ((isChannelStereo) ? 1 : 0) + "; " + "sprop-stereo" + "="
                            + ((isChannelStereo) ? 1 : 0));
                    }
                }
                Logger.d(TAG, "Add remote SDP line: " + fmtpLine.toString());
                newSdpDescription.append(fmtpLine).append("\r\n");
            }
        }

        return newSdpDescription.toString();
    }

    /**
     * Collects width, height, frame rate and bandwidth from the ssrc reports for video send and
     * receive, plus available bandwidth from VideoBwe. Audio ssrc reports are skipped. Byte
     * counters persist in fields between calls, so the bandwidth figure depends on the previous
     * call.
     */
    private String buildStatsJson(StatsReport[] reports) {
        final TBlockRtcPeer.ClientType clientType = connectionParameters.clientType;
        final TBlockRtcStatsInfo statsInfoForSending = new TBlockRtcStatsInfo();
        final TBlockRtcStatsInfo statsInfoForReceiving = new TBlockRtcStatsInfo();

        for (StatsReport report : reports) {
            Map<String, String> reportMap = getStatsValues(report); 
            // A report counts as sending when its type is "ssrc" and its id contains both "ssrc"
            // and "send"; the next branch does the same with "recv".
            if (report.type.equals("ssrc") 
                && report.id.contains("ssrc") 
                && report.id.contains("send")) {
                if (!reportMap.get("mediaType").equals("audio")) {
                    if (reportMap.get("mediaType").equals("video")) {
                        statsInfoForSending.setVideoWidth(reportMap.get("googFrameWidthSent"));
                        statsInfoForSending.setVideoHeight(reportMap.get("googFrameHeightSent"));
                        statsInfoForSending.setFrameRate(reportMap.get("googFrameRateSent"));
                        BigInteger currentBytes = BigInteger.valueOf(Long.valueOf(reportMap.get("bytesSent")));
                        // On the first sample, no rate can be computed, so the raw byte total
                        // itself is reported and stored as the baseline.
                        if (0 == lastSentTimestamp) {
                            lastSentBytes = currentBytes;
                            lastSentTimestamp = report.timestamp;
                            statsInfoForSending.setBandWidth(String.valueOf(lastSentBytes));
                        } else {
                            BigInteger speed = BigInteger.ZERO;
                            if (BigInteger.ZERO != currentBytes) {
                                double elapsedMillis = report.timestamp - lastSentTimestamp;
                                double elapsedSeconds = elapsedMillis / 1000.0;
                                // The byte delta divided by the elapsed time, taken as
                                // milliseconds, gives bytes per second; times 8 and divided by
                                // 1024 gives kbit/s. Example: 256000 more bytes over 2000 ms is
                                // 128000 B/s, which gives 1000.
                                BigInteger packetSpeed = BigInteger.valueOf((long)((currentBytes.subtract(lastSentBytes).floatValue())/elapsedSeconds));
                                speed = packetSpeed.multiply(BigInteger.valueOf(8)).divide(BigInteger.valueOf(1024));
                            }

                            // The baseline moves forward on every sample, so each figure covers
                            // only the interval since the previous stats call.
                            lastSentBytes = currentBytes;
                            lastSentTimestamp = report.timestamp;
                            statsInfoForSending.setBandWidth(String.valueOf(speed));
                        }
                    }
                }
            } else if (report.type.equals("ssrc") 
                && report.id.contains("ssrc") 
                && report.id.contains("recv")) {
                if (!reportMap.get("mediaType").equals("audio")) {
                    if (reportMap.get("mediaType").equals("video")) {
                        statsInfoForReceiving.setVideoWidth(reportMap.get("googFrameWidthReceived"));
                        statsInfoForReceiving.setVideoHeight(reportMap.get("googFrameHeightReceived"));
                        statsInfoForReceiving.setFrameRate(reportMap.get("googFrameRateReceived"));
                        BigInteger currentBytes = BigInteger.valueOf(Long.valueOf(reportMap.get("bytesReceived")));
                        // Same baseline and rate steps as for sending, using bytesReceived and the
                        // receive-side fields.
                        if (0 == lastReceivedTimestamp) {
                            lastReceivedBytes = currentBytes;
                            lastReceivedTimestamp = report.timestamp;
                            statsInfoForReceiving.setBandWidth(String.valueOf(lastReceivedBytes));
                        } else {
                            BigInteger speed = BigInteger.ZERO;
                            if (BigInteger.ZERO != currentBytes) {
                                double elapsedMillis = report.timestamp - lastReceivedTimestamp;
                                double elapsedSeconds = elapsedMillis / 1000.0;
                                BigInteger packetSpeed = BigInteger.valueOf((long)((currentBytes.subtract(lastReceivedBytes).floatValue())/elapsedSeconds));
                                speed = packetSpeed.multiply(BigInteger.valueOf(8)).divide(BigInteger.valueOf(1024));
                            }

                            lastReceivedBytes = currentBytes;
                            lastReceivedTimestamp = report.timestamp;
                            statsInfoForReceiving.setBandWidth(String.valueOf(speed));
                        }
                    }
                }
            } else if (report.type.equals("VideoBwe")) {
                // A single VideoBwe report fills the available bandwidth for both directions.
                statsInfoForSending.setAvailableBandwidth(reportMap.get("googAvailableSendBandwidth"));
                statsInfoForReceiving.setAvailableBandwidth(reportMap.get("googAvailableReceiveBandwidth"));
            }
        }

        Object jsonStatsResult = null;
        // The client type decides which info objects are put into the JSON: sending only,
        // receiving only, or both.
        if (clientType == TBlockRtcPeer.ClientType.SEND_ONLY) {
            jsonStatsResult = TBlockRtcJson.makeStatsJson(this, clientType, statsInfoForSending);
        } else if (clientType == TBlockRtcPeer.ClientType.RECV_ONLY) {
            jsonStatsResult = TBlockRtcJson.makeStatsJson(this, clientType, statsInfoForReceiving);
        } else if (clientType == TBlockRtcPeer.ClientType.SEND_RECV) {
            jsonStatsResult = TBlockRtcJson.makeStatsJson(this, clientType, statsInfoForSending, statsInfoForReceiving);
        }

        return jsonStatsResult.toString();
    }

    private Map<String, String> getStatsValues(StatsReport report) {
        Map<String,String> statsMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            // A later value with the same name overwrites an earlier one.
            statsMap.put(value.name, value.value);
        }
        return statsMap;    
    }

    /**
     * Applies the queued candidates to peerConnection in insertion order. If peerConnection is
     * null they are dropped, and in either case the queue is discarded.
     */
    final void flushPendingIceCandidates() {
        if (this.pendingIceCandidates != null) {
            Iterator pendingIt = this.pendingIceCandidates.iterator();
            while(pendingIt.hasNext()) {
                IceCandidate pendingCandidate = (IceCandidate)pendingIt.next();
                if (peerConnection != null) {
                    peerConnection.addIceCandidate(pendingCandidate);
                }
            }
            this.pendingIceCandidates = null;
        }
    }
 
    public void addObserver(TBlockRtcPeer.Observer observer) {
        observers.add(observer);
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        // Candidates that arrive before createOffer has set offerCreated, or when there is no
        // executor, are silently ignored. Otherwise they are applied later on the executor.
        if (this.executor != null && this.offerCreated == true) {
            this.executor.execute(new AddIceCandidateTask(this, candidate));
        }
    }

    public void close() {
        Logger.d(TAG, "Closing peer connection.");
        try {
            if (this.peerConnection != null) {
                Logger.d(TAG, "Closing peer connection. iceConnectionState=" + peerConnection.iceConnectionState());
                // close() is called only when ICE is CONNECTED or COMPLETED, whereas dispose()
                // runs whenever a connection exists.
                if (PeerConnection.IceConnectionState.CONNECTED == peerConnection.iceConnectionState()
                    || PeerConnection.IceConnectionState.COMPLETED == peerConnection.iceConnectionState()) {
                    Logger.d(TAG, "Closing peer connection close1");
                    this.peerConnection.close();
                    Logger.d(TAG, "Closing peer connection close2");
                }

                Logger.d(TAG, "Closing peer connection dispose1");
                this.peerConnection.dispose();
                Logger.d(TAG, "Closing peer connection dispose2");
                // Clearing the reference makes a second close call a no-op.
                this.peerConnection = null;
                Logger.d(TAG, "Closing peer connection dispose3");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Logger.d(TAG, "Closing peer connection done.");
    }

    public void createAnswer(MediaConstraints sdpMediaConstraints) {
        // No peerConnection check happens here, and offerCreated stays unchanged on the answering
        // side.
        this.executor.execute(new CreateAnswerTask(this, sdpMediaConstraints));
    }

    public void createOffer(MediaConstraints sdpMediaConstraints) {
        // The constraints are stored even when there is no peer connection, but no offer is
        // created in that case.
        this.constraints = sdpMediaConstraints;
        if (this.peerConnection != null) {
            Logger.d(TAG, "PC Create OFFER");
            // Set before createOffer runs, so remote candidates are accepted from this point on.
            // The offer comes back through onCreateSuccess or onCreateFailure, because this object
            // is the SdpObserver.
            this.offerCreated = true;
            this.peerConnection.createOffer(this, constraints);
        }
    }

    public String getConnectionID() {
        return connectionId;
    }
    
    public PeerConnection getPeerConnection() {
        return peerConnection;
    }
    
    public void getStats() {
        if (this.peerConnection != null) {
            // Passes no track, and the results arrive in onComplete.
            this.peerConnection.getStats(this, null);
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        executor.execute(new NotifyRemoteStreamAddedTask(this, stream));
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        // buildStatsJson runs once, and every observer gets the same JSON.
        if (observers != null) {
            // Runs directly in the stats callback rather than on the executor, so the byte-counter
            // fields are updated on that callback's thread.
            String stats = buildStatsJson(reports);
            Iterator it = observers.iterator();
            while (it.hasNext()) {      
                TBlockRtcPeer.Observer observer = (TBlockRtcPeer.Observer)it.next();
                observer.onStats(stats);
            }
        }
    }

    @Override
    public void onCreateFailure(String errMsg) {
        Iterator it = this.observers.iterator();
        while(it.hasNext()) {
            TBlockRtcPeer.Observer observer = (TBlockRtcPeer.Observer)it.next();
            // Every observer gets code ERTIM0205 with the same fixed suffix, whichever create call
            // failed.
            observer.onPeerConnectionError("ERTIM0205", errMsg + " Local createOffer failed");
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // The assert is checked only when assertions are enabled; otherwise a second success
        // simply overwrites localDescription.
        assert(this.localDescription == null);
        
        String description = sdp.description;
        // Codec preference runs first. If both preferOpus and preferPcmu were true, PCMU would be
        // applied last and end up first on the m= line.
        if(connectionParameters.audioCallEnabled && this.preferOpus) {
            description = preferCodec(description, TBlockRtcMediaConfiguration.AudioCodec.OPUS.toString(), true);
        }

        if(connectionParameters.audioCallEnabled && this.preferPcmu) {
            description = preferCodec(description, TBlockRtcMediaConfiguration.AudioCodec.PCMU.toString(), true);
        }

        if(connectionParameters.videoCallEnabled && this.preferH264) {
            description = preferCodec(description, TBlockRtcMediaConfiguration.VideoCodec.H264.toString(), false);
        }

        // The start bitrate is applied to VP8, VP9 and H264 in turn, and a codec missing from the
        // SDP leaves it unchanged.
        if (connectionParameters.videoCallEnabled
            && connectionParameters.videoStartBitrate > 0) {
            description = setCodecBitrate(TBlockRtcMediaConfiguration.VideoCodec.VP8.toString(), true, description,
                connectionParameters.videoStartBitrate);
            description = setCodecBitrate(TBlockRtcMediaConfiguration.VideoCodec.VP9.toString(), true, description,
                connectionParameters.videoStartBitrate);
            description = setCodecBitrate(TBlockRtcMediaConfiguration.VideoCodec.H264.toString(), true, description,
                connectionParameters.videoStartBitrate);
        }

        // Only OPUS receives the sample-rate and channel parameters; PCMU gets the bitrate alone.
        if ((connectionParameters.audioCallEnabled && connectionParameters.audioStartBitrate > 0)) {
            description = setCodecBitrateAndAudioParams(TBlockRtcMediaConfiguration.AudioCodec.OPUS.toString(), false, description,
                connectionParameters.audioStartBitrate, connectionParameters.audioSamplerate,
                connectionParameters.audioChannels);
            description = setCodecBitrate(TBlockRtcMediaConfiguration.AudioCodec.PCMU.toString(), false, description,
                connectionParameters.audioStartBitrate);
        }

        this.localDescription = new SessionDescription(sdp.type, description);
        // Setting the local description is deferred to the executor, and its outcome returns
        // through onSetSuccess or onSetFailure.
        executor.execute(new SetLocalDescriptionTask(this, this.localDescription));
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Posted to the executor so that the candidate reaches observers off the callback thread.
        executor.execute(new NotifyIceCandidateTask(this, candidate));
    }
    
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        executor.execute(new NotifyIceCandidatesRemovedTask(this, candidates));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        Logger.d(TAG, "IceConnectionState: " + iceConnectionState);

        if (observers != null) {
            Iterator it = observers.iterator();
            while (it.hasNext()) {      
                TBlockRtcPeer.Observer observer = (TBlockRtcPeer.Observer)it.next();  
                // Delivered synchronously on the callback thread, with this connection passed so
                // observers can tell connections apart.
                observer.onIceStatusChanged(iceConnectionState, this);
            }
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        Logger.d(TAG, "IceConnectionReceiving changed to " + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState gatheringState) {
        Logger.d(TAG, "IceGatheringState: " + gatheringState);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        executor.execute(new NotifyRemoteStreamRemovedTask(this, stream));
    }

    @Override
    public void onRenegotiationNeeded() {
        Logger.d(TAG, "[datachannel] onRenegotiationNeeded called");
    }

    @Override
    public void onSetFailure(String errMsg) {
        Iterator it = this.observers.iterator();
        while(it.hasNext()) {
            TBlockRtcPeer.Observer observer = (TBlockRtcPeer.Observer)it.next();
            // Code ERTIM0206 with a setLocalDescription suffix is sent for any set failure,
            // including remote description failures, because this object observes both.
            observer.onPeerConnectionError("ERTIM0206", errMsg + " Local setLocalDescription failed");
        }
    }
    
    @Override
    public void onSetSuccess() {
        if (executor != null) {
            // Both local and remote set operations report here, and CheckSdpStateTask is posted
            // for each.
            executor.execute(new CheckSdpStateTask(this));
        }
    }
    
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logger.d(TAG, "SignalingState: " + signalingState);
        
        switch (signalingState) {
            default:
                break;
        }
    }
    
    public boolean removeObserver(TBlockRtcPeer.Observer observer) {
        // Removes only the first occurrence and returns whether the observer was registered.
        return observers.remove(observer);
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        // Unlike addRemoteIceCandidate, this is not gated on offerCreated.
        executor.execute(new RemoveIceCandidatesTask(this, candidates));
    }

    public void setPeerConnection(PeerConnection peer) {
        this.peerConnection = peer;
    }

    protected void setRemoteDescription(SessionDescription sdp) {
        // Posts the work to the executor instead of touching the peer connection on the calling
        // thread.
        this.executor.execute(new SetRemoteDescriptionTask(this, sdp));
    }

    protected void setRemoteDescriptionSync(SessionDescription sdp) {
        // With no peer connection, the remote SDP is dropped without any error reported.
        if (this.peerConnection != null) {
            String description = sdp.description;
            if (this.preferOpus) {
                description = preferCodec(description, TBlockRtcMediaConfiguration.AudioCodec.OPUS.toString(), true);
            }

            if (this.preferPcmu) {
                description = preferCodec(description, TBlockRtcMediaConfiguration.AudioCodec.PCMU.toString(), true);
            }

            if (this.preferH264) {
                description = preferCodec(description, TBlockRtcMediaConfiguration.VideoCodec.H264.toString(), false);
            }

            // Unlike onCreateSuccess, the bitrate blocks here do not check videoCallEnabled or
            // audioCallEnabled. The prefer flags already include audioCallEnabled, and for video
            // the constructor's argument.
            if (connectionParameters.videoStartBitrate > 0) {
                description = setCodecBitrate(TBlockRtcMediaConfiguration.VideoCodec.VP8.toString(), true, description,
                    connectionParameters.videoStartBitrate);
                description = setCodecBitrate(TBlockRtcMediaConfiguration.VideoCodec.VP9.toString(), true, description,
                    connectionParameters.videoStartBitrate);
                description = setCodecBitrate(TBlockRtcMediaConfiguration.VideoCodec.H264.toString(), true, description,
                    connectionParameters.videoStartBitrate);
            }

            if (connectionParameters.audioStartBitrate > 0) {
                description = setCodecBitrateAndAudioParams(TBlockRtcMediaConfiguration.AudioCodec.OPUS.toString(), false, description,
                    connectionParameters.audioStartBitrate, connectionParameters.audioSamplerate,
                    connectionParameters.audioChannels);
                description = setCodecBitrate(TBlockRtcMediaConfiguration.AudioCodec.PCMU.toString(), false, description,
                    connectionParameters.audioStartBitrate);
            }

            Logger.d(TAG, "Set remote SDP.");
            SessionDescription sdpRemote = new SessionDescription(sdp.type, description);
            // The result arrives in onSetSuccess or onSetFailure.
            this.peerConnection.setRemoteDescription(this, sdpRemote);
        }
    }
}
