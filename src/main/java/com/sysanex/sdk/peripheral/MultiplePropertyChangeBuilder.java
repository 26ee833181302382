/*
 * Queues at most one write per peripheral property with the value it replaces. A CommitTask thread
 * applies the queue in order, a RollbackTask thread reverts applied entries newest first, and
 * resume() restarts from a failed entry. Both tasks acquire the shared one-permit semaphore before
 * each write and check its failure flag afterwards, so writes go out one at a time. Each write is
 * posted to the main looper. During a commit the central state moves from authenticated to
 * changing-multiple-property and back at the end. The listener receives code -1 when no rollback
 * ran, 1 after a finished rollback and 0 when the rollback failed.
 */
package com.sysanex.sdk.peripheral;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sysanex.sdk.central.BluetoothGattWriter;
import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.central.CentralStateProviderGetter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

public class MultiplePropertyChangeBuilder {

	private final String TAG = MultiplePropertyChangeBuilder.class.getSimpleName();
	
	/**
	 * These codes bound the range addChangeAction accepts, and they match the event codes
	 * ChangeTask switches on.
	 */
	public final static int CHANGE_TX_POWER = 0x01;
	public final static int CHANGE_PROXIMITY_UUID = 0x02;
	public final static int CHANGE_MAJOR = 0x03;
	public final static int CHANGE_MINOR = 0x04;
	public final static int CHANGE_ADVERTISEMENT_INTERVAL = 0x05;
	public final static int CHANGE_PASSWORD = 0x06;
	
	private BluetoothGattWriter writer;
	private CentralStateProviderGetter stateProviderGetter;
	private PeripheralProvider peripheralProvider;
	private OnChangeMultiplePropertyListener multiplePropertyListener;
	
	/**
	 * Holds the semaphore the tasks acquire before each write and the failure flag they check
	 * after it.
	 */
	private MultipleChangeBinarySemaphore multipleChangeLock;
	private boolean roolbackIfFail = false;
	private int failedActionIndex = -1;
	/**
	 * Set by a commit to the index of the action whose write failed, and -1 until that happens. It
	 * bounds what rollback() reverts and is where resume() restarts, and it keeps its value
	 * between tasks.
	 */
	private int rollbackIndex = -1;
	
	private CommitTask commitTask;
	private RollbackTask rollbackTask;
	
	/**
	 * Insertion order is the write order for a commit and the reverse of the restore order for a
	 * rollback.
	 */
	private LinkedList<ChangeAction> changeActions;
	
	public MultiplePropertyChangeBuilder(BluetoothGattWriter writer, CentralStateProviderGetter stateProviderGetter, OnChangeMultiplePropertyListener multiplePropertyListener,
			MultipleChangeBinarySemaphore multipleChangeLock, PeripheralProvider peripheralProvider) {
		this.changeActions = new LinkedList<ChangeAction>();
		this.writer = writer;
		this.stateProviderGetter = stateProviderGetter;
		this.multiplePropertyListener = multiplePropertyListener;
		this.multipleChangeLock = multipleChangeLock;
		this.peripheralProvider = peripheralProvider;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (ChangeAction action : changeActions) {
			builder.append("(").append(action.toString()).append(")");
		}
		builder.append("]");
		
		return builder.toString();
	}
	
	/**
	 * Builds the same bracketed text as toString.
	 */
	public String snapshot() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (ChangeAction action : changeActions) {
			builder.append("(").append(action.toString()).append(")");
		}
		builder.append("]");
		
