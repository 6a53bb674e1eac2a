package obbetra.filexpertcore.feprogress;

/** What a progress dialog shows of a task: the file now, and how far it is. */
public class ProgressData {
	private String fileName;
	private long done;
	private long total;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getDone() {
		return done;
	}

	public void setDone(long done) {
		this.done = done;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
