/*
 * Entry point for uploads, following the same pattern as FileDownloader. startUpload refuses a
 * request if an upload is in progress or external storage is not mounted, reporting this with one
 * error message. Otherwise it stores the file path on the instance, marks the uploader busy and
 * starts a FileUploadTask on a new thread, passing it this instance. cancelUpload only sets the
 * status flag.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

/**
 * <pre>
 * 파일을 업로드한다. 실제 업로드는 별도의 스레드에서 수행한다.
 * </pre>
 * 
 */
public class FileUploader
{
	private static FileUploader instance = null;
	
	/** 업로드 가능한 상태 */
	public static int STATUS_IDLE = 1;
	/* 취소 상태 */
	public static int STATUS_CANCELLED = 3;
	/* 업로드 중 */
	private static int STATUS_UPLOADING = 2;
	
	private static int STORAGE_UNMOUNTED = 11;	// 익스터널 스토리지 인식불가
	
	/**
	 * Uses the same states as the downloader; any value other than idle makes startUpload refuse a
	 * new request.
	 */
	int status = STATUS_IDLE;
	
	URL url = null;
	HttpURLConnection connection = null;
	/**
	 * Both fields are package-private on the instance; filePath is set by startUpload rather than
	 * passed to the task's constructor.
	 */
	String boundary = "sample_boundary";
	String filePath = "";
	
	DataOutputStream outputStream = null;
	FileInputStream inputStream = null;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private FileUploader() {
		status = FileUploader.STATUS_IDLE;
	}

	public static FileUploader getInstance() {
		if (instance == null) {
			instance = new FileUploader();
		}
		return instance;
	}
	
	/**
	 * <pre>
	 * 서버에 단일 파일을 업로드한다.
	 * </pre>
	 * 
	 * @param fileCategoryId
	 * @param otp
	 * @param filePath
	 * @param fileTransferId
	 * @param additionalInfo1
	 * @param additionalInfo2
	 * @param additionalInfo3
	 */
	public final void startUpload(int fileCategoryId, String otp, String filePath,
			String fileTransferId, String additionalInfo1, String additionalInfo2,
			String additionalInfo3) {
		
		Bundle bundle = new Bundle();
		bundle.putInt("fileCategoryId", fileCategoryId);
		bundle.putString("fileTransferId", fileTransferId);

		int upStatus = status;

		// Only the mount state is checked here, with no test for writability or free space.
		if (upStatus == STATUS_UPLOADING) {
			upStatus = STATUS_UPLOADING;
		} else {
			// Check for a mounted SDCard
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				upStatus = STORAGE_UNMOUNTED;
			}
		}

		if (upStatus != STATUS_IDLE) {
			if ( DebugLogger.isDebugEnabled() ) {
				DebugLogger.debug(getClass().getSimpleName() ,
								  "startUpload upStatus is not available : " + upStatus);
			}

			// Message Handler
			if (LSMPClient.getInstance().getMessageHandler() != null) {
				Message message = Message.obtain();
				message.what = 300003;		
				
				String errorCode = "E93001";		
				message.obj = errorCode;
				message.setData(bundle);
				
				LSMPClient.getInstance().getMessageHandler().sendMessage(message);
			}
			return;
		}
		
		// Stored only after the checks pass, so a refused call leaves the previous path in place.
		this.filePath = filePath;

		// Set before the thread starts, so a second call sees the uploader as busy.
		status = STATUS_UPLOADING;
		
		Thread thread = new Thread(new FileUploadTask(	this, bundle, fileCategoryId, otp, 
														additionalInfo1, additionalInfo2, additionalInfo3));
		thread.start();
	}
	
	/**
	 * <pre>
	 * 파일 업로드를 취소한다.
	 * </pre>
	 */
	public final void cancelUpload() {
		if ( DebugLogger.isDebugEnabled() ) {
			DebugLogger.debug(getClass().getSimpleName() ,
							  "cancelUpload useUpStatus : " + status);
		}

		// Only flags the cancel, and does nothing when the uploader is idle.
		if ( status != STATUS_IDLE ) {
			status = STATUS_CANCELLED;
		}
	}
}
