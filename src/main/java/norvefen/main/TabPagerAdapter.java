package norvefen.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import norvefen.chat.room.RoomListFragment;
import norvefen.talk.TalkFragment;

/**
 * The two tab pages of the main screen: 0 the chat room list, 1 the talk box.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
	private static final int PAGE_COUNT = 2;

	public TabPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return new RoomListFragment();
		return new TalkFragment();
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
