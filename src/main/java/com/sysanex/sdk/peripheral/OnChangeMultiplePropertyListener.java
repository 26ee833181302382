package com.sysanex.sdk.peripheral;

/** rollbackStatus: -1 no rollback, 1 rolled back, 0 rollback failed. */
public interface OnChangeMultiplePropertyListener {

	public void onChangeMultiplePropertyCompleted(MultiplePropertyChangeBuilder builder);

	public void onChangeMultiplePropertyFailed(MultiplePropertyChangeBuilder builder, int failedIndex, int rollbackStatus);

}
