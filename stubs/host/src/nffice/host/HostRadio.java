/*
 * Stand-in, not part of the app: the SMS radio of the device that stubs/host plays (a SIM with
 * signal). Robolectric's SmsManager only records a message and has no SMS service to split one;
 * this shadow splits the text, prints each message the app sends and reports it sent.
 */
package nffice.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class HostRadio extends ShadowSmsManager {

	/** UCS-2 parts: one of up to 70 characters, else parts of 67 (the rest holds the header). */
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<>();
		int size = text.length() <= 70 ? 70 : 67;
		for (int i = 0; i == 0 || i < text.length(); i += size) {
			parts.add(text.substring(i, Math.min(text.length(), i + size)));
		}
		return parts;
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts,
			ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
		super.sendMultipartTextMessage(to, center, parts, sent, delivered);
		System.out.println("[device] SMS sent to " + to + ": " + String.join("", parts));
		for (int i = 0; sent != null && i < sent.size(); i++) {
			try {
				sent.get(i).send(Activity.RESULT_OK);
			} catch (PendingIntent.CanceledException e) {
				// the app cancelled it
			}
		}
	}
}
