/*
 * Turns a numeric error code string into a user message. Codes 30500 to 30510 each show a short
 * toast; any other number is handed to ProcessError.
 */
package norvefen.absent2;

import android.content.Context;
import android.widget.Toast;

import norvefen.error.ProcessError;

// 출퇴근 체크 Error(MessageBox)
public class AbsentError2 {

	public static void ErrorDialog(final Context mContext, final String errorCode, final String errorMsg) {

		final AbsentCheckFragment2 mAbsentCheckFragment2 = AbsentCheckFragment2.mAbsentCheckFragment2;

		// Integer.parseInt throws NumberFormatException for a null or non-numeric code, so callers
		// must pass digits only.
		switch (Integer.parseInt(errorCode)) {
			case 30500:
				Toast.makeText(mContext, "근무지 좌표값이 입력 안됨.", Toast.LENGTH_SHORT).show();
				break;
			case 30501:
				Toast.makeText(mContext, "이미 출근체크가 되었습니다.", Toast.LENGTH_SHORT).show();
				break;
			case 30502:
				Toast.makeText(mContext, "지각 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			case 30503:
				Toast.makeText(mContext, "출근 근무지 GPS 오류 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			case 30504:
				Toast.makeText(mContext, "이미 퇴근체크가 되었습니다.", Toast.LENGTH_SHORT).show();
				break;
			case 30505:
				Toast.makeText(mContext, "먼저 출근체크를 해주세요.", Toast.LENGTH_SHORT).show();
				break;
			case 30506:
				Toast.makeText(mContext, "조퇴 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			case 30507:
				Toast.makeText(mContext, "퇴근 근무지 GPS 오류 사유를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			case 30508:
				Toast.makeText(mContext, "휴가 정보가 있어 근태체크를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
				break;
			case 30509:
				Toast.makeText(mContext, "시간이 초과되었습니다. 다시 시도해 주십시오.", Toast.LENGTH_SHORT).show();
				break;
			case 30510:
				Toast.makeText(mContext, "근태정보가 없습니다.", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Unlisted codes, e.g. 30511, are parsed again and handed to ProcessError with the
				// context and an empty string.
				new ProcessError(mContext, Integer.parseInt(errorCode),	"");
				break;
		}
	}
}
