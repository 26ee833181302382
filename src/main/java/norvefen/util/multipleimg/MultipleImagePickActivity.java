package norvefen.util.multipleimg;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;

import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

/**
 * Gallery picker. Lists the device's images; "m_Type" 2000 (chat) picks one image and returns at
 * once, any other type (3000, talk scrap) checks several, starting from the "dataT" selection,
 * and returns them with the confirm button. The result holds the paths as "all_path".
 */
public class MultipleImagePickActivity extends BaseFragmentActivity {
	public static final int TYPE_CHAT = 2000;
	private final ArrayList<MultipleImageData> mImages = new ArrayList<MultipleImageData>();
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		setContentView(R.layout.a_multiple_image_pick);
		mType = getIntent().getIntExtra("m_Type", 0);

		ArrayList<String> selected = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		ArrayList<MultipleImageData> dataT = (ArrayList<MultipleImageData>) getIntent()
				.getSerializableExtra("dataT");
		if (dataT != null) {
			for (MultipleImageData d : dataT) {
				selected.add(d.sdcardPath);
			}
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				MultipleImageData item = new MultipleImageData();
				item.sdcardPath = cursor.getString(0);
				item.isSeleted = selected.contains(item.sdcardPath);
				mImages.add(item);
			}
			cursor.close();
		}

		final ImageAdapter adapter = new ImageAdapter();
		GridView grid = (GridView) findViewById(R.id.gv_image);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MultipleImageData item = mImages.get(position);
				item.isSeleted = !item.isSeleted;
				if (mType == TYPE_CHAT) {
					finishWith();
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
		View ok = findViewById(R.id.bt_ok);
		ok.setVisibility(mType == TYPE_CHAT ? View.GONE : View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith();
			}
		});
	}

	private void finishWith() {
		ArrayList<String> paths = new ArrayList<String>();
		for (MultipleImageData d : mImages) {
			if (d.isSeleted) {
				paths.add(d.sdcardPath);
			}
		}
		Intent data = new Intent();
		data.putExtra("all_path", paths.toArray(new String[paths.size()]));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_multiple_image, parent, false);
			}
			MultipleImageData item = mImages.get(position);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 8;
			((ImageView) convertView.findViewById(R.id.iv_image))
					.setImageBitmap(BitmapFactory.decodeFile(item.sdcardPath, opts));
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_check);
			check.setChecked(item.isSeleted);
			check.setVisibility(mType == TYPE_CHAT ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
