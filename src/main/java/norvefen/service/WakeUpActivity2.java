/*
 * Shows a full-screen check-in popup that also dismisses the keyguard, filled from a serialized
 * HashMap passed as the "values" intent extra. onCreate runs setInit, which reads the map or fixed
 * defaults and binds the views. It then runs setDialog, which writes the check-in time with
 * on-time or late text, the user's profile, an optional elapsed-days line, "new" badges on three
 * menus, a message line and the close button. Each menu opens MainActivity with its own extra and
 * finishes the popup. Screen-capture helpers render a view into a bitmap and save JPEG files in
 * the "/nffice" folder of external storage.
 */
package norvefen.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;

import norvefen.data.SessionData;
import norvefen.main.MainActivity;
import norvefen.profile.ClientData;
import norvefen.util.DateUtil;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;
import norvefen.views.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import net.norvefen.nffice.R;

public class WakeUpActivity2 extends Activity {	
	
	/**
	 * Each flag shows the "new" badge on one menu: isNoticeNew on menu 1, isDocNew on menu 2 and
	 * isTalk on menu 3.
	 */
	private boolean isTalk,isNoticeNew,isDocNew;
	/**
	 * goWorkTime holds epoch milliseconds as text, and a non-empty flag marks the check-in as
	 * late. An empty elapsedDays or message changes what is shown.
	 */
	private String message,goWorkTime,elapsedDays,flag;
	
	private SessionData mSessionData;
	private ClientData mClientData;
	private HashMap<String, Object>	GoWorkValues;
	private RoundedImageView iv_profile;	//프로필사진
	private ImageButton ib_share;	//공유버튼
	private ImageView iv_close;
	private RelativeLayout rl_menu1,rl_menu2,rl_menu3,rl_dialog,parent_layout;
	private TextView tv_msg1,tv_name,tv_menu1_new,tv_menu2_new,tv_menu3_new
					,tv_msg2,tv_gowork_msg;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {   	   
    	overridePendingTransition(0,0);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The keyguard is dismissed here as well as shown over.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
	           				 WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
        setContentView(R.layout.wake_up_view2);
        
        // setInit must run first, because setDialog reads the fields and views it assigns.
        setInit();
        setDialog();
        
        Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// One 1000 ms vibration when the popup opens.
		v.vibrate(1000);
    	GoogleAnalyticsUtil.sendGoogleAnalytics(this, getClass().getSimpleName());
    }
    
    /**
	 * 초기화
	 */
    public void setInit(){
    	// The map must hold all three Boolean keys: a missing one casts to null, and unboxing it
    	// throws NullPointerException. Missing String keys leave those fields null.
    	GoWorkValues = (HashMap<String, Object>) getIntent().getSerializableExtra("values");
        if(GoWorkValues != null){
        	isTalk = (Boolean) GoWorkValues.get("newTalk");
        	isNoticeNew = (Boolean) GoWorkValues.get("newNotification");
        	isDocNew = (Boolean) GoWorkValues.get("newDoc");
        	message = (String) GoWorkValues.get("message");
        	goWorkTime = (String) GoWorkValues.get("goWorkTime");
        	elapsedDays = (String) GoWorkValues.get("elapsedDays");
        	flag = (String) GoWorkValues.get("flag");
        }else{
        	isTalk = false;
        	isNoticeNew = false;
        	isDocNew = false;
        	message = "";
        	// These defaults keep later steps working. "0" still parses in Long.valueOf, and an
        	// empty flag gives the on-time text. An empty elapsedDays hides that line, and an
        	// empty message falls back to "NFFICE".
        	goWorkTime = "0";
        	elapsedDays = "";
        	flag = "";
        }
		System.out.println("isTalkisTalk= "+isTalk);
		System.out.println("isNoticeNewisNoticeNew= "+isNoticeNew);
		System.out.println("isDocNewisDocNew= "+isDocNew);
		System.out.println("message= "+message);
		System.out.println("goWorkTime= "+goWorkTime);
		System.out.println("elapsedDays= "+elapsedDays);
        
    	//각종데이터 접근
    	mSessionData = new SessionData(this);
    	mClientData = new ClientData(this);
    	iv_profile = (RoundedImageView)findViewById(R.id.iv_profile);
    	tv_name = (TextView)findViewById(R.id.tv_name);
    	tv_msg1 = (TextView)findViewById(R.id.tv_msg1);
        rl_menu1 = (RelativeLayout)findViewById(R.id.rl_menu1);
        rl_menu2 = (RelativeLayout)findViewById(R.id.rl_menu2);
        rl_menu3 = (RelativeLayout)findViewById(R.id.rl_menu3);
        iv_close = (ImageView)findViewById(R.id.iv_close);
        tv_menu1_new = (TextView)findViewById(R.id.tv_menu1_new);
        tv_menu2_new = (TextView)findViewById(R.id.tv_menu2_new);
        tv_menu3_new = (TextView)findViewById(R.id.tv_menu3_new);
        tv_msg2 = (TextView)findViewById(R.id.tv_msg2);
        tv_gowork_msg = (TextView)findViewById(R.id.tv_gowork_msg);
        rl_dialog = (RelativeLayout)findViewById(R.id.rl_dialog);
        parent_layout = (RelativeLayout)findViewById(R.id.parent_layout);
    }
  
