/*
 * Shows a radio group above a container and swaps one of two attendance check fragments into it.
 * AbsentCheckFragment2 is placed when the view is built and again whenever the button labelled
 * "12H" is chosen; any other choice places AbsentCheckFragment. Only the field for the fragment
 * currently shown is non-null, and detaching uses that to stop the matching fragment's handler.
 */
package norvefen.absent2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;

import norvefen.absent.AbsentCheckFragment;
import norvefen.main.PageChange;
import norvefen.util.GoogleAnalyticsUtil;

import net.norvefen.nffice.R;

@SuppressLint({ "ValidFragment", "NewApi" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AbsentChoiceFragment extends
 SherlockFragment {
	private Context mContext;

 	private FrameLayout f_absentchoice;
	FragmentTransaction transaction;
	AbsentCheckFragment mAbsentCheckFragment1;
	AbsentCheckFragment2 mAbsentCheckFragment2;
 
	private View rootView;

	private PageChange mListener;
	
	@Override
	public void onDetach() {
		super.onDetach();
		AbsentDetach();
		} 
	
	// StopHandler is called on the instance held in each class's static field, not on the local
	// field. The local field only records which of the two is active.
	public void AbsentDetach (){      
		if (mAbsentCheckFragment1 != null) {
			System.out.println("mAbsentCheckFragment1");
			AbsentCheckFragment Fragment1 = AbsentCheckFragment.mAbsentCheckFragment;
			Fragment1.StopHandler();
		} if (mAbsentCheckFragment2 != null) {
		System.out.println("mAbsentCheckFragment2");
		AbsentCheckFragment2 Fragment2 = AbsentCheckFragment2.mAbsentCheckFragment2;
		Fragment2.StopHandler();
		}
		
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// The hosting activity must implement PageChange, or this cast throws ClassCastException.
		mListener = (PageChange) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. On reuse it is first removed from its
		// old parent, because a view can have only one parent and adding it again while attached
		// would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.f_absentchoice, container,false);
			setHasOptionsMenu(true);
			setView(rootView);
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GoogleAnalyticsUtil.sendGoogleAnalytics(getActivity(), getClass().getSimpleName());
	}

	public void setView(View view) {
		f_absentchoice = (FrameLayout) view.findViewById(R.id.absent_content);
		mAbsentCheckFragment2 = new AbsentCheckFragment2();
		transaction = getSherlockActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.absent_content, mAbsentCheckFragment2);
		transaction.commit();
		RadioGroup rgType = (RadioGroup) view.findViewById(R.id.rg_group);
		RadioButton rb_default = (RadioButton)view.findViewById(R.id.rb_default);
		RadioButton button = (RadioButton)view.findViewById(R.id.rb_etc);
		// Checked before the listener is attached, so this default does not cause a second
		// fragment replacement.
		rb_default.setChecked(true);		
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged (RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton)group.findViewById(checkedId);
				// The choice compares the checked button's label with "12H", so renaming that
				// label in the layout changes which fragment is shown.
				if(rb.getText().equals("12H")){
					
					mAbsentCheckFragment2 = new AbsentCheckFragment2();
					FragmentTransaction transaction		 = getSherlockActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.absent_content, mAbsentCheckFragment2);
					transaction.commit();
					// Clearing the other field leaves only the shown fragment's field set, which
					// AbsentDetach relies on.
					mAbsentCheckFragment1 = null;
				} else {
					mAbsentCheckFragment1 = new AbsentCheckFragment();
					FragmentTransaction transaction = getSherlockActivity().getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.absent_content, mAbsentCheckFragment1);
					transaction.commit();
					mAbsentCheckFragment2 = null;
				}	
			  }	
			});
		
		

	}
}
