package norvefen.fellow.invite;

import norvefen.util.SoundSearcher;

/**
 * Index matching of the contact list: does value start with keyword? A keyword character that is
 * a Korean initial consonant (ㄱ…ㅎ) matches any syllable beginning with it; other characters
 * compare ignoring case, so "a" falls under the section "A".
 */
public class StringMatcher {

	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null || value.length() < keyword.length()) {
			return false;
		}
		for (int i = 0; i < keyword.length(); i++) {
			char k = keyword.charAt(i);
			char v = value.charAt(i);
			if (SoundSearcher.isInitialSound(k) ? SoundSearcher.getInitialSound(v) != k
					: Character.toUpperCase(v) != Character.toUpperCase(k)) {
				return false;
			}
		}
		return true;
	}
}
