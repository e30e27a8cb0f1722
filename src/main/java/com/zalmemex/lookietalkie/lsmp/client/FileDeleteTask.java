/*
 * Captures a file delete's arguments when it is built and hands them unchanged to
 * FileDeleter.deleteFile when run. The delete therefore happens on whichever thread executes this
 * Runnable, not on the caller's.
 */
package com.zalmemex.lookietalkie.lsmp.client;

/**
 * Runs one file delete on its own thread.
 */
final class FileDeleteTask implements Runnable {
	private final FileDeleter deleter;
	private final int fileCategoryId;
	private final String otp;
	private final String fileTransferId;
	private final String additionalInfo1;
	private final String additionalInfo2;
	private final String additionalInfo3;

	FileDeleteTask(FileDeleter deleter, int fileCategoryId, String otp, String fileTransferId, String additionalInfo1,
			String additionalInfo2, String additionalInfo3) {
		this.deleter = deleter;
		this.fileCategoryId = fileCategoryId;
		this.otp = otp;
		this.fileTransferId = fileTransferId;
		this.additionalInfo1 = additionalInfo1;
		this.additionalInfo2 = additionalInfo2;
		this.additionalInfo3 = additionalInfo3;
	}

	@Override
	public void run() {
		// Nothing this call returns or reports is handled here, and a second run would send the
		// same delete again with the same arguments.
		deleter.deleteFile(fileCategoryId, otp, fileTransferId, additionalInfo1, additionalInfo2, additionalInfo3);
	}
}
