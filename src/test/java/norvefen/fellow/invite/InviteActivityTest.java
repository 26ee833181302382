/*
 * Tests the invite screen in its SMS and e-mail modes. The SMS mode reads the device's address
 * book, and here that is a content provider serving fixed rows. Sending needs an SMS system
 * service, provided by a proxy that answers every call with a default value. The radio's sent
 * results are delivered later as SMS_SENT broadcasts. The complete screen starts only after those
 * results arrive, and it reports numbers whose message failed so their invitations are removed on
 * the server.
 */
package norvefen.fellow.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import nffice.server.Server;
import norvefen.fellow.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import net.norvefen.nffice.R;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	/** The device's address book: mobile numbers (data2=2) with their names. */
	public static class Contacts extends ContentProvider {
		/**
		 * The first row has an empty name; the section test jumps past it.
		 */
		static final String[][] ROWS = { { "", "010-5555-0000" }, { "강민호", "010-5555-0001" },
				{ "박서연", "010-5555-0002" }, { "minji", "010-5555-0003" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, and every row supplies four values in a
			// fixed order. MatrixCursor.addRow throws if the projection does not have exactly four
			// columns.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < ROWS.length; i++) {
				c.addRow(new Object[] { i + 1, i + 1, ROWS[i][0], ROWS[i][1] });
			}
			// Twenty more rows with IDs 10 to 29 fill the list beyond one screen. For example, i =
			// 10 gives "하나10" with the number "01055551010", with no dashes.
			for (int i = 10; i < 30; i++) {
				c.addRow(new Object[] { i, i, "하나" + i, "0105555" + (1000 + i) });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private Server server;
	private InviteActivity invite;

	/** The device's SMS service: it takes the messages (the SmsManager shadow records them). */
	@SuppressWarnings("unchecked")
	private static void smsService() throws Exception {
		// ISms is an internal interface, so it is loaded by name and implemented with a dynamic
		// proxy.
		Class<?> isms = Class.forName("com.android.internal.telephony.ISms");
		Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class<?>[] { isms }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) {
				Class<?> t = m.getReturnType();
				// Each call returns a default value chosen by its return type: a new Binder for
				// IBinder, 1 for int, false for boolean, 0 for long, and null for anything else,
				// including void. Messages are still recorded by the SmsManager shadow.
				return t == IBinder.class ? new Binder() : t == int.class ? 1 : t == boolean.class ? Boolean.FALSE : t == long.class ? 0L : null;
			}
		});
		// Registering the proxy under "isms" and marking it available lets SmsManager find a
		// service, so sending does not fail before the shadow records it.
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) isms, (IInterface) service);
		ShadowServiceManager.setServiceAvailability("isms", true);
	}

	private void open() {
		server = SignedIn.as("admin");
		// The provider is registered under the contacts authority before the screen is built, so
		// the screen's first query reads these rows.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		SignedIn.settle(100);
	}

	/** The radio's sent result for each part of the SMS to number (all invitations are as long). */
	private void radio(String number, int result) {
		// The part count comes from the last message handed to the radio and is reused for every
		// number. Each part gets its own SMS_SENT broadcast with the given result code as the
		// ordered broadcast's initial code, followed by 100 ms of delayed handlers.
		int parts = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().size();
		for (int i = 0; i < parts; i++) {
			invite.sendOrderedBroadcast(new Intent("SMS_SENT").putExtra("number", number), null, null, null, result, null, null);
			SignedIn.settle(100);
		}
	}

	private Intent completeScreen() {
		// A one-element array lets the anonymous condition hand the started intent back.
		// getNextStartedActivity consumes what it returns, so the first non-null intent is kept
		// and checked to be the complete screen.
		final Intent[] started = new Intent[1];
		SignedIn.waitUntil("complete screen", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				started[0] = shadowOf(invite).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(InviteCompleteActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@SuppressWarnings("unchecked")
	@Test
	public void smsInvitesCheckedContactsWithTheirCodes() throws Exception {
		smsService();
		open();
		IndexableListView list = (IndexableListView) invite.findViewById(R.id.num_list);
		// Position and id are both given as the row's index, matching the positions of the
		// contacts named.
		list.performItemClick(null, 2, 2); // 강민호
		list.performItemClick(null, 3, 3); // 박서연
		assertEquals("2명 초대문자 보내기", ((TextView) invite.findViewById(R.id.tv_invite_count)).getText().toString());
		invite.findViewById(R.id.flag).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The numbers go to the radio one after another; the second number being the last sent
		// means both have been handed over.
		SignedIn.waitUntil("both handed to the radio", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
				return last != null && last.getDestinationAddress().equals("01055550002");
			}
		});
		assertNull(shadowOf(invite).getNextStartedActivity()); // the complete screen waits for the radio
		// the radio reports each message's parts later: 강민호's did not go out, 박서연's did
		radio("01055550001", SmsManager.RESULT_ERROR_NO_SERVICE);
		radio("01055550002", Activity.RESULT_OK);

		Intent done = completeScreen();
		assertEquals("SMS", done.getStringExtra("mode"));
		// "success" holds the numbers whose parts all came back OK; "sf" holds the failed ones.
		// Each entry is a map with at least "number" and, for successes, "code".
		ArrayList<HashMap<String, String>> sent = (ArrayList<HashMap<String, String>>) done.getSerializableExtra("success");
		assertEquals(1, sent.size());
		assertEquals("01055550001", ((ArrayList<HashMap<String, String>>) done.getSerializableExtra("sf")).get(0).get("number"));
		// Both invitations exist on the server before the radio results are acted on. Only the
		// complete screen removes the failed one.
		assertTrue(server.store().invitations.containsKey("01055550001"));
		assertTrue(server.store().invitations.containsKey("01055550002"));
		String text = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
		assertTrue(text, text.startsWith("김관리님이 [워크플레이스] 엔피스에 초대하였습니다."));
		// The text ends with the "c" query parameter carrying the code the complete screen lists
		// for that number.
		assertTrue(text, text.endsWith("?c=" + sent.get(0).get("code")));
		assertTrue(invite.isFinishing());

		// the number whose SMS did not go out is reported, and its invitation voided
		Robolectric.buildActivity(InviteCompleteActivity.class, done).setup();
		SignedIn.waitUntil("failure reported", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !server.store().invitations.containsKey("01055550001");
			}
		});
		assertTrue(server.store().invitations.containsKey("01055550002"));
	}

	@Test
	public void emailRefusesABadAddressThenInvitesTwo() {
		open();
		// Navigation item 1 switches the screen to e-mail invitations.
		invite.getSupportActionBar().setSelectedNavigationItem(1);
		SignedIn.settle(100);
		int outbox = server.store().outbox.size();
		((EditText) invite.findViewById(R.id.et_name)).setText("홍길동");
		EditText id = (EditText) invite.findViewById(R.id.et_email_id);
		id.setText("hong gil");
		invite.findViewById(R.id.flag).performClick();
		// An ID containing a space fails the address check. The toast names the full address,
		// joined with the default domain, and the outbox is checked after 500 ms to be unchanged.
		assertEquals("hong gil@gmail.com 잘못된 형식입니다. ", ShadowToast.getTextOfLatestToast());
		SignedIn.settle(500);
		assertEquals(outbox, server.store().outbox.size());

		id.setText("hong");
		// ll_invite adds a second input row, which becomes child 1 of ll_edit.
		invite.findViewById(R.id.ll_invite).performClick();
		android.view.ViewGroup rows = (android.view.ViewGroup) invite.findViewById(R.id.ll_edit);
		android.view.View second = rows.getChildAt(1);
		((EditText) second.findViewById(R.id.et_name)).setText("김철수");
		((EditText) second.findViewById(R.id.et_email_id)).setText("kim");
		Spinner domain = (Spinner) second.findViewById(R.id.sp_email);
		// The spinner's last entry is direct entry. Selecting it lets et_email_edit supply the
		// domain, so the address becomes the ID followed by that text.
		domain.setSelection(domain.getCount() - 1); // 직접입력
		SignedIn.settle(100);
		((EditText) second.findViewById(R.id.et_email_edit)).setText("@example.org");
		assertEquals("2명 초대문자 보내기", ((TextView) invite.findViewById(R.id.tv_invite_count)).getText().toString());
		invite.findViewById(R.id.flag).performClick();

		Intent done = completeScreen();
		assertEquals("EMAIL", done.getStringExtra("mode"));
		assertEquals(2, ((ArrayList<?>) done.getSerializableExtra("success")).size());
		assertEquals(outbox + 2, server.store().outbox.size());
		// The second address queued is the second row's, so the outbox keeps the rows' order.
		assertEquals("kim@example.org", server.store().outbox.get(outbox + 1).get("to"));
	}

	@Test
	public void withoutASimOnlyTheNoSimScreenShows() {
		server = SignedIn.as("admin");
		// With the SIM state absent, the screen shows no contact list at all.
		shadowOf((TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		SignedIn.settle(100);
		assertNull(invite.findViewById(R.id.num_list));
	}

	@Test
	public void theIndexBarJumpsToASectionPastANamelessContactAndSearchFindsByInitials() {
		open();
		final IndexableListView list = (IndexableListView) invite.findViewById(R.id.num_list);
		List<Object> sections = Arrays.asList(((SectionIndexer) list.getAdapter()).getSections());
		// Sections come out in this order, with the symbols ahead of the Hangul initials and the
		// Latin letter last.
		assertEquals(Arrays.asList("+", "#", "ㄱ", "ㅂ", "ㅎ", "M"), sections);
		// The index bar splits the list's height evenly among the sections, and the touch aims at
		// the middle of the chosen one. With six sections and this one at index 3, y is 3.5 / 6 of
		// the height. x sits 2 pixels inside the right edge, where the bar is.
		float y = (sections.indexOf("ㅂ") + 0.5f) * list.getHeight() / sections.size();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, list.getWidth() - 2, y, 0));
		SignedIn.settle(100);
		assertEquals("박서연", ((Contact) list.getItemAtPosition(list.getFirstVisiblePosition())).getName());

		((EditText) invite.findViewById(R.id.et_search)).setText("ㄱㅁ");
		SignedIn.waitUntil("search", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("강민호", ((Contact) list.getAdapter().getItem(1)).getName());
		// A syllable that starts with a double consonant is not matched by the plain consonant.
		assertFalse(StringMatcher.match("까", "ㄱ"));
	}
}
