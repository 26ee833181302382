/*
 * Holds five JSON error strings that share the result value F and differ only in the EC code,
 * numbered 1 to 5.
 */
package norvefen.error;

public class ErrorData {
	
    public static String ERROR_WRONG_URL = "{\"result\":\"F\",\"EC\":1}";
    public static String ERROR_TIME_OUT = "{\"result\":\"F\",\"EC\":2}";
    public static String ERROR_NETWORK = "{\"result\":\"F\",\"EC\":3}";
    public static String ERROR_HARDWARE = "{\"result\":\"F\",\"EC\":4}";
    public static String ERROR_UNKNOWN = "{\"result\":\"F\",\"EC\":5}";    
    
}
