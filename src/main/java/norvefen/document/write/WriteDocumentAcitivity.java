/*
 * Hosts one of three document-writing fragments, chosen by the launching intent's "type" extra,
 * and passes it the "first" ID and, when mode is nonzero, the mode and docID as arguments. The
 * fragment hands its results back through the DocumentListener methods write, save and
 * writeCancel. Write and save each run WriteDocumentAsync. On event -1 they start an
 * AsyncForDocumentSync for the document, broadcast a document update from its result and finish
 * the activity; any other event goes to ProcessError. A global-layout listener keeps
 * keyboard_State current, so closeKeyBorad toggles the soft input only when it is open.
 */
package norvefen.document.write;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import norvefen.common.BroadCast;
import norvefen.data.SessionData;
import norvefen.document.AsyncForDocumentSync;
import norvefen.document.DocumentListener;
import norvefen.document.result.DecisionData;
import norvefen.error.ProcessError;
import norvefen.main.MainActivity;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

public class WriteDocumentAcitivity extends BaseFragmentActivity implements DocumentListener{
	SessionData mSession;
	
	String ErrTime;
	
	public static final String FIRST_ID = "first";
	public static MainActivity mMainActivity;
	/**
	 * Copied from the "type" extra; getFragment maps 0, 1 and 2 to the absence, consult and
	 * expense fragments.
	 */
	int mCurrentFragmentIndex;
	LinearLayout ll_fragment;
	/**
	 * Copied from the "mode" extra, 0 when missing; it selects the branch in write and decides
	 * whether the fragment receives mode and docID.
	 */
	int mode;
	String mDocID;
	String mFirstID;
	/**
	 * Written by the global-layout listener and read by closeKeyBorad.
	 */
	boolean keyboard_State;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_write_document);
		mSession = new SessionData(this);
		ViewUtil.setActionBar(getSupportActionBar(), this);
		
		// Must run after setContentView, because setInit looks up ll_fragment in the inflated
		// layout.
		setInit();
	}
	
	private void setInit(){
		Intent i = getIntent();
		mFirstID = i.getStringExtra(FIRST_ID);
		ll_fragment = (LinearLayout)findViewById(R.id.ll_fragment);
		setPage(i);
	}
	
	private void setPage(Intent i){
		mCurrentFragmentIndex = i.getIntExtra("type", 0);
		mode = i.getIntExtra("mode", 0);
		// With mode 0 the docID extra is never read, so mDocID stays null.
		if(mode != 0){
			mDocID = i.getStringExtra("docID");
		}
		fragmentReplace(mCurrentFragmentIndex);
	}
	
	private void fragmentReplace(int reqNewFragmentIndex) {		
		Fragment newFragment = getFragment(reqNewFragmentIndex);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_fragment, newFragment);
		transaction.commit();
		// Each call adds another listener to ll_fragment; this runs once per onCreate through
		// setPage.
		checkKeyboardHeight(ll_fragment);
	}
	
	// A gap of more than 100px below the visible frame is taken as an open soft keyboard
	public void checkKeyboardHeight(final View parentLayout){ 
	    parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				// Compares the root view's height with the bottom of the visible frame: a 1920px
				// root with the frame ending at 1100 gives 820 > 100, so true; a frame ending at
				// 1920 gives 0, so false.
				if(screenHeight - r.bottom > 100){
					keyboard_State = true;
				}else{
					keyboard_State = false;
				}
			}
	    });
	}
	
    private Fragment getFragment(int idx) {
        Fragment newFragment = null;
        
        switch (idx) {
        case 0:
            newFragment = new AbsentFragment();
            getSupportActionBar().setTitle("근태계 작성");
            break;
        case 1:
            newFragment = new ConsultFragment();
            getSupportActionBar().setTitle("품의서 작성");
            break;
        case 2:
            newFragment = new ExpenseFragment();
            getSupportActionBar().setTitle("지출결의서 작성");
        	break;
        }
        // FIRST_ID is always passed; mode and docID are added only for nonzero mode, so a mode-0
        // fragment finds neither key.
        Bundle bundle = new Bundle();
        bundle.putString(WriteDocumentAcitivity.FIRST_ID, mFirstID);
        if(mode != 0){
        	bundle.putInt("mode", mode);
        	bundle.putString("docID", mDocID);
        }
        newFragment.setArguments(bundle);
        return newFragment;
    }
	
    /**
     * Mode 1 and the default branch post the data directly, while mode 2 goes through save. Every
     * path hides the keyboard first.
     */
    @Override
	public void write(DocumentData data) {
    	closeKeyBorad();
    	switch(mode){
    	case 1:
    		// Stamping mode 1 makes WriteDocumentAsync skip processWriteDocument, and the sync
    		// below uses mDocID rather than the ID the server returned.
    		data.setMode(1);
    		data.setDocID(mDocID);
    		new WriteDocumentAsync(WriteDocumentAcitivity.this, new WriteDocumentAsync.WriteDoccumentCallback() {
				
				@Override
				public void writeResult(String ID, int event) {
					// -1 is the success event from WriteDocumentAsync.onPostExecute. finish is
					// called right after the sync starts, without waiting for its result
					// broadcast.
					if(event == -1){
						AsyncForDocumentSync.AsyncResult callback = new AsyncForDocumentSync.AsyncResult() {
							
							@Override
							public void result(int result) {
								BroadCast.sendDocumentBroadCast(getApplicationContext(), true, "ing");
							}
						};
						AsyncForDocumentSync asyncDoc = new AsyncForDocumentSync(WriteDocumentAcitivity.this, 1, callback);
						asyncDoc.execute(mDocID, "1");
						finish();
					}else{
						new ProcessError(WriteDocumentAcitivity.this, event, "");
					}
				}
			}).execute(data);
    		break;
    	case 2:
    		final DocumentData d = data;
    		save(d);
    		break;
    	default:
    		// The stored ID is attached only when non-empty, so an empty string never replaces an
    		// ID already on the data.
    		if(mDocID != null && !mDocID.equals("")){
    			data.setDocID(mDocID);
    		}
    		new WriteDocumentAsync(WriteDocumentAcitivity.this, new WriteDocumentAsync.WriteDoccumentCallback() {
				
				@Override
				public void writeResult(String docID, int event) {
					if(event == -1){
						AsyncForDocumentSync.AsyncResult callback = new AsyncForDocumentSync.AsyncResult() {
							
							@Override
							public void result(int result) {
								BroadCast.sendDocumentBroadCast(getApplicationContext(), true, "ing");
							}
						};
						AsyncForDocumentSync asyncDoc = new AsyncForDocumentSync(WriteDocumentAcitivity.this, 1, callback);
						// Syncs with the ID the server returned, which for a new document is the
						// only ID available here.
						asyncDoc.execute(docID, "1");
						finish();
					}else{
						new ProcessError(WriteDocumentAcitivity.this, event, "");
					}
				}
			}).execute(data);
    		break;
    	}
    	
	}
    
    @Override
    public void writeCancel() {
    	// Broadcasts a document update before closing, as back and home navigation also do.
    	BroadCast.sendDocumentBroadCast(this);
    	closeKeyBorad();
    	finish();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	BroadCast.sendDocumentBroadCast(this);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item finishes the screen, but true is returned for every item.
		switch (item.getItemId()) {
		case android.R.id.home:
			BroadCast.sendDocumentBroadCast(this);
			finish();
			break;
		}
		return true;
	}
	
    @Override
    public void deleteDocument(String targetID) {
    }
    
    @Override
    public void decision(int type, DecisionData data) {
    }
    
    /**
     * toggleSoftInput flips the current state, so without the keyboard_State guard it would open a
     * closed keyboard.
     */
    public void closeKeyBorad(){
    	if(keyboard_State){
    		InputMethodManager imm;
    		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.toggleSoftInput(0, 0);
    	}
    }

	@Override
	public void save(final DocumentData data) {
		closeKeyBorad();
		final DocumentData d = data;
		// mDocID is set unconditionally here, so with mode 0 the data's docID becomes null.
		d.setDocID(mDocID);

		new WriteDocumentAsync(WriteDocumentAcitivity.this, new WriteDocumentAsync.WriteDoccumentCallback() {
			@Override
			public void writeResult(String docID, int event) {
				if(event == -1){
					AsyncForDocumentSync.AsyncResult callback = new AsyncForDocumentSync.AsyncResult() {

						@Override
						public void result(int result) {
							// Temporary saves broadcast "temp" and show a toast, while others
							// broadcast "ing"; both wait for the sync callback.
							if(d.isTemp()){
								BroadCast.sendDocumentBroadCast(getApplicationContext(), true, "temp");
								Toast.makeText(WriteDocumentAcitivity.this, "결재문서 임시저장을 완료하였습니다.", Toast.LENGTH_SHORT).show();
							}else{
								BroadCast.sendDocumentBroadCast(getApplicationContext(), true, "ing");
							}
						}
					};
					AsyncForDocumentSync asyncDoc = new AsyncForDocumentSync(WriteDocumentAcitivity.this, 1, callback);
					asyncDoc.execute(docID, "1");
					finish();
				}else{
					new ProcessError(WriteDocumentAcitivity.this, event, "");
				}
			}
		}).execute(d);
	}
}
