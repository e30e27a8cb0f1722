/*
 * Builds one stats JSON object per connection, holding SessionID plus send stats, receive stats or
 * both, chosen by client type. The send and receive parts are made by serialising their own
 * JSONObject to a string, so they are nested as JSON text rather than as objects and readers must
 * parse them a second time. Any JSONException is swallowed, which can leave a partly filled
 * object.
 */
package com.zalmemex.tblockrtc2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TBlockRtcJson
{
  /**
   * The fields come straight from one TBlockRtcStatsInfo; if a put fails, the keys added so far
   * are still serialised.
   */
  private static String toSendStatsJson(TBlockRtcStatsInfo statsInfo)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("VideoFrameWidthSent", statsInfo.getVideoWidth());
      json.put("VideoFrameHeightSent", statsInfo.getVideoHeight());
      json.put("VideoFrameRateSent", statsInfo.getFrameRate());
      json.put("VideoBandwidthSent", statsInfo.getBandWidth());
      json.put("AvailableSendBandWidth", statsInfo.getAvailableBandwidth());
    }
    catch (JSONException exception)
    {
    }

    return json.toString();
  }

  /**
   * ConnectionID is repeated inside each receive entry; here it always equals the outer SessionID.
   */
  private static String toRecvStatsJson(TBlockRtcStatsInfo statsInfo, String connectionId)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("ConnectionID", connectionId);
      json.put("VideoFrameWidthReceived", statsInfo.getVideoWidth());
      json.put("VideoFrameHeightReceived", statsInfo.getVideoHeight());
      json.put("VideoFrameRateReceived", statsInfo.getFrameRate());
      json.put("VideoBandwidthReceived", statsInfo.getBandWidth());
      json.put("googAvailableReceiveBandwidth", statsInfo.getAvailableBandwidth());
    }
    catch (JSONException exception)
    {
    }

    return json.toString();
  }

  /**
   * For SEND_ONLY and RECV_ONLY, statsInfos[0] is used. For SEND_RECV, [0] is send and [1] is
   * receive, so passing fewer infos throws ArrayIndexOutOfBoundsException, which is not caught. A
   * null client type yields only SessionID, and recvStats always holds exactly one entry.
   */
  public static JSONObject makeStatsJson(TBlockRtcPeerConnection connection, TBlockRtcPeer.ClientType clientType, TBlockRtcStatsInfo... statsInfos)
  {
    JSONObject statsJson = new JSONObject();
    JSONArray recvStats = new JSONArray();
    try
    {
      statsJson.put("SessionID", connection.getConnectionID());

      if (clientType == TBlockRtcPeer.ClientType.SEND_ONLY)
      {
        statsJson.put("sendStats", toSendStatsJson(statsInfos[0]));
      }
      else if (clientType == TBlockRtcPeer.ClientType.RECV_ONLY)
      {
        recvStats.put(toRecvStatsJson(statsInfos[0], connection.getConnectionID()));

        statsJson.put("recvStats", recvStats);
      }
      else if (clientType == TBlockRtcPeer.ClientType.SEND_RECV)
      {
        statsJson.put("sendStats", toSendStatsJson(statsInfos[0]));

        recvStats.put(toRecvStatsJson(statsInfos[1], connection.getConnectionID()));

        statsJson.put("recvStats", recvStats);
      }
    }
    catch (JSONException exception)
    {
    }

    return statsJson;
  }
}
