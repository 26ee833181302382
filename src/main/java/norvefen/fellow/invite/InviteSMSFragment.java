/*
 * Lets the user choose mobile-number contacts, or type one number by hand, and invite them by SMS
 * after a charge warning. onCreateView loads contacts into ContactData with a section key each,
 * builds the section index string, and wires the indexable list and search box. A tap on the flag
 * view or the manual-entry dialog fills InviteList, and a confirmed send starts InviteAsync, whose
 * result comes back through getSMSCode. getSMSCode splits the batch into SuccessList and FailList
 * and sends one SMS per coded number, while sent-result receivers move failed numbers out of
 * SuccessList. The completion screen opens once checkSMS is set and mSentPending falls to zero,
 * and onDestroy unregisters every receiver kept in mReceivers.
 */
package norvefen.fellow.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import norvefen.data.SessionData;
import norvefen.profile.ClientData;
import norvefen.util.GoogleAnalyticsUtil;
import norvefen.util.HardwareUtil;
import norvefen.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import net.norvefen.nffice.R;

public class InviteSMSFragment extends SherlockFragment implements View.OnClickListener,
	AdapterView.OnItemClickListener, InviteListener
{
	private SessionData mSession;
	private ClientData mClientData;
	
	/**
	 * Candidate section keys in priority order: "+" for the manual-entry row, "#" for other, the
	 * Hangul initial consonants, then A to Z. getSortKey returns the first of these that
	 * StringMatcher matches against a name's first character.
	 */
	private String mSections = "+#ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * Section index built by getSections from only the keys in use, and passed to the adapter for
	 * fast scroll.
	 */
	private String mSections2;
	/**
	 * Row 0 is always the manual-entry placeholder added by setValue, and onClick reads the check
	 * flags of the Contact objects in this list.
	 */
	private ArrayList<Contact> ContactData;
	/**
	 * Current invite batch as maps with "number" and "name" keys, cleared at the start of each
	 * batch; getSMSCode matches the server's reply against it.
	 */
	private ArrayList<HashMap<String, String>> InviteList = new ArrayList<HashMap<String, String>>();
	/**
	 * Numbers the server returned a code for, each map also carrying "code"; checkingList removes
	 * entries whose send fails.
	 */
	ArrayList<HashMap<String, String>> SuccessList = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Numbers the server refused, plus numbers whose SMS send failed.
	 */
	ArrayList<HashMap<String, String>> FailList = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Only the entries checkingList moved from SuccessList after a send failure; the same map
	 * objects are also in FailList.
	 */
	ArrayList<HashMap<String, String>> SuccessToFailList = new ArrayList<HashMap<String, String>>(); 

	private ImageView ivSearch;
	private ImageButton ibSearchCancel;

	private IndexableListView contactsListView;
	private InviteSMSAdapter m_adapter;
	private TextView tv_invite_count;

	private LinearLayout flag;
	
	private boolean isSend = false;
	private BroadcastReceiver mReceiver = null;
	private ArrayList<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();
	/**
	 * Pre-incremented in sendSMS, so the sent PendingIntents get request codes 1, 2, 3 and so on.
	 * With FLAG_UPDATE_CURRENT a reused code would overwrite the earlier intent's "number" extra.
	 */
	private int mSentRequestCode = 0;
	private int mSentPending = 0; // sent results (one a message part) that the radio has yet to report
	private EditText etSearch;
	
	/**
	 * Set when the last message of a batch is handed to sendSMS; until then a zero pending count
	 * must not open the completion screen.
	 */
	private boolean checkSMS = false;
	private String TempNum = "";
	
	/**
	 * With no SIM only the no-SIM layout is inflated and setInit and setContent are skipped, so
	 * the list, search and session fields stay null.
	 */
	@Override
	public View onCreateView(LayoutInflater myInflater, ViewGroup myContainer, Bundle savedInstanceState)
	{
		setHasOptionsMenu(true);
		
		TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		View myView = null;
		if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{
			myView = myInflater.inflate(R.layout.f_invite_nousim, null, false);
		}
		else
		{
			myView = myInflater.inflate(R.layout.f_invite_sms, null, false);
			setInit(myView);
			setContent(myView);
		}
		
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
		return myView;
	}

	/**
	 * Must run before setContent, which uses etSearch, ivSearch and contactsListView bound here.
	 */
	public void setInit(View myView)
	{
		mSession = new SessionData(getActivity());
		mClientData = new ClientData(getActivity());
		
		contactsListView = (IndexableListView) myView.findViewById(R.id.num_list);

		flag = (LinearLayout) myView.findViewById(R.id.flag);
		flag.setOnClickListener(this);

		tv_invite_count = (TextView) myView.findViewById(R.id.tv_invite_count);
		// The count stays at 0 until onItemClick shows the adapter's checked count.
		tv_invite_count.setText("0" + "명 초대문자 보내기");

		ivSearch = (ImageView) myView.findViewById(R.id.iv_search);
		etSearch = (EditText) myView.findViewById(R.id.et_search);
	}

	/**
	 * The TextWatcher reads m_adapter and ibSearchCancel, which are assigned further down. This
	 * works because the watcher only fires on later typing, after this method has returned.
	 */
	public void setContent(View myView)
	{
		ContactData = new ArrayList<Contact>();
		ContactData = setValue(getActivity());
		// getSections reads the ContactData field, so it must follow setValue.
		mSections2 = getSections();

		etSearch.addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String result = s.toString().trim();
				// Whitespace-only input counts as empty and resets the full list. Other input is
				// filtered untrimmed, through the adapter's Filter, which reports back to a
				// listener that does nothing.
				if(result.equals("") || result == null)
				{
					m_adapter.resetData();
					ibSearchCancel.setVisibility(View.GONE);
					
					ivSearch.setVisibility(View.VISIBLE);
				}
				else
				{
					ibSearchCancel.setVisibility(View.VISIBLE);
					
					ivSearch.setVisibility(View.INVISIBLE);
					
					m_adapter.getFilter().filter(s.toString(), new Filter.FilterListener()
					{
						@Override public void onFilterComplete(int count) {}
					});
				}
			}
			
			public void afterTextChanged(Editable s) {}
		});

		ibSearchCancel = (ImageButton) myView.findViewById(R.id.ib_search_cancel);
		ibSearchCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// setText(null) also fires onTextChanged with empty text, which itself resets the
				// adapter and hides the cancel button.
				etSearch.setText(null);
				m_adapter.resetData();
				HardwareUtil.closeKeyboard(getActivity(), etSearch.getWindowToken());
			}
		});
		
		m_adapter = new InviteSMSAdapter(getActivity(), R.layout.item_contact,ContactData, mSections2);
		contactsListView.setFastScrollEnabled(true);
		contactsListView.setOnItemClickListener(this);
		contactsListView.setAdapter(m_adapter);
	}

	/**
	 * Rebuilds the section string and a fresh adapter from the current ContactData, with the same
	 * list wiring as the end of setContent.
	 */
	public void setContact()
	{
		mSections2 = getSections();
		m_adapter = new InviteSMSAdapter(getActivity(), R.layout.item_contact, ContactData,mSections2);
		contactsListView.setFastScrollEnabled(true);
		contactsListView.setOnItemClickListener(this);
		contactsListView.setAdapter(m_adapter);

	}

	/**
	 * Reads ContactsContract Data rows where data2, the Phone type column, equals 2 (TYPE_MOBILE),
	 * sorted by display name with localized collation. The placeholder is added first with key
	 * "+", so it stays at position 0, which onItemClick treats as manual entry.
	 */
	public ArrayList<Contact> setValue(Context ctx)
	{
		Contact contact = null;

		ArrayList<Contact> contactlist = new ArrayList<Contact>();

		Uri uri = android.provider.ContactsContract.Data.CONTENT_URI; // 주소록 접근Uri
		String[] projection = new String[] {
				Phone._ID, // 연락처 id
				Phone.CONTACT_ID, // 연락처 contact id
				Phone.DISPLAY_NAME, // 이름
				Phone.NUMBER, // 전화번호
		};
		// 휴대폰 번호만 (data2 = 2)
		String selection = "data2=2";

		String sortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		final Cursor contactCursor = getActivity().managedQuery(uri, projection, selection, null, sortOrder);

		// The activity manages this cursor's lifecycle, so it is not closed here.
		getActivity().startManagingCursor(contactCursor);

		contact = new Contact();
		contact.setId("1st_id");
		contact.setContactId("1st_cid");
		contact.setNum("");
		contact.setName("휴대폰번호 직접입력 초대");
		contact.setSortKey("+");
		contact.setCheck(false);
		contactlist.add(contact);

		if (contactCursor.moveToFirst())
		{
			do
			{
				String id = contactCursor.getString(0);
				String contact_id = contactCursor.getString(1);
				String name = contactCursor.getString(2);
				if (name == null)
				{
					name = "";
				}

				// A null number becomes "", and dashes are stripped, e.g. "010-1234-5678" becomes
				// "01012345678".
				String number = contactCursor.getString(3);
				if (number != null)
				{
					number = number.replace("-", "");
				}
				else
				{
					number = "";
				}

				// The key comes from the raw display name; a null or empty name gets "#" from
				// getSortKey.
				String sortKey = getSortKey(contactCursor.getString(2));
				Contact contact2 = new Contact();
				contact2.setId(id);
				contact2.setContactId(contact_id);
				contact2.setNum(number);
				contact2.setName(name.trim());
				contact2.setSortKey(sortKey);
				contact2.setCheck(false);

				contactlist.add(contact2);
			}
			while (contactCursor.moveToNext());
		}

		return contactlist;
	}

	/**
	 * 기기에 등록된 연락처 데이터를 가져와서 어뎁터로 전송
	 * 
	 * @return 연락처 목록
	 */
	private ArrayList<Contact> getContactData()
	{
		ArrayList<Contact> contactlist = new ArrayList<Contact>();

		Contact contact = new Contact();
		contact.setNum("");
		contact.setName("휴대폰번호 직접입력 초대");
		contact.setSortKey("+");
		contact.setCheck(false);
		contactlist.add(contact);

		ContentResolver cr = getActivity().getContentResolver();

		Cursor contacts_cursor = cr.query(Contacts.CONTENT_URI, new String[] { Contacts._ID,
				Contacts.DISPLAY_NAME }, Contacts.HAS_PHONE_NUMBER + "=1", null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		int ID_Index = contacts_cursor.getColumnIndex(Contacts._ID);
		int NAME_Index = contacts_cursor.getColumnIndex(Contacts.DISPLAY_NAME);

		while (contacts_cursor.moveToNext())
		{
			String id = contacts_cursor.getString(ID_Index);
			// One phone query runs per contact that has a number, so a contact with two mobile
			// numbers gives two entries.
			Cursor number_cursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
					new String[] { id }, null);
			int TYPE_Index = number_cursor.getColumnIndex(Phone.TYPE);
			int NUM_Index = number_cursor.getColumnIndex(Phone.NUMBER);
			
			while (number_cursor.moveToNext())
			{	
				switch (number_cursor.getInt(TYPE_Index))
				{
					// 기기에 등록된 연락처의 타입이 모바일 인것만 (2)
					case Phone.TYPE_MOBILE:
					{
						String name = contacts_cursor.getString(NAME_Index);
						String number = number_cursor.getString(NUM_Index).replace("-", "");
						
						String sortKey = getSortKey(contacts_cursor.getString(NAME_Index));
						Contact contact2 = new Contact();
						contact2.setNum(number.replace("-", ""));
						contact2.setName(name);
						contact2.setSortKey(sortKey);
						contact2.setCheck(false);
						contactlist.add(contact2);
						break;
					}
				}
			}
			number_cursor.close();
		}
		contacts_cursor.close();

		// getSections reads the ContactData field, not the list this method returns.
		mSections2 = getSections();

		return contactlist;
	}

	/**
	 * Only the first character is tested, against each key in mSections order, and the first match
	 * wins. No match, or a null or empty name, gives "#".
	 */
	private String getSortKey(String sortKeyString)
	{
		// 이름이 없는 연락처는 기타(#)로 분류
		if (sortKeyString == null || sortKeyString.length() == 0)
		{
			return "#";
		}
		String key;
		for (int i = 0; i < mSections.length(); i++)
		{
			if (StringMatcher.match(String.valueOf(sortKeyString.charAt(0)),
					String.valueOf(mSections.charAt(i))))
			{
				key = String.valueOf(mSections.charAt(i));
				return key;
			}
		}
		return "#";
	}

	/**
	 * Collects "+", "#" and every contact's key, and removes duplicates with a TreeSet in natural
	 * String order. In that order "#" (0x23) and "+" (0x2B) come first, Latin capitals next and
	 * Hangul jamo last. Hangul keys are then moved ahead of Latin ones. Example: keys ㄱ, B, ㅎ and
	 * # give the set {#, +, B, ㄱ, ㅎ}, then Korean [ㄱ, ㅎ] and English [B], so the result is
	 * "+#ㄱㅎB". With no contacts the result is "+#".
	 */
	public String getSections()
	{
		final String[] mBaseSections2 = new String[ContactData.size() + 2];
		for (int q = 0; q < ContactData.size() + 2; q++)
		{
			if (q == 0)
			{
				mBaseSections2[0] = "+";
			}
			else if (q == 1)
			{
				mBaseSections2[1] = "#";
			}
			else
			{
				mBaseSections2[q] = String.valueOf(ContactData.get(q - 2).getSortKey());
			}
		}

		// 콘택트 중복값 제거 하는 방법
		TreeSet tSet = new TreeSet();
		for (int a = 0; a < mBaseSections2.length; a++)
		{
			tSet.add(mBaseSections2[a]);
		}

		// 콘택트 중복값 제거해서 이터레이터에 담기
		Iterator it = tSet.iterator();
		int ElementCount = 0;
		String value;
		int LastSize = 0;
		int count1 = 0;
		int count2 = 0;
		int eng_size = 0;
		int kor_size = 0;
		String ARR_STR[] = new String[tSet.size()];

		// 콘택트 중복값 제거해서 이터레이터 => 어레이로 깔끔하게 분해
		while (it.hasNext())
		{
			value = (String) it.next();
			// 이터레이터 => 어레이 변환
			ARR_STR[ElementCount] = value;
			// "+", "#" 이후의 섹션을 한글/영문으로 센다
			if (ElementCount > 1)
			{
				if (isHangul(value.charAt(0)))
				{
					kor_size++;
				}
				else
				{
					eng_size++;
				}
			}
			ElementCount++;
		}

		final String KOR_STR[] = new String[kor_size];
		final String ENG_STR[] = new String[eng_size];

		// Starts at 0 safely: "#" and "+" are not Hangul, so they never enter KOR_STR.
		for (int i = 0; i < ARR_STR.length; i++)
		{
			if (isHangul(ARR_STR[i].charAt(0)))
			{
				KOR_STR[count1] = ARR_STR[i];
				count1++;
			}
		}

		for (int i = 2; i < ARR_STR.length; i++)
		{
			if (!isHangul(ARR_STR[i].charAt(0)))
			{
				ENG_STR[count2] = ARR_STR[i];
				count2++;
			}
		}

		LastSize = KOR_STR.length + 2 + ENG_STR.length;

		String[] sumSTR = new String[KOR_STR.length + ENG_STR.length];
		sumSTR = mergeArrays(KOR_STR, ENG_STR);
		String[] sumSTR4 = mergeArrays(new String[] { "+" }, new String[] { "#" });
		String[] LastSTR = new String[LastSize];
		// Final order is "+", "#", the Hangul keys, then the Latin keys; the field mSections2 is
		// also set as a side effect.
		LastSTR = mergeArrays(sumSTR4, sumSTR);

		for (int i = 0; i < LastSTR.length; i++)
		{
			if (i == 0)
			{
				mSections2 = LastSTR[i];
			}
			else
			{
				mSections2 = mSections2 + LastSTR[i];
			}
		}

		return mSections2;
	}

	/**
	 * Selection-style sort by String.compareTo, done in place: the returned array is the same
	 * object as arr. "asc" and "desc" pick the direction, and any other value leaves the order
	 * unchanged.
	 */
	public static String[] sortString(String arr[], String sort)
	{
		String ARR_STR[] = null;

		ARR_STR = arr;

		for (int i = 0; i < ARR_STR.length; i++)
		{
			for (int j = i; j < ARR_STR.length; j++)
			{
				if (sort.equals("asc"))
				{
					// 오름차순정렬
					if (ARR_STR[i].compareTo(ARR_STR[j]) > 0)
					{
						// ----swap----
						String temp = ARR_STR[j];
						ARR_STR[j] = ARR_STR[i];
						ARR_STR[i] = temp;
					}
				}
				else if (sort.equals("desc"))
				{
					// 내림차순정렬
					if (ARR_STR[i].compareTo(ARR_STR[j]) < 0)
					{
						// ----swap----
						String temp = ARR_STR[j];
						ARR_STR[j] = ARR_STR[i];
						ARR_STR[i] = temp;
					}
				}
			}
		}
		return ARR_STR;
	}

	/**
	 * True for the Hangul syllable, Jamo and compatibility Jamo blocks; false for Latin letters,
	 * digits and symbols.
	 */
	public static boolean isHangul(char c)
	{
		boolean rtn = false;

		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);

		if (Character.UnicodeBlock.HANGUL_SYLLABLES == unicodeBlock
				|| Character.UnicodeBlock.HANGUL_JAMO == unicodeBlock
				|| Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO == unicodeBlock)
		{
			rtn = true;
		}
		return rtn;
	}

	/**
	 * Returns a new array holding arrA's elements then arrB's; neither input is changed.
	 */
	public static String[] mergeArrays(String[] arrA, String[] arrB)
	{
		int sumLength = arrA.length + arrB.length;
		String[] arrSum = new String[sumLength];

		for (int i = 0; i < sumLength; i++)
		{
			if (i < arrA.length)
			{
				arrSum[i] = arrA[i];
			}
			else
			{
				arrSum[i] = arrB[i - arrA.length];
			}
		}

		return arrSum;
	}

	// make contact listView click event
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Position 0 opens the manual-entry dialog instead of toggling a check, so the placeholder
		// row is never checked through this path.
		if (position == 0)
		{
			show_InviteDialog();
		}
		else
		{
			m_adapter.ChildClick(position);
			int count = m_adapter.getCheckingCounter();
			tv_invite_count.setText(count + "명 초대문자 보내기");
		}

	}

	// 직접 입력하기 클릭 이벤트
	public void show_InviteDialog()
	{
		AlertDialog.Builder modifyDlg = new AlertDialog.Builder(getActivity());
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText editBox = new EditText(getActivity());
		final EditText NameeditBox = new EditText(getActivity());

		NameeditBox.setHint("이름을 입력해 주세요.");

		editBox.setHint("휴대폰 번호를 입력해 주세요.");
		editBox.setInputType(InputType.TYPE_CLASS_NUMBER);

		layout.addView(NameeditBox);
		layout.addView(editBox);

		modifyDlg.setView(layout);
		modifyDlg.setTitle("직접 입력 초대");

		// 확인 버튼은 입력 검사를 위해 다이얼로그 표시 후 따로 리스너를 붙인다
		modifyDlg.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		modifyDlg.setCancelable(true);
		final AlertDialog alert = modifyDlg.create();

		alert.show();
		NameeditBox.requestFocus();

		alert.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Boolean wantToCloseDialog = false;
				
				// The name is validated before the number; only empty length is rejected.
				if (NameeditBox.getText().length() == 0)
				{
					Toast.makeText(getActivity(), "이름을 입력하세요.", Toast.LENGTH_SHORT).show();
					wantToCloseDialog = false;
				}
				else if (editBox.getText().length() == 0)
				{
					Toast.makeText(getActivity(), "번호를 입력하세요.", Toast.LENGTH_SHORT).show();
					wantToCloseDialog = false;
				}
				else
				{
					// The manual entry replaces any checked-contact batch, so the server call
					// covers just this one number.
					InviteList.clear();
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("number", editBox.getText().toString().trim());
					temp.put("name", NameeditBox.getText().toString().trim());
					InviteList.add(temp);
					isSendSMS(InviteList);
					wantToCloseDialog = true;
				}
				
				if(wantToCloseDialog)
				{
					alert.dismiss();
				}
			}
		});
	}

	/**
	 * Only the positive button continues, passing the same list object on to getCodetoServer;
	 * cancel sends nothing.
	 */
	public void isSendSMS(final ArrayList<HashMap<String, String>> List)
	{
		AlertDialog.Builder modifyDlg = new AlertDialog.Builder(getActivity());
		modifyDlg.setTitle("문자 초대");
		modifyDlg
				.setMessage("문자로 초대시 고객님의 문자로 발송이 되어, 요금이 부과될수 있습니다. 그래도 문자로 초대하시겠습니까?"
						+ "\n※www.office-invite.example/" + mSession.getCompanyID() + " 에서 무료로 문자 초대를 이용하실수 있습니다.");

		modifyDlg.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				getCodetoServer(List);
				dialog.dismiss();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});

		modifyDlg.setCancelable(true);
		modifyDlg.show();

	}

	/**
	 * Gathers checked contacts in list order into a fresh InviteList; an empty selection shows a
	 * toast and sends nothing.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.flag: 
				InviteList.clear();
	
				for (int p = 0; p < ContactData.size(); p++)
				{
					if (ContactData.get(p).isCheck())
					{
						HashMap<String, String> temp = new HashMap<String, String>();
						temp.put("number", ContactData.get(p).getNum());
						temp.put("name", ContactData.get(p).getName());
						InviteList.add(temp);
					}
				}
		
				if (InviteList.size() == 0)
				{
					Toast.makeText(getActivity(), "1명 이상 선택하세요.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					isSendSMS(InviteList);
				}
				
				break;
				
			default:
				break;
		}
	}

	/**
	 * Moves the first SuccessList entry with this number into FailList and SuccessToFailList,
	 * dropping its code, and the break stops the loop after the removal. A number no longer in
	 * SuccessList is ignored, so a multipart message whose parts all fail is moved only once.
	 */
	public void checkingList(String number)
	{
		for (int i = 0; i < SuccessList.size(); i++)
		{
			if (number.equals(SuccessList.get(i).get("number")))
			{
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("number", SuccessList.get(i).get("number"));
				temp.put("name", SuccessList.get(i).get("name"));

				FailList.add(temp);
				SuccessToFailList.add(temp);
				SuccessList.remove(i);
				break;
			}
		}
	}

	/**
	 * 실제 SMS를 전송한다.
	 * 
	 * @param phoneNumber
	 *            - 전송 SMS 번호
	 * @param message
	 *            - 전송 message
	 */
	private void sendSMS(final String phoneNumber, final String message)
	{
		// Every call registers for the same SENT action, so each receiver sees the sent results of
		// every number and filters them by the "number" extra.
		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";

		final String newMessage = message;

		// The sent intent carries this call's number and its own request code, so each receiver
		// can tell its own results apart. The delivery intent uses request code 0 and is shared.
		Intent sentIntent = new Intent(SENT);
		sentIntent.putExtra("number", phoneNumber);
		PendingIntent sentPI = PendingIntent
				.getBroadcast(getActivity(), ++mSentRequestCode, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(getActivity(), 0, new Intent(
				DELIVERED), 0);

		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (!phoneNumber.equals(intent.getStringExtra("number")))
				{
					return;
				}
				// RESULT_OK changes nothing, and the four listed error codes each toast and move
				// the number to the fail lists. Any other code falls through unchanged, but still
				// counts down the pending total.
				int result = getResultCode();

				switch (result)
				{
					case Activity.RESULT_OK:
						break;

					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(getActivity(),
								phoneNumber + " " + "SMS 전송에 실패하였습니다.", Toast.LENGTH_SHORT)
								.show();
						checkingList(phoneNumber);
						break;

					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(getActivity(),
								phoneNumber + " " + "SMS 전송에 실패하였습니다.", Toast.LENGTH_SHORT)
								.show();
						checkingList(phoneNumber);
						break;

					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(getActivity(),
								phoneNumber + " " + "SMS 전송에 실패하였습니다.", Toast.LENGTH_SHORT)
								.show();
						checkingList(phoneNumber);
						break;
						
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(getActivity(),
								phoneNumber + " " + "SMS 전송에 실패하였습니다.", Toast.LENGTH_SHORT)
								.show();
						checkingList(phoneNumber);
						break;
				}
				// The completion screen waits for the last result, so it lists every late failure.
				if (--mSentPending == 0 && checkSMS)
				{
					openCompleteScreen();
				}
			}
		};

		// mReceiver holds only the receiver from the latest call. Every registered receiver is
		// kept in mReceivers so unregisterReceiver removes them all.
		getActivity().registerReceiver(mReceiver, new IntentFilter(SENT));
		mReceivers.add(mReceiver);

		ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();

		try 
		{
			SmsManager sms = SmsManager.getDefault();
			// divideMessage splits long text into parts, and the same sentPI is given for each
			// part, so one number yields one sent broadcast per part. Example: numbers with 2 and
			// 1 parts raise mSentPending to 3.
			ArrayList<String> mSMSMessage = sms.divideMessage(newMessage);
			for (int i = 0; i < mSMSMessage.size(); i++)
			{
				sentPendingIntents.add(i,sentPI);
				deliveredPendingIntents.add(i, deliveredPI);
			}     
			// The count is raised before the send call so it covers every result the send can
			// produce; the catch block takes it back when the send throws.
			mSentPending += sentPendingIntents.size();
			sms.sendMultipartTextMessage(phoneNumber, null, mSMSMessage,sentPendingIntents,deliveredPendingIntents);
		} 
		// 전송 실패
		catch (Exception e)
		{
			e.printStackTrace();
			mSentPending -= sentPendingIntents.size(); // no result comes for a send that did not start
			Toast.makeText(getActivity(), phoneNumber + "'" + " SMS 전송에 실패하였습니다.",
					Toast.LENGTH_SHORT).show();
			checkingList(phoneNumber);
		}
	}

	/**
	 * Runs InviteAsync with this fragment as its InviteListener; the server reply comes back
	 * through getSMSCode.
	 */
	public void getCodetoServer(ArrayList<HashMap<String, String>> List)
	{
		new InviteAsync(getActivity(), false, List, this).execute(String.valueOf(0));
	}

	@Override
	public void getSMSCode(HashMap<String, String> Map)
	{
		ArrayList<String> Failed = new ArrayList<String>();
		ArrayList<HashMap<String, String>> CodeList = new ArrayList<HashMap<String, String>>();
		
		if (!Map.get("failed").equals(""))
		{
			Failed = StringUtil.ConvertJSONArrayToArrayList(Map.get("failed"));
		}
		if (!Map.get("code").equals(""))
		{
			CodeList = StringUtil.ConvertStringToArrayHashMapCustom(Map.get("code"));
		}
		String uri = Map.get("uri");
		SuccessList = new ArrayList<HashMap<String, String>>();
		FailList = new ArrayList<HashMap<String, String>>();

		// Each match copies the name from InviteList, so a number listed twice in the batch gives
		// two SuccessList entries.
		for (int i = 0; i < CodeList.size(); i++)
		{
			for (int j = 0; j < InviteList.size(); j++)
			{
				if (CodeList.get(i).get("number").equals(InviteList.get(j).get("number")))
				{
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("number", InviteList.get(j).get("number"));
					temp.put("name", InviteList.get(j).get("name"));
					temp.put("code", CodeList.get(i).get("code"));

					SuccessList.add(temp);
				}
			}
		}

		for (int i = 0; i < Failed.size(); i++)
		{
			for (int j = 0; j < InviteList.size(); j++)
			{
				if (Failed.get(i).equals(InviteList.get(j).get("number")))
				{
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("number", InviteList.get(j).get("number"));
					temp.put("name", InviteList.get(j).get("name"));
					FailList.add(temp);
				}
			}
		}

		// sendSMS moves a number that fails at once out of SuccessList, so the loop runs over a copy.
		ArrayList<HashMap<String, String>> SendList = new ArrayList<HashMap<String, String>>(SuccessList);
		for (int i = 0; i < SendList.size(); i++)
		{
			// After the last message has been handed to sendSMS, the completion screen is started
			// by its last sent result, or here when no result is to come.
			if(i == SendList.size()-1)
			{
				checkSMS = true;
			}
			
			// The message joins the client name, company name, uri and "?c=" followed by the
			// number's code; TempNum keeps the last number handed to sendSMS.
			String PhoneNumber = SendList.get(i).get("number").toString();
			TempNum = PhoneNumber;
			String ClientName = mClientData.getName();
			String CompanyName = mSession.getCompanyName();
			String messege = ClientName + "님이" + " [" + CompanyName + "] " + "엔피스에 초대하였습니다." + " " + uri + "?c="
					+ SendList.get(i).get("code").toString();

			sendSMS(PhoneNumber, messege);
			// Zero pending right after the last send means no sent result is outstanding, so no
			// receiver will open the screen, and it opens here.
			if(checkSMS && mSentPending == 0)
			{
				openCompleteScreen();
			}
		}
		// With no coded numbers nothing is sent and checkSMS stays false, so the screen opens at
		// once with only the server's failures.
		if (SendList.size() == 0)
		{
			openCompleteScreen();
		}
	}

	/** Opens the completion screen with the success and failure lists as they stand, and closes this one. */
	private void openCompleteScreen()
	{
		Intent i = new Intent(getActivity(), InviteCompleteActivity.class);
		i.putExtra("mode", "SMS");
		// The lists travel as Serializable extras; finishing the activity tears down this
		// fragment, whose onDestroy unregisters the receivers.
		i.putExtra("success", SuccessList);
		i.putExtra("fail", FailList);
		i.putExtra("sf", SuccessToFailList);
		startActivity(i);
		getActivity().finish();
	}

	/**
	 * Email callback of InviteListener; the SMS flow does nothing with it.
	 */
	@Override
	public void SucceceEmail(HashMap<String, String> Map)
	{}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases every receiver registered by sendSMS calls, if there were any.
		unregisterReceiver();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Unregisters each kept receiver, then clears the list so a repeat call does nothing; with no
	 * SIM the list is empty.
	 */
	private void unregisterReceiver()
	{
		for (BroadcastReceiver receiver : mReceivers)
		{
			getActivity().unregisterReceiver(receiver);
		}
		mReceivers.clear();
	}
}
