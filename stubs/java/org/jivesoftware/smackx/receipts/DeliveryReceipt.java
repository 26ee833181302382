/*
 * Stand-in: message delivery receipts (XEP-0184) for Smack 3.2.1, which lacks this package; a
 * small working version written for this project on Smack's packet API, with the members the
 * app calls.
 */
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/** The receipt: {@code <received xmlns='urn:xmpp:receipts' id='…'/>}, naming the message received. */
public class DeliveryReceipt implements PacketExtension {
	public static final String NAMESPACE = "urn:xmpp:receipts";
	public static final String ELEMENT = "received";

	private final String id;

	public DeliveryReceipt(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getElementName() {
		return ELEMENT;
	}

	public String getNamespace() {
		return NAMESPACE;
	}

	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "'/>";
	}

	public static class Provider implements PacketExtensionProvider {
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			String id = parser.getAttributeValue("", "id");
			// move past the (empty) element
			while (!(parser.getEventType() == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())))
				parser.next();
			return new DeliveryReceipt(id);
		}
	}
}
