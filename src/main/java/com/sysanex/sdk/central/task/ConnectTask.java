/*
 * Callable that builds a new BLEConnection for a peripheral and starts its connect on the main
 * thread. When a previous connection is still reachable, it first posts a disconnect of that
 * connection. All constructor inputs are held weakly and read only when call() runs, so any input
 * already collected reaches the BLEConnection constructor as null. The optional listener set
 * through setOnConnectListener receives the new connection on the calling thread before connect is
 * posted, and call() returns that same object.
 */
package com.sysanex.sdk.central.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sysanex.sdk.central.CentralStateProvider;
import com.sysanex.sdk.connection.BLEConnection;
import com.sysanex.sdk.peripheral.Peripheral;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public class ConnectTask implements Callable<BLEConnection> {

	private WeakReference<BLEConnection> bleConnectionRef;
	private WeakReference<Context> contextRef;
	private WeakReference<Peripheral> peripheralRef;
	private WeakReference<com.sysanex.sdk.peripheral.OnConnectListener> listenerRef;
	private WeakReference<ScheduledExecutorService> executorService;
	private WeakReference<CentralStateProvider> providerRef;
	/**
	 * Unlike the other inputs this is held strongly, and it is used only if it is set before
	 * call() runs.
	 */
	private OnConnectListener onConnectListener;
	
	public interface OnConnectListener {
		public void onConnected(BLEConnection bleConnection);
	}
	
	public ConnectTask(BLEConnection bleConnection, Context context, Peripheral peripheral, com.sysanex.sdk.peripheral.OnConnectListener listener, ScheduledExecutorService executorService, CentralStateProvider provider) {
		this.bleConnectionRef = new WeakReference<BLEConnection>(bleConnection);
		this.contextRef = new WeakReference<Context>(context);
		this.peripheralRef = new WeakReference<Peripheral>(peripheral);
		this.listenerRef = new WeakReference<com.sysanex.sdk.peripheral.OnConnectListener>(listener);
		this.executorService = new WeakReference<ScheduledExecutorService>(executorService);
		this.providerRef = new WeakReference<CentralStateProvider>(provider);
	}
	
	@Override
	public BLEConnection call() throws Exception {

		final BLEConnection oldBLEConnection = bleConnectionRef.get();

		// A previous connection that was never given, or has been collected, is treated as no
		// connection.
		if (oldBLEConnection == null) {
			
			final BLEConnection newBLEConnection = new BLEConnection(contextRef.get(), peripheralRef.get(), listenerRef.get(), executorService.get(), providerRef.get());
			
			if (onConnectListener != null) {
				onConnectListener.onConnected(newBLEConnection);
			}
			
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					newBLEConnection.connect();
				}
				
			});

			return newBLEConnection;
		}
		
		// drop the previous connection before opening a new one
		Handler handler = new Handler(Looper.getMainLooper());
		// The disconnect is posted to the same main looper before the connect below. The looper
		// runs posts in order, so the old connection is closed before the new one starts
		// connecting.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				oldBLEConnection.disconnect();
			}
			
		});
		
		final BLEConnection newBLEConnection = new BLEConnection(contextRef.get(), peripheralRef.get(), listenerRef.get(), executorService.get(), providerRef.get());
		
		if (onConnectListener != null) {
			onConnectListener.onConnected(newBLEConnection);
		}
		
		Handler newHandler = new Handler(Looper.getMainLooper());
		newHandler.post(new Runnable() {
			
			@Override
			public void run() {
				newBLEConnection.connect();
			}
			
		});
		
		return newBLEConnection;
		
	}
	
	public void setOnConnectListener(OnConnectListener listener) {
		onConnectListener = listener;
	}
	
}
