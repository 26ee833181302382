package com.sysanex.sdk.peripheral;

/** 리모트 디바이스와의 연결 이벤트를 받기 위해서 사용 */
public interface OnConnectListener {

	/** 리모트 디바이스와 연결이 이루어졌을 때 실행되는 콜백 */
	public void onConnected(Peripheral peripheral, boolean isAuthenticated);
	
	/** 리모트 디바이스와 연결이 끊어졌을 때 실행되는 콜백 */
	public void onDisconnected(Peripheral peripheral);
	
	/** 리모트 디바이스와 에러가 발생하였을 때 실행되는 콜백 */
	public void onError(Peripheral peripheral);
}
