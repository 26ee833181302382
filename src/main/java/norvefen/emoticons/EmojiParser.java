/*
 * Converts chat text between bracketed emoticon codes such as "[1n01a]" and parenthesized Korean
 * names such as "(미소)". The static block fills two maps that are exact inverses of each other.
 * Code-to-name methods scan for a bracket holding five lowercase letters or digits. Name-to-code
 * methods scan for any parenthesized run with no closing parenthesis inside. Only matches found in
 * the relevant map are touched, so unknown tokens pass through unchanged, and the two count
 * methods report emoticons only when the whole text is a single token.
 */
package norvefen.emoticons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.text.TextUtils;

public class EmojiParser {
	// EmojiMap is [1n01a] to (name) substitution, IEmojiMap is the inverse
	// substitution
	// Emoticons_id is the sorted list of emoticon codes
	public static final Map<String, String> EmojiMap = new HashMap<String, String>();
	/**
	 * Every put into EmojiMap is paired with the reverse put into this map, so a new emoticon
	 * needs both lines or one direction of conversion will miss it.
	 */
	public static final Map<String, String> IEmojiMap = new HashMap<String, String>();
	/**
	 * Filled once from IEmojiMap's values, so it holds each code exactly once.
	 */
	public static final ArrayList<String> Emoticons_id = new ArrayList<String>();
	
