package net.quaritor.mobicontrol.modalactivity;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.dialog.DialogManager;
import net.quaritor.mobicontrol.dialog.ModalDialog;
import net.quaritor.mobicontrol.messagebox.listener.MessageBoxListener;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.message.DialogResultType;
import net.quaritor.mobicontrol.util.Assert;

/**
 * Activity-backed {@link ModalDialog} that notifies anyone waiting for the user
 * response.
 * 
 */
public abstract class ModalActivityDialog extends ModalDialog {

	/**
	 * Action to display generic login and password box.
	 */
	protected static final String LOGIN_PASSWORD_BOX_ACTION = ".DISPLAY_LOGIN_PASSWORD_BOX";

	public static final String MODAL_EXTRA = "net.quaritor.mobicontrol.modalactivity.ModalActivityDialog.MODAL";

	/**
	 * Calling activities are stored in this static array for later "attach"
	 */
	private static final List<ModalActivityDialog> INSTANCES;

	static {
		INSTANCES = new ArrayList<ModalActivityDialog>();
	}

	/**
	 * Add specific instance to the array of instances
	 * 
	 * @param activity
	 * @return instance ID
	 */
	static synchronized int addInstance(ModalActivityDialog activity) {
		// Reuses the first freed (null) slot so the list does not grow without bound and existing
		// IDs never shift; adding the same instance twice returns its existing ID.
		int candidate = -1;
		for (int i = 0; i < INSTANCES.size(); i++) {
			ModalActivityDialog eachActivity = INSTANCES.get(i);
			if(eachActivity == activity) {
				return i;
			} else if (candidate < 0 && eachActivity == null) {
				candidate = i;
			}
		}
		if(candidate < 0){
			INSTANCES.add(activity);
			candidate = INSTANCES.size() - 1;
		} else {
			INSTANCES.set(candidate, activity);
		}
		return candidate;
	}

	/**
	 * attaches an activity to its instance. Returns null if the instanceId is
	 * out of boundaries or the stored instance is null.
	 * 
	 * @return an instance of {@link ModalActivityDialog} or null
	 */
	static synchronized ModalActivityDialog attachActivity(int instanceId) {
		// The ID of a removed instance still passes the bounds check but yields null.
		if(instanceId >= 0 && instanceId < INSTANCES.size()) {
			return INSTANCES.get(instanceId);
		} else {
			return null;
		}
	}

	/**
	 * Removes instance given, leaving its slot free so other instance IDs stay valid
	 * 
	 * @param activity
	 */
	private static synchronized void removeInstance(ModalActivityDialog activity) {
		int index = INSTANCES.indexOf(activity);
		if (index >= 0) {
			// The slot is nulled rather than removed, because removal would shift every later
			// index and break IDs already handed out.
			INSTANCES.set(index, null);
		}
	}

	private DialogResultType result;

	private boolean resultSent;

	private final Object resultSignal = new Object();

	private Optional<MessageBoxListener> listener = Optional.absent();

	public ModalActivityDialog(DialogManager dialogManager) {
		super(dialogManager);
		resultSent = false;
	}

	public ModalActivityDialog(DialogManager dialogManager, MessageBoxListener listener) {
		super(dialogManager);
		this.listener = Optional.of(listener);
	}

	/**
	 * ModalDialog to signal that it has been shown and it is safe to retrieve a result.
	 */
	@Override
	protected void showDialogImpl() {
		synchronized (resultSignal) {
			// Reset on every show so waitResult waits for this showing's answer, not one left over
			// from an earlier one.
			resultSent = false;
		}
	}

	@Override
	protected void hideDialog() {
		// Callers must use the two-argument form, which records a result and wakes waiters; hiding
		// without a result would leave waitResult to time out.
		throw new IllegalStateException("This should never be called.");
	}

	public void hideDialog(DialogResultType result , String encryptedPassword) {
		super.hideDialog();

		removeInstance(this);
		synchronized (resultSignal) {
			this.result = result;
			resultSent = true;
			// notifyAll wakes every thread blocked in waitResult, not just one.
			resultSignal.notifyAll();
		}
		// The listener is called outside the resultSignal lock, so a slow listener does not block
		// waiters.
		if(listener.isPresent()) {
			listener.get().processResult(result,encryptedPassword);
		}
	}

	public DialogResultType waitResult(long timeout) throws InterruptedException {
		// A zero or negative timeout is rejected, since wait(0) would block with no limit.
		Assert.isTrue(timeout > 0, "timeout must be greater than 0");

		long endTime = System.currentTimeMillis() + timeout;
		long remainingTime = timeout;
		synchronized (resultSignal) {

			// must check for timeout, or when the message box is canceled the
			// wait call would block forever
			while (!resultSent && remainingTime > 0) {
				resultSignal.wait(remainingTime);
				if (!resultSent) {
					// wait can return before the result arrives, so the remaining time is
					// recomputed from the fixed deadline; e.g. with timeout 5000, a wakeup after
					// 2000 ms waits about 3000 ms more.
					remainingTime = endTime - System.currentTimeMillis();
				}
			}
			if (!resultSent) {
				// A timeout is reported as InterruptedException, so by type alone callers cannot
				// tell it from a real thread interrupt.
				throw new InterruptedException("Timeout waiting for dialog result");
			}
			return result;
		}
	}

}
