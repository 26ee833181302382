/*
 * Binds a list of ContentsData to grid cells, each showing the item's title and a fixed document
 * icon, and passes a tap on the icon to a ContentClickListener with that item's ID and title. The
 * adapter keeps the list reference it was given, and every cell is re-bound from that list on each
 * getView.
 */
package norvefen.chatcontent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class ChatContentGridAdapter extends BaseAdapter
{
	Context mContext;
	private ArrayList<ContentsData> paths;
	private int pageNumber;
	ContentClickListener mListener;

	/**
	 * Implemented by the host; receives the tapped item's ContentsData.getID() value and its
	 * title.
	 */
	public interface ContentClickListener
	{
		public void contentClickedIndex(int id, String title);
	}

	public ChatContentGridAdapter(Context context, ArrayList<ContentsData> paths, int pageNumber, ContentClickListener _listener)
	{
		mContext = context;
		this.paths = paths;
		this.pageNumber = pageNumber;
		mListener = _listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		// Reuses a recycled cell when the grid offers one and inflates the item layout only
		// otherwise; the cell's text, icon and click listener are all reset below, so nothing from
		// its previous position remains.
		if (v == null)
		{
			LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inf.inflate(R.layout.chatcontent_item, null);
		}

		final String path = paths.get(position).getTitle();

		ImageView image = (ImageView) v.findViewById(R.id.item);
		TextView title = (TextView) v.findViewById(R.id.item_title);
		title.setText(path);
		image.setImageResource(R.drawable.icon_doc);

		// A fresh listener is attached on each bind and captures this position, so a recycled cell
		// reports the item it now shows.
		image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mListener.contentClickedIndex(paths.get(position).getID(), path);
			}
		});

		return v;
	}

	@Override
	public int getCount()
	{
		return paths.size();
	}

	@Override
	public ContentsData getItem(int position)
	{
		return paths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// IDs are list positions, so they change if the list order changes.
		return position;
	}

	/**
	 * Returns the page index given at construction; nothing else in this adapter reads it.
	 */
	public int getPageNumber()
	{
		return pageNumber;
	}
}
