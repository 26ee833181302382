package norvefen.absent;

import android.content.Context;
import android.widget.Toast;

import norvefen.error.ProcessError;

public class AbsentError {
	
	/**
	 * Maps server error codes to toasts. errorCode must be numeric, or parseInt throws
	 * NumberFormatException. errorMsg is not used.
	 */
	public static void ErrorDialog(final Context mContext, String errorCode, final String errorMsg){
		// Codes 30501 and 30504 dereference the static fragment instance, so it must already exist
		// when those codes arrive.
		AbsentCheckFragment acf = AbsentCheckFragment.mAbsentCheckFragment;
		
		switch(Integer.parseInt(errorCode)){
			case 30500 : Toast.makeText(mContext, "근무지 좌표값이 입력 안됨.", Toast.LENGTH_SHORT).show();  break; //근무지 좌표 값이 입력되지 않았습니다.
			case 30501 : acf.regetAbsentInfo(); Toast.makeText(mContext, "이미 출근체크가 되었습니다.", Toast.LENGTH_SHORT).show();  break; // 이미 출근체크가 되었으므로, 근태정보 나와야 함
			case 30502 : Toast.makeText(mContext, "지각 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show(); break;    // 지각 사유를 입력하지 않음.
			case 30503 : Toast.makeText(mContext, "출근 근무지 GPS 오류 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show(); break; // GPS 오류 사유를 입력하지 않음.
			case 30504 : acf.regetAbsentInfo();  Toast.makeText(mContext, "이미 퇴근체크가 되었습니다.", Toast.LENGTH_SHORT).show();  break; // 이미 퇴근체크가 되었으므로, 근태정보 나와야 함
			case 30505 : Toast.makeText(mContext, "먼저 출근체크를 해주세요.", Toast.LENGTH_SHORT).show();  break;  // 출근 정보 없음
			case 30506 : Toast.makeText(mContext, "조퇴 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show(); break;    // 조퇴 사유를 입력하지 않음.
			case 30507 : Toast.makeText(mContext, "퇴근 근무지 GPS 오류 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show(); break; // GPS 오류 사유를 입력하지 않음.
			case 30508 : Toast.makeText(mContext, "휴가 정보가 있어 근태체크를 할 수 없습니다.", Toast.LENGTH_SHORT).show(); break;   // 휴가 정보가 있음
			case 30509 : Toast.makeText(mContext, "시간이 초과되었습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();  break;
			case 30510 : Toast.makeText(mContext, "근태정보가 없습니다.", Toast.LENGTH_SHORT).show(); break;
			// Codes outside 30500–30510 are left to ProcessError, which gets the parsed code and
			// an empty message.
			default : new ProcessError(mContext, Integer.parseInt(errorCode), ""); break;
			
		}
	}

}
