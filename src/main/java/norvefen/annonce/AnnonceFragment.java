/*
 * Shows the notice list in a ListView inside a SwipeRefreshLayout and drives AnnonceAsyncPro to
 * fill it. The first load starts in onActivityCreated behind a spinner dialog. When it arrives,
 * setInstall adopts the returned list, builds the adapter and listeners, and enables
 * pull-to-refresh. A pull reloads from the top, and scrolling near the end loads older rows. Each
 * of these starts only when the task held in mAnnonceAsyncPro is not running. The adapter and the
 * tasks share AnnonceDataList, so results are merged into it before notifyDataSetChanged.
 */
package norvefen.annonce;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import norvefen.main.PageChange;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ListViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class AnnonceFragment extends SherlockFragment implements
		AnnonceCallback {

	/**
	 * Static, and set in onActivityCreated, so it refers to the most recently created instance.
	 */
	public static AnnonceFragment mAnnonceFragment;
	Context mContext;
	private View rootView;
	private PageChange mListener;
	private Activity mActivity;

	private AnnonceAsyncPro mAnnonceAsyncPro = null;

	private ListView mAnnonceListview; // 아답터뷰 일종의 리스트뷰..
	private AnnonceAdapter mAdapter;

	private ArrayList<AnnonceData> AnnonceDataList = null;

	private boolean mLastItemVisible;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private View mFooterView;
	private SwipeRefreshLayout SwipeLayout;

	@Override
	public void onDetach() {
		super.onDetach();
		// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no list callback
		// reaches a detached fragment.
		if (mAnnonceAsyncPro != null
				&& mAnnonceAsyncPro.getStatus() == AsyncTask.Status.RUNNING) {
			mAnnonceAsyncPro.cancel(true);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		mListener = (PageChange) activity;
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view recreation. On reuse it is removed from its
		// previous parent, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_annonce, container, false);
			setHasOptionsMenu(true);
			setInit(rootView);
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAnnonceFragment = this;

		// Null only on the first creation, so a recreated view keeps the loaded data without
		// loading it again.
		if (AnnonceDataList == null) {
			AnnonceDataList = new ArrayList<AnnonceData>();
			mAnnonceAsyncPro = (AnnonceAsyncPro) new AnnonceAsyncPro(mContext,
					true, AnnonceDataList, this)
					.execute(AnnonceData.INSATALL);
		}

		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass()
				.getSimpleName());
	}

	/**
	 * XML Id 를 찾고 초기화한다.
	 * 
	 * @param view
	 */
	public void setInit(View view) {

		SwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeLayout);
		// Stays disabled until setInstall enables it after the first load.
		SwipeLayout.setEnabled(false);
		
		mAnnonceListview = (ListView) view.findViewById(R.id.pull_refresh_list);
		mFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.swipe_footer, null, false);
		// Hidden until a bottom load starts, and hidden again in getAnnonceData.
		mFooterView.setVisibility(View.GONE);

		mAnnonceListview.addFooterView(mFooterView);

	}

	public final void setOnLastItemVisibleListener(
			OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setListView() {

		SwipeLayout.setColorScheme(R.color.pull_list_color1,
				R.color.pull_list_color2, R.color.pull_list_color3,
				R.color.pull_list_color4);

		mAnnonceListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& mOnLastItemVisibleListener != null
						&& mLastItemVisible) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only when the first child's top is at or below the
				// list's top edge, that is, when the list is scrolled to the top. An empty list
				// counts as being at the top.
				int topRowVerticalPosition = (mAnnonceListview == null || mAnnonceListview
						.getChildCount() == 0) ? 0 : mAnnonceListview
						.getChildAt(0).getTop();
				SwipeLayout.setEnabled(topRowVerticalPosition >= 0);

				if (mOnLastItemVisibleListener != null) {
					// Marks the end as reached within three rows of the total. Example: first 10,
					// visible 8, total 20 gives 18 >= 17, so it is true. The load itself fires
					// only when scrolling settles to idle.
					mLastItemVisible = (totalItemCount > 0)
							&& (firstVisibleItem + visibleItemCount >= totalItemCount - 3);
				}
			}
		});

		SwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mAnnonceAsyncPro == null
						|| mAnnonceAsyncPro.getStatus() != AsyncTask.Status.RUNNING) {
					pulltoTop(2000);
				}
			}
		});

		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mAnnonceAsyncPro == null
						|| mAnnonceAsyncPro.getStatus() != AsyncTask.Status.RUNNING) {
					mFooterView.setVisibility(View.VISIBLE);
					EndtoBottom();
				}
			}
		});

		mAdapter = new AnnonceAdapter(mContext, R.layout.item_notice,
				AnnonceDataList, mListener, this);
		mAnnonceListview.setAdapter(mAdapter);

		SwipeLayout.setRefreshing(false);
		ListViewUtil.ListViewScrollEvent(mAnnonceListview);
	}

	@Override
	public void setInstall(ArrayList<AnnonceData> list) {
		// Adopts the task's new list; setListView then binds the adapter to this list.
		AnnonceDataList = list;
		setListView();
		SwipeLayout.setEnabled(true);
	}

	@Override
	public void pulltoTop(int sec) {
		// An empty list gets a full load instead, without a dialog. The refresh spinner is turned
		// off by setListView when that load arrives. Otherwise sec becomes the top task's delay.
		if (AnnonceDataList.size() == 0) {
			mAnnonceAsyncPro = (AnnonceAsyncPro) new AnnonceAsyncPro(mContext,
					false, AnnonceDataList, this)
					.execute(AnnonceData.INSATALL);

			SwipeLayout.setRefreshing(true);
		} else {
			mAnnonceAsyncPro = (AnnonceAsyncPro) new AnnonceAsyncPro(mContext,
					false, AnnonceDataList, this).execute(AnnonceData.TOP,
					sec);
		}
	}

	@Override
	public void TopFinish(ArrayList<AnnonceData> list) {
		// Copies into the existing list, because that is the object the adapter holds.
		AnnonceDataList.clear();
		AnnonceDataList.addAll(list);
		mAdapter.notifyDataSetChanged();

		SwipeLayout.setRefreshing(false);
	}

	public void EndtoBottom() {
		mAnnonceAsyncPro = (AnnonceAsyncPro) new AnnonceAsyncPro(mContext,
				false, AnnonceDataList, this)
				.execute(AnnonceData.BOTTOM);
	}

	@Override
	public void getAnnonceData(ArrayList<AnnonceData> list) {
		// This is the same list that was passed to the bottom task, which appended the new rows to
		// it in onPostExecute.
		AnnonceDataList = list;
		mAdapter.notifyDataSetChanged();
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * 아답터뷰가 젤 밑바닥에 있을때 읽어들이는 리스너
	 * 
	 */
	public interface OnLastItemVisibleListener {
		/**
		 * Called when the list has been scrolled near the bottom of the list.
		 */
		public void onLastItemVisible();
	}

}
