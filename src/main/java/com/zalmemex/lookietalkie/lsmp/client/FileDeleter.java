/*
 * Deletes a file on the file server with one blocking HTTP POST on the caller's thread. The whole
 * response body is read, decoded as UTF-8 and parsed into a map, and the request's own parameters
 * are added to that map. Any 200 reply is reported to the LSMPClient handler as a success message,
 * and every other outcome, including an exception, is reported as a failure message. The HTTP
 * status is also returned to the caller.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

/**
 * <pre>
 * 서버에 있는 파일을 삭제한다.
 * </pre>
 * 
 */
public final class FileDeleter {
	/**
	 * Created lazily by getInstance; it holds no per-request state, since deleteFile keeps
	 * everything in locals.
	 */
	private static FileDeleter instance = null;
	
	public static FileDeleter getInstance() {
		if (instance == null) {
			instance = new FileDeleter();
		}
		return instance;
	}
	
	/**
	 * <pre>
	 * 서버에 있는 파일을 삭제한다.
	 * </pre>
	 * 
	 * @param additionalInfo1
	 * @param additionalInfo2
	 * @param additionalInfo3
	 */
	public final int deleteFile(int fileCategoryId, String otp, String fileTransferId,
			String additionalInfo1, String additionalInfo2, String additionalInfo3) {
		
		HttpURLConnection connection = null;
		// Remains 0 when the request fails before a status arrives; the failure message then
		// carries 0 in arg1 and 0 is returned.
		int resultCode = 0;
		// Stays empty after an exception, so parseQuery then receives an empty string.
		String responseBody = "";
		
		try {
			String sessionId = LSMPClient.getInstance().getSessionId();
			String userId = LSMPClient.getInstance().getUserId();
			
			StringBuffer parameter = new StringBuffer();
			// The same query parameters as a download, with the command changed; fileTransferId is
			// not sent and is only echoed back in the message map.
			parameter.append("?cmd=deleteFile")
					 .append("&sessionId=" + URLEncoder.encode(String.valueOf(sessionId), "UTF-8"))
					 .append("&userId=" + URLEncoder.encode(String.valueOf(userId), "UTF-8"))
					 .append("&fileCategoryId=" + fileCategoryId)
					 .append("&OTP=" + URLEncoder.encode(String.valueOf(otp), "UTF-8"))
					 .append("&additionalInfo1=" + URLEncoder.encode(String.valueOf(additionalInfo1), "UTF-8"))
					 .append("&additionalInfo2=" + URLEncoder.encode(String.valueOf(additionalInfo2), "UTF-8"))
					 .append("&additionalInfo3=" + URLEncoder.encode(String.valueOf(additionalInfo3), "UTF-8"));
				
			URL url = new URL(LSMPClient.getInstance().getFileServerUrl() + parameter.toString());
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(5000);	// Connection Timeout
			connection.setReadTimeout(10000);	// Read Timeout
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "close");
			connection.setDoOutput(true);
			
			connection.connect();

			resultCode = connection.getResponseCode();
			
			InputStream inputStream;
			
			// Any non-200 reply is read from the error stream so that the server's error body is
			// still captured and parsed.
			if(resultCode == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
			} else {
				inputStream = connection.getErrorStream();	// Response message
			}
			
			// 응답 본문을 끝까지 읽는다.
			ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
			byte[] readStream = new byte[4096];
			int readLength;
			// All chunks are collected before decoding, so a multi-byte UTF-8 character split
			// across two reads is still decoded correctly.
			while ((readLength = inputStream.read(readStream)) != -1) {
				bodyStream.write(readStream, 0, readLength);
			}
			responseBody = ClientMessageDispatcher.decodeString(bodyStream.toByteArray(), "UTF-8");

			if( inputStream != null )
				inputStream.close();   
			
		} catch ( Exception e ) {
			DebugLogger.error(getClass().getSimpleName() , "startDeleteFile Exception", e);

		} finally {
			if ( DebugLogger.isDebugEnabled() ) {
				DebugLogger.debug(getClass().getSimpleName() ,
								  "startDeleteFile resultCode=" + resultCode + ", responseBody=" + responseBody);
			}

			if(connection != null) {
				try {
					connection.disconnect();
				} catch(Exception se) {}
			}
			
			// Message Handler
			if (LSMPClient.getInstance().getMessageHandler() != null) {
				
				// Built in finally so that a message is sent even after an exception; the request
				// parameters are added on top of whatever the server returned.
				Map<String, String> responseMap = ClientMessageDispatcher.parseQuery(responseBody);
				responseMap.put("fileCategoryId", String.valueOf(fileCategoryId));
				responseMap.put("fileTransferId", fileTransferId);
				responseMap.put("reqAdditionalInfo1", additionalInfo1);
				responseMap.put("reqAdditionalInfo2", additionalInfo2);
				responseMap.put("reqAdditionalInfo3", additionalInfo3);
				
				// Only 200 counts as success; for example a 412 reply, or 0 after an exception,
				// gives the failure message with that code in arg1.
				if (HttpURLConnection.HTTP_OK == resultCode) {
					Message message = Message.obtain();
					message.what = 300015;	// 파일 삭제 요청 성공
					message.arg1 = resultCode;
					message.obj = responseMap;
					
					// Unlike the download bundle, this bundle holds only fileCategoryId;
					// fileTransferId travels in the map instead.
					Bundle data = new Bundle();
					data.putInt("fileCategoryId", fileCategoryId);
					message.setData(data);
					
					LSMPClient.getInstance().getMessageHandler().sendMessage(message);	
					
				} else {
					Message message = Message.obtain();
					message.what = 300016;	// 파일 삭제 요청 실패
					
					message.arg1 = resultCode;
					
					message.obj = responseMap;
					
					Bundle data = new Bundle();
					data.putInt("fileCategoryId", fileCategoryId);
					message.setData(data);
					
					LSMPClient.getInstance().getMessageHandler().sendMessage(message);
				}
			}
		}
		
		// The status is returned so a caller can also act on the result directly, without waiting
		// for the handler message.
		return resultCode;
	}
}