	static {
		EmojiMap.put("[1n01a]", "(미소)");
		IEmojiMap.put("(미소)", "[1n01a]");
		EmojiMap.put("[1n02a]", "(찡긋)");
		IEmojiMap.put("(찡긋)", "[1n02a]");
		EmojiMap.put("[1n03a]", "(푸핫)");
		IEmojiMap.put("(푸핫)", "[1n03a]");
		EmojiMap.put("[1n04a]", "(크큭)");
		IEmojiMap.put("(크큭)", "[1n04a]");
		EmojiMap.put("[1n05a]", "(메롱)");
		IEmojiMap.put("(메롱)", "[1n05a]");
		EmojiMap.put("[1n06a]", "(버럭)");
		IEmojiMap.put("(버럭)", "[1n06a]");
		EmojiMap.put("[1n07a]", "(으릉)");
		IEmojiMap.put("(으릉)", "[1n07a]");
		EmojiMap.put("[1n08a]", "(흥)");
		IEmojiMap.put("(흥)", "[1n08a]");
		EmojiMap.put("[1n09a]", "(어엉)");
		IEmojiMap.put("(어엉)", "[1n09a]");
		EmojiMap.put("[1n10a]", "(무안)");
		IEmojiMap.put("(무안)", "[1n10a]");
		EmojiMap.put("[1n11a]", "(뿅뿅)");
		IEmojiMap.put("(뿅뿅)", "[1n11a]");
		EmojiMap.put("[1n12a]", "(지긋)");
		IEmojiMap.put("(지긋)", "[1n12a]");
		EmojiMap.put("[1n13a]", "(쪽쪽)");
		IEmojiMap.put("(쪽쪽)", "[1n13a]");
		EmojiMap.put("[1n14a]", "(뱅글)");
		IEmojiMap.put("(뱅글)", "[1n14a]");
		EmojiMap.put("[1n15a]", "(나근)");
		IEmojiMap.put("(나근)", "[1n15a]");
		EmojiMap.put("[1n16a]", "(실망)");
		IEmojiMap.put("(실망)", "[1n16a]");
		EmojiMap.put("[1n17a]", "(훌쩍)");
		IEmojiMap.put("(훌쩍)", "[1n17a]");
		EmojiMap.put("[1n18a]", "(으으)");
		IEmojiMap.put("(으으)", "[1n18a]");
		EmojiMap.put("[1n19a]", "(당황)");
		IEmojiMap.put("(당황)", "[1n19a]");
		EmojiMap.put("[1n20a]", "(엉엉)");
		IEmojiMap.put("(엉엉)", "[1n20a]");
		EmojiMap.put("[1n21a]", "(절규)");
		IEmojiMap.put("(절규)", "[1n21a]");
		EmojiMap.put("[1n22a]", "(씨익)");
		IEmojiMap.put("(씨익)", "[1n22a]");
		EmojiMap.put("[1n23a]", "(부끄)");
		IEmojiMap.put("(부끄)", "[1n23a]");
		EmojiMap.put("[1n24a]", "(축하)");
		IEmojiMap.put("(축하)", "[1n24a]");
		EmojiMap.put("[1n25a]", "(화남)");
		IEmojiMap.put("(화남)", "[1n25a]");
		EmojiMap.put("[1n26a]", "(공포)");
		IEmojiMap.put("(공포)", "[1n26a]");
		EmojiMap.put("[1n27a]", "(이글)");
		IEmojiMap.put("(이글)", "[1n27a]");
		EmojiMap.put("[1n28a]", "(분노)");
		IEmojiMap.put("(분노)", "[1n28a]");
		EmojiMap.put("[1n29a]", "(악마)");
		IEmojiMap.put("(악마)", "[1n29a]");
		EmojiMap.put("[1n30a]", "(졸림)");
		IEmojiMap.put("(졸림)", "[1n30a]");
		EmojiMap.put("[1n31a]", "(폭죽)");
		IEmojiMap.put("(폭죽)", "[1n31a]");
		EmojiMap.put("[1n32a]", "(선물)");
		IEmojiMap.put("(선물)", "[1n32a]");
		EmojiMap.put("[1n33a]", "(케익)");
		IEmojiMap.put("(케익)", "[1n33a]");
		EmojiMap.put("[1n34a]", "(돈돈)");
		IEmojiMap.put("(돈돈)", "[1n34a]");
		EmojiMap.put("[1n35a]", "(담배)");
		IEmojiMap.put("(담배)", "[1n35a]");
		EmojiMap.put("[1n36a]", "(전화)");
		IEmojiMap.put("(전화)", "[1n36a]");
		EmojiMap.put("[1n37a]", "(치맥)");
		IEmojiMap.put("(치맥)", "[1n37a]");
		EmojiMap.put("[1n38a]", "(안주)");
		IEmojiMap.put("(안주)", "[1n38a]");
		EmojiMap.put("[1n39a]", "(똥똥)");
		IEmojiMap.put("(똥똥)", "[1n39a]");
		EmojiMap.put("[1n40a]", "(복복)");
		IEmojiMap.put("(복복)", "[1n40a]");
		EmojiMap.put("[1n41a]", "(브이)");
		IEmojiMap.put("(브이)", "[1n41a]");
		EmojiMap.put("[1n42a]", "(따봉)");
		IEmojiMap.put("(따봉)", "[1n42a]");
		EmojiMap.put("[1n43a]", "(오키)");
		IEmojiMap.put("(오키)", "[1n43a]");
		EmojiMap.put("[1n44a]", "(주먹)");
		IEmojiMap.put("(주먹)", "[1n44a]");
		EmojiMap.put("[1n45a]", "(박수)");
		IEmojiMap.put("(박수)", "[1n45a]");
		EmojiMap.put("[1n46a]", "(하트)");
		IEmojiMap.put("(하트)", "[1n46a]");
		EmojiMap.put("[1n47a]", "(커피)");
		IEmojiMap.put("(커피)", "[1n47a]");
		EmojiMap.put("[1n48a]", "(맥주)");
		IEmojiMap.put("(맥주)", "[1n48a]");
		EmojiMap.put("[1n49a]", "(소주)");
		IEmojiMap.put("(소주)", "[1n49a]");
		EmojiMap.put("[1n50a]", "(밥밥)");
		IEmojiMap.put("(밥밥)", "[1n50a]");

		// collect all emoticon codes and sort them
		Iterator<Map.Entry<String, String>> iterator = IEmojiMap.entrySet().iterator();
		Emoticons_id.clear();
		while(iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			Emoticons_id.add(entry.getValue());
		}
		// HashMap iteration order is unspecified, so this sort gives the stable order; the
		// zero-padded two-digit numbers make string order match numeric order, e.g. "[1n09a]"
		// before "[1n10a]".
		Collections.sort(Emoticons_id);
	}
	public static int Emoji_Count2(String textString) {
		// substitute all instances
		String returnTextString = textString;
		// A match runs from a "(" to the next ")", so "a (미소) b (foo)" yields "(미소)" and "(foo)",
		// and only the first is counted.
		Pattern pattern = Pattern.compile("(\\([^\\)]+\\))");
		Matcher matcher = pattern.matcher(textString);
		int count = 0;
		while(matcher.find()) {
			String found = matcher.group();
			if(IEmojiMap.get(found) != null) {
				returnTextString = returnTextString.replace(found, IEmojiMap.get(found));
				count++;
			}
		}
		// Names are at most 4 characters long ("(미소)" is 4, "(흥)" is 3), so any longer text
		// returns 0: "(미소)" gives 1 but "(미소)!" gives 0, making this true only for a message that
		// is a single name.
		if(textString.length() > 4)
			count = 0;
		
		return count;
	}
	public static int Emoji_Count(String textString) {
		// substitute all instances
		String returnTextString = textString;
		// Exactly five characters between the brackets, lowercase letters or digits only:
		// "[1n01a]" matches, "[1N01A]" does not.
		Pattern pattern = Pattern.compile("(\\[[a-z0-9]{5}\\])");
		Matcher matcher = pattern.matcher(textString);
		int count = 0;
		while(matcher.find()) {
			String found = matcher.group();
			if(EmojiMap.get(found) != null) {
				returnTextString = returnTextString.replace(found, EmojiMap.get(found));
				count++;
			}
		}
		// Each code is 7 characters long, so a count survives only when the text is exactly one
		// code: "[1n01a]" gives 1, "[1n01a] " gives 0.
		if(textString.length() > 7)
			count = 0;
		
		return count;
	}
	public static String emojiText(String textString) {
		// substitute all instances
		String returnTextString = textString;
		Pattern pattern = Pattern.compile("(\\[[a-z0-9]{5}\\])");
		Matcher matcher = pattern.matcher(textString);
		while(matcher.find()) {
			String found = matcher.group();
			if(EmojiMap.get(found) != null) {
				// Matching runs over the original text while replacements go to the copy;
				// String.replace swaps every occurrence at once, so a repeated code is replaced on
				// its first find and later finds change nothing.
				returnTextString = returnTextString.replace(found, EmojiMap.get(found));
			}
		}

		return returnTextString;
	}

