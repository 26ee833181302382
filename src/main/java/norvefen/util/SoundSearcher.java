package norvefen.util;

/**
 * Korean search by initial consonants: a search character that is an initial consonant
 * (ㄱ…ㅎ) matches every syllable beginning with it ("ㄱㄷ" finds "김동수"); other characters
 * compare as they are. The search may stand anywhere in the value.
 */
public class SoundSearcher {
	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	private static final char[] CHOSUNG = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ',
			'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/** True when c is one of the 19 initial consonants. */
	public static boolean isInitialSound(char c) {
		for (char s : CHOSUNG) {
			if (s == c) {
				return true;
			}
		}
		return false;
	}

	/** The initial consonant of a Hangul syllable, or c itself. */
	public static char getInitialSound(char c) {
		if (c < HANGUL_BEGIN || c > HANGUL_END) {
			return c;
		}
		return CHOSUNG[(c - HANGUL_BEGIN) / (21 * 28)];
	}

	public static boolean matchString(String value, String search) {
		if (value == null || search == null) {
			return false;
		}
		int len = search.length();
		for (int start = 0; start + len <= value.length(); start++) {
			int i = 0;
			for (; i < len; i++) {
				char s = search.charAt(i);
				char v = value.charAt(start + i);
				if (isInitialSound(s) ? getInitialSound(v) != s : v != s) {
					break;
				}
			}
			if (i == len) {
				return true;
			}
		}
		return false;
	}
}
