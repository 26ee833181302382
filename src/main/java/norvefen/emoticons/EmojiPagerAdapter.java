/*
 * Splits a list of emoticons into ViewPager pages, each showing a GridView whose EmojiGridAdapter
 * gets one page-sized slice of the list. In BASIC mode every page is a grid. In STICON1 mode a
 * null list yields a single page with a download button; that page fetches the sticker pack
 * archive, unzips it, reloads the list from the unzipped folder and refreshes the pager. Because
 * getItemPosition returns POSITION_NONE, that refresh rebuilds every page. tv_down and pr_progress
 * are shared fields holding the views of the most recently instantiated page, and the download
 * callbacks update those views.
 */
package norvefen.emoticons;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.util.download.HttpsDownUtil;
import norvefen.util.download.HttpsDownloader;
import norvefen.util.download.HttpsDownloaderImpl;
import norvefen.util.zipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

public class EmojiPagerAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<EmojiData> emoticons;
    LayoutInflater inflater;
    int mWidth,mHeight;
    TextView tv_down;
    ProgressBar pr_progress;
    int MODE;
    SessionData mSession;
    private int progress = 0;
    private SticonDownloadPersentListener mSticonListener;
    EmojiGridAdapter.KeyClickListener  mListener;
    
    public EmojiPagerAdapter(Context context, ArrayList<EmojiData> emoticons, EmojiGridAdapter.KeyClickListener  mListener, int MODE){
        this.emoticons = emoticons;
        this.mContext = context;
        this.mListener = mListener;
        this.MODE = MODE;
        mSession = new SessionData(mContext);
    }
    @Override
    public int getCount() {
        // The page count is the ceiling of list size over the per-page count, so 45 emoticons at
        // 20 per page give ceil(2.25) = 3 pages.
        if(MODE == EmojiShowEmoticons.BASIC) {
        	int NO_OF_EMOTICONS_PER_PAGE = EmojiUtil.getEmoticonCount(mContext, EmojiShowEmoticons.BASIC);
        	return (int) Math.ceil(emoticons.size()/(double)NO_OF_EMOTICONS_PER_PAGE);
        }
        else {
        	if(emoticons == null){
        		// A null sticker list means the pack is absent, so one page is reported to host
        		// the download button.
        		return 1;
        	}
        	else {
	        	int NO_OF_EMOTICONS_PER_PAGE = EmojiUtil.getEmoticonCount(mContext, EmojiShowEmoticons.STICON1);
	        	return (int) Math.ceil(emoticons.size()/(double)NO_OF_EMOTICONS_PER_PAGE);
        	}
        }
    }
    public void setSticonDownloadPersentListener(SticonDownloadPersentListener mSticonListener) {
	    this.mSticonListener = mSticonListener;
	}
    
    @Override
    public Object instantiateItem(final View collection, final int position) {
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.emoticons_grid, null);
       
        GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);
        RelativeLayout rl_down = (RelativeLayout)layout.findViewById(R.id.rl_down);
		// These fields are overwritten on every instantiateItem call, and the click handler and
		// progress listener read the fields, so they act on the last page built.
		tv_down = (TextView)layout.findViewById(R.id.tv_down);
		pr_progress = (ProgressBar)layout.findViewById(R.id.pr_progress);
		// Both views start visible, and the mode branches below hide the one not wanted; any other
		// MODE leaves both shown and the grid without an adapter.
		grid.setVisibility(View.VISIBLE);
		rl_down.setVisibility(View.VISIBLE);
		
        if(MODE == EmojiShowEmoticons.BASIC){
        	rl_down.setVisibility(View.GONE);
        	grid.setVisibility(View.VISIBLE);
        	setGridView(grid, position);
        	grid.setVerticalSpacing(10);
	        grid.setHorizontalSpacing(20);
        }
        else if (MODE == EmojiShowEmoticons.STICON1){
        	// sticker pack not downloaded yet: show the download button instead of the grid
        	if(emoticons == null){
				grid.setVisibility(View.GONE);
				rl_down.setVisibility(View.VISIBLE);
				pr_progress.setVisibility(View.GONE);
				
				tv_down.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tv_down.setVisibility(View.GONE);
						pr_progress.setVisibility(View.VISIBLE);
						setDownload();
					}
				});   					
			}else{
				grid.setVisibility(View.VISIBLE);
				rl_down.setVisibility(View.GONE);
				setGridView(grid, position);
				grid.setVerticalSpacing(20);
		        grid.setHorizontalSpacing(20);
			}
        }
        
        ((ViewPager) collection).addView(layout);
        return layout;
    }
    
    public void setGridView(GridView grid, int position){
    	int NO_OF_EMOTICONS_PER_PAGE = EmojiUtil.getEmoticonCount(mContext, MODE);
    	// Position 2 at 20 per page starts at index 40; the loop stops at 60 or at the list end,
    	// so the last page may be short.
    	int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;
        ArrayList<EmojiData> emoticonsInAPage = new ArrayList<EmojiData>();
        for (int i = initialPosition; i < initialPosition + NO_OF_EMOTICONS_PER_PAGE
                && i < emoticons.size(); i++) {
            emoticonsInAPage.add(emoticons.get(i));
        }
        EmojiGridAdapter adapter = new EmojiGridAdapter(mContext.getApplicationContext(), emoticonsInAPage, position, mListener, MODE);
        grid.setAdapter(adapter);
        grid.setGravity(Gravity.CENTER_VERTICAL);
        grid.setNumColumns(EmojiUtil.getGridNumCount(mContext, MODE));
    }
    
    public void setDownload(){
		// Type 0 resolves to the external files dir and type 1 to the external cache dir. The
		// archive is saved there as file "0", and it is later unzipped into the cache's
		// "/stikers/00".
		final File file = getStikerStorageDir(mContext, "/stikers", 0);
		final File cacheDir = getStikerStorageDir(mContext, "/stikers", 1);
		
		
    	HttpsDownloader downloader = new HttpsDownloader();
		downloader.setOnDownloadFileCompletedListener(new HttpsDownloaderImpl.OnDownloadFileCompletedListener() {
			@Override
			public void onDownloadFileCompleted(HttpsDownloaderImpl.DownloadFileCompleted event) {
				// Unzipping is posted on HttpsDownUtil's handler one second after completion
				// rather than run inside the callback.
				HttpsDownUtil.mHandler.postDelayed(new Runnable() {					
					@Override
					public void run() {						
						fileUnzip(file.toString()+"/" + "0", cacheDir.toString()+ "/00","00");	
					}
				},1000);
			}
		});

		downloader.setOnDownloadFailListener(new HttpsDownloaderImpl.OnDownloadFailListener() {
			@Override
			public void onDownloadFail() {
				HttpsDownUtil.mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					}
				},1000);
			}
		});

		downloader.setOnDownloadProgressChangedListener(new HttpsDownloaderImpl.OnDownloadProgressChangedListener() {
			@Override
			public void onDownloadProgressChanged(int downloadedSize, int totalSize) {
				// The bar counts in units of 1024 of the reported sizes, so a total of 3,145,728
				// sets max 3072; max is reset only when that value changes.
				if (pr_progress.getMax() != (totalSize / 1024)) {
					pr_progress.setMax(totalSize / 1024);
				}
				pr_progress.setProgress(downloadedSize / 1024);
			}
		});

		
		// Session credentials and pack ID "0" are sent as request parameters; the same "0" names
		// the saved archive file.
		Map<String, Object> nameValuePairs = new HashMap<String, Object>();
		nameValuePairs.put("cID", mSession.getCompanyID());
		nameValuePairs.put("token", mSession.getToken());
		nameValuePairs.put("packID", "0");
		
		String mURL = mSession.getCompanyURL() + NetData.GET_STIKER_PACK;
		downloader.downloadFileAsync(mURL, file.toString()+"/" + "0", nameValuePairs);
		pr_progress.setIndeterminate(false);
	}
    
    /**
     * Creates the folder when it does not exist, and returns the File whether or not mkdirs
     * succeeded.
     */
    public File getStikerStorageDir(Context context, String Name, int type) {
		File file;
		if(type == 0)
			file = new File(context.getExternalFilesDir(null), Name);
		else 
			file = new File(context.getExternalCacheDir(), Name);
		
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}
    
    /**
     * zipFile is the archive, location the target folder, and dir the name handed to
     * EmojiUtil.Sticon1_path to reload the list after extraction.
     */
    public void fileUnzip(final String zipFile, String location, final String dir) {
		try {
			zipUtil zu = new zipUtil();
			zu.setOnZipCompletedListener(new zipUtil.ZipListener() {
				@Override
				public void onZipCompleted() {
					// reload the sticker list from the unzipped folder and refresh the pages
					emoticons = EmojiUtil.Sticon1_path(mContext, dir);
					// Handler() binds to the Looper of whichever thread runs this completion
					// callback.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {						
						@Override
						public void run() {
							// With POSITION_NONE this rebuilds all pages from the new list, and
							// only then is the archive path reported.
							notifyDataSetChanged();
							mPagerUpdateListener.onPagerUpdate(zipFile);
						}
					}, 200);
				}				
			});
			zu.unzip(zipFile, location, false);

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the pager is still refreshed, but the list keeps its previous value.
			notifyDataSetChanged();
		}
	}
    
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself, so identity comparison matches a
        // page to its key.
        return view == object;
    }
    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces ViewPager to destroy and re-instantiate them on each
        // notifyDataSetChanged, which is how the download page gets replaced by sticker grids.
        return POSITION_NONE;
    }
    
    /**
     * Receives the archive path once the reloaded sticker pages have been requested.
     */
    public interface PagerUpdateListener {
    	void onPagerUpdate(String filepath);
    }
    public interface SticonDownloadPersentListener {
    	void Sticon_Persent();
    }
    
    public PagerUpdateListener mPagerUpdateListener;
    
    public void setOnPagerUpdateListener(PagerUpdateListener pagerUpdateListener) {
    	mPagerUpdateListener = pagerUpdateListener;
    }
    
    /**
     * Forwards to the registered listener only when one is set.
     */
    public void onPagerUpdate(String filepath) {
    	if(mPagerUpdateListener != null)
    		mPagerUpdateListener.onPagerUpdate(filepath);
    }
    
}
