/*
 * Builds the attendance calendar's month grid as an adapter: a row of seven weekday labels,
 * leading days of the previous month, the month's own days with attendance events attached, and
 * trailing filler days. The constructor moves the supplied Calendar to day 1 and calls
 * refreshDays. refreshDays fills days, whose length is the cell count, and dayList, the Day
 * objects that getView renders by position. Attendance comes from the attends string of the first
 * MonthData entry, keyed by day of month. getView turns each Day's first Event into holiday, GPS,
 * overtime and late or early-leave markers.
 */
package norvefen.absent.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import norvefen.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.norvefen.nffice.R;

public class CalendarAdapter extends BaseAdapter {

	// 일요일로 설정
	static final int FIRST_DAY_OF_WEEK = 0;

	ArrayList<Day> dayList = new ArrayList<Day>();

	/**
	 * One label per grid cell. getCount uses only its length, and dayList is built with at least
	 * that many entries, so getView never reads past dayList's end.
	 */
	public String[] days;

	ArrayList<String> DayData;

	/**
	 * The caller's Calendar object itself, not a copy. The constructor and refreshDays move it,
	 * and refreshDays leaves it on day 1 of the shown month.
	 */
	Calendar cal;
	Context context;

	// Data
	ArrayList<HashMap<String, String>> MonthData;

	// Data
	HashMap<String, HashMap<String, String>> DayArrayList = new HashMap<String, HashMap<String, String>>();
	HashMap<String, String> DayData2;

	public CalendarAdapter(Context context, Calendar monthCalendar,
			ArrayList<HashMap<String, String>> temp) {
		cal = monthCalendar;
		this.context = context;
		this.MonthData = temp;

		// refreshDays depends on cal being on day 1: stepping back one day then lands on the
		// previous month's last day, and DAY_OF_WEEK gives the month's first weekday.
		cal.set(Calendar.DAY_OF_MONTH, 1);

		refreshDays();
	}

	@Override
	public int getCount() {
		// Usually 49, the header row plus six weeks; a 28-day month starting on Sunday gives 42.
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return dayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getPrevMonth() {
		// 전달, 예시) 5월이면 4월로 지정해줌.
		int Check_Month = cal.get(Calendar.MONTH);

		if (Check_Month == 0)
			Check_Month = 11;
		else
			Check_Month = Check_Month - 1;

		// Result is the 0-based index of the month before cal's month, with index 0 wrapping
		// around to 11.
		return Check_Month;
	}

	public int getMonth() {
		return cal.get(Calendar.MONTH);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Positions 0 to 6 are always the header row. A new view is inflated on every call, so
		// convertView is never reused.
		if (position >= 0 && position < 7) {
			v = vi.inflate(R.layout.absent_calendar_day_of_week, null);
			TextView day = (TextView) v.findViewById(R.id.textView1);

			if (position == 0) {
				day.setText("일");
				day.setTextColor(Color.parseColor("#ff0000"));
			} else if (position == 1) {
				day.setText("월");
				day.setTextColor(Color.parseColor("#434343"));
			} else if (position == 2) {
				day.setText("화");
				day.setTextColor(Color.parseColor("#434343"));
			} else if (position == 3) {
				day.setText("수");
				day.setTextColor(Color.parseColor("#434343"));
			} else if (position == 4) {
				day.setText("목");
				day.setTextColor(Color.parseColor("#434343"));
			} else if (position == 5) {
				day.setText("금");
				day.setTextColor(Color.parseColor("#434343"));
			} else if (position == 6) {
				day.setText("토");
				day.setTextColor(Color.parseColor("#004986"));
			}
		} else {
			v = vi.inflate(R.layout.absent_calendar_day_view, null);

			// Minimum cell size of 52 by 55 dp, converted to pixels for the screen density and
			// applied to the cell, state and today layers.
			int minWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources()
							.getDisplayMetrics());
			int minHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 55, context.getResources()
							.getDisplayMetrics());

			RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl);
			rl.setMinimumHeight(minHeight);
			rl.setMinimumWidth(minWidth);

			RelativeLayout rl_state = (RelativeLayout) v
					.findViewById(R.id.rl_state);
			rl_state.setMinimumHeight(minHeight);
			rl_state.setMinimumWidth(minWidth);

			FrameLayout today = (FrameLayout) v.findViewById(R.id.today_frame);
			today.setMinimumHeight(minHeight);
			today.setMinimumWidth(minWidth);

			TextView dayTV = (TextView) v.findViewById(R.id.textView1);
			TextView tv_flag1 = (TextView) v.findViewById(R.id.tv_flag1);
			TextView tv_flag2 = (TextView) v.findViewById(R.id.tv_flag2);
			ImageView iv_gps = (ImageView) v.findViewById(R.id.iv_gps);
			ImageView iv_choliday = (ImageView) v.findViewById(R.id.iv_choliday);
			iv_choliday.setVisibility(View.GONE);

