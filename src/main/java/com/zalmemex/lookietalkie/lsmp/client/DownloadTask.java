/*
 * Runs one file download on its own thread, started by FileDownloader.startDownload. It shares
 * state with that downloader: it stores the URL, connection and streams on the downloader's fields
 * and polls the downloader's volatile status to notice a cancel. It posts messages to the
 * LSMPClient handler, each carrying the same bundle: a start message, one progress message per
 * chunk read, and then exactly one of completion, failure or cancel. Whatever happens, the finally
 * block resets the status to idle and closes the shared streams and connection so the next
 * download can start.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

/**
 * The Class DownloadTask.
 */
final class DownloadTask implements Runnable
{
	/**
	 * Holds fileCategoryId and fileTransferId, and is attached to every message so the receiver
	 * can tell which transfer a message belongs to.
	 */
	private final Bundle bundle;
	/**
	 * The task writes url, connection, outputStream and inputStream on this object, reads status
	 * to detect a cancel, and sets status back to idle when it finishes.
	 */
	private FileDownloader downloader;
	private final int								 fileCategoryId;
	private final String							 otp;
	private final String	 additionalInfo1;
	private final String	 additionalInfo2;
	private final String	 additionalInfo3;
	/**
	 * The full target path including the file name; createUniqueFile may change the name if a file
	 * already exists there.
	 */
	private final String	 savePath;
	
	
	DownloadTask(FileDownloader downloader, Bundle bundle, int fileCategoryId, String otp,
				String additionalInfo1, String additionalInfo2, String additionalInfo3, String savePath)	
	{
		super();		
		this.downloader = downloader;
		this.bundle = bundle;
		this.fileCategoryId	= fileCategoryId;
		this.otp = otp;
		this.additionalInfo1 = additionalInfo1;
		this.additionalInfo2 = additionalInfo2;
		this.additionalInfo3 = additionalInfo3;
		this.savePath = savePath;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// Stays 0 if the request fails before a status line arrives, and the debug log in finally
		// then shows 0.
		int responsecode = 0;
		StringBuilder responseBody = new StringBuilder();
		
		int totalBytesRead = 0;
		// Set only on a 200 reply, so the catch block deletes a partial file only when one was
		// actually created.
		File downloadedFile = null;		
		
		try {
			
			// 파일 다운로드 시작 메시지
			if (LSMPClient.getInstance().getMessageHandler() != null) {
				
				Message message = Message.obtain();
				message.what = 300010;	// 파일 다운로드 시작
				message.setData(bundle);
				
				LSMPClient.getInstance().getMessageHandler().sendMessage(message);
			}

			String sessionId = LSMPClient.getInstance().getSessionId();
			String userId = LSMPClient.getInstance().getUserId();
			
			StringBuffer parameter = new StringBuffer();
			// The parameters go in the query string even though the method is POST. String.valueOf
			// turns a null argument into the text "null" before encoding, and fileCategoryId is an
			// int, so it needs no encoding.
			parameter.append("?cmd=downloadFile")
					 .append("&sessionId=" + URLEncoder.encode(String.valueOf(sessionId), "UTF-8"))
					 .append("&userId=" + URLEncoder.encode(String.valueOf(userId), "UTF-8"))
					 .append("&fileCategoryId=" + fileCategoryId)
					 .append("&OTP=" + URLEncoder.encode(String.valueOf(otp), "UTF-8"))
					 .append("&additionalInfo1=" + URLEncoder.encode(String.valueOf(additionalInfo1), "UTF-8"))
					 .append("&additionalInfo2=" + URLEncoder.encode(String.valueOf(additionalInfo2), "UTF-8"))
					 .append("&additionalInfo3=" + URLEncoder.encode(String.valueOf(additionalInfo3), "UTF-8"));
				
			downloader.url = new URL(LSMPClient.getInstance().getFileServerUrl() + parameter.toString());

			// Open a HTTP connection to the URL
			downloader.connection = (HttpURLConnection)downloader.url.openConnection();

			// Output is enabled with chunked streaming, but nothing is written to the request body
			// before the response is read.
			downloader.connection.setChunkedStreamingMode(2048);
			downloader.connection.setConnectTimeout(10000);
			downloader.connection.setDoInput(true);	// Allow Inputs
			downloader.connection.setDoOutput(true);	// Allow Outputs
			downloader.connection.setUseCaches(false);	// Don't use a Cached Copy
			downloader.connection.setReadTimeout(10000);	// Timeout
			downloader.connection.setRequestMethod("POST");
			downloader.connection.setRequestProperty("Connection", "close");
			
			downloader.connection.connect();
			
			// Blocks until the status line arrives, bounded by the 10-second connect and read
			// timeouts.
			responsecode = downloader.connection.getResponseCode();
			
			// http comm success , 200 = success , 412 = precondition failure but messagebody has errorcode
			if(responsecode == HttpURLConnection.HTTP_OK) {	
				
				// Picks a free name so an existing file at savePath is not overwritten.
				downloadedFile = FileDownloader.createUniqueFile(savePath);
	

				// create a byte array for filling with the file data
				byte buffer[] = new byte[524288];

				downloader.outputStream = new FileOutputStream(downloadedFile);
				downloader.inputStream = downloader.connection.getInputStream();
				// Is -1 when the server sends no Content-Length, which the progress calculation
				// below treats as 0 percent.
				int contentLength = downloader.connection.getContentLength();
				int bytesRead = 0;

				while (true) {

					// A read returns -1 at end of stream, which leaves the loop; the file is
					// complete only when the loop ends this way.
					bytesRead = downloader.inputStream.read(buffer);
					if (bytesRead > 0) {
						downloader.outputStream.write(buffer, 0, bytesRead);
						totalBytesRead += bytesRead;
					}
					else {
						break;
					}
				
					// 파일 다운로드 진행률 응답
					if (LSMPClient.getInstance().getMessageHandler() != null) {
						Message message = Message.obtain();
						message.what = 300011;	// 파일 다운로드 진행 응답
						// The product is computed as a long so that totals above about 21 MB times
						// 100 cannot overflow an int. For example, 262144 of 1048576 bytes gives
						// 25. An unknown length (-1, as with a chunked reply) gives 0.
						message.arg2 = contentLength > 0 ? (int) ((long) totalBytesRead * 100 / contentLength) : 0;
						message.setData(bundle);
						
						LSMPClient.getInstance().getMessageHandler().sendMessage(message);
					}
					
					// Cancellation is checked once per chunk, after that chunk's progress is sent,
					// so a cancel takes effect only after the current read returns. The exception
					// goes to the catch block, which deletes the partial file and sends the cancel
					// message.
					if(downloader.status == FileDownloader.STATUS_CANCELLED) {
						throw new Exception("cancel downloading Exception");
					}																				
				}
				
				// The completion message carries the request's own parameters rather than anything
				// from the response.
				Map<String, String> responseMap = new HashMap<String, String>();
				
				// 파라미터 정보를 응답 전송
				responseMap.put("fileCategoryId", String.valueOf(fileCategoryId));
				responseMap.put("reqAdditionalInfo1", additionalInfo1);
				responseMap.put("reqAdditionalInfo2", additionalInfo2);
				responseMap.put("reqAdditionalInfo3", additionalInfo3);
				
				// Message Handler - success
				if (LSMPClient.getInstance().getMessageHandler() != null) {
							
					Message message = Message.obtain();
					message.what = 300012;	// 파일 다운로드 완료
					message.obj = responseMap;
					message.setData(bundle);
					
					LSMPClient.getInstance().getMessageHandler().sendMessage(message);
				}

			} else if(responsecode == HttpURLConnection.HTTP_PRECON_FAILED) {	
				// Used as the error code when the 412 body is empty.
				String errorCode = "E93004";
	                    
	                downloader.inputStream = downloader.connection.getErrorStream();
	
	                BufferedReader reader = null;
	                
	                // Decodes the error body with the platform default charset and keeps its line
	                // breaks so parseQuery receives the whole text.
	                reader = new BufferedReader(new InputStreamReader(downloader.inputStream));
	                String line;
	                while ((line = reader.readLine()) != null) {
	                      responseBody.append(line + '\n');
	                }
	                reader.close();
	                
	                if(responseBody.toString().length() > 0){                    	
                    	Map<String,String> responseMap = ClientMessageDispatcher.parseQuery(responseBody.toString());
                    	errorCode = responseMap.get("errorCode");
	                }
	                
                	Message message = Message.obtain();
                	message.what = 300013;
                	message.obj = errorCode;
                	message.setData(bundle);
                	LSMPClient.getInstance().getMessageHandler().sendMessage(message);

			} else {
				
				// Every other status code is handled by the catch block as a generic failure.
				throw new Exception("download response error responsecode=" + responsecode);
			}					

		} catch ( Exception e ) {
			DebugLogger.error(FileDownloader.class.getSimpleName() ,
							  "startDownLoad exception", e);

			// Removes the partial file so a failed or cancelled download leaves nothing behind at
			// the unique path.
			if ( downloadedFile != null && downloadedFile.exists() ) {
				downloadedFile.delete();
			}

			// Message Handler - fail
			if (LSMPClient.getInstance().getMessageHandler() != null)
			{
				Message message = Message.obtain();
				// The status read at this point decides between the cancel message and the error
				// message, so only a cancel set before the exception counts as a cancel.
				if(downloader.status == FileDownloader.STATUS_CANCELLED) {
					message.what = 300014;	// 파일 다운로드 취소
				} else {
					message.what = 300013;
					String errorCode = "E93004";
					message.obj = errorCode;
				}
				message.setData(bundle);
				
				LSMPClient.getInstance().getMessageHandler().sendMessage(message);
			}
		} finally {
			if ( DebugLogger.isDebugEnabled() ) {
				DebugLogger.debug(FileDownloader.class.getSimpleName() ,
								  "startDownLoad responsecode=" + responsecode + ", responseBody=" + responseBody.toString());
			}

			// Reset on every path, including the 412 and cancel paths, because startDownload
			// refuses any status other than idle.
			downloader.status = FileDownloader.STATUS_IDLE;

			// Failures while closing are ignored so that cleanup can never throw out of run.
			try	{
				if ( downloader.outputStream != null ) {
					downloader.outputStream.close();
				}
				if ( downloader.inputStream != null ) {
					downloader.inputStream.close();
				}
				if( downloader.connection != null ) {
					downloader.connection.disconnect();
				}
			} catch(Exception e2) {
				
			}
		}
	}


}
