/*
 * Runs one comment operation off the UI thread and reports the outcome to one of two detail-screen
 * callbacks. params[0] picks the operation: write, delete and modify each send a single request,
 * while load fetches more comments and inserts them into the shared list. The constructor used
 * decides the backend, since it sets only one callback. doInBackground reduces everything to a tag
 * string plus, on a server failure, an error code in mErrorCode. onPostExecute first dismisses the
 * optional spinner, then turns the tag into a callback, an error dialog or a network alert.
 */
package norvefen.util.reply;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import norvefen.annonce.AnnonceDeatilCallback;
import norvefen.annonce.AnnonceUtil;
import norvefen.error.ProcessError;
import norvefen.talk.TalkDetailCallback;
import norvefen.talk.TalkUtil;
import norvefen.util.DialogUtil;
import norvefen.util.HardwareUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 의견관련 AsyncTask 클래스
 * 
 */
public class Common_CommentAsyncPro extends AsyncTask<String, String, String> {
    private Context mContext;
    private Dialog mDialog;
    /**
     * When true, a spinner dialog is shown in onPreExecute and dismissed in onPostExecute;
     * otherwise mDialog stays null.
     */
    private boolean mIsDialog;
    /**
     * Each constructor sets one of these two callbacks and leaves the other null; the non-null one
     * selects TalkUtil or AnnonceUtil and receives the result.
     */
    private TalkDetailCallback mTalkDetailCallback;
    private AnnonceDeatilCallback mAnnonceDeatilCallback;
    /**
     * Shared with the caller: LOAD_COMMENTS inserts fetched entries into this list in the
     * background and then hands the same list back.
     */
    private ArrayList<Common_CommentData> mCommentList;
    /**
     * Set from the response's "EC" field on a server failure and read on the UI thread in
     * onPostExecute; stays 0 when the failure came from an exception before EC was read.
     */
    private int mErrorCode;

    /**
     * 생성자
     * @param context 컨텍스트
     * @param isDialog 다이얼로그 삽입여부
     * @param mCommentList 투데이,공지 상세 화면 댓글 데이어 리스트
     * @param Tcallback 투데이 상세 화면 콜백 생성자
     */
    public Common_CommentAsyncPro(Context context, boolean isDialog,ArrayList<Common_CommentData> mCommentList, TalkDetailCallback Tcallback) {
        // Sets only the talk callback, so every request goes through TalkUtil and results go to
        // TalkDetailCallback.
        mContext = context;
        mIsDialog = isDialog;
        this.mCommentList = mCommentList;
        mTalkDetailCallback = Tcallback;
    }    
    
    /**
     * 생성자
     * @param context 컨텍스트
     * @param isDialog 다이얼로그 삽입여부
     * @param mCommentList 투데이,공지 상세 화면 댓글 데이어 리스트
     * @param Tcallback 공지 상세 화면 콜백 생성자
     */
	public Common_CommentAsyncPro(Context context, boolean isDialog,ArrayList<Common_CommentData> mCommentList, AnnonceDeatilCallback Tcallback) {
        // Sets only the annonce callback, so requests go through AnnonceUtil, though loaded
        // comments are still parsed by TalkUtil.convert_JsonString.
        mContext = context;
        mIsDialog = isDialog;
        this.mCommentList = mCommentList;
        mAnnonceDeatilCallback = Tcallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
        // request.
        if (this.mIsDialog) {
            mDialog = DialogUtil.spinDialog(mContext);
            mDialog.show();
         }
    }

