/*
 * Shows a full-screen wake-up screen that appears over the lock screen, built from a map passed in
 * the launching intent under the "values" key. onCreate sets the window flags and layout, then
 * calls setInit to read the map (or fall back to defaults) and bind the views. It then calls
 * setDialog to fill each part of the screen, vibrates for one second and reports the screen to
 * analytics. Each of the three menu rows opens MainActivity with its own marker extra and finishes
 * this screen. Helper methods render a view into a bitmap and write it as a JPEG under the
 * external storage directory joined with "/nffice".
 */
package norvefen.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class WakeUpActivity3 extends Activity {

	//Session Storage
	private SessionData mSessionData;
	private ClientData mClientData;

	/**
	 * Paths are built by string concatenation of rootDir and dirName, so dirName must keep its
	 * leading slash to act as a separate path segment.
	 */
	public static File rootDir = Environment.getExternalStorageDirectory();  
	public static String dirName = "/nffice"; 

	private Display mDisplay;
	private DisplayMetrics mDisplayMetrics;  
	private Matrix mDisplayMatrix;
	private WindowManager mWindowManager;
	private Bitmap mScreenBitmap;  

	//Views
	private ImageView iv_close;

	private RoundedImageView iv_profile;
	private TextView tv_msg1;
	private RelativeLayout rl_menu1, rl_menu2, rl_menu3;
	private TextView tv_menu1_new, tv_menu2_new, tv_menu3_new;
	private TextView tv_msg2;
	private TextView tv_name;
	private TextView tv_gowork_msg;
	private ImageButton ib_share;

	private RelativeLayout rl_dialog;
	private RelativeLayout parent_layout;

	//Data
	private HashMap<String, Object> GoWorkValues;
	private boolean isTalk, isNoticeNew, isDocNew;
	private String message, goWorkTime, elapsedDays, flag;

	private int SampleNumber=500;
	private int[] pixels = new int[SampleNumber];

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// Passing 0, 0 turns off the enter animation; onResume and onDestroy do the same.
			overridePendingTransition(0, 0);
			// The window feature must be requested before setContentView, otherwise Android throws
			// an AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Show the activity on top of the lock screen
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			setContentView(R.layout.wake_up_view3);

			// setInit must run before setDialog, because every setter called by setDialog reads
			// the fields and views that setInit assigns.
			setInit();
			setDialog();

            Vibrator vib = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
            // Vibrates for 1000 milliseconds.
            vib.vibrate(1000);
			// Google analytics
			GoogleAnalyticsUtil.sendGoogleAnalytics(this, getClass().getSimpleName());
	}

	public void setInit(){
		// Unchecked cast: the extra is expected to be a HashMap of String keys built by the
		// sender.
		GoWorkValues = (HashMap<String, Object>) getIntent().getSerializableExtra("values");
		if (GoWorkValues != null) {
			// The Boolean values are auto-unboxed into the primitive fields.
			isTalk = (Boolean) GoWorkValues.get("newTalk");
			isNoticeNew = (Boolean) GoWorkValues.get("newNotification");
			isDocNew = (Boolean) GoWorkValues.get("newDoc");
			message = (String) GoWorkValues.get("message");
			goWorkTime = (String) GoWorkValues.get("goWorkTime");
			elapsedDays = (String) GoWorkValues.get("elapsedDays");
			flag = (String) GoWorkValues.get("flag");

		} else {
			// These defaults choose the quiet branches below. Empty flag gives the on-time text,
			// empty elapsedDays hides tv_msg1, and empty message shows "NFFICE". goWorkTime is "0"
			// so that Long.valueOf can still parse it.
			isTalk = false;
			isNoticeNew = false;
			isDocNew = false;
			message = "";
			goWorkTime = "0";
			elapsedDays = "";
			flag = "";
		}

		System.out.println("isTalkisTalk= " + isTalk);
		System.out.println("isNoticeNewisNoticeNew= " + isNoticeNew);
		System.out.println("isDocNewisDocNew= " + isDocNew);
		System.out.println("message= " + message);
		System.out.println("goWorkTime= " + goWorkTime);
		System.out.println("elapsedDays= " + elapsedDays);

		//Storage
		mSessionData = new SessionData(this);
		mClientData = new ClientData(this);

		iv_profile = (RoundedImageView) findViewById(R.id.iv_profile);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_msg1 = (TextView) findViewById(R.id.tv_msg1);
		rl_menu1 = (RelativeLayout) findViewById(R.id.rl_menu1);
		rl_menu2 = (RelativeLayout) findViewById(R.id.rl_menu2);
		rl_menu3 = (RelativeLayout) findViewById(R.id.rl_menu3);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_menu1_new = (TextView) findViewById(R.id.tv_menu1_new);
		tv_menu2_new = (TextView) findViewById(R.id.tv_menu2_new);
		tv_menu3_new = (TextView) findViewById(R.id.tv_menu3_new);
		tv_msg2 = (TextView) findViewById(R.id.tv_msg2);
		tv_gowork_msg = (TextView) findViewById(R.id.tv_gowork_msg);
		rl_dialog = (RelativeLayout) findViewById(R.id.rl_dialog);
		parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
	}

	/**
	 * Each setter fills one part of the screen from the fields read in setInit. setClose attaches
	 * the close handler.
	 */
	public void setDialog(){
		setGoWorkMSG();
		setProfile();
		setMSG1();
		setMenu1();
		setMenu2();
		setMenu3();
		setMSG2();
		setClose();
	}

	public void setGoWorkMSG(){
		tv_gowork_msg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.auto_dialog_check, 0, 0,0);
		// An empty flag selects the clocked-in text, and any other value selects the late text. In
		// both cases goWorkTime is parsed to a long (the default "0" becomes 0L) and formatted by
		// DateUtil.changeDateTime2.
		if(flag.equals("")){
			tv_gowork_msg.setText(" "+ DateUtil.changeDateTime2(Long.valueOf(goWorkTime)) + " 출근하셨습니다.");
		}else{
			tv_gowork_msg.setText(" " + DateUtil.changeDateTime2(Long.valueOf(goWorkTime)) + " 지각하셨습니다.");
		}
	}

	public void setProfile(){

		String url = StringUtil.setProfilelUrl(this, mSessionData.getClientID());
		ImageUtil.setProfileImage(this, url, iv_profile, mSessionData.getClientID());

		// The name is rendered bold, followed by the position and the honorific suffix.
		tv_name.setText(Html.fromHtml("<b>" + mClientData.getName() + "</b> " + mClientData.getPosition() + "님"));
	}

	public void setMSG1(){
		// Empty elapsedDays hides the line entirely with GONE, so it takes no layout space.
		// Otherwise the raw string is shown.
		if(elapsedDays.equals("")){
			tv_msg1.setVisibility(View.GONE);
		}else{
			tv_msg1.setVisibility(View.VISIBLE);
			tv_msg1.setText(elapsedDays);
		}
	}

	public void setMenu1(){
		// The "new" badge for the first row follows isNoticeNew. The other two rows follow
		// isDocNew and isTalk the same way.
		if(isNoticeNew){
			tv_menu1_new.setVisibility(View.VISIBLE);			
		}else{
			tv_menu1_new.setVisibility(View.GONE);
		}

		rl_menu1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each row passes a marker extra whose key and value are the same string
				// ("annonce", "doc" or "talk"). finish() then removes the wake-up screen, so Back
				// does not return to it.
				Intent intent = new Intent(WakeUpActivity3.this, MainActivity.class);
				intent.putExtra("annonce", "annonce");
				startActivity(intent);
				finish();
			}
		});
	}

	public void setMenu2(){
		if(isDocNew){
			tv_menu2_new.setVisibility(View.VISIBLE);			
		}else{
			tv_menu2_new.setVisibility(View.GONE);
		}

		rl_menu2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WakeUpActivity3.this, MainActivity.class);
				intent.putExtra("doc", "doc");
				startActivity(intent);
				finish();
			}
		});

	}

	public void setMenu3(){
		if(isTalk){
			tv_menu3_new.setVisibility(View.VISIBLE);			
		}else{
			tv_menu3_new.setVisibility(View.GONE);
		}

		rl_menu3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WakeUpActivity3.this, MainActivity.class);
				intent.putExtra("talk", "talk");
				startActivity(intent);
				finish();
			}
		});
	}

	public void setMSG2(){
		// An empty message falls back to the fixed "NFFICE" label.
		if(message.equals("")){
			tv_msg2.setText("NFFICE");
		}else{
			tv_msg2.setText(message);
		}
	}

	/**
	 * Reads the real display metrics into mDisplayMetrics, then wires the share button. A click
	 * ensures the folder exists and saves a JPEG through takeScreen. It renders parent_layout
	 * again into imageView1. If takeScreen throws, the trace is printed and the toast is skipped,
	 * but the preview is still shown.
	 */
	public void setShare(){

		this.mDisplayMatrix = new Matrix();
		this.mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		this.mDisplay = this.mWindowManager.getDefaultDisplay();
		this.mDisplayMetrics = new DisplayMetrics();
		this.mDisplay.getRealMetrics(mDisplayMetrics);

		ib_share.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				checkAndCreateDirectory( dirName );

				try {
					takeScreen();
					Toast.makeText(getApplicationContext(), "Captured!", 			Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				//캡쳐한 비트맵을 가져온다.
				ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
				Bitmap bitmap = loadBitmapFromView(getApplicationContext(),parent_layout);
				imageView1.setImageBitmap(bitmap);
			}
		});

	}

	//뷰 출력
	public static Bitmap loadBitmapFromView(Context context,View v) {
		// The view is measured to exactly the screen size from the resources' display metrics and
		// laid out at the origin. The bitmap therefore matches the screen regardless of the view's
		// current size. At 4 bytes per ARGB_8888 pixel, a 1080x1920 screen needs about 8.3 MB.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		v.measure(MeasureSpec.makeMeasureSpec(dm.widthPixels,MeasureSpec.EXACTLY),

		MeasureSpec.makeMeasureSpec(dm.heightPixels,MeasureSpec.EXACTLY)); 

		v.layout(0,0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap returnedBitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(),Bitmap.Config.ARGB_8888); 

		Canvas c = new Canvas(returnedBitmap);
		v.draw(c);
		return returnedBitmap;
	}

	public void takeScreen() {
		Bitmap bitmap = loadBitmapFromView(getApplicationContext(), parent_layout);

		// Example result: rootDir + "/nffice" + "/screen_" + current millis + ".jpeg". The
		// timestamp keeps successive captures from colliding.
		String mPath = rootDir + dirName + File.separator + "screen_" + System.currentTimeMillis() + ".jpeg" ;

		File imageFile = new File(mPath);   

		OutputStream fout = null;

		try {       
			fout = new FileOutputStream(imageFile);       
			// JPEG quality 90 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);       
			fout.flush();   
		} catch (FileNotFoundException e) {       
			e.printStackTrace();   
		} catch (IOException e) {       
			e.printStackTrace();   
		} finally {   
			// Closes the stream in finally, so it is released even when compress or flush fails.
			if(fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}   
		}

	}


	public Bitmap getbit(View view) {

	    // Uses the view's current size, so the view must already be laid out. Bitmap.createBitmap
	    // throws IllegalArgumentException if the width or height is 0.
	    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),

	            Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(bitmap);

	    view.draw(canvas);

	    return bitmap;

	}

	public void screenshot(View v) throws Exception {

	    View view = v.getRootView();

	    view.setDrawingCacheEnabled(true);

	    Bitmap bitmap = getbit(view);

	    try{

	        // Blocks the calling thread for one second. An interruption is only logged, and saving
	        // continues.
	        Thread.sleep(1000);

	    }catch(InterruptedException e)

	    {

	        Log.e("connect", "error = " + e.toString());

	    }

	    String fileName = "temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";


	    try {

	        // rootDir + dirName 디렉토리내에 fileName을 제목으로 파일이 생성됩니다.

	        File saveFile = new File(rootDir + dirName, fileName);

	        // 생성, 이미 있으면 덮어씁니다.

	        saveFile.createNewFile();

	        // 생성한 파일에 대해 FileOutputStream 객체 생성

	        FileOutputStream write_file;

	        // FileOutputStream truncates the file, so an existing file of the same name is
	        // replaced.
	        write_file = new FileOutputStream(saveFile);

	        // FileOutPutStream 객체에 대해 이미지 파일로 compress합니다.

	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, write_file);

	        // Quality 100 is used here, unlike the 90 in takeScreen.
	        write_file.close();

	        // 미디어 스캔

	        Uri contentUri = Uri.parse("file://" + rootDir + dirName + "/"
	        																								+ fileName);

	        Intent mediaScanIntent = new Intent(
	        																								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

	        mediaScanIntent.setData(contentUri);

	        sendBroadcast(mediaScanIntent);

	    } catch (IOException e) {    
	        e.printStackTrace();
	    }
	}

	// 디렉토리가 없으면 생성하는 함수입니다.
	public static void checkAndCreateDirectory(String dirName) 
	{
		// mkdirs also creates any missing parent directories of rootDir + dirName.
		File new_dir = new File(rootDir + dirName);

		if( !new_dir.exists() )
		{
			new_dir.mkdirs();
		}
	}
	
	public void setClose(){
		// Closing only finishes the activity, and opens nothing else.
		iv_close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		overridePendingTransition(0, 0);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop are reported in the paired onStart and onStop callbacks, so
		// each visible period is counted once.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
