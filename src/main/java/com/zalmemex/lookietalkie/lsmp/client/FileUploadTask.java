/*
 * Uploads one file as a multipart POST to the file server whose URL the LSMPClient singleton
 * supplies, and reports each stage as an Android Message to the client's handler when one is set.
 * run() opens the file at the uploader's path and puts session, user, category, OTP, size, name
 * and three extra values in the query string. It then streams the file in chunks of up to 512 KiB,
 * sending a progress message after each, and reads the reply. The streams, URL and connection are
 * kept on the shared FileUploader, whose status is polled for cancellation between chunks and set
 * back to idle at the end. Every message carries the same extras Bundle, so the receiver can tell
 * uploads apart.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;
import android.os.Message;

import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Holds only the request values for one upload; the streams and the connection live on the
 * uploader, whose status field is read between chunks and reset when run ends.
 */
final class FileUploadTask implements Runnable {
   private final String additionalInfo1;
   private final String additionalInfo2;
   private final String additionalInfo3;
   private final Bundle extras;
   private final int fileCategoryId;
   private final String otp;
   private FileUploader uploader;

   FileUploadTask(FileUploader uploader, Bundle extras, int fileCategoryId, String otp, String additionalInfo1, String additionalInfo2, String additionalInfo3) {
      this.uploader = uploader;
      this.extras = extras;
      this.fileCategoryId = fileCategoryId;
      this.otp = otp;
      this.additionalInfo1 = additionalInfo1;
      this.additionalInfo2 = additionalInfo2;
      this.additionalInfo3 = additionalInfo3;
   }

