/*
 * Callable that forwards one property write to a BluetoothGattWriter on the main thread. call()
 * only posts a Runnable and returns null at once, so it never waits for the write to finish. The
 * writer is held weakly and checked both in call() and again when the Runnable runs, so a writer
 * collected before either point means nothing is written.
 */
package com.sysanex.sdk.central.task;

import android.os.Handler;
import android.os.Looper;

import com.sysanex.sdk.central.BluetoothGattWriter;
import com.sysanex.sdk.peripheral.PeripheralChangeEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public class ChangeTask<T> implements Callable<Void> {

    private WeakReference<BluetoothGattWriter> writerRef;
    private PeripheralChangeEvent event;
    private T value;

    public ChangeTask(BluetoothGattWriter writer, PeripheralChangeEvent event, T value) {
        writerRef = new WeakReference<BluetoothGattWriter>(writer);
        this.event = event;
        this.value = value;
    }

    @Override
    public Void call() throws Exception {

        if (writerRef.get() != null) {

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    BluetoothGattWriter writer = writerRef.get();
                    if (writer == null) {
                        return;
                    }
                    // Codes 1 to 6 match the CHANGE_ constants of MultiplePropertyChangeBuilder,
                    // and any other code writes nothing. value must be the boxed type its case
                    // casts to (Integer, String or Float); otherwise a ClassCastException is
                    // thrown on the main thread.
                    switch (event.getEvent()) {
                        case 1:
                            writer.changeTxPower((Integer) value);
                            break;
                        case 2:
                            writer.changeProximityUUID((String) value);
                            break;
                        case 3:
                            writer.changeMajor((Integer) value);
                            break;
                        case 4:
                            writer.changeMinor((Integer) value);
                            break;
                        case 5:
                            writer.changeAdvertisementTimeInterval((Float) value);
                            break;
                        case 6:
                            writer.changePassword((String) value);
                            break;
                        default:
                            break;
                    }
                }

            });

        }

        return null;
    }

}
