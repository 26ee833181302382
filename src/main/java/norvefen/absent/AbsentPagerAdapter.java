/*
 * Shows one day's attendance record as swipeable ViewPager pages, each filled from the shared
 * AbsentCheckFragment.Absent_ArrayList map. instantiateItem inflates a page, stores its TextViews
 * in fields and then calls setValue, which writes into those views. setValue formats the clock-in
 * and clock-out times, shows the overtime values as stored, and builds a "+"-joined status title
 * from six flags. destroyItem removes the page view that instantiateItem returned.
 */
package norvefen.absent;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import norvefen.util.DateUtil;

import net.norvefen.nffice.R;

public class AbsentPagerAdapter extends PagerAdapter {
    private static final String NULL_MESSAGE = "정보 없음";
    private Context mContext;
    private LayoutInflater inflater;
    private int mCount;
    private int mPosition;
    /**
     * These references are reassigned on every instantiateItem call, so setValue always writes
     * into the page that was inflated most recently.
     */
    private TextView tv_go_work, tv_night_overtime, tv_leave_work, tv_overtime, tv_title;
    String title, state_workPlace1, state_workPlace2, state_absent1, state_absent2, state_nightover, state_holiday;

    /**
     * The page count is fixed here; getCount returns it unchanged.
     */
    public AbsentPagerAdapter(Context context, int count) {
        mContext = context;
        mCount = count;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(View view, int position) {
        // The views must be looked up before setValue runs, because it writes straight into these
        // fields. The layout returned below is also the page key that isViewFromObject matches by
        // equals.
        View imageLayout = inflater.inflate(R.layout.f_absent_page1, null);

        tv_go_work = (TextView) imageLayout.findViewById(R.id.tv_go_work);
        tv_night_overtime = (TextView) imageLayout.findViewById(R.id.tv_night_overtime);
        tv_leave_work = (TextView) imageLayout.findViewById(R.id.tv_leave_work);
        tv_overtime = (TextView) imageLayout.findViewById(R.id.tv_overtime);
        tv_title = (TextView) imageLayout.findViewById(R.id.tv_title);
        setValue(position);
        ((ViewPager) view).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * The position is not read, so every page gets the same values. Each of the seven keys must
     * map to a non-null value, or the toString call throws NullPointerException.
     */
    public void setValue(int positon) {
        String goWorkTime = AbsentCheckFragment.Absent_ArrayList.get("goWorkTime").toString(); //출근시간
        String leaveWorkTime = AbsentCheckFragment.Absent_ArrayList.get("leaveWorkTime").toString(); //퇴근시간
        String nightOvertime = AbsentCheckFragment.Absent_ArrayList.get("nightOvertime").toString(); //야간시간
        String holidayOvertime = AbsentCheckFragment.Absent_ArrayList.get("holidayOvertime").toString(); //특근시간
        String flag = AbsentCheckFragment.Absent_ArrayList.get("flag").toString();
        String earlyLeaveWork = AbsentCheckFragment.Absent_ArrayList.get("earlyLeaveWork").toString(); //조퇴
        String workPlace = AbsentCheckFragment.Absent_ArrayList.get("workPlace").toString();
        title = "상태";
        state_workPlace1 = "";
        state_workPlace2 = "";
        state_absent1 = "";
        state_absent2 = "";
        state_nightover = "";
        state_holiday = "";

        // A non-empty workPlace must start with two digit characters, or substring or
        // Integer.valueOf throws. Each digit sets its own label only when it is 2, so "21" sets
        // only state_workPlace1.
        if (!workPlace.equals("")) {
            switch (Integer.valueOf(workPlace.substring(0, 1))) {
                case 2:
                    state_workPlace1 = "타근무지";
                    break;
                default:
                    state_workPlace1 = "";
                    break;
            }
            switch (Integer.valueOf(workPlace.substring(1, 2))) {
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
        }//조퇴

        // With no clock-in or clock-out time the title keeps its default.
        if (goWorkTime.equals("") && leaveWorkTime.equals(""))
            title = "상태";
        else {
            // Empty parts leave adjacent separators. For example, workPlace "21", flag "2" and a
            // night value only give "타근무지%지각%야근%%%".
            title = state_workPlace1 + "%" + state_absent1 + "%" + state_nightover + "%" + state_holiday + "%" + state_absent2 + "%" + state_workPlace2;

            // Five bare separators mean all six parts are empty, and that case shows "-".
            if (!title.equals("%%%%%")) {
                // A run of at most five separators shrinks to one in three passes (5, 3, 2, 1).
                // The example above becomes "타근무지%지각%야근%".
                for (int i = 0; i < 3; i++)
                    title = title.replaceAll("%%", "%");

                // The single leading or trailing separator left by an empty first or last part is
                // dropped before the "+" join, so "%지각%" ends as "지각".
                if (title.substring(0, 1).equals("%"))
                    title = title.substring(1, title.length());
                if (title.substring(title.length() - 1, title.length()).equals("%"))
                    title = title.substring(0, title.length() - 1);
                title = title.replaceAll("%", "+");
            } else
                title = "-";
        }

        tv_title.setText("today / " + title);

        if (goWorkTime.equals(""))
            tv_go_work.setText(NULL_MESSAGE);
        else {
            // Times are stored as numeric strings. Long.valueOf throws NumberFormatException on
            // anything else, and the parsed value is formatted by DateUtil.changeDateTime2.
            goWorkTime = DateUtil.changeDateTime2(Long.valueOf(goWorkTime));
            tv_go_work.setText(goWorkTime);
        }
        if (leaveWorkTime.equals(""))
            tv_leave_work.setText(NULL_MESSAGE);
        else {
            leaveWorkTime = DateUtil.changeDateTime2(Long.valueOf(leaveWorkTime));
            tv_leave_work.setText(leaveWorkTime);
        }
        // Overtime values are shown as stored, without formatting.
        if (nightOvertime.equals(""))
            tv_night_overtime.setText(NULL_MESSAGE);
        else
            tv_night_overtime.setText(nightOvertime);

        if (holidayOvertime.equals(""))
            tv_overtime.setText(NULL_MESSAGE);
        else
            tv_overtime.setText(holidayOvertime);
    }
}
