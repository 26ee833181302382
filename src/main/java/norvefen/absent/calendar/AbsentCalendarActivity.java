/*
 * Shows the attendance calendar and, when a day is tapped, fetches that day's attendance record
 * and opens a detail screen for it. onDayClicked stores the tapped date as display text in
 * ClickDay and DayOfWeek, then starts AbsentCalendarDayClickAsyncPro with the year, 1-based month
 * and day. The task turns that date into local-midnight epoch milliseconds and asks
 * AbsentUtil.Connector_JSON for the record. On its worker thread it copies the reply fields into
 * the shared DayData map. Back on the UI thread it either shows an error dialog or hands ClickDay,
 * DayOfWeek and DayData to AbsentCalendarDayDialogActivity.
 */
package norvefen.absent.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import norvefen.absent.AbsentError;
import norvefen.absent.AbsentUtil;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.views.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.norvefen.nffice.R;

import org.json.JSONObject;

public class AbsentCalendarActivity extends BaseFragmentActivity implements ExtendedCalendarView.OnDayClickListener {

	RelativeLayout base1, base2;
	ImageView prev, next, today;
	TextView month;

	CustomGridCalendarView calendar;
	ExtendedCalendarView Custom_Calendar;
	/**
	 * Holds the last successfully fetched day record. The task clears and refills it on its worker
	 * thread, then sends it whole as an Intent extra, so every key the detail screen reads is
	 * always present, with an empty string for missing fields.
	 */
	HashMap<String, String> DayData = new HashMap<String, String>();
	/**
	 * Set by onDayClicked before the task starts and read in onPostExecute, so the detail screen
	 * labels itself with whichever day was tapped last.
	 */
	String ClickDay, DayOfWeek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_absent_calendar);
		ViewUtil.setActionBar(getSupportActionBar(), this);

		setInit();
	}

	public void setInit() {
		Custom_Calendar = (ExtendedCalendarView) findViewById(R.id.Custom_Calendar);
		Custom_Calendar.setOnDayClickListener(this);
	}

	@Override
	public void onDayClicked(AdapterView<?> adapter, View view, int position,
			long id, Day day) {
		// Day의 월은 0부터 시작하므로 1을 더함
		int temp_month = day.getMonth() + 1;
		// Display form year.month.day with no zero padding, e.g. month index 2 and day 5 give
		// "<year>.3.5".
		ClickDay = String.valueOf(day.getYear()) + "." + String.valueOf(temp_month) + "." + String.valueOf(day.getDay());
		DayOfWeek = DateUtil.getDateDay(day.getDayofWeek());

		// The month is passed already converted to 1-based, which is what the task's date pattern
		// expects.
		new AbsentCalendarDayClickAsyncPro(this, true).execute(String.valueOf(day.getYear()), String.valueOf(temp_month), String.valueOf(day.getDay()));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportActionBar().setTitle("근태 현황");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	class AbsentCalendarDayClickAsyncPro extends AsyncTask<String, String, String> {

		private boolean mIsDialog;
		private Context mContext;
		private ProgressDialog mPDialog;
		/**
		 * Server error code from the EC field; it stays null when the request itself failed, and
		 * AbsentError then gets "0".
		 */
		private String errorCode;

		public AbsentCalendarDayClickAsyncPro(Context context, boolean isDialog) {
			mIsDialog = isDialog;
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mIsDialog) {
				mPDialog = DialogUtil.watingDailog(mContext, "로딩중...");
				mPDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String Code = null;

			try {
				String f_year = params[0];
				String f_month = params[1];
				String f_day = params[2];

				// Reordered to month.day.year to match the MM.dd.yyyy pattern; the dots separate
				// the fields, so single-digit values such as month 3 and day 5 still parse.
				String someDate = f_month + "." + f_day + "." + f_year;

				SimpleDateFormat f1 = new SimpleDateFormat("MM.dd.yyyy");
				Date date = f1.parse(someDate);

				// Epoch milliseconds of local midnight on the tapped day, sent as the request's
				// start value.
				String start = String.valueOf(date.getTime());

				JSONObject jsonResult = AbsentUtil.Connector_JSON(mContext, start, "", "", 313);
				String result = jsonResult.getString("result");
				System.out.println("jsonResult= " + jsonResult);
				// Only an S result counts as success; optString with an empty default turns
				// missing reply fields into empty strings instead of exceptions.
				if (result.equals("S")) {
					String state = jsonResult.optString("state", "");
					String goWorkTime = jsonResult.optString("goWorkTime", "");
					String lateReason = jsonResult.optString("lateReason", "");
					String goWorkPlaceReason = jsonResult.optString("goWorkPlaceReason", "");
					String leaveWorkTime = jsonResult.optString("leaveWorkTime", "");
					String leaveWorkReason = jsonResult.optString("leaveWorkReason", "");
					String leaveWorkPlaceReason = jsonResult.optString("leaveWorkPlaceReason", "");
					String totalTime = jsonResult.optString("totalTime", "");
					String nightOvertime = jsonResult.optString("nightOvertime", "");
					String holidayOvertime = jsonResult.optString("holidayOvertime", "");
					String holiday = jsonResult.optString("holiday", "");

					DayData.clear();

					DayData.put("state", state);
					DayData.put("goWorkTime", goWorkTime);
					DayData.put("lateReason", lateReason);
					DayData.put("goWorkPlaceReason", goWorkPlaceReason);
					DayData.put("leaveWorkTime", leaveWorkTime);
					DayData.put("leaveWorkReason", leaveWorkReason);
					DayData.put("leaveWorkPlaceReason", leaveWorkPlaceReason);
					DayData.put("totalTime", totalTime);
					DayData.put("nightOvertime", nightOvertime);
					DayData.put("holidayOvertime", holidayOvertime);
					DayData.put("holiday", holiday);

					// onPostExecute compares against this exact spelling.
					Code = "succece";
				} else {
					Code = "fail";
					errorCode = jsonResult.getString("EC");
				}
			} catch (Exception e) {
				Code = "fail";
				e.printStackTrace();
			}
			return Code;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String errorMsg = "";

			if (result.equals("fail")) {
				// errorMsg is always empty here, so AbsentError receives only the code.
				AbsentError.ErrorDialog(mContext, errorCode == null ? "0" : errorCode, errorMsg);
			} else if (result.equals("succece")) {
				Intent i = new Intent(AbsentCalendarActivity.this, AbsentCalendarDayDialogActivity.class);
				i.putExtra("ClickDay", ClickDay);
				i.putExtra("DayOfWeek", DayOfWeek);
				i.putExtra("DayData", DayData);
				startActivity(i);
			}

			// Runs after the detail screen is started or the error is shown; mPDialog exists only
			// when mIsDialog was true.
			if (mIsDialog) {
				mPDialog.dismiss();
			}
		}
	}
}
