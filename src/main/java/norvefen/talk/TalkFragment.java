/*
 * Shows the talk feed in a ListView inside a SwipeRefreshLayout and hands every load to
 * TalkAsyncPro, which reports back through the TalkCallback methods this class implements. The
 * first load starts in onActivityCreated; once data arrives, setInstall or TopFinish_Install binds
 * the adapter, and setListView wires pull-to-refresh and load-more on scroll. Refresh, load-more,
 * like and ID-list requests each start a new task stored in mTalkAsyncPro, and refresh and
 * load-more are ignored while that task is still running. TalkDataList is shared by the fragment,
 * the adapter and each task, and the inflated view tree is kept and reused when the view is
 * created again.
 */
package norvefen.talk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import norvefen.main.MainActivity;
import norvefen.main.PageChange;
import norvefen.util.DebugLog;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ListViewUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TalkFragment extends SherlockFragment implements TalkCallback {
    
    /**
     * Inflated once and returned again on later onCreateView calls, so the list and its scroll
     * state survive view re-creation.
     */
    private View rootView;
    private static final String TAG = "TALK";

    private SwipeRefreshLayout SwipeLayout;
    private ListView mTalkListview;
    /**
     * Static reference to the most recent instance, assigned in onActivityCreated.
     */
    public static TalkFragment mTalkFragment;
    public Context mContext;
    private View mFooterView;
    private TalkAdapter mAdapter;
    
    private PageChange mListener;
    /**
     * Set in onScroll and read in onScrollStateChanged, so load-more fires only when scrolling
     * stops near the end.
     */
    private boolean mLastItemVisible;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    /**
     * Stays null until the first load starts; after that, a non-null value stops onActivityCreated
     * from loading again.
     */
    private ArrayList<TalkData> TalkDataList = null;
    public MainActivity ma = MainActivity.mMainActivity;
    // 비동기화
    private TalkAsyncPro mTalkAsyncPro = null;
    
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }
    
    @Override
    public void onAttach(Activity activity) {
        DebugLog.d(TAG,"onAttach");
        super.onAttach(activity);
        mContext= getActivity();
        // The host activity must implement PageChange or this cast throws ClassCastException; the
        // listener is later passed to TalkAdapter.
        mListener = (PageChange) activity;
    }
    
    @Override
    public void onDetach() {
        DebugLog.d(TAG,"onDetach");
        super.onDetach();
        // A task still running is cancelled with interruption; AsyncTask then does not deliver its
        // result through onPostExecute to a fragment no longer attached.
        if(mTalkAsyncPro!=null&& mTalkAsyncPro.getStatus() == AsyncTask.Status.RUNNING){
            mTalkAsyncPro.cancel(true);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.d(TAG,"onCreateView");
        // On a later call the kept view is still attached to its old parent, and a View can have
        // only one parent, so it is removed first or adding it again would throw
        // IllegalStateException.
        if (rootView == null) {
            DebugLog.d(TAG,"onCreateView1");
            rootView = inflater.inflate(R.layout.f_talk, container, false);
            setInit(rootView);
            setHasOptionsMenu(true);
        } 
        else{
            DebugLog.d(TAG,"onCreateView2");
            ((ViewGroup) rootView.getParent()).removeView(rootView);  
        }
        return rootView;
    }
        
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.d(TAG,"onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        mTalkFragment = this;
        
        if(TalkDataList==null){
            DebugLog.d(TAG,"onActivityCreated1");
            TalkDataList = new ArrayList<TalkData>();
            // Code 0 starts the first load into the new empty list with this fragment as callback;
            // the results return through the TalkCallback methods.
            mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext,false, TalkDataList,this).execute(TalkData.INSATALL); 
        }
        
        GoogleAnalyticsUtil.sendGoogleAnalytics(this.getActivity(), this.getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d(TAG,"onCreate"); 
        super.onCreate(savedInstanceState);
    }
    
    public void setInit(View view){
        SwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeLayout);
        // Pull-to-refresh stays disabled until setInstall enables it, so a pull cannot start
        // before the adapter exists.
        SwipeLayout.setEnabled(false);    
        mTalkListview = (ListView)view.findViewById(R.id.pull_refresh_list);  
   
        mFooterView = ((Activity)getActivity()).getLayoutInflater().inflate(R.layout.swipe_footer, null, false);
        // The footer stays hidden until load-more starts; getTalkData hides it again when the page
        // arrives.
        mFooterView.setVisibility(View.GONE);
        mTalkListview.addFooterView(mFooterView);
    }
    
    public void setChecking_new(){
    }
   
    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setListView(){
        // Must run only after TalkDataList holds the received data, because the adapter built
        // below wraps that list.
        SwipeLayout.setColorScheme(R.color.pull_list_color1, R.color.pull_list_color2,R.color.pull_list_color3, R.color.pull_list_color4); 
        mTalkListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mOnLastItemVisibleListener != null && mLastItemVisible) {
                        mOnLastItemVisibleListener.onLastItemVisible();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first child in pixels, or 0 when the list has no children.
                int topRowVerticalPosition = (mTalkListview == null || mTalkListview.getChildCount() == 0) ? 0 : mTalkListview.getChildAt(0).getTop();
                // Refresh is allowed only while the first child is not scrolled up: a top of -12
                // disables it, a top of 0 enables it.
                SwipeLayout.setEnabled(topRowVerticalPosition >= 0);
                                
                if (mOnLastItemVisibleListener != null) {
                    // Includes the footer in the total: with 20 rows, first visible 12 and 7
                    // visible, 12 + 7 = 19 >= 19, so the end counts as visible.
                    mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);                    
                }
            }
        });

        SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running task starts no load, and the spinner shown by the
                // pull is stopped.
                if (mTalkAsyncPro != null && mTalkAsyncPro.getStatus() == AsyncTask.Status.RUNNING) {
                    SwipeLayout.setRefreshing(false);
                } else {            
                    if(mAdapter!=null){                
                        SwipeLayout.setRefreshing(true);
                        // The spinner started here is stopped in TopFinish or TopFinish_Install;
                        // 2200 is passed on as the task's second argument.
                        pulltoTop(2200);
                    }
                }
            }
        };
        SwipeLayout.setOnRefreshListener(mRefreshListener);
        
        // Registered only here, so before data is installed mOnLastItemVisibleListener is null and
        // both scroll callbacks skip load-more.
        setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (mTalkAsyncPro != null && mTalkAsyncPro.getStatus() == AsyncTask.Status.RUNNING) {
                } 
                else {
                    // Footer is shown while the next page is requested and hidden again in
                    // getTalkData.
                    mFooterView.setVisibility(View.VISIBLE);
                    EndtoBottom();
                }
            }
        });     
        // The adapter wraps the current TalkDataList; TopFinish refills that same list in place so
        // the adapter sees the change.
        mAdapter = new TalkAdapter(mContext, R.layout.item_talkbox_list, TalkDataList,mListener,this);
        mTalkListview.setAdapter(mAdapter); 
        ListViewUtil.ListViewScrollEvent(mTalkListview);
        setChecking_new();
    }
    
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Menu item id 3 opens TalkWriteActivity in "write" mode; every item is still passed to
        // the superclass.
        if(item.getItemId() == 3) {
            Intent i = new Intent(mContext, TalkWriteActivity.class); 
            i.putExtra("mode", "write");
            mContext.startActivity(i); 
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void setInstall(ArrayList<TalkData> data) {
        TalkDataList = data;
        setListView();
        // Enabled only now, after setListView has set the refresh listener and the adapter.
        SwipeLayout.setEnabled(true); 
    }
        
    @Override
    public void pushLike(int TalkPosition) {
        // Code 14 with the row position; the running task replaces any earlier reference in
        // mTalkAsyncPro.
        mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext,false, TalkDataList,this).execute(TalkData.UPDATE_LIKE, TalkPosition);
    }
    
    //API에서 받아옴
    @Override
    public void getTalkData(ArrayList<TalkData> data) {
        TalkDataList = data; 
        // Needs setListView to have run first, since mAdapter is null until then.
        mAdapter.notifyDataSetChanged();
        setChecking_new();
        mFooterView.setVisibility(View.GONE);
    }
    
    @Override
    public void setIdList(int mode,int TalkPosition) {
        // Mode 0 opens the ID list with mode "all"; mode 1 starts task code 30 for the given row;
        // other values do nothing.
        switch(mode){
            case 0:
                Intent intent = new Intent(mContext, TalkIDListActivity.class);
                intent.putExtra("mode", "all");
                startActivity(intent); 
                break; 
            case 1:
                mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext,false,TalkDataList,this).execute(TalkData.MODY_SCOPE,TalkPosition);       
                break; 
        } 
    }
    
    @Override
    public void pulltoTop(int sec) {
        mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, false, TalkDataList,this).execute(TalkData.TOP,sec);
    }
    
    @Override
    public void TopFinish(ArrayList<TalkData> data) {
        // Clearing and refilling in place keeps the list object the adapter holds, so
        // notifyDataSetChanged shows the new rows.
        TalkDataList.clear();
        TalkDataList.addAll(data);
        mAdapter.notifyDataSetChanged();
        // Stops the spinner started in onRefresh.
        SwipeLayout.setRefreshing(false);
        setChecking_new();
    }
    
    @Override
    public void EndtoBottom() {
        // Code 2 requests the next page; results arrive in getTalkData.
        mTalkAsyncPro = (TalkAsyncPro) new TalkAsyncPro(mContext, false,TalkDataList,this).execute(TalkData.BOTTOM);
    }
    
    //최초 설치
    @Override
    public void TopFinish_Install(ArrayList<TalkData> data) {
        TalkDataList = data;
        setListView();
        // Guarded because the spinner may never have been created; it is stopped here as in
        // TopFinish.
        if(SwipeLayout!=null)
            SwipeLayout.setRefreshing(false);
    }
}
