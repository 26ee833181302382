/*
 * Callbacks InviteAsync uses to hand back fields from a successful SMS or email reply.
 */
package norvefen.fellow.invite;

import java.util.HashMap;

public interface InviteListener {

	void getSMSCode(HashMap<String, String> tempmap);

	void SucceceEmail(HashMap<String, String> tempmap);
}
