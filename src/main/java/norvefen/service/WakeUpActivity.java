/*
 * Shows a full-screen popup, even over the lock screen, built from the launching intent. It shows
 * an icon picked by message type, the sender's name looked up from an ID, and an HTML-rendered
 * message. While the popup is open, each "norvefen.updatewake" broadcast replaces the shown
 * content with the newer message. Close just finishes, while open starts MainActivity with the
 * same ID and then finishes. The receiver is registered at the end of onCreate and unregistered in
 * onDestroy.
 */
package norvefen.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvefen.common.ReferFellow;
import norvefen.main.MainActivity;

import net.norvefen.nffice.R;

public class WakeUpActivity extends Activity {	

	private String mToID;						// 대화 상대
	private String mMessage;						// 메세지
	private String mFromName;					// 보낸 사람
	/**
	 * Selects the icon: 0 is chat and 1 is document, and both intent reads default to 0.
	 */
	private int mType = 0;
	
	private ImageView mIcon;		// 인터닉 아이콘
	private TextView mName;			// 이름
	private TextView mMessageText;	// 메시지 내용
	    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {   	   
    	overridePendingTransition(0,0);
    	// Window features must be requested before setContentView adds content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.wake_up_view);

        Intent i = getIntent();				// 넘어온 값 처리
        mToID = i.getStringExtra("toID");
        mMessage = i.getStringExtra("message");
        mType = i.getIntExtra("type",0);
        mFromName = ReferFellow.name_Position_Chat(getApplicationContext(), mToID);  // 아이디에 해당하는 이름 리턴
       
        int toast_icon=0;
        
        // Only types 0 and 1 pick an icon; any other value leaves toast_icon at 0.
        switch(mType)
		{
		case 0:	toast_icon = R.drawable.white_ic_chat;break;
		case 1:	toast_icon = R.drawable.white_ic_doc;break;
		}
        
        mIcon = (ImageView)findViewById(R.id.i_icon);
        mName = (TextView)findViewById(R.id.t_name);
        mMessageText = (TextView)findViewById(R.id.t_message);
        RelativeLayout close = (RelativeLayout)findViewById(R.id.b_close);
        close.setOnClickListener(new OnClickListener() {		// 닫기 클릭
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        RelativeLayout open = (RelativeLayout)findViewById(R.id.b_open);
        open.setOnClickListener(new OnClickListener() {			// 열기 클릭
			@Override
			public void onClick(View v) {
		        Intent i = new Intent(WakeUpActivity.this,MainActivity.class); 
		        // The popup's sender ID is passed on under the same toID key.
		        i.putExtra("toID", mToID);
		        startActivity(i);
		        finish();
			}
		});
        
        mIcon.setBackgroundDrawable(getResources().getDrawable(toast_icon));
        mName.setText(mFromName);
        mMessageText.setText(Html.fromHtml(mMessage));
        // Registered only after the views are found, since the receiver writes into them.
        registerReceiver(com, new IntentFilter("norvefen.updatewake"));		 
    }
    
    /**
     * Repeats onCreate's intent handling for each update broadcast, overwriting the fields and
     * views so only the latest message shows.
     */
    private BroadcastReceiver com = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{				
			mToID = intent.getStringExtra("toID");
			mMessage = intent.getStringExtra("message");
			mType = intent.getIntExtra("type",0);
			mFromName = ReferFellow.name_Position_Chat(context, mToID);
			
			int toast_icon=0;
	        
	        switch(mType)
			{
			case 0:	toast_icon = R.drawable.white_ic_chat;break;
			case 1:	toast_icon = R.drawable.white_ic_doc;break;
			}
			
			mIcon.setBackgroundDrawable(getResources().getDrawable(toast_icon));
	        mName.setText(mFromName);
	        mMessageText.setText(Html.fromHtml(mMessage));
		}    	
    };

    @Override
    protected void onResume() 
    {
    	// Zero for both arguments turns off the transition animation when the popup comes back to
    	// the front.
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
        // Pairs with the registration in onCreate.
        unregisterReceiver(com);
    }
}
