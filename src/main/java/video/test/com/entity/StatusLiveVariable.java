package video.test.com.entity;

/**
 * Live status of one display: set true by the decoder thread once the stream's first picture
 * can be decoded. Every set calls the listener's onChange() on the thread that sets it, so
 * listeners that touch views must move to the UI thread themselves.
 */
public class StatusLiveVariable {

	private boolean liveAvailable = false;
	private ChangeListener listener;

	public boolean isLiveAvailable() {
		return liveAvailable;
	}

	public void setLiveAvailable(boolean liveAvailable) {
		this.liveAvailable = liveAvailable;
		if (listener != null) {
			listener.onChange();
		}
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public interface ChangeListener {
		void onChange();
	}
}
