package com.mellevel.lib;

/**
 * Recovers lost files of one format from the SD card and reports each one to its delegate.
 */
public interface ICHRecovery {

	interface CHRecoveryDelegate {

		/** A file was written to the recovery path; file_size as Utils.formatFileSize gives it. */
		void fileDidRecovered(String file, String file_size);

		void smsDidRecovered(String sms_json);
	}

	void setDelegate(CHRecoveryDelegate delegate);

	/** Blocks until the run is done or interrupted. */
	void recoverFileFromSDCard(String format);

	void interruptFileRecovery();
}