	/**
	 * 다이얼로그 설정
	 */
    public void setDialog(){
    	// Each step fills its own views from fields that setInit assigned, so the steps do not
    	// depend on one another.
    	setGoWorkMSG();
    	setProfile();
    	setMSG1();
        setMenu1();
        setMenu2();
        setMenu3();
        setMSG2();
        setClose();
        
    }
    
    /**
	 * 출근 메세지 설정
	 */
    public void setGoWorkMSG(){
    	// Puts the check icon at the left of the text; the zeros leave top, right and bottom
    	// empty.
    	tv_gowork_msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.auto_dialog_check,0,0,0);
    	// Example: an empty flag with goWorkTime "0" gives " " plus DateUtil.changeDateTime2 of 0L
    	// plus " 출근하셨습니다." (checked in). Any non-empty flag gives the same time with " 지각하셨습니다."
    	// (late). The leading space separates the text from the icon.
    	if(flag.equals("")){
    		tv_gowork_msg.setText(" "+DateUtil.changeDateTime2(Long.valueOf(goWorkTime))+" 출근하셨습니다.");
    	}else{
    		tv_gowork_msg.setText(" "+DateUtil.changeDateTime2(Long.valueOf(goWorkTime))+" 지각하셨습니다.");
    	}
    }
    
   
   /**
	 * 프로필 설정
	 */
    public void setProfile(){
    	// Both the URL and the image lookup are keyed by the session's client ID.
    	String url = StringUtil.setProfilelUrl(this, mSessionData.getClientID());
    	ImageUtil.setProfileImage(this, url, iv_profile, mSessionData.getClientID());
    	// The name is bold, followed by the position and the 님 honorific.
    	tv_name.setText(Html.fromHtml("<b>"+mClientData.getName()+"</b> " +mClientData.getPosition()+"님"));
    }
    
   /**
	 * 메세지1 설정
	 */
    public void setMSG1(){
    	if(elapsedDays.equals("")){
    		// GONE also frees the line's space, unlike INVISIBLE.
    		tv_msg1.setVisibility(View.GONE);
    	}else{
    		tv_msg1.setVisibility(View.VISIBLE);
    		tv_msg1.setText(elapsedDays);
    	}
    }
    
   /**
	 * 메뉴1 설정
	 */
    public void setMenu1(){
    	if(isNoticeNew){
    		// The badge shows only when the flag is true; the click handler is set either way.
    		tv_menu1_new.setVisibility(View.VISIBLE);
    	}else{
    		tv_menu1_new.setVisibility(View.GONE);
    	}
    	
    	rl_menu1.setOnClickListener(new OnClickListener() {			// 열기 클릭
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WakeUpActivity2.this,MainActivity.class); 
				// The extra uses the same string as key and value; menus 2 and 3 do the same with
				// "doc" and "talk".
				i.putExtra("annonce", "annonce");
				startActivity(i);
		        // Finishing removes the popup, so going back does not return to it.
		        finish();
			}
		});
    }
    
   /**
	 * 메뉴2 설정
	 */
    public void setMenu2(){
    	if(isDocNew){
    		tv_menu2_new.setVisibility(View.VISIBLE);
    	}else{
    		tv_menu2_new.setVisibility(View.GONE);
    	}
    	
    	rl_menu2.setOnClickListener(new OnClickListener() {			// 열기 클릭
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WakeUpActivity2.this,MainActivity.class); 
				i.putExtra("doc", "doc");
				startActivity(i);
		        finish();
			}
		});
    }
    
   /**
	 * 메뉴3 설정
	 */
    public void setMenu3(){
    	if(isTalk){
    		tv_menu3_new.setVisibility(View.VISIBLE);
    	}else{
    		tv_menu3_new.setVisibility(View.GONE);
    	}
    	
    	rl_menu3.setOnClickListener(new OnClickListener() {			// 열기 클릭
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WakeUpActivity2.this,MainActivity.class); 
				i.putExtra("talk", "talk");
				startActivity(i);
		        finish();
			}
		});
    }
    
   /**
	 * 메세지2 설정
	 */
    public void setMSG2(){
    	if(message.equals("")){
    		// Fixed fallback text when no message came in.
    		tv_msg2.setText("NFFICE");
    	}else{
    		tv_msg2.setText(message);
    	}
    }
    
    /**
	 * 공유 설정
	 */
    private Bitmap mScreenBitmap;
    private WindowManager mWindowManager;
    private Display mDisplay;
    private DisplayMetrics mDisplayMetrics;
    private Matrix mDisplayMatrix;
    private int SampleNumber = 500;
    private int[] pixels = new int[SampleNumber];
    
    /**
     * Fills mDisplayMetrics with the real display size, which includes system decoration areas,
     * then wires the share button. ib_share must be assigned before this runs. A click makes the
     * folder, saves a capture, shows a toast, and renders parent_layout again into imageView1.
     */
    public void setShare(){
    	mDisplayMatrix = new Matrix();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        mDisplay.getRealMetrics(mDisplayMetrics);
        

		ib_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The folder must exist before takeScreen opens a file inside it.
				checkAndCreateDirectory(dirName);
				
				// takeScreen wraps file errors in RuntimeException; catching them here skips only
				// the toast, and the preview below still updates.
				try {
					takeScreen();
					Toast.makeText(getApplicationContext(), "Captured!", Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
				imageView1.setImageBitmap(loadBitmapFromView(getApplicationContext(), parent_layout));
			}
		});
    }
    
    /**
     * Measures the view at exactly the screen size, lays it out at the origin, and draws it into a
     * new ARGB_8888 bitmap. Example: a 1080 by 1920 screen gives 1080*1920*4 = 8,294,400 bytes.
     * The measure and layout calls change the passed view's own size and position.
     */
    public static Bitmap loadBitmapFromView(Context context, View v) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        v.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY), 
                MeasureSpec.makeMeasureSpec(dm.heightPixels, MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), 
                v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        v.draw(c);

        return returnedBitmap;
      }
    
    
    public void takeScreen() {



        OutputStream fout = null;
    	Bitmap bitmap = loadBitmapFromView(getApplicationContext(), parent_layout);



        // Gives rootDir followed by "/nffice/screen_<millis>.jpeg". The millisecond stamp keeps
        // captures taken at different moments from overwriting each other.
        String mPath = rootDir + dirName + File.separator + "screen" + "_" + System.currentTimeMillis() + ".jpeg";

        File imageFile = new File(mPath);

        try {

        	fout = new FileOutputStream(imageFile);

            // JPEG at quality 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

            fout.flush();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            // Rethrown unchecked so takeScreen needs no throws clause.
            throw new RuntimeException(e);

        } catch (IOException e) {

            e.printStackTrace();
            throw new RuntimeException(e);

        } finally {

            try {

                fout.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

    }
    
    
    
    
 // Function to return Bitmap from a View
    public Bitmap getbit(View view)
    {
        // Uses the view's current size, so the view must already be laid out. A zero width or
        // height makes createBitmap throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;

    }
    /**
     * Read once when the class loads; every file path built here starts from it.
     */
    public static File rootDir = Environment.getExternalStorageDirectory();
    public static String dirName = "/nffice";



    // function to take image and place with filename in the above directory
    public void screenshot(View view) throws Exception {

       // The root view covers the whole window, not just the passed view.
       View v1 = view.getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap screenshot = getbit(v1);
        try {
            // Blocks the calling thread for 1000 ms; an interrupt is only logged.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Log.e("connect", "error = " + e.toString());
        }

        		// date string to append with name of screenshot
        String FileName = "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg"; 
        try {
            
            // image naming and path  to include sd card  appending name you choose for file
            File f = new File(rootDir + dirName, FileName);
            
            // Needs the rootDir + dirName folder to exist, which checkAndCreateDirectory provides.
            f.createNewFile();

            OutputStream outStream = new FileOutputStream(f);
            // Quality 100, the highest JPEG setting.
            screenshot.compress(CompressFormat.JPEG, 100, outStream);
            outStream.close();

            Uri uri = Uri.parse("file://" + rootDir + dirName +"/" + FileName);
            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            i.setData(uri);

            sendBroadcast(i);
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * mkdirs also creates missing parent folders; nothing happens when the folder already exists.
     */
    public static void checkAndCreateDirectory(String dirName) {
        File new_dir = new File( rootDir + dirName );
        if (!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }
	
	/**
	 * 닫기 설정
	 */
    public void setClose(){
    	iv_close.setOnClickListener(new OnClickListener() {		// 닫기 클릭
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
 
    @Override
    protected void onResume() 
    {
    	overridePendingTransition(0,0);
    	super.onResume();
	}
    
    @Override
    public void onPause()    
    {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	overridePendingTransition(0,0);
        super.onDestroy();
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Start and stop reports are paired across onStart and onStop.
		GoogleAnalytics.getInstance(WakeUpActivity2.this).reportActivityStart(this); 
	}
    
   @Override
   protected void onStop() {
	   super.onStop();
	   GoogleAnalytics.getInstance(WakeUpActivity2.this).reportActivityStop(this); 
   }
}
