/*
 * Robolectric tests that drive MainActivity through its tab pager, its left drawer, a notice extra
 * on the starting intent, and the new-chat flow out to RoomSelectActivity and back. Every test
 * signs a user in through ChatTestSupport before building the activity, because the screens read
 * the stored session when they are created. start builds and resumes the activity, then settles so
 * posted work lands before any assertion. The menu helper rebuilds the options menu on each call,
 * so visibility checks reflect the current tab or fragment, and only the new-chat test starts
 * ConnectionService, which tearDown stops again.
 */
package norvefen.main;

import static norvefen.chat.ChatTestSupport.await;
import static norvefen.chat.ChatTestSupport.settle;
import static norvefen.chat.ChatTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import net.norvefen.nffice.R;
import norvefen.annonce.AnnonceFragment;
import norvefen.chat.ChatFragment;
import norvefen.chat.ChatTestSupport;
import norvefen.fellow.FellowFragment;
import norvefen.fellow.select.RoomSelectActivity;
import norvefen.service.ConnectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen: drawer, tabs, notification extras and the new-chat picker. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set only by the new-chat test and null in the others, which is why tearDown checks it before
	 * stopping anything.
	 */
	private ConnectionService service;

	@After
	public void tearDown() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service);
	}

	/**
	 * Runs the full create, start and resume lifecycle for the given intent, then gives posted and
	 * background work 300 ms before the caller inspects views.
	 */
	private static MainActivity start(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle(300);
		return main;
	}

	private static MainActivity start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** The action items as the activity sets them up and shows them now. */
	private static Menu menu(MainActivity main) {
		// A fresh MenuBuilder on each call, filled by onCreateOptionsMenu and then adjusted by
		// onPrepareOptionsMenu in the order the framework uses, so item visibility matches the
		// activity's present state.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Lets the drawer animate frame by frame, as drawing the screen would. */
	private static void frames(DrawerLayout drawer, int count) {
		// Each pass advances 16 ms, about one frame at 60 fps, then calls computeScroll so the
		// drawer's scroller moves; 60 passes come to roughly one second, enough for an open or
		// close animation to finish.
		for (int i = 0; i < count; i++) {
			settle(16);
			drawer.computeScroll();
		}
	}

	@Test
	public void tabsSwitchScreenTitleAndActionItems() {
		signIn("minsu");
		MainActivity main = start();
		// The company label and the first tab's title come from the seeded session and the page at
		// index 0.
		assertEquals("워크플레이스", ((TextView) main.findViewById(R.id.tv_company)).getText().toString());
		assertEquals("채팅", main.getSupportActionBar().getTitle().toString());
		assertTrue(menu(main).findItem(2).isVisible());

		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		settle(300);
		assertEquals("토크", main.getSupportActionBar().getTitle().toString());
		assertTrue(menu(main).findItem(3).isVisible());
		assertFalse(menu(main).findItem(2).isVisible());
	}

	@Test
	public void drawerRowOpensItsScreen() {
		signIn("minsu");
		MainActivity main = start();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		drawer.openDrawer(main.findViewById(R.id.left_drawer));
		// Nothing draws the screen here, so without stepping frames the drawer would never reach
		// its open state.
		frames(drawer, 60);

		main.findViewById(R.id.ll_menu_notice).performClick();
		frames(drawer, 60);
		assertFalse(drawer.isDrawerOpen(main.findViewById(R.id.left_drawer)));
		// The notice screen is added under tag "4", the same tag the notice-extra test looks up.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("4") instanceof AnnonceFragment);
		assertEquals("공지사항", main.getSupportActionBar().getTitle().toString());
	}

	private static void showFellows(MainActivity main) {
		// Puts FellowFragment straight into main_content under tag "3" on the back stack, skipping
		// the drawer so the invite check depends only on that fragment's menu items.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, new FellowFragment(), "3").addToBackStack("3")
				.commit();
		settle(300);
	}

	@Test
	public void onlyAnAdminIsOfferedTheInvite() {
		signIn("admin");
		MainActivity main = start();
		// Waits until the menu fragment has loaded the signed-in user's info, because whether item
		// 21 shows depends on the admin flag known only after that load.
		await("main info", () -> MenuFragment.mMenuFragment.isAdmin());
		showFellows(main);
		assertTrue(menu(main).findItem(21).isVisible());

		signIn("minsu");
		// A second activity for the second sign-in, declared final so the await lambda can read
		// it; the absent-time label filling in marks that the user's info has arrived.
		final MainActivity other = start();
		await("main info", () -> ((TextView) other.findViewById(R.id.tv_absent_time)).length() > 0);
		showFellows(other);
		assertFalse(menu(other).findItem(21).isVisible());
		assertTrue(menu(other).findItem(22).isVisible());
	}

	@Test
	public void noticeExtraOpensTheNoticesAndBackReturnsToTheTabs() {
		signIn("minsu");
		// The "annonce" extra makes the activity open the notice fragment by itself; the extra 700
		// ms covers that added transaction.
		MainActivity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("annonce", "1"));
		settle(700);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("4") instanceof AnnonceFragment);

		// Back pops the notice entry, which leaves an empty back stack and the first tab's title
		// again.
		main.onBackPressed();
		settle(300);
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("채팅", main.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void newChatPicksOneColleagueAndOpensTheChat() throws Exception {
		signIn("minsu");
		service = ChatTestSupport.startService();
		MainActivity main = start();
		// The first page fragment is looked up by the tag FragmentPagerAdapter gives its pages:
		// "android:switcher:" plus the pager id, a colon, and the position.
		SherlockFragment rooms = (SherlockFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		// Item id 2 is the new-chat action; calling the fragment's handler directly avoids
		// building a real menu.
		rooms.onOptionsItemSelected(new ActionMenuItem(main, 0, 2, 0, 0, "room"));
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(RoomSelectActivity.class.getName(), pick.getComponent().getClassName());

		RoomSelectActivity select = Robolectric.buildActivity(RoomSelectActivity.class, pick).setup().get();
		// Item id 60 is the done action; with no colleague picked, the picker only shows a toast
		// and stays open.
		select.onOptionsItemSelected(new ActionMenuItem(select, 0, 60, 0, 0, "완료"));
		assertEquals("동료를 선택해 주세요.", ShadowToast.getTextOfLatestToast());

		((EditText) select.findViewById(R.id.et_search)).setText("ㅂㅈ");
		settle(300);
		ExpandableListView list = (ExpandableListView) select.findViewById(R.id.elv_fellow);
		int group = 0;
		// Skips groups the search left empty, so the click lands on the first child that matched.
		while (list.getExpandableListAdapter().getChildrenCount(group) == 0)
			group++;
		// ExpandableListView clicks take flat positions, so the packed position of child 0 in that
		// group is converted first.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		list.performItemClick(new View(select), flat, 0);
		assertEquals("박지영 대리", ((TextView) select.findViewById(R.id.tv_allname)).getText().toString().trim());

		select.onOptionsItemSelected(new ActionMenuItem(select, 0, 60, 0, 0, "완료"));
		// With a colleague picked, done finishes the picker, and the chat then opens in main under
		// tag "8", titled with the picked colleague.
		assertTrue(select.isFinishing());
		await("chat opened", () -> main.getSupportFragmentManager().findFragmentByTag("8") != null);
		settle(300);
		assertNotNull(ChatFragment.mChatFragment);
		assertEquals("박지영 대리", main.getSupportActionBar().getTitle().toString());
	}
}
