/*
 * Static helpers that build or show the app's dialogs. There is a non-cancelable progress dialog
 * and a styled spinner, which callers show and dismiss themselves, and there are alert dialogs
 * with one to three buttons, which are shown at once. A list dialog is shown and also returned, so
 * a click handler can dismiss it. The logout dialog's button tears down the local session and
 * restarts the app at ChoiceActivity. Two nested picker dialogs keep a caller-set title in place
 * while the picked value changes.
 */
package norvefen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import norvefen.NfficeApplication;
import norvefen.common.DefalutListAdapter;
import norvefen.common.KeyValue;
import norvefen.data.SessionData;
import norvefen.intro.ChoiceActivity;
import norvefen.service.ConnectionService;
import norvefen.test.seol.BaseFragmentActivity;
import norvefen.test.seol.imageTest.ImageLoader;

import java.util.ArrayList;

import net.norvefen.nffice.R;

public class DialogUtil {

	/**
	 * Returns the dialog without showing it, so the caller must call show() and later dismiss().
	 * With setCancelable(false) the back key will not close it.
	 */
	public static ProgressDialog watingDailog(Context context,String contents)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(contents);
		dialog.setCancelable(false);
		return dialog;
	}
	
	/**
	 * Builds a bare Dialog in the TransDialog style that holds only a wrap-content ProgressBar
	 * drawn with progress_spin_one. Like watingDailog it is returned unshown and the back key
	 * cannot cancel it, so every show needs a matching dismiss.
	 */
	public static Dialog spinDialog(Context context)
	{ 
		Dialog m_loadingDialog;
		m_loadingDialog = new Dialog(context, R.style.TransDialog);
		ProgressBar pb = new ProgressBar(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pb.setIndeterminateDrawable(
				context.getResources().getDrawable(R.drawable.progress_spin_one));
		m_loadingDialog.addContentView(pb,params);
		m_loadingDialog.setCancelable(false);
		return m_loadingDialog;  
	}
	
	/**
	 * Shows at once with a single fixed-label button whose listener is empty. The button still
	 * closes the dialog, because AlertDialog dismisses itself on any button click. Back can also
	 * close it, since cancelable stays at its default.
	 */
	public static void AlertDailog(Context context,String contents)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(contents);
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	public static void AlertDailog_addTitle(Context context,String contents,String title)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(contents);
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Unlike the two-argument form, this one is not cancelable. The button is the only way out,
	 * and the caller's listener always runs when it is pressed.
	 */
	public static void AlertDailog(Context context,String contents,String buttonMsg,DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(contents);
		dialog.setPositiveButton(buttonMsg, listener);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static void AlertDailog_addTitle(Context context,String contents,String title,String buttonMsg,DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(contents);
		dialog.setPositiveButton(buttonMsg, listener);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The positive and negative buttons map to oklistener and canclelistener. If either listener
	 * is null, its button only dismisses the dialog.
	 */
	public static void AlertDailog_addTitle_okcancle(Context context,String contents,String title,String okMsg1,String cancleMsg2,DialogInterface.OnClickListener oklistener,DialogInterface.OnClickListener canclelistener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(contents);
		dialog.setPositiveButton(okMsg1, oklistener);
		dialog.setNegativeButton(cancleMsg2, canclelistener);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * The neutral button sits between the other two. With cancel disabled, one of the three
	 * buttons must be pressed to close the dialog.
	 */
	public static void AlertDailog_addTitle_okneutralcancle(Context context,String contents,String title,String okMsg1,String neutralMsg,String cancleMsg2,DialogInterface.OnClickListener oklistener,DialogInterface.OnClickListener neutrallistener,DialogInterface.OnClickListener canclelistener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(contents);
		dialog.setPositiveButton(okMsg1, oklistener);
		dialog.setNeutralButton(neutralMsg, neutrallistener);
		dialog.setNegativeButton(cancleMsg2, canclelistener);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * The dialog context is wrapped in the theme resource resolved for the windowTitleStyle
	 * attribute, so the dialog's title takes that style. Rows come from a DefalutListAdapter over
	 * list, built with the unwrapped context. The dialog is already shown when returned; the item
	 * listener gets no reference to it, but back can still cancel it.
	 */
	public static Dialog listDailog(Context context,ArrayList<KeyValue> list,AdapterView.OnItemClickListener listener,String title)
	{
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowTitleStyle, outValue, true);
        int  resId = outValue.resourceId;
        ContextThemeWrapper dcontext = new ContextThemeWrapper(context, resId);
        Dialog typeDialog = new Dialog(dcontext);
		typeDialog.setContentView(R.layout.common_listview);
		typeDialog.setCancelable(true);
		typeDialog.setTitle(title);
		ListView dialogList = (ListView)typeDialog.findViewById(R.id.list);
		DefalutListAdapter typeAdpater = new DefalutListAdapter(list, context);
		dialogList.setAdapter(typeAdpater);
		dialogList.setOnItemClickListener(listener);
		typeDialog.show();
		return typeDialog;
	}
	
	/**
	 * The dialog is not cancelable, so the user must confirm, and the click runs a full local
	 * sign-out in a fixed order.
	 */
	public static void LogoutDialog(final Activity activity)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle("사용자 인증");
		dialog.setMessage("인증된 사용자가 아닙니다.\n다시 로그인을 해주시기 바랍니다.");
		dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The login and auto go-work flags are cleared through SessionData before the raw
				// preference files are wiped below.
				SessionData session = new SessionData(activity);
				session.setLogin(false);
				session.setIsAutoGowork(false);
				// The static ConnectionService.isTokenER flag is raised before the service is
				// stopped, so it is already set when the stop request is made.
				ConnectionService.isTokenER=true;
				activity.stopService(new Intent(activity, ConnectionService.class));
				// Finishes every activity registered in BaseFragmentActivity's list, so no earlier
				// screen remains once the new task starts.
				for (int i = 0; i < BaseFragmentActivity.getActivityArray().size(); i++) {
					BaseFragmentActivity.getActivityArray().get(i).finish();
				}
				// commit() writes synchronously, so both the "setting" and "session" files are
				// empty before the next screen is started.
				SharedPreferences mPref = activity.getSharedPreferences("setting",activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPref.edit();
				editor.clear();
				editor.commit();
				SharedPreferences mPref2 = activity.getSharedPreferences("session", activity.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = mPref2.edit();
				editor2.clear();
				editor2.commit();
				ImageLoader loader = ImageLoader.getInstance(activity);
				loader.clearCache();					
				NfficeApplication.getInstance().clearApplicationData();
				
				// FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK.
				// The pair discards the current task so ChoiceActivity becomes its root, and the
				// intent carries isLogOut set to true.
				Intent i = new Intent(activity, ChoiceActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("isLogOut", true);
				activity.startActivity(i);
				activity.finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static class DatePickerCustomDialog extends DatePickerDialog {
		
		/**
		 * Caller-chosen title. While it is null, the picker's own titling is left untouched.
		 */
		private String TITLE = null; 
		
		public DatePickerCustomDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth)
		{
			super(context, callBack, year, monthOfYear, dayOfMonth);
			if (TITLE != null) {
				setTitle(TITLE);
			}
		}
		
		/**
		 * Stores the title and applies it at once. Call this after construction; from then on the
		 * title is reapplied on every date change.
		 */
		public void setFixedTitle(String title) {
			TITLE = title;
			setTitle(TITLE);
		}
		
		/**
		 * The super call may retitle the dialog for the new date, so the fixed title is applied
		 * again afterwards. Without this, the first change would replace the caller's title.
		 */
		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			if (TITLE != null) {
				setTitle(TITLE);
			}
		}
	}
	
	public static class TimePickerCustomDialog extends TimePickerDialog {
		
		/**
		 * Same scheme as in DatePickerCustomDialog: null means no fixed title.
		 */
		private String TITLE = null; 
		
		public TimePickerCustomDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView)
		{
			super(context, callBack, hourOfDay, minute, is24HourView);
			if (TITLE != null) {
				setTitle(TITLE);
			}
		}
		
		/**
		 * Stores and applies the title. It is then reapplied after every time change.
		 */
		public void setFixedTitle(String title) {
			TITLE = title;
			setTitle(TITLE);
		}
		
		/**
		 * Reapplies the fixed title after super, which may retitle the dialog for the new time.
		 */
		@Override
		public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
			super.onTimeChanged(timePicker, hourOfDay, minute);
			if (TITLE != null) {
				setTitle(TITLE);
			}
		}
	}
	
}
