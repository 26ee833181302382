/*
 * Stand-in: message delivery receipts (XEP-0184) for Smack 3.2.1, which lacks this package; a
 * small working version written for this project on Smack's packet API, with the members the
 * app calls.
 */
package org.jivesoftware.smackx.receipts;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * One per connection. Hands received receipts to the listeners and, with auto receipts on,
 * answers each incoming message that asks for a receipt.
 */
public class DeliveryReceiptManager implements PacketListener {
	private static final Map<Connection, DeliveryReceiptManager> instances = new WeakHashMap<Connection, DeliveryReceiptManager>();

	private final Connection connection;
	private volatile boolean autoReceipts;
	private final CopyOnWriteArrayList<ReceiptReceivedListener> listeners = new CopyOnWriteArrayList<ReceiptReceivedListener>();

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
		connection.addPacketListener(this, new PacketExtensionFilter(DeliveryReceipt.NAMESPACE));
	}

	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	public void enableAutoReceipts() {
		autoReceipts = true;
	}

	public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
		listeners.addIfAbsent(listener);
	}

	/** Asks the receiver of this message for a receipt. */
	public static void addDeliveryReceiptRequest(Message message) {
		message.addExtension(new DeliveryReceiptRequest());
	}

	public void processPacket(Packet packet) {
		DeliveryReceipt receipt = (DeliveryReceipt) packet.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
		if (receipt != null) {
			for (ReceiptReceivedListener l : listeners)
				l.onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId());
		}
		if (autoReceipts && packet.getExtension(DeliveryReceiptRequest.ELEMENT, DeliveryReceipt.NAMESPACE) != null) {
			Message ack = new Message(packet.getFrom(), Message.Type.normal);
			ack.addExtension(new DeliveryReceipt(packet.getPacketID()));
			connection.sendPacket(ack);
		}
	}
}
