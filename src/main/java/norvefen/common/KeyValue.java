package norvefen.common;

/**
 * 목록 다이얼로그의 한 줄 (키, 보이는 글)
 */
public class KeyValue {

	private String key;
	private String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
