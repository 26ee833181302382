package norvefen.util;

import java.util.regex.Pattern;

/**
 * 가입 입력값 검사 (규칙은 각 화면의 안내 문구대로)
 */
public class ValidateUtil {

	/** 3~20자의 영소문자, 숫자와 마침표(.) */
	private static final Pattern ID = Pattern.compile("^[a-z0-9.]{3,20}$");
	/** 문자와 숫자 1~20자, 특수문자는 공백_@#()+.- 만 */
	private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{N} _@#()+.\\-]{1,20}$");
	/** 문자와 숫자 1~15자, 숫자는 맨 앞에 올 수 없음 */
	private static final Pattern LIMITED_NAME = Pattern.compile("^[\\p{L}][\\p{L}\\p{N}]{0,14}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

	public static boolean validateID(String id) {
		return id != null && ID.matcher(id).matches();
	}

	public static boolean validateName(String name) {
		return name != null && NAME.matcher(name).matches();
	}

	/** 최소 8자 */
	public static boolean validatePassword(String password) {
		return password != null && password.length() >= 8;
	}

	public static boolean validateLimitedName(String name) {
		return name != null && LIMITED_NAME.matcher(name).matches();
	}

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
