/*
 * Fills each ViewPager page with one day's attendance summary. instantiateItem inflates the page
 * layout and stores its text views in shared fields, then setValue reads the first AbsentData
 * entry and writes a status title plus the go-work, leave-work, night and holiday overtime texts.
 * The returned page view doubles as the page key, so isViewFromObject compares by equality and
 * destroyItem removes that same view.
 */
package norvefen.absent2;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import norvefen.util.DateUtil;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class AbsentPagerAdapter2 extends PagerAdapter {
	private Context mContext;
	private ArrayList<AbsentData> mAbsentList;
	/**
	 * Page count reported to the ViewPager; it comes from the caller and is not derived from the
	 * list size.
	 */
	private int mCount;

	private String title;
	/**
	 * Per-category label pieces; setValue resets each one to empty and then joins them into the
	 * title.
	 */
	private String state_workPlace1;
	private String state_workPlace2;
	private String state_absent1;
	private String state_absent2;
	private String state_nightover;
	private String state_holiday;

	/**
	 * Views of the page being built; each instantiateItem overwrites them, so setValue must run
	 * right after they are looked up.
	 */
	private TextView tv_title;
	private TextView tv_go_work;
	private TextView tv_leave_work;
	private TextView tv_night_overtime;
	private TextView tv_overtime;

	private LayoutInflater inflater;
	private int mPosition;

	/**
	 * Shown in place of any empty time or overtime value.
	 */
	private static final String NULL_MESSAGE = "정보 없음";

	public AbsentPagerAdapter2(Context context,
			ArrayList<AbsentData> mAbsentList, int count) {
		this.mContext = context;
		this.mAbsentList = mAbsentList;
		this.mCount = count;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {
		return mCount;
	}

	public Object instantiateItem(View view, int position) {

		// Inflated without a parent; the ViewPager becomes its parent through addView below.
		View imageLayout = inflater.inflate(R.layout.f_absent_page1, null);
		/* 페이지 등록 */

		tv_go_work = (TextView) imageLayout.findViewById(R.id.tv_go_work);
		tv_night_overtime = (TextView) imageLayout
				.findViewById(R.id.tv_night_overtime);
		tv_leave_work = (TextView) imageLayout.findViewById(R.id.tv_leave_work);
		tv_overtime = (TextView) imageLayout.findViewById(R.id.tv_overtime);

		tv_title = (TextView) imageLayout.findViewById(R.id.tv_title);

		this.setValue(position);

		((ViewPager) view).addView(imageLayout, 0);
		// The view itself is the key object, which isViewFromObject relies on.
		return imageLayout;

	}

	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Reads only index 0 of the list, so the list must be non-empty, and every string read must be
	 * non-null since equals is called on each.
	 */
	public void setValue(int positon) {

		String goWorkTime = mAbsentList.get(0).getGoWorkTime();
		String leaveWorkTime = mAbsentList.get(0).getLeaveWorkTime();
		String nightOvertime = mAbsentList.get(0).getnightOvertime();
		String holidayOvertime = mAbsentList.get(0).getHolidayOvertime();
		String flag = mAbsentList.get(0).getFlag();
		String earlyLeaveWork = mAbsentList.get(0).getearlyLeaveWork();
		String workPlace = mAbsentList.get(0).getWorkPlace();

		title = "상태";
		int list1, list2;
		state_workPlace1 = "";
		state_workPlace2 = "";
		state_absent1 = "";
		state_absent2 = "";
		state_nightover = "";
		state_holiday = "";
		// workPlace holds two digit codes, one per character; a 2 in either slot yields the
		// other-workplace label and any other digit gives none. A non-digit throws
		// NumberFormatException and a one-character value throws StringIndexOutOfBoundsException.
		if (!workPlace.equals("")) {
			list1 = Integer.valueOf(workPlace.substring(0, 1));
			list2 = Integer.valueOf(workPlace.substring(1, 2));
			switch (list1) {
			case 0:
				state_workPlace1 = "";
				break;
			case 1:
				state_workPlace1 = "";
				break;
			case 2:
				state_workPlace1 = "타근무지";
				break;

			default:
				state_workPlace1 = "";
				break;
			}
			switch (list2) {
			case 0:
				state_workPlace2 = "";
				break;
			case 1:
				state_workPlace2 = "";
				break;
			case 2:
				state_workPlace2 = "타근무지";
				break;

			default:
				state_workPlace2 = "";
				break;
			}
		}

		if (flag.equals("2")) {
			state_absent1 = "지각";
		} else {
			state_absent1 = "";
		}

		if (nightOvertime.equals("")) {
			state_nightover = "";
		} else {
			state_nightover = "야근";
		}
		if (holidayOvertime.equals("")) {
			state_holiday = "";
		} else {
			state_holiday = "특근";
		}

		if (earlyLeaveWork.equals("true")) {
			state_absent2 = "조퇴";
		} else {
			state_absent2 = "";
		}

		// With neither clock time recorded, the title stays the default status word.
		if (goWorkTime.equals("") && leaveWorkTime.equals("")) {
			title = "상태";
		} else {
			// Six slots are joined by %, so empty slots leave runs of %; for example workplace,
			// late and night labels alone give W%L%N%%%.
			title = state_workPlace1 + "%" + state_absent1 + "%"
					+ state_nightover + "%" + state_holiday + "%"
					+ state_absent2 + "%" + state_workPlace2;
			// Five separators and nothing else means every slot was empty, which is shown as a
			// dash.
			if (!title.equals("%%%%%")) {
				// Each pass shortens runs of %: the longest run, five, goes 5 to 3 to 2 to 1, so
				// three passes always leave single separators. W%L%N%%% becomes W%L%N%, the
				// trailing % is cut and the rest turn into +, giving W+L+N.
				for (int i = 0; i < 3; i++) {
					title = title.replaceAll("%%", "%");
				}
				if (title.substring(0, 1).equals("%")) {
					title = title.substring(1, title.length());
				}
				if (title.substring(title.length() - 1, title.length()).equals(
						"%")) {
					title = title.substring(0, title.length() - 1);
				}
				title = title.replaceAll("%", "+");
			} else {
				title = "-";
			}
		}

		tv_title.setText("today / " + title);

		String newgoWorkTime = "", newleaveWorkTime = "";
		if (goWorkTime.equals("")) {
			tv_go_work.setText(NULL_MESSAGE);
		} else {
			// Stored as a numeric string, parsed to long and formatted by
			// DateUtil.changeDateTime2; a non-numeric value throws NumberFormatException.
			newgoWorkTime = DateUtil.changeDateTime2(Long.valueOf(goWorkTime));
			tv_go_work.setText(newgoWorkTime);
		}

		if (leaveWorkTime.equals("")) {
			tv_leave_work.setText(NULL_MESSAGE);
		} else {
			newleaveWorkTime = DateUtil.changeDateTime2(Long
					.valueOf(leaveWorkTime));
			tv_leave_work.setText(newleaveWorkTime);
		}

		if (nightOvertime.equals("")) {
			tv_night_overtime.setText(NULL_MESSAGE);
		} else {
			tv_night_overtime.setText(nightOvertime);
		}

		if (holidayOvertime.equals("")) {
			tv_overtime.setText(NULL_MESSAGE);
		} else {
			tv_overtime.setText(holidayOvertime);
		}

	}

}
