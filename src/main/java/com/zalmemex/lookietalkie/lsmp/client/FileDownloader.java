/*
 * Entry point for downloads. startDownload refuses a request unless the status is idle and
 * external storage is mounted, writable and not nearly full. A refusal is reported as one error
 * message; otherwise it marks the downloader busy and runs a DownloadTask on a new thread. The
 * task fills in the url, connection and stream fields and resets the status when it ends.
 * cancelDownload only sets a flag that the task polls between chunks. createUniqueFile picks a
 * path that does not collide with an existing file.
 */
package com.zalmemex.lookietalkie.lsmp.client;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalmemex.lookietalkie.lsmp.client.old.util.DebugLogger;

/**
 * <pre>
 * 파일을 다운로드한다. 실제 다운로드는 별도의 스레드에서 수행한다.
 * </pre>
 * 
 */
public class FileDownloader
{
	private static FileDownloader instance = null;
	
	public static int STATUS_IDLE = 1;	// 다운로드 가능한 상태
	public static int STATUS_CANCELLED = 3;	// 취소 상태
	private static int STATUS_DOWNLOADING = 2;	// 다운로드 중
	
	/**
	 * The storage codes are held in the same variable as the states, so any value other than idle
	 * means the request is refused.
	 */
	private static int STORAGE_UNMOUNTED = 11;	// 익스터널 스토리지 인식불가
	private static int STORAGE_READ_ONLY = 12;	// 익스터널 스토리지 READ ONLY
	private static int STORAGE_LOW_SPACE = 13;	// 익스터널 스토리지 공간 부족
	
	/**
	 * Volatile so a cancel set on the caller's thread is seen by the download thread, and the
	 * task's reset to idle is seen here.
	 */
	volatile int status = STATUS_IDLE;
	
	/**
	 * Package-private so DownloadTask can store its connection and streams here; there is a single
	 * set of these fields, matching the one-download-at-a-time status check.
	 */
	URL url = null;
	HttpURLConnection connection = null;
	FileOutputStream outputStream = null;
	InputStream inputStream = null;
	
	public FileDownloader() {
		status = STATUS_IDLE;
	}
	
	public static FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}
	
	/**
	 * The path must contain a "/", because the text before the last one becomes the directory,
	 * which is created if missing. While a file with the name exists, the name is rebuilt from the
	 * text up to the last dot-separated segment plus "_1." and that segment, and the loop repeats
	 * until the name is free.
	 */
	public static File createUniqueFile(String filePath) {
		
		int index = filePath.lastIndexOf("/");
		String filePathDir = filePath.substring(0, index);
		String fileName = filePath.substring(index + 1, filePath.length());
		
		File fileDir = new File(filePathDir);
		if(!fileDir.exists() || !fileDir.isDirectory()) {
			fileDir.mkdirs();
		}

		File fn = new File(fileDir.getAbsolutePath() + "/" + fileName );			
		while(fn.exists() && fn.isFile()) {
			String postfix = "";
			String tempPostfix = "";
			if(fn.getName().indexOf(".") >= 0) {
				String[] fileNameSplit = fn.getName().split("[.]");
				postfix = fileNameSplit[fileNameSplit.length-1];
				tempPostfix = postfix;
			} 
			
			String prefix = fn.getName().substring(0, fn.getName().replaceFirst(tempPostfix, "").length());
			fileName = prefix + "_1." + postfix;
			fn = new File(fileDir.getAbsolutePath() + "/" +  fileName );
		}
		return fn;
		
	}
	
	/**
	 * <pre>
	 * 서버에 있는 파일을 다운로드한다.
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
	public final synchronized void startDownload(int fileCategoryId, String otp, String filePath,
			String fileTransferId, String additionalInfo1, String additionalInfo2,
			String additionalInfo3) {
		
		Bundle bundle = new Bundle();
		bundle.putInt("fileCategoryId", fileCategoryId);
		bundle.putString("fileTransferId", fileTransferId);
		
		// Any status other than idle, including cancelled until the task's finally block runs,
		// skips the storage checks and leads to a refusal.
		int dnStatus = status;

		if (dnStatus == STATUS_DOWNLOADING) {
			dnStatus = STATUS_DOWNLOADING;
		} else {
			// Check for a mounted SDCard and be sure it's writable
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dnStatus = STORAGE_UNMOUNTED;
			} else {
				File externalFileDir = Environment.getExternalStorageDirectory();
				if (!externalFileDir.canWrite()) {
					dnStatus = STORAGE_READ_ONLY;
				} else if (externalFileDir.getFreeSpace() < 10000L) {	// 10KB
					dnStatus = STORAGE_LOW_SPACE;
				}
			}
		}

		// 다운로드가 불가능한 상태일 경우 에러 메시지 전송
		if (dnStatus != STATUS_IDLE) {
			if ( DebugLogger.isDebugEnabled() ) {
				DebugLogger.debug(getClass().getSimpleName() ,
								  "dnStatus is not available : " + dnStatus);
			}
			
			if (LSMPClient.getInstance().getMessageHandler() != null)
			{
				Message message = Message.obtain();
				message.what = 300013;
				
				String errorCode = "E93002";
				message.obj = errorCode;
				message.setData(bundle);
				
				LSMPClient.getInstance().getMessageHandler().sendMessage(message);
			}
			return;
		}

		// Set before the thread starts, inside the synchronized method, so a second call made at
		// the same moment sees the downloader as busy.
		status = STATUS_DOWNLOADING;

		Thread thread = new Thread(new DownloadTask(this, bundle, fileCategoryId, otp, additionalInfo1,
													additionalInfo2, additionalInfo3, filePath));
		thread.start();
	}

	/**
	 * <pre>
	 * 파일 다운로드를 취소한다.
	 * </pre>
	 */
	public final void cancelDownload() {
		
		if ( DebugLogger.isDebugEnabled() ) {
			DebugLogger.debug(getClass().getSimpleName() ,
							  "cancelDownLoad useDnStatus : " + status);
		}
		
		// Only sets a flag, and does nothing when idle; the running task stops after its current
		// chunk.
		if ( status != STATUS_IDLE ) {
			status = STATUS_CANCELLED;
		}
	}

}
