/*
 * cal holds the first day of the shown month. The prev and next buttons shift it and call
 * refresh(), which draws an empty grid at once and then loads that month's attendance in a
 * MonthAsyncTask. A newer load cancels any older one still running. Taps reach OnDayClickListener
 * only for real dates of the shown month.
 */
package norvefen.absent.calendar;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norvefen.absent.AbsentUtil;
import norvefen.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import net.norvefen.nffice.R;

import org.json.JSONObject;

/**
 * 근태 달력: 월 머리(이전/다음 달)와 7열 그리드. 보이는 달의 근태(_app/attendance/month)를 받아
 * CalendarAdapter 로 그리고, 이번 달 날짜를 누르면 OnDayClickListener 에 알린다.
 */
public class ExtendedCalendarView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface OnDayClickListener {
		public void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);
	}

	/**
	 * Kept at day 1, so adding or subtracting months never lands on a clamped day.
	 */
	private Calendar cal = Calendar.getInstance();
	private CustomGridCalendarView calendar;
	private TextView month;
	private OnDayClickListener dayListener;
	private MonthAsyncTask monthTask;

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.absent_calendar_view, this, true);
		month = (TextView) findViewById(R.id.month);
		calendar = (CustomGridCalendarView) findViewById(R.id.calendar);
		calendar.setOnItemClickListener(this);
		((ImageView) findViewById(R.id.prev)).setOnClickListener(this);
		((ImageView) findViewById(R.id.next)).setOnClickListener(this);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		refresh();
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		dayListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only prev and next use this listener, so any click other than prev counts as next.
		cal.add(Calendar.MONTH, v.getId() == R.id.prev ? -1 : 1);
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Day d = (Day) adapter.getItemAtPosition(position);
		// Header cells, blank cells (day 0) and dates of the neighbouring months are ignored.
		if (d.getDay() != 0 && d.getType() == 1 && dayListener != null) {
			dayListener.onDayClicked(adapter, view, position, id, d);
		}
	}

	/** 보이는 달을 그리고(표시 없이) 그 달의 근태를 받아 다시 그린다. */
	private void refresh() {
		month.setText(new SimpleDateFormat("yyyy년 M월").format(cal.getTime()));
		// Drawn first with no data, so the month shows before the reply comes; the clone keeps
		// later changes to cal away from the adapter.
		calendar.setAdapter(new CalendarAdapter(getContext(), (Calendar) cal.clone(), new ArrayList<HashMap<String, String>>()));
		if (monthTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so a slow reply for an earlier month
			// cannot overwrite the one now shown.
			monthTask.cancel(true);
		}
		monthTask = new MonthAsyncTask((Calendar) cal.clone());
		monthTask.execute();
	}

	private class MonthAsyncTask extends AsyncTask<Void, Void, JSONObject> {

		private final Calendar shown;

		MonthAsyncTask(Calendar shown) {
			this.shown = shown;
			// The clock is cleared, so the month is keyed by midnight of its first day in local
			// time.
			shown.set(Calendar.HOUR_OF_DAY, 0);
			shown.set(Calendar.MINUTE, 0);
			shown.set(Calendar.SECOND, 0);
			shown.set(Calendar.MILLISECOND, 0);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Runs on a background thread and passes the month start's millis as text.
			return AbsentUtil.Connector_JSON(getContext(), String.valueOf(shown.getTimeInMillis()), "", "", 312);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Only a reply with result "S" and an attends entry redraws the grid; otherwise the
			// empty grid stays. optString gives "" when result is missing.
			if (json != null && json.optString("result").equals("S") && json.has("attends")) {
				ArrayList<HashMap<String, String>> monthData = new ArrayList<HashMap<String, String>>();
				// The whole reply becomes one map, so the list holds a single element.
				monthData.add(StringUtil.ConvertStringToHashMap(json.toString()));
				calendar.setAdapter(new CalendarAdapter(getContext(), shown, monthData));
			}
		}
	}
}
