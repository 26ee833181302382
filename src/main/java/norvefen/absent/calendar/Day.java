/*
 * Holds one calendar cell's date and its attendance events, and refreshes an attached adapter
 * whenever an event is added.
 */
package norvefen.absent.calendar;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 달력 한 칸의 날짜와 근태 이벤트. type 0 = 요일 머리/빈 칸, 1 = 이번 달, 2 = 다른 달; month 는 0부터.
 */
public class Day {

	private int day;
	private int year;
	private int month;
	private int type;
	/**
	 * getEvents returns this list itself, so items added through it skip the adapter refresh.
	 */
	private ArrayList<Event> events = new ArrayList<Event>();
	private BaseAdapter adapter;

	public Day(Context context, int day, int year, int month, int type) {
		this.day = day;
		this.year = year;
		this.month = month;
		this.type = type;
	}

	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getType() {
		return type;
	}

	/** Calendar.DAY_OF_WEEK of the date, 1 = Sunday. */
	public int getDayofWeek() {
		Calendar cal = Calendar.getInstance();
		// Calendar is lenient by default, so day 0 rolls back to the last day of the previous
		// month.
		cal.set(year, month, day);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public int getNumOfEvenets() {
		return events.size();
	}

	public List<Event> getEvents() {
		return events;
	}

	public void addEvent(Event event) {
		events.add(event);
		// The adapter is optional; without one the new event only shows on the next redraw.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
