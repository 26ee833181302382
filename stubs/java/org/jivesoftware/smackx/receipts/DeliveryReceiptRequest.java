/*
 * Stand-in: message delivery receipts (XEP-0184) for Smack 3.2.1, which lacks this package; a
 * small working version written for this project on Smack's packet API, with the members the
 * app calls.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/** The request for a receipt: {@code <request xmlns='urn:xmpp:receipts'/>} in a sent message. */
public class DeliveryReceiptRequest implements PacketExtension {
	public static final String ELEMENT = "request";

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return DeliveryReceipt.NAMESPACE;
	}

	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + DeliveryReceipt.NAMESPACE + "'/>";
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			while (!(parser.getEventType() == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())))
				parser.next();
			return new DeliveryReceiptRequest();
		}
	}
}
