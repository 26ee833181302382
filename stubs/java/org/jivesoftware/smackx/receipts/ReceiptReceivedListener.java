/*
 * Stand-in: message delivery receipts (XEP-0184) for Smack 3.2.1, which lacks this package; a
 * small working version written for this project on Smack's packet API, with the members the
 * app calls.
 */
package org.jivesoftware.smackx.receipts;

/** Told of each receipt that arrives: who sent it, to whom, and the id of the message received. */
public interface ReceiptReceivedListener {
	void onReceiptReceived(String fromJid, String toJid, String receiptId);
}
