/*
 * Shows one day's attendance record, received from the calendar screen as Intent extras, as a
 * titleless dialog-style screen. onCreate must run setInit before setValue, because setValue reads
 * the DayData map and the TextViews that setInit looks up. Each field shows a dash when its value
 * is empty. The two work times are numeric strings parsed as long and formatted by
 * DateUtil.changeDateTime2. The holiday row is hidden entirely when its value is empty.
 */
package norvefen.absent.calendar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.DateUtil;

import java.util.HashMap;

import net.norvefen.nffice.R;

public class AbsentCalendarDayDialogActivity extends BaseFragmentActivity {

	HashMap<String, String> DayData;
	String ClickDay, DayOfWeek;
	TextView tv_state, tv_goWorkTime, tv_lateReason, tv_goWorkPlaceReason,
			tv_leaveWorkTime, tv_leaveWorkReason, tv_leaveWorkPlaceReason,
			tv_totalTime, tv_nightOvertime, tv_holidayOvertime, tv_holiday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_absent_day_dialog);
		// A floating window is as wide as its content: measured at the screen's width instead, the
		// rows' wrapped reasons count in its height and the close button stays inside it.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		setInit();
		setValue();
	}

	public void setInit() {
		// Unchecked cast of the HashMap the calendar screen puts. Every key read in setValue must
		// be present with a non-null value, otherwise equals throws NullPointerException.
		DayData = (HashMap<String, String>) getIntent().getSerializableExtra(
				"DayData");
		ClickDay = getIntent().getStringExtra("ClickDay");
		DayOfWeek = getIntent().getStringExtra("DayOfWeek");

		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_goWorkTime = (TextView) findViewById(R.id.tv_goWorkTime);
		tv_lateReason = (TextView) findViewById(R.id.tv_lateReason);
		tv_goWorkPlaceReason = (TextView) findViewById(R.id.tv_goWorkPlaceReason);
		tv_leaveWorkTime = (TextView) findViewById(R.id.tv_leaveWorkTime);
		tv_leaveWorkReason = (TextView) findViewById(R.id.tv_leaveWorkReason);
		tv_leaveWorkPlaceReason = (TextView) findViewById(R.id.tv_leaveWorkPlaceReason);
		tv_totalTime = (TextView) findViewById(R.id.tv_totalTime);
		tv_nightOvertime = (TextView) findViewById(R.id.tv_nightOvertime);
		tv_holidayOvertime = (TextView) findViewById(R.id.tv_holidayOvertime);
		tv_holiday = (TextView) findViewById(R.id.tv_holiday);
	}

	public void setValue() {
		// The header is the date plus weekday, with " / state" appended only when a state is
		// present.
		if (DayData.get("state").equals("")) {
			tv_state.setText(ClickDay + " (" + DayOfWeek + ")");
		} else {
			tv_state.setText(ClickDay + " (" + DayOfWeek + ") / "
					+ DayData.get("state"));
		}

		if (DayData.get("goWorkTime").equals("")) {
			tv_goWorkTime.setText("-");
		} else {
			// Long.valueOf throws NumberFormatException if the non-empty value is not a whole
			// number, so this field must hold digits only; the same holds for leaveWorkTime below.
			tv_goWorkTime.setText(DateUtil.changeDateTime2(Long
					.valueOf(DayData.get("goWorkTime"))));
		}

		if (DayData.get("lateReason").equals("")) {
			tv_lateReason.setText("-");
		} else {
			tv_lateReason.setText(DayData.get("lateReason"));
		}

		if (DayData.get("goWorkPlaceReason").equals("")) {
			tv_goWorkPlaceReason.setText("-");
		} else {
			tv_goWorkPlaceReason.setText(DayData.get("goWorkPlaceReason"));
		}

		if (DayData.get("leaveWorkTime").equals("")) {
			tv_leaveWorkTime.setText("-");
		} else {
			tv_leaveWorkTime.setText(DateUtil.changeDateTime2(Long
					.valueOf(DayData.get("leaveWorkTime"))));
		}

		if (DayData.get("leaveWorkReason").equals("")) {
			tv_leaveWorkReason.setText("-");
		} else {
			tv_leaveWorkReason.setText(DayData.get("leaveWorkReason"));
		}

		if (DayData.get("leaveWorkPlaceReason").equals("")) {
			tv_leaveWorkPlaceReason.setText("-");
		} else {
			tv_leaveWorkPlaceReason.setText(DayData.get("leaveWorkPlaceReason"));
		}

		if (DayData.get("totalTime").equals("")) {
			tv_totalTime.setText("-");
		} else {
			tv_totalTime.setText(DayData.get("totalTime"));
		}

		if (DayData.get("nightOvertime").equals("")) {
			tv_nightOvertime.setText("-");
		} else {
			tv_nightOvertime.setText(DayData.get("nightOvertime"));
		}

		if (DayData.get("holidayOvertime").equals("")) {
			tv_holidayOvertime.setText("-");
		} else {
			tv_holidayOvertime.setText(DayData.get("holidayOvertime"));
		}

		// Unlike the other rows, an empty holiday hides the view instead of showing a dash; the
		// other branch sets VISIBLE explicitly.
		if (DayData.get("holiday").equals("")) {
			tv_holiday.setVisibility(View.GONE);
		} else {
			tv_holiday.setVisibility(View.VISIBLE);
			tv_holiday.setText(DayData.get("holiday"));
		}
	}

	/**
	 * Takes a View so it can act as a click handler; it only closes the screen.
	 */
	public void mCancel(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