    @Override
    protected String doInBackground(String... params) {
        // Result tag read by onPostExecute; an empty string, returned when no branch sets it
        // (unknown code), matches no branch there, so nothing is shown.
        String peerID = "";
        // params layout: [0] operation code, [1] target ID sent with each request, [2] an integer
        // string, [3] comment text or comment number, [4] new text for modify.
        String ID = params[1];
        // params[2] must parse as an integer; a non-numeric value throws here, outside any try,
        // before the network check.
        Integer.valueOf(params[2]);

        String result = null;
        // Offline, no request is made and the tag "netErr" makes onPostExecute show an alert.
        if (HardwareUtil.networkState(mContext) == false) {
            peerID = "netErr";
        } else {
            // Each case sets its tag inside a try whose catch also breaks, so no case falls
            // through into the next one.
            switch (Integer.valueOf(params[0])) {

            case Common_CommentData.WRITE_COMMENT:

                String ans = params[3];
                // Angle brackets are escaped before sending, e.g. "<b>hi</b>" becomes
                // "&lt;b&gt;hi&lt;/b&gt;".
                String CommentContent = ans.replace("<", "&lt;").replace(">", "&gt;");
                
                try {
                    JSONObject jsonResult = null;
                    if(mTalkDetailCallback != null){
                    	// 1001 equals WRITE_COMMENT; the request carries the target ID and the
                    	// escaped text.
                    	jsonResult = TalkUtil.Connector_JSON(mContext, ID, CommentContent, "", "", 1001);
                        // A "result" of "S" means success; anything else records "EC" for
                        // ProcessError. A missing key throws JSONException, which the catch below
                        // turns into a plain failure.
                        result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            peerID = "succece_write_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    if(mAnnonceDeatilCallback != null){
                    	jsonResult = AnnonceUtil.Connector_JSON(mContext, ID, CommentContent, "", "", 1001);
                        result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            peerID = "succece_write_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    
                    break;
                } catch (Exception e1) {
                    
                    e1.printStackTrace();
                    peerID = "fail";
                    break;
                }
                
                
            case Common_CommentData.DELETE_COMMENT:

                // params[3] is the number of the comment to delete.
                String deleteNumber = params[3];

                try {
                    JSONObject jsonResult = null;
                    if(mTalkDetailCallback != null){
                    	jsonResult = TalkUtil.Connector_JSON(mContext, ID, deleteNumber, "", "", 1002);
                        result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            peerID = "succece_delete_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    if(mAnnonceDeatilCallback != null){
                    	jsonResult = AnnonceUtil.Connector_JSON(mContext, ID, deleteNumber, "", "", 1002);
                        result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            peerID = "succece_delete_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    
                    break;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    peerID = "fail";
                    break;
                }
            case Common_CommentData.MODY_COMMENT:
                // params[3] identifies the comment and params[4] is its new text, escaped the same
                // way as on write.
                String modyNumber = params[3];
                String ans2 = params[4];
                String modyContent = ans2.replace("<", "&lt;").replace(">", "&gt;");

                try {
                    JSONObject jsonResult = null;
					if(mTalkDetailCallback != null){
                    	jsonResult = TalkUtil.Connector_JSON(mContext, ID, modyNumber, modyContent, "", 1003);
                        result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            peerID = "succece_mody_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    if(mAnnonceDeatilCallback != null){
                    	jsonResult = AnnonceUtil.Connector_JSON(mContext, ID, modyNumber, modyContent, "", 1003);
                        result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            peerID = "succece_mody_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    peerID = "fail";
                    break;
                }
            case Common_CommentData.LOAD_COMMENTS:
            	
            	// Load time of the first list element is sent as the cursor; an empty list throws
            	// inside the try below, the exception is caught and reported as a failure.
                
                try {
                    JSONObject jsonResult = null;
                    String Load_Time = mCommentList.get(0).getTime();
                    if(mTalkDetailCallback != null){
                    	jsonResult = TalkUtil.Connector_JSON(mContext, ID, Load_Time, "", "", 1004);
                    	result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            String comments = jsonResult.optString("comments", "");

                            // Parsed under code 1004 into one map per comment; a key absent from a
                            // map leaves the matching field null.
                            ArrayList<HashMap<String, String>> temp = TalkUtil.convert_JsonString(comments, 1004);
                            
                            // Reverse, append, reverse puts the fetched comments ahead of the
                            // existing ones in reverse arrival order: [A,B] with fetched [c1,c2]
                            // becomes [B,A], then [B,A,c1,c2], then [c2,c1,A,B].
                            Collections.reverse(mCommentList);
                            
                            for (int i = 0; i < temp.size(); i++) {
                                Common_CommentData Common_CommentData1 = new Common_CommentData();
                                Common_CommentData1.setNumber(temp.get(i).get("number"));
                                Common_CommentData1.setUserID(temp.get(i).get("userID"));
                                Common_CommentData1.setUserName(temp.get(i).get("userName"));
                                Common_CommentData1.setPosition(temp.get(i).get("position"));
                                Common_CommentData1.setContent(temp.get(i).get("content"));
                                Common_CommentData1.setTime(temp.get(i).get("time"));


                                mCommentList.add(Common_CommentData1);
                            }
                            
                            Collections.reverse(mCommentList);
                            
                            peerID = "succece_load_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    if(mAnnonceDeatilCallback != null){
                    	jsonResult = AnnonceUtil.Connector_JSON(mContext, ID, Load_Time, "", "", 1004);
                    	result = jsonResult.getString("result");
                        if (result.equals("S")) {
                            String comments = jsonResult.optString("comments", "");

                            ArrayList<HashMap<String, String>> temp = TalkUtil.convert_JsonString(comments, 1004);
                            
                            // Same reverse-append-reverse step as the talk branch, applied to the
                            // annonce response.
                            Collections.reverse(mCommentList);
                            
                            for (int i = 0; i < temp.size(); i++) {
                                Common_CommentData Common_CommentData1 = new Common_CommentData();
                                Common_CommentData1.setNumber(temp.get(i).get("number"));
                                Common_CommentData1.setUserID(temp.get(i).get("userID"));
                                Common_CommentData1.setUserName(temp.get(i).get("userName"));
                                Common_CommentData1.setPosition(temp.get(i).get("position"));
                                Common_CommentData1.setContent(temp.get(i).get("content"));
                                Common_CommentData1.setTime(temp.get(i).get("time"));


                                mCommentList.add(Common_CommentData1);
                            }
                            
                            Collections.reverse(mCommentList);
                            
                            peerID = "succece_load_comment";
                        } else {
                            peerID = "fail";
                            mErrorCode = jsonResult.getInt("EC");
                        }
                    }
                    
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    peerID = "fail";
                    break;
                }

                
            }
        }
        
        
        // Never null: peerID starts empty and every assignment is a literal, so onPostExecute can
        // call equals on it directly.
        return peerID;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Guarded by the same flag as in onPreExecute, because mDialog is created only when it is
        // true.
        if(mIsDialog)
        	mDialog.dismiss();
        if (result.equals("fail")) {
            // ProcessError receives the server's EC value, or 0 when the failure was an exception.
            new ProcessError(mContext, mErrorCode, "");
        } else if (result.equals("succece_load_comment")) {
        	// Load success hands back the same list changed in doInBackground; the two callback
        	// types name this method differently.
        	if(mTalkDetailCallback != null)
        		mTalkDetailCallback.LoadComment(mCommentList);
        	if(mAnnonceDeatilCallback != null)
        		mAnnonceDeatilCallback.LoadCommentFinish(mCommentList);
        } else if (result.equals("succece_write_comment")) {
        	// Write, delete and modify all end with UpdateComment on whichever callback is set.
        	if(mTalkDetailCallback != null)
        		mTalkDetailCallback.UpdateComment();
        	if(mAnnonceDeatilCallback != null)
        		mAnnonceDeatilCallback.UpdateComment();
        } else if (result.equals("succece_delete_comment")) {
        	if(mTalkDetailCallback != null)
        		mTalkDetailCallback.UpdateComment();
        	if(mAnnonceDeatilCallback != null)
        		mAnnonceDeatilCallback.UpdateComment();
        } else if (result.equals("succece_mody_comment")) {
        	if(mTalkDetailCallback != null)
        		mTalkDetailCallback.UpdateComment();
        	if(mAnnonceDeatilCallback != null)
        		mAnnonceDeatilCallback.UpdateComment();
        } else if (result.equals("netErr")) {
            // The alert's only button closes it; the request is not retried.
            DialogUtil.AlertDailog(mContext, "네트워크 상태를 확인해주세요.", "확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }
}
