/*
 * Each tab selection builds a new fragment and swaps it into fl_invite, so switching tabs discards
 * whatever the other tab held.
 */
package norvefen.fellow.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import norvefen.test.seol.BaseFragmentActivity;
import norvefen.views.ViewUtil;

import net.norvefen.nffice.R;

/**
 * Colleague invitation (menu "초대" of the colleague list): two action bar tabs, "문자 초대"
 * (InviteSMSFragment) and "메일 초대" (InviteEmailFragment). The fragments finish this activity
 * themselves once their invitations went out.
 */
public class InviteActivity extends BaseFragmentActivity implements ActionBar.TabListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_invite);
		ActionBar bar = getSupportActionBar();
		ViewUtil.setActionBar(bar, this);
		bar.setTitle("동료 초대");
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		bar.addTab(bar.newTab().setText("문자 초대").setTabListener(this));
		bar.addTab(bar.newTab().setText("메일 초대").setTabListener(this));
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Position 0 is the first tab added in onCreate, the SMS invite. Any other position gets
		// the e-mail fragment.
		Fragment fragment = tab.getPosition() == 0 ? new InviteSMSFragment() : new InviteEmailFragment();
		ft.replace(R.id.fl_invite, fragment);
	}

	/**
	 * There is nothing to undo here, because the replace in onTabSelected already removes the
	 * previous fragment.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button only closes this screen and does not navigate to any parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
