/*
 * Builds the profile-edit screen: binds the name, username, password, phone, birthday, gender,
 * country and image views, and fills the country spinner from a fixed list of five names. The
 * action bar gets the title "Edit Profile" and an up arrow. The birthday button opens a
 * DatePickerDialog seeded from mYear/mMonth/mDay, and the picked date is stored back in those
 * fields and written to the birthday field as zero-padded year-month-day.
 */
package tv.selnoro.android.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Calendar;

import tv.selnoro.android.R;
import tv.selnoro.android.base.BaseFragment;

public class UpdateProfileFragment extends BaseFragment {
	
	public static String FRAGMENT_TAG = UpdateProfileFragment.class.getSimpleName();
	
	private Button btnUpdateAvatar,btnUpdateBackground,btnSaved,btnSetBday;
	private EditText edtFirstname,edtLastname,edtUsername,edtPassword,edtBday,edtMobilePhone;
	private RadioButton rbFemale, rbMale;
	private RadioGroup rgGender;
	private ImageView imgAvatar,imgBackground;
	private Spinner spnCountry;

	static final int DATE_DIALOG_ID = 0;
	/**
	 * mMonth is zero-based, as with Calendar.MONTH and DatePicker's monthOfYear; mDay is
	 * one-based.
	 */
	private int mYear,mMonth,mDay;
	
	public UpdateProfileFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_profile, container, false);
		// Lets this fragment add items to the host activity's options menu.
		setHasOptionsMenu(true);	
		getActivity().getActionBar().setTitle("Edit Profile");	
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public void initializeViews(View view) {
		super.initializeViews(view);

		imgAvatar = (ImageView)view.findViewById(R.id.img_update_profile_avatar);
		imgBackground = (ImageView)view.findViewById(R.id.img_update_profile_background);

		btnUpdateAvatar = (Button)view.findViewById(R.id.btn_update_profile_avatar);
		btnUpdateBackground = (Button)view.findViewById(R.id.btn_update_profile_background);

		edtBday = (EditText)view.findViewById(R.id.edt_update_profile_bday);
		edtFirstname = (EditText)view.findViewById(R.id.edt_update_profile_firstname);
		edtLastname = (EditText)view.findViewById(R.id.edt_update_profile_lastname);
		edtPassword = (EditText)view.findViewById(R.id.edt_update_profile_password);
		edtMobilePhone = (EditText)view.findViewById(R.id.edt_update_profile_phone);
		edtUsername = (EditText)view.findViewById(R.id.edt_update_profile_username);

		rgGender = (RadioGroup)view.findViewById(R.id.rg_update_profile_gender);
		rbFemale = (RadioButton)view.findViewById(R.id.rb_update_profile_female);
		rbMale = (RadioButton)view.findViewById(R.id.rb_update_profile_male);

		spnCountry = (Spinner)view.findViewById(R.id.spn_update_profile_country);
		btnSaved = (Button)view.findViewById(R.id.btn_save);
		btnSetBday = (Button)view.findViewById(R.id.btn_update_profile_setbday);
	}

	@Override
	public void initializeProcess() {
		super.initializeProcess();

		// The array order fixes the spinner positions, Indonesia at 0 through Thailand at 4.
		String[] country = {"Indonesia","Malaysia","Singapore","Vietnam","Thailand"};
		ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, country);

		spnCountry.setAdapter(adapterCountry);
	}
	@Override
	public void initializeActions() {
		super.initializeActions();

		btnSaved.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		btnSetBday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens at the last stored date, passing the month zero-based as the dialog
				// expects.
				DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
				datePickerDialog.show();
			}
		});

		btnUpdateAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});

		btnUpdateBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * Stores the picked date in the three fields so the next dialog opens there, then redraws the
	 * birthday text.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {			
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			updateDisplay();
		}
	};

	/**
	 * Seeds the fields with today's date from the device calendar and shows it.
	 */
	private void initDate(){
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDisplay();
	}

	/**
	 * Formats yyyy-MM-dd by hand: the month is shifted up from zero-based, and month and day below
	 * 10 get a leading zero, so mMonth 2 and mDay 7 give "03" and "07"; the year is not padded.
	 */
	private void updateDisplay(){
		String y = ""+mYear;
		String m = "";
		if((mMonth + 1) < 10){
			m = "0"+(mMonth+1);
		}else{
			m = ""+(mMonth+1);
		}

		String d = "";
		if(mDay < 10){
			d = "0"+mDay;
		}else{
			d = ""+mDay;
		}

		edtBday.setText(y+"-"+ m +"-"+d);
	}


}
