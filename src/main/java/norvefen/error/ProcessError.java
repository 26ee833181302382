/*
 * Turns a numeric error code into an alert dialog, doing all its work in the constructor, so
 * creating the object is what shows the message. Known codes get a fixed text or a network message
 * from resources, some with a title. Code 30002 shows nothing, and any other code shows the
 * caller's optionMsg with the code appended.
 */
package norvefen.error;

import android.content.Context;

import norvefen.util.DialogUtil;

import net.norvefen.nffice.R;

public class ProcessError {
	
	/**
	 * Kept only for the dialogs shown by the constructor.
	 */
	private Context mContext;

    // 에러 처리 여기서 한다.
    public ProcessError(Context context, int errocode, String optionMsg) {
    	
    	String errorMsg;
    	
    	mContext = context;
    	// Appended only in the 10000 and default cases. For example, code 7 with optionMsg "fail"
    	// shows "fail" followed by "(code:7)" on a new line; a null optionMsg shows as the text
    	// null.
    	String showErroCode = "\n(code:"+errocode+")";
        switch (errocode) {
            // Here optionMsg is the dialog body itself, shown under a fixed title with no code
            // suffix.
            case 30003 :
            	DialogUtil.AlertDailog_addTitle(mContext, optionMsg, "로그인");
                return;
            // Returns without showing any dialog.
            case 30002:
                return;
            // Code 4 and codes 2, 3 and 5 all show the same resource string; code 1 has no case
            // and goes to default.
            case 4:
            	errorMsg = mContext.getResources().getString(R.string.error_msg_network);
            	DialogUtil.AlertDailog(mContext, errorMsg);
                return;
            case 5:
            case 2:
            case 3:
            	errorMsg = mContext.getResources().getString(R.string.error_msg_network);
            	DialogUtil.AlertDailog(mContext, errorMsg);
                return;
            // This case and the next four pass a fixed title along with fixed text; the three
            // cases after them use the untitled dialog.
            case 30005:
            	errorMsg = "첨부한 파일의 갯수는 5개를 넘길 수 없습니다.";
            	DialogUtil.AlertDailog_addTitle(mContext, errorMsg, "파일첨부 갯수");
                return;
            case 30006:
            	errorMsg = "파일 용량은 10MB를 넘길 수 없습니다.";
            	DialogUtil.AlertDailog_addTitle(mContext, errorMsg, "파일첨부 용량");
                return;
            case 30016:
            	errorMsg = "첨부한 사진의 갯수는 5개를 넘길 수 없습니다.";
            	DialogUtil.AlertDailog_addTitle(mContext, errorMsg, "사진첨부 갯수");
                return;
            case 30017:
            	errorMsg = "사진 용량은 5MB를 넘길 수 없습니다.";
            	DialogUtil.AlertDailog_addTitle(mContext, errorMsg, "사진첨부 용량");
                return;
            case 30618:
            	errorMsg = "이미 승인되었거나, 결재문서가 삭제되어 결재문서를 수정할 수 없습니다.";
            	DialogUtil.AlertDailog_addTitle(mContext, errorMsg, "결재문서 수정");
                return;
            case 30607:
            	errorMsg = "작성자가 아니거나 임시 저장 문서 또는 1차 승인 전이 아닌 결재 문서가 삭제된 경우입니다.";
            	DialogUtil.AlertDailog(mContext, errorMsg);
                return;
            case 30602:
            	errorMsg = "해당 결재 문서가 없습니다.";
            	DialogUtil.AlertDailog(mContext, errorMsg);
                return;
            case 30704:
            	errorMsg = "해당 부서에 사용자가 없습니다.";
            	DialogUtil.AlertDailog(mContext, errorMsg);
                return;
            case 10000:
            	errorMsg = "서버에러"+showErroCode;
            	DialogUtil.AlertDailog(mContext, errorMsg);
                return;
            default:
            	errorMsg = optionMsg + showErroCode;
            	DialogUtil.AlertDailog(mContext, errorMsg);
        }
    }
    
}
