/*
 * Tests the colleagues list and the colleague card: how groups are ordered and filtered, searching
 * by initial consonants, the card's fields and its photo, message and own-profile buttons, the
 * sync menu and a refresh broadcast. Each test signs in through SignedIn, which resets the server
 * and local database, then opens the main screen and reaches the list through the drawer as a user
 * would. The fragment is found through its static mFellowFragment field, which outlives a test, so
 * tests clear it before opening the list. A test that starts ConnectionService keeps it in a field
 * so it can be stopped afterwards.
 */
package norvefen.fellow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import nffice.server.Server;
import nffice.server.Store;
import norvefen.chat.ChatFragment;
import norvefen.chat.ChatTestSupport;
import norvefen.main.MainActivity;
import norvefen.profile.ProfileFragment;
import norvefen.service.ConnectionService;
import norvefen.util.photoview.PhotoViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class FellowFragmentTest {

	/**
	 * Kept in fields because helpers such as group read the list after openColleagues sets it, and
	 * the last test step reaches the chat through main.
	 */
	private MainActivity main;
	private ExpandableListView list;
	/**
	 * Set only by the test that binds the service; stopService skips tests that leave it null.
	 */
	private ConnectionService service;

	@After
	public void stopService() throws Exception {
		if (service != null)
			ChatTestSupport.stopService(service);
	}

	private void openColleagues(String userID) {
		SignedIn.as(userID);
		// Cleared so the wait below cannot succeed on a fragment left over from an earlier test in
		// the same process.
		FellowFragment.mFellowFragment = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SignedIn.fromMenu(main, R.id.ll_menu_fellow);
		// Loading finishes in the background, so the wait requires the fragment, its view and the
		// list's adapter to all be present before the list is read.
		SignedIn.waitUntil("colleague list", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return FellowFragment.mFellowFragment != null && FellowFragment.mFellowFragment.getView() != null
						&& ((ExpandableListView) FellowFragment.mFellowFragment.getView().findViewById(R.id.elv_fellow))
								.getExpandableListAdapter() != null;
			}
		});
		list = (ExpandableListView) FellowFragment.mFellowFragment.getView().findViewById(R.id.elv_fellow);
	}

	private FellowData group(int i) {
		return (FellowData) list.getExpandableListAdapter().getGroup(i);
	}

	@Test
	public void searchByInitialConsonantsOpensTheCardAndStartsAChat() {
		openColleagues("admin");
		// own group first; the signed-in user is left out of it; the empty root group is left out
		assertEquals("워크플레이스 > 경영지원팀", group(0).getGroupName());
		assertEquals(1, group(0).getGroupMembers().size());
		// 최현우 has not installed the app yet
		View hyunwoo = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		assertEquals(View.VISIBLE, hyunwoo.findViewById(R.id.ll_install_view).getVisibility());
		// Three groups in all, with the last one expanded from the start.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(2));

		((EditText) FellowFragment.mFellowFragment.getView().findViewById(R.id.et_search)).setText("ㅂㅈ");
		// The search filters in the background. Waiting for exactly one group means the filtered
		// result has replaced the full list.
		SignedIn.waitUntil("search", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		assertEquals("박지영", group(0).getGroupMembers().get(0).getName());

		list.performItemClick(null, 1, 0); // row 0 is the group header, row 1 its first member
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals("jiyoung", card.getStringExtra("id"));

		// The card is built from the intent the list started, so the "id" extra alone decides
		// which colleague it shows.
		final FellowDialogActivity dialog = Robolectric.buildActivity(FellowDialogActivity.class, card).setup().get();
		assertTrue(((TextView) dialog.findViewById(R.id.tname)).getText().toString().contains("박지영"));
		assertEquals("회의 중", ((TextView) dialog.findViewById(R.id.tstatus)).getText().toString());
		// her mobile number is private, her office number is not
		assertEquals("등록된 번호가 없습니다.", ((TextView) dialog.findViewById(R.id.tmobile_num)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.toffice_num)).getText().toString().replace("-", "").equals("0211110003"));

		// The photo loads asynchronously, and tapping before then starts nothing. The condition
		// therefore taps on every poll until a started activity appears. peekNextStartedActivity
		// leaves it in place for getNextStartedActivity below.
		SignedIn.waitUntil("photo opens once loaded", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				dialog.findViewById(R.id.iphoto).performClick();
				return shadowOf(dialog).peekNextStartedActivity() != null;
			}
		});
		Intent photo = shadowOf(dialog).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(2000, photo.getIntExtra("p_type", 0));

		// Binding is routed to this service instance so the message button's chat can connect. The
		// service is stored for the @After method to stop.
		service = Robolectric.setupService(ConnectionService.class);
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(main, ConnectionService.class), service.onBind(null));
		dialog.findViewById(R.id.btn_message).performClick();
		assertTrue(dialog.isFinishing());
		// The card finishes first; the chat fragment is put into the main screen after the app's
		// delayed handlers run.
		SignedIn.settle(500);
		ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertEquals("jiyoung", chat.getArguments().getString("toID"));
	}

	@Test
	public void syncMenuReloadsAColleaguesChangedProfile() {
		openColleagues("admin");
		// The colleague's record is changed on the server side, with an update time later than the
		// current time, so the sync has a changed profile to load.
		Store.User jiyoung = Server.shared().store().user(SignedIn.COMPANY, "jiyoung");
		jiyoung.status = "외근 중";
		jiyoung.updateTime = System.currentTimeMillis() + 1000;

		// Item 21 is the invite entry, shown for this admin user; item 22 is then selected as the
		// sync action.
		assertTrue(SignedIn.menu(main).findItem(21).isVisible()); // 초대, for an admin
		SignedIn.clickMenu(main, 22);
		SignedIn.waitUntil("synced list", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The edited colleague is looked for as the first member of the last group.
				FellowData last = group(list.getExpandableListAdapter().getGroupCount() - 1);
				return "외근 중".equals(last.getGroupMembers().get(0).getStatusMessage());
			}
		});
	}

	@Test
	public void anUpdateBeforeTheFirstLoadIsTakenByThatLoad() {
		SignedIn.as("admin");
		FellowFragment.mFellowFragment = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The done condition stops the drawer slide as soon as the fragment exists. At that point
		// the first load has not finished, which the null adapter below confirms.
		SignedIn.fromMenu(main, R.id.ll_menu_fellow, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return FellowFragment.mFellowFragment != null;
			}
		});
		list = (ExpandableListView) FellowFragment.mFellowFragment.getView().findViewById(R.id.elv_fellow);
		assertEquals(null, list.getExpandableListAdapter());
		EditText search = (EditText) FellowFragment.mFellowFragment.getView().findViewById(R.id.et_search);
		// Typing and clearing the search while no list exists must not break the later load or
		// leave a filter behind.
		search.setText("ㅂㅈ"); // typed before the list is there
		search.setText("");
		main.sendBroadcast(new Intent("norvefen.updatePerson"));
		// After the broadcast and the delayed handlers run, the full three-group list must appear.
		// So an update that arrives before the first load is taken by that load, not lost.
		SignedIn.settle(1000);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void theOwnCardLeadsToTheOwnProfile() {
		// The main screen is built first; the card's own-profile button then switches it to
		// ProfileFragment.
		SignedIn.as("admin");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FellowDialogActivity dialog = Robolectric.buildActivity(FellowDialogActivity.class,
				new Intent().putExtra("id", "admin")).setup().get();
		Button button = (Button) dialog.findViewById(R.id.btn_message);
		assertEquals("내 프로필", button.getText().toString());
		// On the user's own card, the mobile row does not react to taps.
		assertFalse(dialog.findViewById(R.id.lmobile).isClickable());
		button.performClick();
		SignedIn.settle(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ProfileFragment);
	}

	@Test
	public void unknownColleagueClosesTheCard() {
		SignedIn.as("admin");
		// An ID the server does not know makes the card finish during setup and show the
		// unknown-user toast.
		FellowDialogActivity dialog = Robolectric.buildActivity(FellowDialogActivity.class,
				new Intent().putExtra("id", "nobody")).setup().get();
		assertTrue(dialog.isFinishing());
		assertEquals("존재하지 않는 사용자입니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