		return builder.toString();
		
	}
	
	/**
	 * The previous value is read from the peripheral at this point, not at commit time, and kept
	 * for rollback. value must be the boxed type that internalChange casts it to (Integer, String
	 * or Float); otherwise the later cast throws on the main thread.
	 */
	public <T> boolean addChangeAction(int changeAction, T value) {

		Log.d(TAG, "addChangeAction() : changeAction : " + changeAction + ", value : " + value);
		
		if (changeAction < CHANGE_TX_POWER || changeAction > CHANGE_PASSWORD) return false;
		
		// A second action for a property that is already queued is refused rather than replacing
		// the first: adding CHANGE_MAJOR twice returns false the second time.
		for (ChangeAction action : changeActions) {
			if (action.getAction() == changeAction) return false;
		}
		
		Peripheral peripheral = peripheralProvider.getPeripheral();
		
		ChangeAction<T> newChangeAction = null;
		
		switch (changeAction) {
		case CHANGE_TX_POWER: 
			newChangeAction = new ChangeAction<T>(changeAction, value, peripheral.getCharacteristics().getTxPower()); 
			break;
			
		case CHANGE_PROXIMITY_UUID: 
			newChangeAction = new ChangeAction<T>(changeAction, value, peripheral.getProximityUUID()); 
			break;
			
		case CHANGE_MAJOR: 
			newChangeAction = new ChangeAction<T>(changeAction, value, peripheral.getMajor()); 
			break;
			
		case CHANGE_MINOR: 
			newChangeAction = new ChangeAction<T>(changeAction, value, peripheral.getMinor()); 
			break;
			
		case CHANGE_ADVERTISEMENT_INTERVAL:
			newChangeAction = new ChangeAction<T>(changeAction, value, peripheral.getCharacteristics().getAdvertisementIntervalTime()); 
			break;
			
		case CHANGE_PASSWORD: 
			// The password cannot be read back: rollback writes the one the connection signed in with.
			newChangeAction = new ChangeAction<T>(changeAction, value, peripheral.getPassword()); 
			break;
			
		}
		
		changeActions.addLast(newChangeAction);
		
		return true;
	}
	
	/**
	 * Starts a fresh CommitTask from action 0, or returns false while the previous commit thread
	 * is still alive. The result is reported later by that thread through the listener, not by
	 * this return value.
	 */
	public boolean commit(boolean roolbackIfFail) {

		Log.d(TAG, "commit() : rollbackIfFail : " + roolbackIfFail);
		
		if (commitTask == null) {
			commitTask = new CommitTask(roolbackIfFail, multipleChangeLock, 0);
			commitTask.start();
		} else {
			if (commitTask.isAlive()) return false;
			commitTask = new CommitTask(roolbackIfFail, multipleChangeLock, 0);
			commitTask.start();
		}
		
		return true;
	}
	
	/**
	 * Starts a RollbackTask over actions 0 through rollbackIndex, newest first; while
	 * rollbackIndex is still -1 that list is empty. Returns false while the previous rollback
	 * thread is alive.
	 */
	public boolean rollback() {

		Log.d(TAG, "rollback() is called...");
		
		if (rollbackTask == null) {
			rollbackTask = new RollbackTask(rollbackIndex, multipleChangeLock);
			rollbackTask.start();
		} else {
			if (rollbackTask.isAlive()) return false;
			rollbackTask = new RollbackTask(rollbackIndex, multipleChangeLock);
			rollbackTask.start();
		}
		
		return true;
	}

	/**
	 * Restarts a commit at rollbackIndex with no rollback, so the failed action is sent again.
	 * With actions A, B, C and rollbackIndex 1, A is skipped and B and C are written; with -1 the
	 * commit starts at A.
	 */
	public boolean resume() {

		Log.d(TAG, "resume() is called...");
		
		if (commitTask == null) {
			commitTask = new CommitTask(false, multipleChangeLock, rollbackIndex);
			commitTask.start();
		} else {
			if (commitTask.isAlive()) return false;
			commitTask = new CommitTask(false, multipleChangeLock, rollbackIndex);
			commitTask.start();
		}
		
		return true;
	}
	
	private class CommitTask extends Thread {

		private final String TAG = CommitTask.class.getSimpleName();
		
		private boolean rollbackIfFail;
		private MultipleChangeBinarySemaphore lock;
		private int startIndex;
		
		public CommitTask(boolean rollbackIfFail, MultipleChangeBinarySemaphore lock, int startIndex) {
			this.rollbackIfFail = rollbackIfFail;
			this.lock = lock;
			this.startIndex = startIndex;
			
			setName(TAG);
		}
		
		@Override
		public void run() {
			
			CentralStateProvider centralStateProvider = stateProviderGetter.getCentralStateProvider();
			
			// Only an authenticated central may start a batch, with states compared by identity.
			// In any other state the listener gets a failure carrying the current rollbackIndex,
			// and nothing is written.
			if (centralStateProvider.getCurrentState() == centralStateProvider.getAuthenticatedState()) {
				centralStateProvider.setCurrentState(centralStateProvider.getChangingMultiplePropertyState());
			} else {
				triggerFailureEvent();
				return;
			}
			
			// A new one-permit semaphore per commit means the first acquire never waits and no
			// permit left from an earlier run carries over. The fail flag is cleared for the same
			// reason.
			multipleChangeLock.setBinarySemaphore(new Semaphore(1));
			multipleChangeLock.resetChangeFailFlag();
			if (!changeAllProperties(centralStateProvider, startIndex)) {
				return;
			}
			
		}
		
		/**
		 * Returns true only when every write was sent and the final wait finished. Every other
		 * exit either starts a rollback or reports a failure to the listener, when one is set.
		 */
		private boolean changeAllProperties(CentralStateProvider stateProvider, int startActionIndex) {
			
			int actionIndex = 0;
			boolean returnValue = false;
			Iterator<ChangeAction> iterator = changeActions.iterator();
			
			try {
				// Skips startIndex actions without writing them but still counts them, so
				// actionIndex stays the position in changeActions. A startIndex past the end of
				// the list leaves nothing to write.
				while(actionIndex < startActionIndex) {
					if (iterator.hasNext()) iterator.next();
					actionIndex++;
				}
				
				// each write releases the semaphore once the peripheral has answered
				while(!interrupted() && iterator.hasNext()) {
					
					// Waits for the previous write to be answered before the fail flag is read; on
					// the first pass the permit is already free.
					multipleChangeLock.getBinarySemaphore().acquire();
					
					if (multipleChangeLock.changeFailed() == true) {
						// The flag belongs to the previous write, action actionIndex - 1. With
						// actions A, B, C, a failure of B is seen at actionIndex 2 and gives
						// rollbackIndex 1, so a rollback restores B and then A.
						rollbackIndex = actionIndex - 1;
						if (rollbackIfFail == true) {
							// The state stays changing-multiple-property here; RollbackTask moves
							// it back when it ends.
							rollback();
						} else {
							changeStateToAuthenticatedState(stateProvider);
							triggerFailureEvent();
						}
						// Released only after rollback() has started the new thread, so this
						// permit is what lets the RollbackTask's first acquire proceed.
						multipleChangeLock.getBinarySemaphore().release();
						return returnValue;
					}
					
					ChangeAction action = iterator.next();
					internalChange(action, false);
					actionIndex++;
				}
			} catch (InterruptedException ex) {
				Log.e(TAG, "run() : exception1 : " + ex.getMessage());
				changeStateToAuthenticatedState(stateProvider);
				triggerFailureEvent();
				return returnValue;
			}
			
			try {
				// One more acquire waits for the answer to the last write, which the loop itself
				// never waits for.
				multipleChangeLock.getBinarySemaphore().acquire();
				// interrupted() is Thread.interrupted(), which also clears the status, so each
				// call sees only interrupts that came after the previous call.
				if (rollbackIfFail && !interrupted() && multipleChangeLock.changeFailed()) {
					// the last write failed: rolled back as a failure in the loop is
					rollbackIndex = actionIndex - 1;
					rollback();
					multipleChangeLock.getBinarySemaphore().release();
					return returnValue;
				}
				
				if (multipleChangeLock.changeFailed()) {
					rollbackIndex = actionIndex - 1;
				}
				changeStateToAuthenticatedState(stateProvider);
				if (multiplePropertyListener != null) {
					if (interrupted() || multipleChangeLock.changeFailed()) {
						// The reported index is the last action sent: with three actions all
						// written, actionIndex is 3 and 2 is reported. An empty list reports 0.
						multiplePropertyListener.onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder.this, actionIndex == 0 ? 0 : actionIndex - 1, -1);
					} else {
						multiplePropertyListener.onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder.this);
					}
				}
				multipleChangeLock.getBinarySemaphore().release();
				returnValue = true;
			} catch (InterruptedException ex) {
				Log.e(TAG, "run() : exception2 : " + ex.getMessage());
				changeStateToAuthenticatedState(stateProvider);
				triggerFailureEvent();
			}
			
			return returnValue;
		}
		
		private void changeStateToAuthenticatedState(CentralStateProvider stateProvider) {
			// Moves back only from changing-multiple-property, so any other current state is left
			// as it is.
			if (stateProvider.getCurrentState() == stateProvider.getChangingMultiplePropertyState()) {
				stateProvider.setCurrentState(stateProvider.getAuthenticatedState());
			}
		}
		
		/**
		 * Passes rollbackIndex as the failed index and -1 as the code, meaning no rollback ran.
		 * Before any failure that index is still -1.
		 */
		private void triggerFailureEvent() {
			if (multiplePropertyListener != null) {
				multiplePropertyListener.onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder.this, rollbackIndex, -1);
			}
		}
		
	}
	
	/**
	 * One queued write: the property code, the value to write, and the value read from the
	 * peripheral when it was queued, which is used for rollback.
	 */
	@SuppressWarnings("rawtypes")
	private class ChangeAction<T> {
		
		private int action;
		private T toValue;
		private Object previousValue;
		
		public ChangeAction(int action, T toValue, Object previousValue) {
			this.action = action;
			this.toValue = toValue;
			this.previousValue = previousValue;
		}
		
		public int getAction() {
			return action;
		}
		
		/**
		 * Returns null for a code outside 1 to 6, which addChangeAction never stores.
		 */
		public String getActionInString() {
			String actionResult = null;
			
			switch (action) {
			case CHANGE_TX_POWER: 
				actionResult = "CHANGE_TX_POWER";
				break;
				
			case CHANGE_PROXIMITY_UUID: 
				actionResult = "CHANGE_PROXIMITY_UUID";
				break;
				
			case CHANGE_MAJOR: 
				actionResult = "CHANGE_MAJOR";
				break;
				
			case CHANGE_MINOR: 
				actionResult = "CHANGE_MINOR";
				break;
				
			case CHANGE_ADVERTISEMENT_INTERVAL:
				actionResult = "CHANGE_ADVERTISEMENT_INTERVAL";
				break;
				
			case CHANGE_PASSWORD: 
				actionResult = "CHANGE_PASSWORD";
				break;
				
			}
			
			return actionResult;
		}
		
		public T getToValue() {
			return toValue;
		}
		
		public Object getPreviousValue() {
			return previousValue;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder
			.append("action : ").append(getActionInString())
			.append(", toValue : ").append(toValue)
			.append(", previousValue : ").append(previousValue);
			
			return builder.toString();
		}
		
	}

	/**
	 * Rewrites the previous values of actions 0 to rollbackIndex in reverse order, one at a time
	 * through the same semaphore a commit uses. It then moves the state back to authenticated and
	 * reports code 1 on completion, or 0 on failure.
	 */
	private class RollbackTask extends Thread {
		
		private final String TAG = RollbackTask.class.getSimpleName();
		
		/**
		 * Shadows the builder's field with a copy taken at construction, so a later change to the
		 * builder's rollbackIndex does not affect a running rollback.
		 */
		private int rollbackIndex;
		private MultipleChangeBinarySemaphore lock;
		
		public RollbackTask(int rollbackIndex, MultipleChangeBinarySemaphore lock) {
			this.rollbackIndex = rollbackIndex;
			this.lock = lock;
			
			setName(TAG);
		}
		
		@Override
		public void run() {

			CentralStateProvider centralStateProvider = stateProviderGetter.getCentralStateProvider();
			LinkedList<ChangeAction> rollbackActions = getRollbackActionList();
			Iterator<ChangeAction> iterator = rollbackActions.iterator();
			// the failure that started the rollback is not one of its own writes
			multipleChangeLock.resetChangeFailFlag();
			
			try {
				
				while (!interrupted() && iterator.hasNext()) {
					
					// The first acquire takes the permit a failing CommitTask releases after
					// starting this thread, or the permit left free when rollback() is called
					// after a commit has ended.
					multipleChangeLock.getBinarySemaphore().acquire();
					
					// With a listener set, a failed restore stops the rollback and reports code 0.
					// For example, when restoring B then A, a failure of B's restore is seen
					// before A is sent, so A keeps its new value.
					if (multipleChangeLock.changeFailed() == true) {
						changeStateToAuthenticatedState(centralStateProvider);
						if (multiplePropertyListener != null) {
							triggerFailureEventWithRollbackFail();
							multipleChangeLock.getBinarySemaphore().release();
							return;
						}
					}
					
					ChangeAction action = iterator.next();
					internalChange(action, true);
					
				}
				
			} catch (InterruptedException ex) {
				Log.e(TAG, "run() : exception : " + ex.getMessage());
				changeStateToAuthenticatedState(centralStateProvider);
				if (multiplePropertyListener != null) {
					triggerFailureEventWithRollbackFail();
					multipleChangeLock.getBinarySemaphore().release();
				}
				return;
			}
			
			if (multiplePropertyListener != null) {
				try {
					
					// Runs only when a listener is set: it waits for the answer to the last
					// restore, then reports code 1 with rollbackIndex.
					multipleChangeLock.getBinarySemaphore().acquire();
					changeStateToAuthenticatedState(centralStateProvider);
					if (interrupted()) {
						triggerFailureEventWithRollbackFail();
					} else {
						multiplePropertyListener.onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder.this, rollbackIndex, 1);
					}
				} catch (InterruptedException ex) {
					Log.e(TAG, "run() : exception : " + ex.getMessage());
					triggerFailureEventWithRollbackFail();
				}
			}
			
		}
		
		private void triggerFailureEventWithRollbackFail() {
			multiplePropertyListener.onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder.this, rollbackIndex, 0);
		}
		
		// applied actions up to rollbackIndex, newest first
		private LinkedList<ChangeAction> getRollbackActionList() {
			LinkedList<ChangeAction> rollbackActions = new LinkedList<ChangeAction>();
			Iterator<ChangeAction> iterator = changeActions.iterator();
			
			int counter = 0;
			// Because the test is counter <= rollbackIndex, the failed action itself is included;
			// rollbackIndex -1 gives an empty list.
			while (iterator.hasNext() && counter <= rollbackIndex) {
				ChangeAction action = iterator.next();
				rollbackActions.addFirst(action);
				counter++;
			}
			
			return rollbackActions;
		}
		
		private void changeStateToAuthenticatedState(CentralStateProvider stateProvider) {
			
			if (stateProvider.getCurrentState() == stateProvider.getChangingMultiplePropertyState()) {
				stateProvider.setCurrentState(stateProvider.getAuthenticatedState());
			}
		}
		
	}
	
	
	/**
	 * Posts the write to the main looper and returns at once, so the calling task learns that it
	 * finished only through the semaphore. backToOld picks the captured previous value instead of
	 * the new one, and each case casts to the type its writer method takes.
	 */
	private void internalChange(final ChangeAction action, final boolean backToOld) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				switch(action.getAction()) {
				case CHANGE_TX_POWER: 
					if (backToOld) {
						writer.changeTxPowerWithDelay((Integer) action.getPreviousValue());
					} else {
						writer.changeTxPowerWithDelay((Integer) action.getToValue());
					}
					break;
					
				case CHANGE_PROXIMITY_UUID: 
					if (backToOld) {
						writer.changeProximityUUIDWithDelay((String) action.getPreviousValue());
					} else {
						writer.changeProximityUUIDWithDelay((String) action.getToValue());
					}
					break;
					
				case CHANGE_MAJOR: 
					if (backToOld) {
						writer.changeMajorWithDelay((Integer) action.getPreviousValue());
					} else {
						writer.changeMajorWithDelay((Integer) action.getToValue());
					}
					break;
					
				case CHANGE_MINOR: 
					if (backToOld) {
						writer.changeMinorWithDelay((Integer) action.getPreviousValue());
					} else {
						writer.changeMinorWithDelay((Integer) action.getToValue());
					}
					break;
					
				case CHANGE_ADVERTISEMENT_INTERVAL:
					if (backToOld) {
						writer.changeAdvertisementTimeIntervalWithDelay((Float) action.getPreviousValue());
					} else {
						writer.changeAdvertisementTimeIntervalWithDelay((Float) action.getToValue());
					}
					break;
					
				case CHANGE_PASSWORD: 
					if (backToOld) {
						writer.changePasswordWithDelay((String) action.getPreviousValue());
					} else {
						writer.changePasswordWithDelay((String) action.getToValue());
					}
					break;
					
				}
			}
		});
	}
	
}
