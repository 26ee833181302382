/*
 * Checks SoundSearcher.matchString: a query consonant matches a syllable's initial and other
 * characters match exactly. Empty queries match and null text never does.
 */
package norvefen.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundSearcherTest {

	@Test
	public void initialConsonantsMatchSyllablesAnywhereAndOtherCharactersExactly() {
		assertTrue(SoundSearcher.matchString("김동수", "ㄱㄷ"));
		assertTrue(SoundSearcher.matchString("김동수", "ㄷ수"));
		assertTrue(SoundSearcher.matchString("김동수", ""));
		assertFalse(SoundSearcher.matchString("까치", "ㄱ")); // ㄲ is its own initial
		// The query's order must be kept within the text.
		assertFalse(SoundSearcher.matchString("김동수", "ㄷㄱ"));
		assertFalse(SoundSearcher.matchString("김동수", "김동수님"));
		assertFalse(SoundSearcher.matchString(null, "ㄱ"));
	}
}
