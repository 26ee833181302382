package norvefen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file (a sticker pack) into a folder on the calling thread and then tells the
 * listener.
 */
public class zipUtil {
	public interface ZipListener {
		void onZipCompleted();
	}

	private ZipListener mListener;

	public void setOnZipCompletedListener(ZipListener listener) {
		mListener = listener;
	}

	/** Extracts every entry of zipFile under location; deleteZip removes the zip afterwards. */
	public void unzip(String zipFile, String location, boolean deleteZip) throws IOException {
		File dir = new File(location);
		dir.mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				String dirPath = dir.getCanonicalPath();
				String outPath = out.getCanonicalPath();
				if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator))
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(out);
				try {
					int n;
					while ((n = zin.read(buffer)) != -1)
						fout.write(buffer, 0, n);
				} finally {
					fout.close();
				}
			}
		} finally {
			zin.close();
		}
		if (deleteZip)
			new File(zipFile).delete();
		if (mListener != null)
			mListener.onZipCompleted();
	}
}
