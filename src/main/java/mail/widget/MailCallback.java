package mail.widget;

/**
 * Notified of taps on the empty area of a DetectEmptyAreaRecyclerView (where no child is under
 * the finger).
 */
public interface MailCallback {
	/** A tap on the empty area. */
	public void onNoChildClick();

	/** A long press on the empty area. */
	public void onNoChildLongClick();
}
