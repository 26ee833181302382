/*
 * Backs a list of up to 30 expense entries. Each entry is shown either as an editable row (date,
 * photo, amount, content) or as a read-only result row. getItemViewType reads each item's type, so
 * changing an item's type and calling notifyDataSetChanged swaps its layout. setAdd, setReset,
 * setChange and setRemove change the list in place, then ask the owning ExpenseFragment to recount
 * the total and resize the list. The amount and content fields write every edit straight into
 * their item through per-row TextWatchers, which are replaced whenever a recycled view is bound to
 * another item.
 */
package norvefen.document.write;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import norvefen.common.KeyValue;
import norvefen.document.write.ExpenseFragment.DocumentExpenseData;
import norvefen.util.BackPressEditText;
import norvefen.util.DateUtil;
import norvefen.util.DialogUtil;
import norvefen.util.ImageUtil;
import norvefen.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import net.norvefen.nffice.R;

/**
 * The list grows one trailing blank edit row at a time, to at most 31 items; the 31st item exists
 * only as a hidden placeholder.
 */
public class ExpenseAdapter extends BaseAdapter {
	public static final int TYPE_EDIT = 0;
	public static final int TYPE_RESULT = 1;

	/**
	 * The list passed in by the fragment; every add, set and remove below changes that same list
	 * object.
	 */
	ArrayList<DocumentExpenseData> mList;
	LayoutInflater mInflater;
	Activity context;
	/**
	 * Shared by all rows: the date picker opens on the last date chosen in any row (today at
	 * first), and each pick overwrites these fields.
	 */
	private Calendar mCal;
	private int mYear, mMonth, mDay;
	/**
	 * Remembers the open photo-source dialog so its item listener can dismiss it.
	 */
	Dialog dialog;
	private ExpenseFragment mFragment;

	private ImageLoader mLoader = ImageLoader.getInstance();
	ImageLoadingListener mAnimateFirstListener = new ImageUtil.AnimateFirstDisplayListener();

	boolean keyDel = false;
	/**
	 * Only the cost branch of CustomTextWatcher uses this, to skip text it has already formatted.
	 */
	String strAmount = "";

	/**
	 * Set to true by setChange; nothing in the adapter resets it, so it can only be cleared
	 * through setisMody.
	 */
	boolean isMody = false;

	public boolean getisMody() {
		return isMody;
	}

	public void setisMody(boolean isMody) {
		this.isMody = isMody;
	}

