/*
 * Defines string path constants; only the download path is built on the root path, while the cache
 * and stikers paths stand alone.
 */
package norvefen;

public class Nffice {
	public final static String EXTERNAL_ROOT_DIR = "/nffice";
	public final static String EXTERNAL_CACHE_DIR = "/cache";
	public final static String EXTERNAL_DOWNLOAD_DIR = EXTERNAL_ROOT_DIR + "/download";
	public final static String EXTERNAL_STIKERS_DIR = "/stikers";
}