			// A fresh Calendar for the current moment, shadowing the field and used only to mark
			// today's cell; Day months are 0-based, like Calendar.MONTH.
			Calendar cal = Calendar.getInstance(TimeZone.getDefault(),
					Locale.getDefault());

			Day dd = dayList.get(position);

			if (dd.getYear() == cal.get(Calendar.YEAR)
					&& dd.getMonth() == cal.get(Calendar.MONTH)
					&& dd.getDay() == cal.get(Calendar.DATE)) {
				today.setVisibility(View.VISIBLE);
				today.bringToFront();
			} else {
				today.setVisibility(View.GONE);
			}

			dayTV.setVisibility(View.VISIBLE);
			rl.setVisibility(View.VISIBLE);
			rl_state.setVisibility(View.GONE);

			Day day = dayList.get(position);

			if (day.getDay() == 0) {
				dayTV.setVisibility(View.GONE);
			} else {
				dayTV.setVisibility(View.VISIBLE);
				dayTV.setText(String.valueOf(day.getDay()));

				// The header fills row 0 and every row has seven cells, so position % 7 of 0 is
				// the Sunday column and 6 is the Saturday column.
				if (position % 7 == 0) {
					dayTV.setTextColor(context
							.getResources()
							.getColorStateList(
									R.drawable.absent_calendar_date_number_text_color_red));
				} else if (position % 7 == 6) {
					dayTV.setTextColor(context
							.getResources()
							.getColorStateList(
									R.drawable.absent_calendar_date_number_text_color_blue));
				} else {
					dayTV.setTextColor(context
							.getResources()
							.getColorStateList(
									R.drawable.absent_calendar_date_number_text_color));
				}

				// Type 2 marks days outside the shown month; they are greyed out and lose the
				// selector background.
				if (day.getType() == 2) {
					dayTV.setTextColor(Color.parseColor("#bfbfbf"));
					rl.setBackgroundResource(R.color.cal_background);
				} else {
					rl.setBackgroundResource(R.drawable.absent_calendar_selector);
				}

				// Only the first Event is read; refreshDays attaches at most one Event per day.
				if (day.getNumOfEvenets() > 0) {
					rl_state.setVisibility(View.VISIBLE);
					
					// 휴일/공휴일
					if(!day.getEvents().get(0).getHoliday().equals("")){
						dayTV.setTextColor(context
								.getResources()
								.getColorStateList(
										R.drawable.absent_calendar_date_number_text_color_red));
					} if(!day.getEvents().get(0).getcHoliday().equals("")){
						iv_choliday.setVisibility(View.VISIBLE);
					}else{
						iv_choliday.setVisibility(View.GONE);
					}

					// GPS
					if (!day.getEvents().get(0).getWorkPlace().equals("")) {
						iv_gps.setVisibility(View.VISIBLE);
					} else {
						iv_gps.setVisibility(View.GONE);
					}

					// 특근/야근
					if (!day.getEvents().get(0).getNightOvertime().equals("")) {
						// Night overtime wins when both overtime fields are non-empty.
						tv_flag1.setText("야근");
					} else if (!day.getEvents().get(0).getHolidayOvertime()
							.equals("")) {
						tv_flag1.setText("특근");
					} else {
						tv_flag1.setVisibility(View.GONE);
					}

					// 지각/조퇴
					if (day.getEvents().get(0).getFlag().equals("1")) {
						if (day.getEvents().get(0).getEarlyLeaveWork()
								.equals("true")) {
							tv_flag2.setText("지각/조퇴");
						} else {
							tv_flag2.setText("지각");
						}
					} else if (day.getEvents().get(0).getEarlyLeaveWork()
							.equals("true")) {
						tv_flag2.setText("조퇴");
					} else {
						tv_flag2.setVisibility(View.GONE);
					}
				}
			}
		}

		return v;
	}

	public void refreshDays() {
		if(MonthData.size() != 0){
			HashMap<String, String> moveMonth = MonthData.get(0);
			// Only the first MonthData entry is parsed. When MonthData is empty, DayArrayList
			// keeps the map from the previous call, or stays empty on first use.
			DayArrayList = StringUtil.ConvertStringToArrayHashMapCustom2(moveMonth.get("attends").toString());
		}
		
		// clear items
		dayList.clear();

		// Stepping back from day 1 reaches the previous month's last day, which gives its length,
		// month and year (December of the year before when cal is in January). The add below
		// returns cal to day 1.
		cal.add(Calendar.DATE, -1);
		int prevMonthLastDay = cal.getActualMaximum(Calendar.DATE);
		int prevMonth = cal.get(Calendar.MONTH);
		int prevYear = cal.get(Calendar.YEAR);
		
		cal.add(Calendar.DATE, 1);
		int lastDay = cal.getActualMaximum(Calendar.DATE) + 7;
		int firstDay = cal.get(Calendar.DAY_OF_WEEK);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		
		TimeZone tz = TimeZone.getDefault();
		
		// 첫번째 요일 일요일이면
		if (firstDay == 1) {
			// Pads the used cells to whole weeks and adds a week when the total is below 49, e.g.
			// a 30-day month starting Sunday: 37 cells, 37 % 7 = 2, pad 5 gives 42, then 49.
			int tempSize = (lastDay + FIRST_DAY_OF_WEEK) % 7;
			if(tempSize != 0) tempSize = 7 - tempSize;
			int size = lastDay + FIRST_DAY_OF_WEEK + tempSize;
			if(size < 49) size += 7;
			
			days = new String[size];
			
		} else {
			// Used cells are the header, firstDay-1 leading days and the month itself, e.g. 31
			// days starting Wednesday (firstDay 4): 38 + 3 = 41, pad 1 gives 42, then 49.
			int tempSize = (lastDay + firstDay - 2 + 1) % 7;
			if(tempSize != 0) tempSize = 7 - tempSize;
			int size = lastDay + firstDay - 2 + tempSize + 1;
			if(size < 49) size += 7;
			
			days = new String[size];
		}

		int j;
		int templ = firstDay-2;
		if (firstDay > 1) {
			// Runs firstDay+7 times: seven header blanks, then previous-month days counting up to
			// one past its last day, e.g. firstDay 4 after a 30-day month yields 28, 29, 30, 31.
			for (j = 0; j < firstDay + FIRST_DAY_OF_WEEK + 7; j++) {
				if (j > 6) {
					int ans = prevMonthLastDay - templ;
					templ--;
					days[j] = "" + ans;
					// 전달
					Day d = new Day(context, ans, prevYear, prevMonth, 2);
					dayList.add(d);
				} else {
					days[j] = "";
					Day d = new Day(context, 0, 0, 0, 0);
					dayList.add(d);
				}
			}
		}

		else {
			for (j = 0; j < 7; j++) {
				days[j] = "";
				Day d = new Day(context, 0, 0, 0, 0);
				dayList.add(d);
			}
			// A Sunday start has no leading days. Setting j to 1 starts the month loop at index 0
			// while dayList already holds the seven header entries, so dayList ends up seven
			// longer than days and getView still finds day 1 at position 7.
			j = 1;
		}

		int dayNumber = 1;
		// 전달 날짜 중 마지막에 하나 더 추가된 칸을 제거
		if (j > 0 && dayList.size() > 0 && j != 1) {
			dayList.remove(j - 1);
		}
		int k = 1;
		for (int i = j-1; i < days.length; i++) {
			if(dayNumber <= cal.getActualMaximum(Calendar.DATE)){
				Day d = new Day(context, dayNumber, year, month, 1);

				Calendar cTemp = Calendar.getInstance();
				cTemp.set(year, month, dayNumber);
				
				Time.getJulianDay(cTemp.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cTemp.getTimeInMillis())));
				
				d.setAdapter(this);
				days[i] = "" + (dayNumber);
	
				// Attendance is looked up by the unpadded day-of-month string, such as "5"; days
				// with no entry get no Event and show no markers.
				if (DayArrayList.get(String.valueOf(dayNumber)) != null) {
					Event event = new Event();
					event.setFlag(DayArrayList.get(String.valueOf(dayNumber)).get("flag"));
					event.setEarlyLeaveWork(DayArrayList.get(String.valueOf(dayNumber)).get("earlyLeaveWork"));
					event.setWorkPlace(DayArrayList.get(String.valueOf(dayNumber)).get("workPlace"));
					event.setAbsence(DayArrayList.get(String.valueOf(dayNumber)).get("absence"));
					event.setHoliday(DayArrayList.get(String.valueOf(dayNumber)).get("holiday"));
					event.setcHoliday(DayArrayList.get(String.valueOf(dayNumber)).get("cHoliday"));
					event.setGoWorkTime(DayArrayList.get(String.valueOf(dayNumber)).get("goWorkTime"));
					event.setLeaveWorkTime(DayArrayList.get(String.valueOf(dayNumber)).get("leaveWorkTime"));
					event.setNightOvertime(DayArrayList.get(String.valueOf(dayNumber)).get("nightOvertime"));
					event.setHolidayOvertime(DayArrayList.get(String.valueOf(dayNumber)).get("holidayOvertime"));
					d.addEvent(event);
				} 
	
				dayNumber++;
				dayList.add(d);
			} else {
				days[i] = "" + dayNumber;
				dayNumber++;
				// 달력 가운데에 해당 월에 속하지 않는 날은 2로 표시해주기
				Day d = new Day(context, k, 0, 0, 2);
				k++;
				dayList.add(d);
			}
		}
	}
}