   public final void run() {
      // These are declared outside the try so the finally block can log them whatever the outcome;
      // responseCode stays 0 if the request never got a status.
      StringBuilder responseBody = new StringBuilder();
      int responseCode = 0;

      try {
         // This is sent before the file is opened, so a missing file still produces this message
         // followed by a failure message from the catch block.
         if(LSMPClient.getInstance().getMessageHandler() != null) {
            Message startMessage = Message.obtain();
            startMessage.what = 300000;
            startMessage.setData(this.extras);
            LSMPClient.getInstance().getMessageHandler().sendMessage(startMessage);
         }

         new File(this.uploader.filePath);
         this.uploader.inputStream = new FileInputStream(this.uploader.filePath);
         // 524288 bytes is 512 KiB, and each read fills at most this much, so a 1,300,000-byte
         // file goes out in three chunks if reads return full buffers.
         byte[] buffer = new byte[524288];
         // The size comes from available() on the freshly opened stream and is used both as the
         // reported size and as the progress denominator.
         int fileSize = this.uploader.inputStream.available();
         String sessionId = LSMPClient.getInstance().getSessionId();
         String userId = LSMPClient.getInstance().getUserId();
         String fileSizeText = String.valueOf(fileSize);
         String[] pathParts = this.uploader.filePath.split("/");
         // The name is the text after the last '/', or the whole path if it has none.
         String fileName = pathParts[-1 + pathParts.length];
         if(this.uploader.filePath.indexOf(".") > 0) {
            this.uploader.filePath.split("[.]");
         }

         // An empty file is announced with size 1
         String reportedSize;
         if(fileSizeText.trim().equals("0")) {
            reportedSize = "1";
         } else {
            reportedSize = fileSizeText;
         }

         // Every text value is URL-encoded; a null one is sent as "null".
         String query = "?cmd=uploadFile" + "&sessionId=" + URLEncoder.encode(String.valueOf(sessionId), "utf-8") + "&userId=" + URLEncoder.encode(String.valueOf(userId), "utf-8") + "&fileCategoryId=" + this.fileCategoryId + "&OTP=" + URLEncoder.encode(String.valueOf(this.otp), "utf-8") + "&fileSize=" + reportedSize + "&fileName=" + URLEncoder.encode(fileName, "utf-8") + "&additionalInfo1=" + URLEncoder.encode(String.valueOf(this.additionalInfo1), "utf-8") + "&additionalInfo2=" + URLEncoder.encode(String.valueOf(this.additionalInfo2), "utf-8") + "&additionalInfo3=" + URLEncoder.encode(String.valueOf(this.additionalInfo3), "utf-8");
         // String.valueOf turns a null server URL into the text "null", which fails in new URL and
         // lands in the catch block.
         StringBuilder urlText = (new StringBuilder(String.valueOf(LSMPClient.getInstance().getFileServerUrl()))).append(query);
         this.uploader.url = new URL(urlText.toString());
         this.uploader.connection = (HttpURLConnection)this.uploader.url.openConnection();
         // Chunk length 0 picks the default chunk size, so the body is streamed rather than
         // buffered whole in memory before sending.
         this.uploader.connection.setChunkedStreamingMode(0);
         // Allows 5 seconds to connect and 30 seconds for each read of the reply.
         this.uploader.connection.setConnectTimeout(5000);
         this.uploader.connection.setReadTimeout(30000);
         this.uploader.connection.setDoInput(true);
         this.uploader.connection.setDoOutput(true);
         this.uploader.connection.setUseCaches(false);
         this.uploader.connection.setRequestMethod("POST");
         this.uploader.connection.setRequestProperty("Connection", "close");
         // The boundary here must match the one written around the part below, or the server
         // cannot split the body.
         this.uploader.connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + this.uploader.boundary);

         this.uploader.outputStream = new DataOutputStream(this.uploader.connection.getOutputStream());
         // The body layout is CRLF, --boundary, CRLF, the part header, the file bytes, then CRLF,
         // --boundary--, CRLF.
         this.uploader.outputStream.write(("\r\n--" + this.uploader.boundary + "\r\n").getBytes("utf-8"));
         StringBuilder partHeader = (new StringBuilder("Content-Disposition: form-data; name=\"uploadfile\"; filename=\"")).append(fileName).append("\"; filesize=\"");
         String headerSize;
         // Uses the same rule as reportedSize, so the query and the part header give the server
         // the same size.
         if(fileSizeText.trim().equals("0")) {
            headerSize = "1";
         } else {
            headerSize = fileSizeText;
         }

         partHeader.append(headerSize).append("\" \r\n\r\n");
         this.uploader.outputStream.write(partHeader.toString().getBytes("utf-8"));
         if(fileSize != 0) {
            int sent = 0;
            int remaining = fileSize;

            while(remaining > 0) {
               int read = this.uploader.inputStream.read(buffer, 0, 524288);
               this.uploader.outputStream.write(buffer, 0, read);
               sent += read;
               this.uploader.outputStream.flush();
               Message progressMessage = Message.obtain();
               progressMessage.what = 300001;
               // The value is widened to long before multiplying so large files do not overflow
               // int; 600,000,000 bytes times 100 already exceeds Integer.MAX_VALUE. For a
               // 1,000,000-byte file, a first chunk of 524,288 bytes gives 52.
               progressMessage.arg2 = (int) ((long) sent * 100 / fileSize);
               progressMessage.setData(this.extras);
               if(LSMPClient.getInstance().getMessageHandler() != null) {
                  LSMPClient.getInstance().getMessageHandler().sendMessage(progressMessage);
               }
               // The loop ends when available() reports nothing left, rather than by counting
               // against fileSize.
               remaining = this.uploader.inputStream.available();
               // Cancellation is checked only after a chunk has been written and flushed, so at
               // most one more chunk goes out; the thrown exception sends the catch block down its
               // cancel branch.
               if(FileUploader.STATUS_CANCELLED == this.uploader.status) {
                  throw new Exception("cancel uploading Exception");
               }
            }
         } else {
            // An empty file still gets one zero byte of content, matching the size 1 announced in
            // the query and the header, and progress is reported as 0.
            byte[] emptyContent = new byte[1];
            this.uploader.outputStream.write(emptyContent);
            Message progressMessage = Message.obtain();
            progressMessage.what = 300001;
            progressMessage.arg2 = 0;
            progressMessage.setData(this.extras);
            if(LSMPClient.getInstance().getMessageHandler() != null) {
               LSMPClient.getInstance().getMessageHandler().sendMessage(progressMessage);
            }
         }

         this.uploader.outputStream.write(("\r\n--" + this.uploader.boundary + "--\r\n").getBytes("utf-8"));
         this.uploader.outputStream.flush();
         // getResponseCode completes the request and blocks until the server answers or the read
         // timeout passes.
         responseCode = this.uploader.connection.getResponseCode();
         InputStream responseStream;
         // Non-200 replies are read from the error stream so their body can still be logged and
         // parsed.
         if(responseCode == HttpURLConnection.HTTP_OK) {
            responseStream = this.uploader.connection.getInputStream();
         } else {
            responseStream = this.uploader.connection.getErrorStream();
         }

         BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));

         while(true) {
            String line = reader.readLine();
            if(line == null) {
               break;
            }

            // Each line gets '\n' back, so the body ends with a newline even if the server's did
            // not.
            StringBuilder lineWithBreak = (new StringBuilder(String.valueOf(line))).append('\n');
            responseBody.append(lineWithBreak.toString());
         }

         reader.close();
         if(responseCode == HttpURLConnection.HTTP_OK) {
            // The parsed reply is extended with the request values so the success receiver gets
            // both in one map; these keys overwrite any of the same name from the server.
            Map result = ClientMessageDispatcher.parseQuery(responseBody.toString());
            result.put("fileCategoryId", String.valueOf(this.fileCategoryId));
            result.put("reqAdditionalInfo1", this.additionalInfo1);
            result.put("reqAdditionalInfo2", this.additionalInfo2);
            result.put("reqAdditionalInfo3", this.additionalInfo3);
            result.put("userId", userId);
            result.put("fileName", fileName);
            // The real size text is used here, so an empty file reports "0" even though "1" was
            // sent.
            result.put("fileSize", fileSizeText);
            if(LSMPClient.getInstance().getMessageHandler() != null) {
               Message successMessage = Message.obtain();
               successMessage.what = 300002;
               successMessage.obj = result;
               successMessage.setData(this.extras);
               LSMPClient.getInstance().getMessageHandler().sendMessage(successMessage);
            }
         } else {
            String errorCode = "";
            // Only a 412 reply is parsed for an error code; any other non-200 status sends an
            // empty string.
            if(responseCode == HttpURLConnection.HTTP_PRECON_FAILED) {
               Map errorResult = ClientMessageDispatcher.parseQuery(responseBody.toString());
               errorCode = (String)errorResult.get("errorCode");
               errorResult.get("errorMessage");
            }

            if(LSMPClient.getInstance().getMessageHandler() != null) {
               Message failureMessage = Message.obtain();
               failureMessage.what = 300003;
               failureMessage.obj = errorCode;
               failureMessage.setData(this.extras);
               LSMPClient.getInstance().getMessageHandler().sendMessage(failureMessage);
            }
         }
      } catch (Exception exception) {
         DebugLogger.error(FileUploader.class.getSimpleName(), "startUpload exception", exception);
         if(LSMPClient.getInstance().getMessageHandler() != null) {
            Message failureMessage = Message.obtain();
            // The status tells a cancel from any other error; the cancel message carries no obj,
            // and other failures carry the fixed code E93003.
            if(FileUploader.STATUS_CANCELLED == this.uploader.status) {
               failureMessage.what = 300004;
            } else {
               failureMessage.what = 300003;
               failureMessage.obj = "E93003";
            }

            failureMessage.setData(this.extras);
            LSMPClient.getInstance().getMessageHandler().sendMessage(failureMessage);
         }
      } finally {
         if(DebugLogger.isDebugEnabled()) {
            DebugLogger.debug(FileUploader.class.getSimpleName(), "startUpload responsecode=" + responseCode + ", responseBody=" + responseBody.toString());
         }

         // Status is reset even after failure or cancel, and only once the streams and connection
         // are closed, so a new upload cannot have its fields closed here. Errors while closing are
         // ignored, and the first one skips the remaining closes.
         try {
            if(this.uploader.outputStream != null) {
               this.uploader.outputStream.close();
            }

            if(this.uploader.inputStream != null) {
               this.uploader.inputStream.close();
            }

            if(this.uploader.connection != null) {
               this.uploader.connection.disconnect();
            }
         } catch (Exception ignored) {
         }

         this.uploader.status = FileUploader.STATUS_IDLE;
      }
   }
}