	public static boolean isEmojiText(String textString) {
		boolean ans = false;
		Pattern pattern = Pattern.compile("(\\[[a-z0-9]{5}\\])");
		Matcher matcher = pattern.matcher(textString);
		while(matcher.find()) {
			String found = matcher.group();
			// True as soon as one bracketed token is a known code; text holding only "[zzzzz]"
			// yields false.
			if(EmojiMap.get(found) != null) {
				ans = true;
			}
		}

		return ans;
	}

	public static String demojizedText(String textString) {
		// substitute all instances
		String returnTextString = textString;
		// A match starts at the first "(" before a ")", so "((미소)" matches as one token that is
		// not in IEmojiMap and is left as is.
		Pattern pattern = Pattern.compile("(\\([^\\)]+\\))");
		Matcher matcher = pattern.matcher(textString);
		while(matcher.find()) {
			String found = matcher.group();
			if(IEmojiMap.get(found) != null) {
				returnTextString = returnTextString.replace(found, IEmojiMap.get(found));
			}
		}
		return returnTextString;
	}

	/**
	 * HTML-escapes a chat text for Html.fromHtml; its "<br />" and "< br/>" sequences and plain
	 * newlines become br tags.
	 */
	public static String escapedChatText(String text) {
		// Encoding runs first so every '<', '>' and '&' in the text is escaped; only the two
		// escaped break spellings are then turned back into real tags, and newline tags are added
		// after encoding so they stay unescaped.
		return TextUtils.htmlEncode(text).replace("&lt;br /&gt;", "<br />")
				.replace("&lt; br/&gt;", "<br />").replace("\n", "<br />");
	}

	public static String demojizedTextSpan(String textString) {
		// substitute all instances
		String returnTextString = textString;
		Pattern pattern = Pattern.compile("(\\([^\\)]+\\))");
		Matcher matcher = pattern.matcher(textString);
		while(matcher.find()) {
			String found = matcher.group();
			if(IEmojiMap.get(found) != null) {
				// Each known name becomes an img tag whose src is its code, e.g. "(하트)" becomes
				// "<img src ='[1n46a]'/>"; the rest of the text is not escaped here.
				returnTextString = returnTextString.replace(found, "<img src ='"+IEmojiMap.get(found)+"'/>");
			}
		}
		
		return returnTextString;
	}
}