	public ExpenseAdapter(Activity context, ExpenseFragment f,
			ArrayList<DocumentExpenseData> list) {
		mList = list;
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mCal = Calendar.getInstance();
		mYear = mCal.get(Calendar.YEAR);
		mMonth = mCal.get(Calendar.MONTH);
		mDay = mCal.get(Calendar.DAY_OF_MONTH);

		mFragment = f;

		// ImageLoader is a process-wide singleton, so it is configured only the first time any
		// adapter is built.
		if (!mLoader.isInited()) {
			mLoader.init(ImageUtil.setImageLoaderConfig(context, R.drawable.small_photo,
					R.drawable.small_photo, R.drawable.small_photo));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The value must be TYPE_EDIT or TYPE_RESULT, since getViewTypeCount reports two types and the
	 * view recycler indexes by this value.
	 */
	@Override
	public int getItemViewType(int position) {
		DocumentExpenseData data = mList.get(position);
		return data.getType();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Saves the edit row at position as a result row, after checking in order that it has a date,
	 * an amount other than empty or "0", and content; the first missing field shows a toast and
	 * stops the save.
	 */
	public void setAdd(int position) {
		mFragment.closeKeyBoard();
		// 아이템이 31개 까지만 입력하게함
		if (mList.size() <= 31) {
			// Index 30 is the hidden 31st row, so it can never be saved; a list larger than 31
			// items skips the whole method.
			if (position == 30) {
				Toast.makeText(context, "30개 이상 입력할 수 없습니다.",
						Toast.LENGTH_SHORT).show();
			} else {
				DocumentExpenseData d = (DocumentExpenseData) getItem(position);

				if (d.getDate() == 0) {
					Toast.makeText(context, "사용일을 선택해 주세요.",
							Toast.LENGTH_SHORT).show();
				} else {
					// 금액이 들어 오지 않았다면
					if (d.getExpense() == null || d.getExpense().equals("")
							|| d.getExpense().equals("0")) {
						Toast.makeText(context, "금액을 입력해 주세요.",
								Toast.LENGTH_SHORT).show();
					} else {
						// 내용이 들어 오지 않았다면
						if (d.getContet() == null || d.getContet().equals("")) {
							Toast.makeText(context, "내용을 입력해 주세요.",
									Toast.LENGTH_SHORT).show();
						} else {
							d.setType(1);
							d.setMody(false);
							// A new blank edit row is appended only when saving the last row.
							// Example: saving row 29 of a 30-item list grows it to 31, and getView
							// then hides that new index-30 row. Saving a row reopened by setChange
							// adds nothing.
							if (mList.size() == position + 1) {
								if (mList.size() < 31) {
									DocumentExpenseData data = new DocumentExpenseData();
									data.setType(TYPE_EDIT);
									mList.add(data);
								}
							}

							// The fragment recomputes the total only after the item's type and
							// amount are final.
							notifyDataSetChanged();
							mFragment.setAmount();
							mFragment.ListReSize();
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces the item with a new blank edit item instead of clearing its fields, so the old
	 * object keeps its data and is no longer in the list.
	 */
	public void setReset(int position) {
		mFragment.closeKeyBoard();
		DocumentExpenseData data = new DocumentExpenseData();
		data.setType(TYPE_EDIT);
		mList.set(position, data);
		notifyDataSetChanged();
		mFragment.ListReSize();
	}

	/**
	 * Reopens a saved row for editing without touching the total; the total is recomputed when the
	 * row is saved again through setAdd.
	 */
	public void setChange(int position) {
		setisMody(true);
		mFragment.closeKeyBoard();
		DocumentExpenseData d = (DocumentExpenseData) getItem(position);

		d.setType(TYPE_EDIT);
		d.setMody(true);

		notifyDataSetChanged();
		mFragment.ListReSize();

	}

	public void setRemove(int position) {
		mFragment.closeKeyBoard();
		// The fragment is told which image to drop while the item is still at that index; after
		// the remove, every later index shifts down by one.
		mFragment.removeImage(position);
		mList.remove(position);

		notifyDataSetChanged();

		mFragment.setAmount();
		mFragment.ListReSize();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder viewHolder;

		// A recycled view always matches this item's type, because the recycler keys on
		// getItemViewType. Listeners are therefore created only once per view, and the position is
		// read from the tag when clicked.
		if (view == null) {
			viewHolder = new ViewHolder();

			switch (getItemViewType(position)) {
			case TYPE_EDIT:
				view = mInflater.inflate(R.layout.item_write_expense, parent,
						false);
				viewHolder.expense_edit = (LinearLayout) view
						.findViewById(R.id.expense_edit);

				viewHolder.btn_ADD = (Button) view.findViewById(R.id.btn_add);
				viewHolder.btn_ADD.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The tag is reset on every bind, so a reused button acts on the row it
						// currently shows, not the one it was created for.
						final int position = (Integer) v.getTag();
						setAdd(position);
					}
				});

				viewHolder.btn_Reset = (Button) view
						.findViewById(R.id.btn_reset);
				viewHolder.btn_Reset.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						final int position = (Integer) v.getTag();
						setReset(position);
					}
				});

				viewHolder.btn_Image = (Button) view.findViewById(R.id.b_photo);
				viewHolder.btn_Image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						final int position = (Integer) v.getTag();
						ArrayList<KeyValue> list = new ArrayList<KeyValue>();
						list.add(new KeyValue("0", "앨범"));
						list.add(new KeyValue("1", "카메라"));
						AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int which, long id) {
								// which is the index of the chosen entry in list: 0 opens the
								// album picker and 1 the camera.
								switch (which) {
								case 0:
									mFragment.doTakeAlbumAction(position);
									dialog.dismiss();
									break;
								case 1:
									mFragment.doTakePhotoAction(position);
									dialog.dismiss();
									break;
								}
							}
						};
						dialog = DialogUtil.listDailog(context, list, listener,
								"사진첨부");
					}
				});

				viewHolder.btn_Date = (Button) view.findViewById(R.id.b_date);
				viewHolder.btn_Date.setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
						// v is this date button; onDateSet writes the formatted date back into it.
						final int position = (Integer) v.getTag();
						DialogUtil.DatePickerCustomDialog preDialog = new DialogUtil.DatePickerCustomDialog(
								context,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										// Calendar.set changes only the year, month and day, so
										// the stored millis keep the time of day from when mCal
										// was created.
										mCal.set(year, monthOfYear, dayOfMonth);
										mYear = mCal.get(Calendar.YEAR);
										mMonth = mCal.get(Calendar.MONTH);
										mDay = mCal.get(Calendar.DAY_OF_MONTH);

										// monthOfYear is zero-based, so a pick of year 2020, month
										// 0, day 5 is shown as "2020. 1. 5".
										String val = new StringBuilder()
												.append(year).append(". ")
												.append((monthOfYear + 1))
												.append(". ").append(dayOfMonth)
												.toString().toString();

										DocumentExpenseData data = (DocumentExpenseData) getItem(position);
										data.setDate(mCal.getTimeInMillis());
										((TextView) v).setText(val);
									}
								}, mYear, mMonth, mDay);
						preDialog.setFixedTitle("날짜 선택");
						preDialog.show();
					}
				});

				viewHolder.et_Cost = (EditText) view.findViewById(R.id.et_cost);
				viewHolder.et_Contents = (BackPressEditText) view
						.findViewById(R.id.edit_content);
				break;

			case TYPE_RESULT:
				view = mInflater.inflate(R.layout.item_result_expense, parent,
						false);

				viewHolder.btn_Remove = (Button) view
						.findViewById(R.id.btn_remove);
				viewHolder.btn_Remove
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								final int position = (Integer) v.getTag();
								setRemove(position);
							}
						});

				viewHolder.btn_Change = (Button) view
						.findViewById(R.id.btn_change);
				viewHolder.btn_Change
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Log.e("test", "position = "
										+ (Integer) v.getTag());
								final int position = (Integer) v.getTag();
								setChange(position);
							}
						});

				viewHolder.tv_date = (TextView) view.findViewById(R.id.t_date);
				viewHolder.tv_Cost = (TextView) view
						.findViewById(R.id.t_expense);
				viewHolder.tv_Contents = (TextView) view
						.findViewById(R.id.t_content);

				viewHolder.iv_image = (ImageView) view
						.findViewById(R.id.iv_photo);
				break;

			default:
				break;
			}

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Runs for fresh and recycled views alike, refreshing tags, texts and watchers from the
		// item now at position.
		switch (getItemViewType(position)) {
		case TYPE_EDIT:
			viewHolder.btn_ADD.setTag(position);
			viewHolder.btn_Image.setTag(position);
			viewHolder.btn_Date.setTag(position);
			viewHolder.btn_Reset.setTag(position);
			viewHolder.expense_edit.setTag(position);

			// 리스트 사이즈가 31개 이면서 마지막 리스트였다면 새로 추가 하지 않음
			if (mList.size() == 31 && position == 30) {
				// The placeholder row at index 30 of a full 31-item list keeps its title but hides
				// every input.
				viewHolder.expense_edit.setVisibility(View.GONE);
			} else {
				viewHolder.expense_edit.setVisibility(View.VISIBLE);

				if (!((DocumentExpenseData) getItem(position)).getFileName()
						.equals("")) {
					viewHolder.btn_Image
							.setText(((DocumentExpenseData) getItem(position))
									.getFileName());
				} else {
					viewHolder.btn_Image.setText("");
				}

				if (((DocumentExpenseData) getItem(position)).getDate() == 0) {
					viewHolder.btn_Date.setText("");
				} else {
					viewHolder.btn_Date
							.setText(DateUtil.dateDocResult(((DocumentExpenseData) getItem(position))
									.getDate()));
				}

				// The old watcher still points at the item this view showed before; leaving it
				// attached would write this row's typing into that item.
				if (viewHolder.textWatcherCoast2 != null) {
					viewHolder.et_Cost
							.removeTextChangedListener(viewHolder.textWatcherCoast2);
				}
				viewHolder.et_Contents
						.setRawInputType(viewHolder.et_Contents.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// The watchers are attached before the setText calls below, so loading the stored
				// amount and content passes through them and writes the normalised values back
				// into the same item.
				viewHolder.textWatcherCoast2 = new InControlFieldSumCredit(
						viewHolder.et_Cost, mList.get(position));
				viewHolder.et_Cost
						.addTextChangedListener(viewHolder.textWatcherCoast2);

				if (viewHolder.textWatcherContents != null) {
					viewHolder.et_Contents
							.removeTextChangedListener(viewHolder.textWatcherContents);
				}
				viewHolder.textWatcherContents = new CustomTextWatcher(
						viewHolder.et_Contents, mList.get(position));
				viewHolder.et_Contents
						.addTextChangedListener(viewHolder.textWatcherContents);

				// The stored amount is put back into the field as is; the watcher then regroups
				// its digits with commas.
				if (((DocumentExpenseData) getItem(position)).getExpense()
						.equals("")) {
					viewHolder.et_Cost.setText("");
				} else {
					viewHolder.et_Cost
							.setText(((DocumentExpenseData) getItem(position))
									.getExpense());
				}

				if (((DocumentExpenseData) getItem(position)).getContet()
						.equals("")) {
					viewHolder.et_Contents.setText("");
				} else {
					// Line breaks are turned into <br /> before Html.fromHtml, because HTML
					// parsing would otherwise fold them into spaces. The same conversion also
					// decodes the &#44; entity stored in place of commas.
					String ans = ((DocumentExpenseData) getItem(position))
							.getContet().replace("\n", "<br />");
					viewHolder.et_Contents.setText(Html.fromHtml(ans));
				}

				// Shows the caret only while the field has focus.
				viewHolder.et_Cost
						.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText et = (EditText) v;
								if (hasFocus) {
									et.setCursorVisible(true);
									et.requestFocus();
								} else {
									et.setCursorVisible(false);
								}
							}

						});
				// Returns false so the key is still handled by the field; the flag only records
				// whether the last key was delete.
				viewHolder.et_Cost.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							keyDel = true;
						} else {
							keyDel = false;
						}
						return false;
					}

				});

				viewHolder.et_Contents
						.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								EditText et = (EditText) v;

								if (hasFocus) {
									et.setCursorVisible(true);
									et.requestFocus();
								} else {
									et.setCursorVisible(false);
								}
							}
						});

				// A back press in the content field asks the fragment to resize the list.
				viewHolder.et_Contents
						.setOnBackPressListener(new BackPressEditText.OnBackPressListener() {
							@Override
							public void onBackPress() {
								mFragment.ListReSize();
							}
						});
			}
			break;

		case TYPE_RESULT:
			viewHolder.btn_Remove.setTag(position);
			viewHolder.btn_Change.setTag(position);

			Log.e("test",
					"result ="
							+ ((DocumentExpenseData) getItem(position))
									.getImgUrl());
			// The view is tagged with the URL it is loading, and rows without a URL fall back to
			// the no_img drawable.
			if (!((DocumentExpenseData) getItem(position)).getImgUrl().equals(
					"")) {
				viewHolder.iv_image.setTag(((DocumentExpenseData) getItem(position))
						.getImgUrl());
				mLoader.displayImage((((DocumentExpenseData) getItem(position))
						.getImgUrl()), viewHolder.iv_image, ImageUtil.setOtherDisplayOption(R.drawable.no_img, R.drawable.no_img,R.drawable.no_img));
			} else {
				viewHolder.iv_image.setImageResource(R.drawable.no_img);
			}

			long dateResult =  ((DocumentExpenseData) getItem(position)).getDate();
			
			if (dateResult == 0) {
				viewHolder.tv_date.setText("");
			} else {
				viewHolder.tv_date
						.setText(DateUtil.dateDocResult(((DocumentExpenseData) getItem(position))
								.getDate()));
			}

			// Commas are removed before regrouping, so an amount stored as "12,345" or "12345" is
			// shown the same way.
			viewHolder.tv_Cost
					.setText(StringUtil
							.makeStringComma((((DocumentExpenseData) getItem(position))
									.getExpense()).replace(",", "")));

			if (((DocumentExpenseData) getItem(position)).getContet().equals("")) {
				viewHolder.tv_Contents.setText("");
			} else {
				// A content equal to the literal text "null" is shown blank, like empty content.
				if (((DocumentExpenseData) getItem(position)).getContet()
						.equals("null")) {
					viewHolder.tv_Contents.setText("");
				} else {
					String ans = ((DocumentExpenseData) getItem(position))
							.getContet().replace("\n", "<br />");
					viewHolder.tv_Contents.setText(Html.fromHtml(ans));
				}
			}

			break;

		default:
			break;
		}

		// Looked up on every bind and outside the type switch, so both row layouts must contain
		// tv_title; the number shown is one-based.
		viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
		viewHolder.tv_title.setText("NO " + (position + 1) + ".");

		return view;
	}

	/**
	 * In getView it is attached only to the content field, so in practice the edit_content branch
	 * runs and each change is copied into data.
	 */
	private class CustomTextWatcher implements TextWatcher {
		private EditText mEditText;
		private DocumentExpenseData data;

		public CustomTextWatcher(EditText e, DocumentExpenseData data) {
			mEditText = e;
			this.data = data;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (!s.toString().equals("")) {

				switch (mEditText.getId()) {
				case R.id.et_cost:
					// Formatting calls setText on the field, which fires this watcher again;
					// comparing with strAmount stops the second pass.
					if (!s.toString().equals(strAmount)) {
						strAmount = StringUtil.makeStringComma(s.toString()
								.replace(",", ""));

						mEditText.setText(strAmount);
						Editable e = mEditText.getText();
						Selection.setSelection(e, strAmount.length());

						data.setExpense(StringUtil.StringReplace(s.toString()));
					}
					break;
				case R.id.edit_content:
					// Commas in the content are stored as the &#44; entity.
					data.setContet(s.toString().replace(",", "&#44;"));
					break;
				default:
					break;
				}
			} else {
				// Empty text is stored as an empty string, which setAdd treats as a missing field.
				switch (mEditText.getId()) {
				case R.id.et_cost:
					data.setExpense(s.toString());
					break;
				case R.id.edit_content:
					data.setContet(s.toString());
					break;
				default:
					break;
				}
			}
		}

		public void afterTextChanged(Editable s) {
		}
	}

	// 3자리 마다 콤마 표시해주는 클래스
	public class InControlFieldSumCredit implements TextWatcher {

		EditText etSumCredit;
		int position;
		/**
		 * beforeText and position hold the old text and the caret index from just before the
		 * change, for placing the caret afterwards.
		 */
		String beforeText;
		NumberFormat numberFormat = new DecimalFormat("###,###,###,###");
		private DocumentExpenseData data;

		public InControlFieldSumCredit(EditText etSumCredit,
				DocumentExpenseData data) {
			this.etSumCredit = etSumCredit;
			this.data = data;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeText = s.toString();
			position = etSumCredit.getSelectionStart();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String amount = "";
			char tmpChar;
			// Scans from the end and prepends each digit, keeping digit order and dropping commas
			// and other characters, so "1,2345" becomes "12345".
			for (int i = etSumCredit.getText().length(); i > 0; i--) {
				tmpChar = etSumCredit.getText().toString().charAt(i - 1);
				if ("1234567890".contains(String.valueOf(tmpChar))) {
					amount = etSumCredit.getText().toString().charAt(i - 1)
							+ amount;
				}
			}
			// Formatting uses groups of three, so "12345" becomes "12,345". With no digits left,
			// an empty amount is stored.
			if (!amount.equals("")) {
				amount = numberFormat.format(Double.valueOf(amount));
				// Removing the watcher first keeps setText from calling onTextChanged again on
				// this same watcher.
				etSumCredit.removeTextChangedListener(this);
				etSumCredit.setText(amount.toString());
				etSumCredit.addTextChangedListener(this);

				// The caret moves by the change in length. Example: with "1,234" and the caret at
				// 5, typing 5 gives "12,345", and 5 + (6 - 5) puts the caret at 6. A negative
				// result is clamped to 0.
				if (position + (amount.length() - beforeText.length()) < 0) {
					etSumCredit.setSelection(0);
				} else {
					etSumCredit.setSelection(position
							+ (amount.length() - beforeText.length()));
				}

				// The item's amount is set from the formatted text, not the raw input.
				data.setExpense(StringUtil.StringReplace(amount.toString()));
			} else {
				data.setExpense(amount.toString());
			}
		}

		@Override
		public synchronized void afterTextChanged(Editable s) {
		}
	}

	class ViewHolder {
		// Edit mode
		public LinearLayout expense_edit;
		public TextWatcher textWatcherCoast2; // 금액을 콤마로 표시
		public TextWatcher textWatcherContents; // 내용
		public TextView tv_title = null;

		public TextView tv_date = null;
		public Button btn_Date = null;
		public ImageView iv_image = null;
		public Button btn_Image = null;

		public Button btn_ADD = null;
		public Button btn_Reset = null;

		// result mode
		public Button btn_Change = null;
		public Button btn_Remove = null;

		public BackPressEditText et_Contents = null;
		public TextView tv_Contents = null;
		
		public EditText et_Cost = null;
		public TextView tv_Cost = null;
	}
}
