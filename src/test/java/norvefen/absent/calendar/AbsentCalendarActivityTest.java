/*
 * Checks the monthly attendance calendar after a real late check-in. The helper records that
 * check-in through the attendance screen, then builds the calendar from the intent that the menu
 * item started. The test waits for the month data to mark today's cell and checks the cell's label
 * and frame. It then opens that day's detail activity and checks its fields, and finally steps the
 * header to the next month.
 */
package norvefen.absent.calendar;

import static norvefen.absent2.Attendance.answer;
import static norvefen.absent2.Attendance.dialog;
import static norvefen.absent2.Attendance.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import norvefen.absent2.Attendance;
import norvefen.fellow.SignedIn;
import norvefen.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class AbsentCalendarActivityTest {

	/**
	 * Both fields are set by checkInLateAndOpenTheCalendar(), so every test must call it first.
	 */
	private AbsentCalendarActivity calendar;
	private GridView grid;

	/** A late check-in through the attendance screen, then its calendar (menu 23). */
	private MainActivity checkInLateAndOpenTheCalendar() {
		// With the shift starting at 00:00, any check-in comes after the start, so the late-reason
		// dialog follows the tap.
		Attendance.signIn("jiyoung", "00:00", "23:59");
		MainActivity main = Attendance.open();
		fragment().getView().findViewById(R.id.iv_push).performClick();
		answer(dialog("지각"), "늦잠");
		Attendance.waitForTitle("today / 지각");
		fragment().onOptionsItemSelected(new ActionMenuItem(main, 0, 23, 0, 0, "btn_calendar"));
		// The menu item only records a started intent in the shadow. The calendar activity is
		// built from that intent by hand.
		Intent i = shadowOf(main).getNextStartedActivity();
		calendar = Robolectric.buildActivity(AbsentCalendarActivity.class, i).setup().get();
		grid = (GridView) calendar.findViewById(R.id.calendar);
		return main;
	}

	/**
	 * Skips the first seven positions. Of the rest, only a cell of type 1 can match, so another
	 * cell with today's day number is passed over.
	 */
	private int todayPosition() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		for (int p = 7; p < grid.getAdapter().getCount(); p++) {
			Day d = (Day) grid.getAdapter().getItem(p);
			if (d.getType() == 1 && d.getDay() == today) {
				return p;
			}
		}
		// Fails the test when no cell matches, rather than reading a wrong position.
		throw new AssertionError("today not in the grid");
	}

	private String flag2(int position) {
		// Builds a fresh cell through the adapter on each call, so the label reflects the
		// adapter's current data.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.tv_flag2)).getText().toString();
	}

	@Test
	public void theMonthShowsTheLateDayAndItsDetail() {
		checkInLateAndOpenTheCalendar();
		// The header uses "yyyy년 M월", with no leading zero on the month.
		assertEquals(new SimpleDateFormat("yyyy년 M월").format(new java.util.Date()),
				((TextView) calendar.findViewById(R.id.month)).getText().toString());
		// The month's events arrive after the activity opens, so the test polls until today's Day
		// reports exactly one event.
		SignedIn.waitUntil("month data", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((Day) grid.getAdapter().getItem(todayPosition())).getNumOfEvenets() == 1;
			}
		});
		// The position is looked up again after the wait, from the adapter that now holds the
		// month's data.
		final int pos = todayPosition();
		assertEquals("지각", flag2(pos));
		View cell = grid.getAdapter().getView(pos, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.today_frame).getVisibility());

		// The detail activity may start only after the click's own work, so the test waits for a
		// started intent instead of reading it at once.
		grid.performItemClick(cell, pos, 0);
		SignedIn.waitUntil("detail", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(calendar).peekNextStartedActivity() != null;
			}
		});
		Intent i = shadowOf(calendar).getNextStartedActivity();
		assertEquals(AbsentCalendarDayDialogActivity.class.getName(), i.getComponent().getClassName());
		AbsentCalendarDayDialogActivity detail = Robolectric.buildActivity(AbsentCalendarDayDialogActivity.class, i).setup().get();
		assertTrue(((TextView) detail.findViewById(R.id.tv_state)).getText().toString().endsWith(") / 지각"));
		assertEquals("늦잠", ((TextView) detail.findViewById(R.id.tv_lateReason)).getText().toString());
		// No check-out was made, so the leave time reads "-".
		assertEquals("-", ((TextView) detail.findViewById(R.id.tv_leaveWorkTime)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.tv_holiday).getVisibility());
		detail.findViewById(R.id.btn_close).performClick();
		assertTrue(detail.isFinishing());

		calendar.findViewById(R.id.next).performClick();
		// Setting the day to 1 before adding a month keeps the expected header independent of
		// today's day number.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy년 M월").format(next.getTime()),
				((TextView) calendar.findViewById(R.id.month)).getText().toString());
	}
}
