/*
 * Lets the user browse external storage and pick one file, which is returned to the caller as the
 * file name plus its directory. The browsing state is path (the current directory), pathStack (the
 * folder names entered) and firstLvl (whether a "..." row is shown). loadFileList rebuilds
 * fileList from path, and add_list copies it into m_orders for a fresh adapter. Folder clicks push
 * a name and descend; the "..." row or the back key pops one. A file no larger than 10 MB ends the
 * activity with RESULT_OK. TestListAdapter draws each row and shows image files as thumbnails
 * through Universal Image Loader.
 */
package norvefen.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import norvefen.data.SessionData;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import net.norvefen.nffice.R;

public class FileExplore extends BaseFragmentActivity {
	private static final String TAG = "F_PATH";
	private ListView lv;
	private TextView tv_file_path;
	private TestListAdapter m_adapter;
	private Item[] fileList;
	private String chosenFile;
	/**
	 * Names of the directories entered below the storage root, in order. Its size is the depth,
	 * and popping the last name is how back navigation rebuilds path.
	 */
	ArrayList<String> pathStack = new ArrayList<String>();
	/**
	 * When false, loadFileList puts a "..." row at index 0. It is set back to true whenever
	 * pathStack becomes empty.
	 */
	private Boolean firstLvl = true;
	/**
	 * Starts at the external storage root. Concatenating with "" turns the File into its path
	 * string.
	 */
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	private ArrayList<Item> m_orders = new ArrayList<Item>();

