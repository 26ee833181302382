/*
 * Shows the intro screen where a user chooses to register a company or log in, over a swipeable
 * set of landing images with a row of page dots. The page count comes from the launching intent.
 * When online, each page and the window background are fetched over HTTPS through ImageUtil and
 * cached by key; offline, the pages use bundled drawables. onCreate must run setInit before
 * PagerSeeting, because the pager setup uses the views that setInit looks up. onDestroy evicts the
 * cached landing pages by the same keys the adapter used.
 */
package norvefen.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.data.SessionData;
import norvefen.join.JoinCStepOneActivity;
import norvefen.join.JoinTempData;
import norvefen.join.LoginActivity;
import norvefen.service.ConnectionService;
import norvefen.test.seol.imageTest.ImageLoader;
import norvefen.test.seol.imageTest.ImageLoadingListener;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.HardwareUtil;
import norvefen.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.norvefen.nffice.R;

public class ChoiceActivity extends Activity
{
    private ViewPager mPager;
    private ChoicePagerAdapter mPagerAdapter;
    private LinearLayout mPageMark;
    /**
     * Index of the dot currently marked selected; the page listener clears this one before marking
     * the new page.
     */
    private int mPrevPosition;
    private ImageView iv_parent;
    /**
     * Number of landing pages, taken from the "page" extra, or 6 when the extra is absent. It
     * sizes both the adapter and the dot row, and it bounds the cache eviction in onDestroy.
     */
    private int ImageCount;
    /**
     * True when the screen is opened after a forced logout; it triggers the dialog and stops the
     * connection service in onCreate.
     */
    private boolean isLogOut;
    private ArrayList<String> ChoiceImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_choice);

        ImageCount = getIntent().getIntExtra("page", 6);
        isLogOut = getIntent().getBooleanExtra("isLogOut", false);
        if (isLogOut)
        {
            // The static flag is set before stopService, so it is already in place when the
            // service handles the stop.
            ConnectionService.isTokenER = true;

            stopService(new Intent(this, ConnectionService.class));

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle("사용자 인증");
            // Tells the user they were logged out because the account is not authenticated or is
            // in use on another device. The dialog is not cancelable, so only the confirm button
            // closes it.
            dialog.setMessage("인증된 사용자가 아니거나 다른 기기에서 같은 계정을 사용하여 로그아웃되었습니다.");
            dialog.setPositiveButton("확인", new AlertDialog.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);

            dialog.show();
        }
        System.out.println("ImageCount= " + ImageCount);
        // setInit must run first, because PagerSeeting uses mPager and mPageMark, which setInit
        // looks up.
        setInit();
        PagerSeeting();
        GoogleAnalyticsUtil.sendGoogleAnalytics(this, getClass().getSimpleName());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        System.out.println("onDestroy");
        super.onDestroy();
        // Runs after super.onDestroy. For an ImageCount of 3 it removes keys nffice_intro_landing1
        // to nffice_intro_landing3, the same keys that instantiateItem caches under.
        ImageLoader loader = ImageLoader.getInstance(getApplicationContext());
        // landing images are cached under 1-based page keys
        for (int i = 0; i < ImageCount; i++)
            loader.removeItem("nffice_intro_landing" + String.valueOf(i + 1));
    }

    // 회사를 등록하는 절차를 밟는다.
    public void changeJoin(View v)
    {
        // Starts the join flow at step 1 in the shared join data before opening the first
        // registration screen.
        JoinTempData mSession = new JoinTempData(this);

        mSession.setStep(1);
        Intent it = new Intent(getApplicationContext(), JoinCStepOneActivity.class);
        startActivity(it);

        // Replaces the default transition with a fade for the activity just started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 로그인을 한다.
    public void changeLogin(View v)
    {
        Intent it = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(it);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // 초기 세팅
    public void setInit()
    {
        mPager = (ViewPager) findViewById(R.id.choice_pager);
        mPageMark = (LinearLayout) findViewById(R.id.page_mark);

        iv_parent = (ImageView)findViewById(R.id.iv_parent);

        // 추가적으로 백그라운드 이미지 처리
        setIntroBG();

        // Page 0 starts selected, matching the first dot that initPageMark highlights.
        mPrevPosition = 0;
    }

    // 큰 배경화면 설정
    public void setIntroBG()
    {
        Map<String, Object> Bg_Params = new HashMap<String, Object>();

        // The same endpoint serves landing pages by number; "101" is the value sent for the
        // background image.
        Bg_Params.put("page", "101");

        // Loads into iv_parent under cache key nffice_intro_bg; the listener puts the result on
        // the window background whether the load succeeds or fails.
        ImageUtil.setHttpsImage(this, "https://www.server.example//_app/img/intro", iv_parent, Bg_Params, "nffice_intro_bg",
            new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(View view) { }

                @Override
                public void onLoadingFailed(View view)
                {
                    ((ImageView) view).setVisibility(View.GONE);
                    // On failure iv_parent is hidden and the bundled intro_bg drawable becomes the
                    // window background.
                    getWindow().setBackgroundDrawableResource(R.drawable.intro_bg);
                }

                @Override
                public void onLoadingComplete(View view, Bitmap loadedImage)
                {
                    ((ImageView)view).setVisibility(View.GONE);
                    // The bitmap is wrapped with the activity's resources so it is scaled for
                    // screen density, then shown as the window background while iv_parent stays
                    // hidden.
                    BitmapDrawable ob = new BitmapDrawable(getResources(), loadedImage);
                    getWindow().setBackgroundDrawable(ob);
                }
            }
        );
    }

    public void PagerSeeting()
    {
        // Network state is sampled once here and the adapter keeps that value for every page, so a
        // later connection change does not switch pages between bundled and downloaded images.
        mPagerAdapter = new ChoicePagerAdapter(this, HardwareUtil.networkState(this));
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // Swaps the drawables on the previous dot and the new dot. For example, moving
                // from page 0 to page 2 un-highlights dot 0, highlights dot 2 and stores 2.
                // getChildAt relies on one dot per page, which initPageMark builds from the same
                // ImageCount.
                mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.page_not_select);
                mPageMark.getChildAt(position).setBackgroundResource(R.drawable.page_select);
                mPrevPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Dots are added after the adapter is set, using the same count that getCount reports.
        initPageMark(ImageCount);
    }

    private void initPageMark(int COUNT)
    {
        for (int i = 0; i < COUNT; ++i)
        {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            // 12-pixel horizontal margins space the dots; LayoutParams margins are in pixels, not
            // dp.
            param1.setMargins(12, 0, 12, 0);
            param1.gravity = Gravity.CENTER;
            iv.setLayoutParams(param1);

            if (i == 0) iv.setBackgroundResource(R.drawable.page_select);
            else iv.setBackgroundResource(R.drawable.page_not_select);

            mPageMark.addView(iv);
        }
        // A single page needs no indicator, so the row is hidden.
        if (COUNT == 1) mPageMark.setVisibility(View.GONE);
        mPrevPosition = 0;
    }

    /**
     * Supplies one inflated layout per page, counted by the outer ImageCount. It chooses bundled
     * drawables or downloaded images by the network state given at construction.
     */
    public class ChoicePagerAdapter extends PagerAdapter
    {
        private Context mContext;
        private LayoutInflater inflater;
        private boolean isNetState;
        /**
         * Stays 1 until the first downloaded page finishes loading, so the fade animation plays on
         * that page only.
         */
        int count = 1;

        public ChoicePagerAdapter(Context context, boolean netState)
        {
            mContext = context;
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            isNetState = netState;
        }

        /**
         * Removes the page view that instantiateItem returned and added to the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) { }

        @Override
        public int getCount()
        {
            // Reads the activity's ImageCount, so the adapter and the dot row agree on the page
            // count.
            return ImageCount;
        }

        @Override
        public Object instantiateItem(View view, int position)
        {
            System.out.println("position= " + position);
            View imageLayout = inflater.inflate(R.layout.item_talkbox_pager, null);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.pagerimage);

            // Pages are 1-based from here on: pager position 0 maps to landing_1, page parameter
            // "1" and cache key nffice_intro_landing1.
            position = position + 1;

            if (!isNetState)
            {
                // Only pages 1 to 6 have bundled images; for a higher page no case matches and the
                // image view stays as inflated.
                switch (position)
                {
                    case 1:
                        imageView.setBackgroundResource(R.drawable.landing_1);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 2:
                        imageView.setBackgroundResource(R.drawable.landing_2);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 3:
                        imageView.setBackgroundResource(R.drawable.landing_3);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 4:
                        imageView.setBackgroundResource(R.drawable.landing_4);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 5:
                        imageView.setBackgroundResource(R.drawable.landing_5);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                    case 6:
                        imageView.setBackgroundResource(R.drawable.landing_6);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        break;
                }
            }
            else
            {
                // Online, each page is requested by number and cached under a per-page key that
                // onDestroy later removes.
                Map<String, Object> Landing_Params = new HashMap<String, Object>();

                Landing_Params.put("page", String.valueOf(position));

                ImageUtil.setHttpsImage(ChoiceActivity.this, "https://www.server.example//_app/img/intro", imageView, Landing_Params, "nffice_intro_landing" + String.valueOf(position),
                    new ImageLoadingListener()
                    {
                        // The view stays hidden while loading and after a failure; it is shown
                        // only once a bitmap arrives.
                        @Override
                        public void onLoadingStarted(View view)
                        {
                            ((ImageView) view).setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(View view)
                        {
                            ((ImageView) view).setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(View view, Bitmap loadedImage)
                        {
                            // count is shared by all pages of this adapter, so only the first load
                            // to complete animates, and which page that is depends on load order.
                            if (count==1)
                            {
                                Animation anima = AnimationUtils.loadAnimation(ChoiceActivity.this, R.anim.alpha);
                                ((ImageView) view).startAnimation(anima);
                                count++;
                            }
                            ((ImageView) view).setVisibility(View.VISIBLE);
                            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    }
                );
            }
            // This PagerAdapter signature passes the container as a plain View, hence the cast.
            ViewPager vp = ((ViewPager) view);

            // Added at index 0. The returned layout is the key object that isViewFromObject
            // compares and destroyItem removes.
            vp.addView(imageLayout, 0);
            return imageLayout;
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // The keys are the page views themselves, so a view matches only its own key.
            return view.equals(object);
        }
    }
}
