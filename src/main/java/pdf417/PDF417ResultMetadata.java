/*
 * Mutable holder for per-symbol PDF417 details, filled in through setters: segment index and
 * count, last-segment flag, file id, sender, addressee, file name, file size, optional data,
 * timestamp and checksum. isLastSegment is the only getter.
 */
package pdf417;

/**
 * Provides information intrinsic to a PDF417 symbol to the application.
 */
public final class PDF417ResultMetadata {

	private int segmentIndex;
	private String fileId;


	private boolean lastSegment;
	private int segmentCount;
	private String sender;
	private String addressee;
	private String fileName;
	private long fileSize;
	private int[] optionalData;
	private long timestamp;
	private int checksum;

	public PDF417ResultMetadata() {
		// fileSize, segmentCount, timestamp and checksum start at -1 to mark them as not set;
		// segmentIndex, lastSegment and the references keep Java defaults.
		fileSize = -1;
		segmentCount = -1;
		timestamp = -1;
		checksum = -1;
	}

	public boolean isLastSegment() {
		return lastSegment;
	}
	
	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setLastSegment(boolean lastSegment) {
		this.lastSegment = lastSegment;
	}

	/**
	 * Note that setting this will override the optional data which was previously set
	 */
	@Deprecated
	public void setOptionalData(int[] optionalData) {
		// The caller's array is kept by reference, not copied.
		this.optionalData = optionalData;
	}

	public void setSegmentCount(int segmentCount) {
		this.segmentCount = segmentCount;
	}

	public void setSegmentIndex(int segmentIndex) {
		this.segmentIndex = segmentIndex;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