	private SessionData mSession;
	/**
	 * List position of the folder opened most recently, used to scroll near it after going back.
	 * Only the latest value is kept.
	 */
	private int TempPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); setContentView(R.layout.a_file_explorer);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		// Without storage the activity shows a toast and finishes, so lv and the list are never
		// set up.
		if (HardwareUtil.isSdcardExist()) {
			mSession = new SessionData(FileExplore.this);

			lv = (ListView) findViewById(R.id.test_lv);
			tv_file_path = (TextView) findViewById(R.id.tv_file_path);

			loadFileList();
			tv_file_path.setText(path.toString());
			lv.setOnItemClickListener(new ListViewItemOnClickListener());
		} else {
			Toast.makeText(this, "SD카드가 준비되지 않았습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Rebuilds fileList from the current path and hands it to add_list. Callers must update path
	 * and firstLvl first, because both are read here.
	 */
	private void loadFileList() {
		/**
		 * creates the directory if it doesn't exist
		 */
		try {
			// mkdirs does nothing if the directory already exists, and a SecurityException is only
			// logged.
			path.mkdirs();
		} catch (SecurityException e) {
			Log.e(TAG, "unable to write on the sd card ");
		}
		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return (sel.isFile() || sel.isDirectory())
							&& !sel.isHidden();
				}
			};

			// listFiles returns null when the path cannot be listed. The null is replaced by an
			// empty array so the loop and the adapter still run.
			File[] files = path.listFiles(filter);
			if (files == null) {
				files = new File[0];
			}
			// Directories sort before files, and each group sorts by upper-cased name. For
			// example, b.txt, Zdir, a.txt, Adir becomes Adir, Zdir, a.txt, b.txt.
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					boolean d1 = f1.isDirectory();
					boolean d2 = f2.isDirectory();
					return d1 && !d2 ? -1 : !d1 && d2 ? 1 : f1.getName()
							.toUpperCase()
							.compareTo(f2.getName().toUpperCase());
				}
			});
			fileList = new Item[files.length];
			for (int i = 0; i < files.length; i++) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
				Long filesize = files[i].length();
				fileList[i] = new Item(files[i].getName(), files[i].getPath(),
						R.drawable.fileexplore_file_icon, filesize,
						sdf.format(files[i].lastModified()),
						files[i].isDirectory());

				// directories get the folder icon
				if (new File(path, files[i].getName()).isDirectory()) {
					fileList[i].icon = R.drawable.fileexplore_folder_icon;
					Log.d("DIRECTORY", fileList[i].file);
				} else {
					Log.d("FILE", fileList[i].file);
				}
			}
			// The back row has a null path, size -1 and date "0", and getView leaves its size and
			// date blank.
			if (!firstLvl) {
				Item temp[] = new Item[fileList.length + 1];
				for (int i = 0; i < fileList.length; i++) {
					temp[i + 1] = fileList[i];
				}
				temp[0] = new Item("...", null,
						R.drawable.fileexplore_back_icon, -1L, "0", false);
				fileList = temp;
			}
		} else {
			Log.e(TAG, "path does not exist");
		}
		add_list();
	}

	/**
	 * Copies fileList into m_orders and sets a new adapter on every call, so the list shows
	 * exactly what loadFileList built last.
	 */
	public void add_list() {
		m_orders.clear();
		for (int i = 0; i < fileList.length; i++) {
			String filename = fileList[i].file;
			int icon = fileList[i].icon;
			Long size = fileList[i].size;
			String date = fileList[i].date;
			boolean isFolder = fileList[i].isFolder;
			String filepath = fileList[i].filepath;
			Item item = new Item(filename, filepath, icon, size, date, isFolder);
			m_orders.add(item);
		}
		m_adapter = new TestListAdapter(getApplicationContext(),
				R.layout.item_file, m_orders);
		lv.setAdapter(m_adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event counts, so holding back does not pop several levels at once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (pathStack.isEmpty()) {
				firstLvl = true;
				finish();
			} else {
				// Cuts the popped name off the end of path. With path /storage/A/B and stack [A,
				// B], popping B cuts at the last "B" and leaves /storage/A/, which File normalizes
				// to /storage/A.
				String s = pathStack.remove(pathStack.size() - 1);
				path = new File(path.toString().substring(0,
						path.toString().lastIndexOf(s)));
				fileList = null;
				if (pathStack.isEmpty()) {
					firstLvl = true;
				}
				loadFileList();
				tv_file_path.setText(path.toString());
				// Scrolls to three rows above the folder opened last, clamped at 0. For example, a
				// folder opened at row 10 leads to row 7.
				if (TempPosition - 3 < 0) {
					lv.setSelection(0);
				} else {
					lv.setSelection(TempPosition - 3);
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed in both branches; every other key goes to super.
		return true;
	}

	/**
	 * One list row. Size -1 and date "0" mark the back row.
	 */
	private class Item {
		public String file;
		public String filepath;
		public int icon;
		public Long size;
		public String date;
		public boolean isFolder;

		public Item(String file, String filepath, Integer icon, Long size,
				String date, boolean isFolder) {
			this.file = file;
			this.filepath = filepath;
			this.icon = icon;
			this.size = size;
			this.date = date;
			this.isFolder = isFolder;
		}

		public int getIcon() {
			return icon;
		}

		public String getFile() {
			return file;
		}

		public String getFilepath() {
			return filepath;
		}

		public Long getSize() {
			return size;
		}

		public String getDate() {
			return date;
		}

		public boolean getIsFolder() {
			return isFolder;
		}
	}

	/**
	 * Caches a row's views in its tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView iv_icon;
		TextView tv_filename, tv_filesize, tv_date;
	}

	private class ListViewItemOnClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position indexes fileList directly. This matches the adapter because m_orders copies
			// fileList in the same order, including the "..." row at 0.
			chosenFile = fileList[position].file;
			File sel = new File(path + "/" + chosenFile);
			// Opening a folder pushes its name, moves path into it and reloads with the back row
			// enabled.
			if (sel.isDirectory()) {
				firstLvl = false;

				// Adds chosen directory to list
				pathStack.add(chosenFile);
				fileList = null;
				path = new File(sel + "");
				loadFileList();
				TempPosition = position;
				Log.d(TAG, path.getAbsolutePath());
			}

			// Back item clicked
			else if (chosenFile.equalsIgnoreCase("...") && !sel.exists()) {
				String s = pathStack.remove(pathStack.size() - 1);
				path = new File(path.toString().substring(0,
						path.toString().lastIndexOf(s)));
				fileList = null;
				if (pathStack.isEmpty()) {
					firstLvl = true;
				}
				loadFileList();
				if (TempPosition - 3 < 0) {
					lv.setSelection(0);
				} else {
					lv.setSelection(TempPosition - 3);
				}
				Log.d(TAG, path.getAbsolutePath());
			} else {
				Item mItem = fileList[position];
				// 1024*1024*10 is 10,485,760 bytes. A 12,000,000-byte file gets the alert, and the
				// activity stays open.
				if (mItem.getSize() > (1024 * 1024 * 10)) {
					DialogUtil.AlertDailog_addTitle(FileExplore.this,
							"파일 용량은 10MB를 넘길 수 없습니다.", "파일첨부 용량", "확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
				} else {
					// The result carries the file name and its directory as separate extras.
					Intent data = new Intent();

					data.putExtra("chosenFile", chosenFile);
					data.putExtra("path", path.toString());

					FileExplore.this.setResult(RESULT_OK, data);
					FileExplore.this.finish();
				}
			}
			
			// Runs after every branch, so the path label follows navigation.
			tv_file_path.setText(path.toString());
		}
	}

	class TestListAdapter extends ArrayAdapter<Item> {

		private ArrayList<Item> items;
		private LayoutInflater mInflater = null;
		private ImageLoader loader = ImageLoader.getInstance();
		private Context mContext;
		private String list_mCompanyID;

		public TestListAdapter(Context context, int textViewResourceId,
				ArrayList<Item> items) {
			super(context, textViewResourceId, items);
			this.items = items;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = context;
			// Passes a configuration from ImageUtil, which uses trans_no_img for its placeholder
			// images, to the loader each time an adapter is built.
			loader.init(ImageUtil.setImageLoaderConfig(context,
					R.drawable.trans_no_img, R.drawable.trans_no_img,
					R.drawable.trans_no_img));

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Item item = items.get(position);
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_file, null);

				holder = new ViewHolder();
				holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
				holder.tv_filename = (TextView) view
						.findViewById(R.id.tv_filename);
				holder.tv_filesize = (TextView) view
						.findViewById(R.id.tv_filesize);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (item.getFile().indexOf(".png") != -1
					|| item.getFile().indexOf(".gif") != -1
					|| item.getFile().indexOf(".jpg") != -1
					|| item.getFile().indexOf(".jpeg") != -1
					|| item.getFile().indexOf(".bmp") != -1) {
				loader.displayImage("file://" + item.getFilepath(),
						holder.iv_icon,
						ImageUtil.setOtherDisplayOption(
								R.drawable.trans_no_img,
								R.drawable.trans_no_img,
								R.drawable.trans_no_img));
			} else {
				loader.displayImage("drawable://" + item.getIcon(),
						holder.iv_icon);
			}
			holder.iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.tv_filename.setTextColor(Color.BLACK);
			holder.tv_filename.setText(item.getFile());
			// Size is shown only for real files. Folders and the back row get empty text, so a
			// recycled row keeps no stale value.
			if (item.getSize() != -1L && !item.getIsFolder()) {
				String mFileSize = StringUtil.getFileSize(FileExplore.this,
						item.getSize());
				holder.tv_filesize.setText(mFileSize);
			} else {
				holder.tv_filesize.setText("");
			}
			if (item.getDate() != "0") {
				holder.tv_date.setText(item.getDate());
			} else {
				holder.tv_date.setText("");
			}

			return view;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Sets the action bar title each time the menu is created.
		getSupportActionBar().setTitle("파일선택");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes the picker without setting a result, so the caller
		// receives RESULT_CANCELED.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
