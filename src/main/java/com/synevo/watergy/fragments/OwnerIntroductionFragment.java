/*
 * Lets the user view and save the owner's name, family name, phone and national ID. On creation it
 * opens a DatabaseHandler, fills the four fields from the first row of selectOwner if there is
 * one, and wires the add button. A click runs the fields through isFieldsEmpty and then
 * isNIDValid, and only input passing both reaches addNewOwner. The row count read just before that
 * call picks which success message is shown.
 */
package com.synevo.watergy.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.database.DatabaseHandler;

public class OwnerIntroductionFragment extends Fragment {

	/**
	 * Static, so all instances share one handler and database, and each onCreateView replaces both
	 * with a newly opened pair.
	 */
	public static DatabaseHandler dbHandler;
	public static SQLiteDatabase database;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_owner, container,
				false);
		final EditText name,fname,phone,nid;
		TextView tv_name,tv_fname,tv_phone,tv_nid;
		Button addButton;
		
		name = rootView.findViewById(R.id.editTextName);
		fname = rootView.findViewById(R.id.editTextFamily);
		phone = rootView.findViewById(R.id.editTextPhone);
		nid = rootView.findViewById(R.id.editTextNID);
		tv_name = rootView.findViewById(R.id.textViewName);
		tv_fname = rootView.findViewById(R.id.textViewFamily);
		tv_phone = rootView.findViewById(R.id.textViewPhone);
		tv_nid = rootView.findViewById(R.id.textViewNID);
		addButton = rootView.findViewById(R.id.addButton);
		
		name.setTypeface(MainActivity.typeface);
		fname.setTypeface(MainActivity.typeface);
		phone.setTypeface(MainActivity.typeface);
		nid.setTypeface(MainActivity.typeface);
		
		tv_name.setTypeface(MainActivity.typeface);
		tv_fname.setTypeface(MainActivity.typeface);
		tv_phone.setTypeface(MainActivity.typeface);
		tv_nid.setTypeface(MainActivity.typeface);
		
		
		// Opened here, before getDatabase and selectOwner are used below.
		dbHandler = new DatabaseHandler(getActivity()
				.getWindow().getContext());
		dbHandler.open();

		database = dbHandler.getDatabase();

		
		Cursor cursor = dbHandler.selectOwner();
		
		// On an empty result moveToFirst finds no row, so the count check below leaves the fields
		// blank; with several rows only the first is shown.
		cursor.moveToFirst();
		
		if (cursor.getCount() >= 1) {
			name.setText(cursor.getString(cursor.getColumnIndex("name")));
			fname.setText(cursor.getString(cursor.getColumnIndex("fname")));
			nid.setText(cursor.getString(cursor.getColumnIndex("owner_id")));
			phone.setText(cursor.getString(cursor.getColumnIndex("phone")));
		}
		cursor.close();
		
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: a blank field stops first, then an invalid national ID.
				if (isFieldsEmpty(name, fname, phone, nid) == true) {
					Toast.makeText(getActivity().getWindow().getContext(), "لطفا تمامی فیلدها را پر کنید", Toast.LENGTH_LONG).show();
				} else if (isNIDValid(nid.getText().toString()) == true){
					// The count is taken before addNewOwner, so it tells whether an owner row
					// existed: 0 selects the first message, anything else the second.
					Cursor c = dbHandler.selectOwner();
					int count = c.getCount();
					c.close();
					dbHandler.addNewOwner(nid.getText().toString(), name.getText().toString(), fname.getText().toString(), phone.getText().toString());
					String str;
					if (count == 0) {
						str = "اطلاعات فوق با موفقیت در سیستم ثبت شد";
					} else {
						str = "اطلاعات مالک با موفقیت بروزرسانی شد";
					}
					Toast.makeText(getActivity().getWindow().getContext(), str, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity().getWindow().getContext(), "شماره ملی وارد شده معتبر نیست", Toast.LENGTH_LONG).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * True as soon as any of the four texts is exactly empty; a field holding only spaces counts
	 * as filled.
	 */
	public boolean isFieldsEmpty(EditText e1, EditText e2, EditText e3, EditText e4) {
		if (e1.getText().toString().equals("")) {
			return true;
		} else if (e2.getText().toString().equals("")) {
			return true;
		} else if (e3.getText().toString().equals("")) {
			return true;
		} else if (e4.getText().toString().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/* checks the 10-digit national ID against its check digit (mod 11) */
	public boolean isNIDValid(String nid) {
		System.out.println("length: " + nid.length());
		// Any length other than ten, including empty input, is rejected before charAt is reached.
		if (nid.length() != 10) {
			return false;
		} else {
			
			// Subtracting 48, the code of '0', turns each digit character into its value; yek
			// holds the last digit, which is the check digit, and dah the first.
			int yek = nid.charAt(9) - 48;
			int dow = nid.charAt(8) - 48;
			int se = nid.charAt(7) - 48;
			int chahar = nid.charAt(6) - 48;
			int panj = nid.charAt(5) - 48;
			int shesh = nid.charAt(4) - 48;
			int haft = nid.charAt(3) - 48;
			int hasht = nid.charAt(2) - 48;
			int noh = nid.charAt(1) - 48;
			int dah = nid.charAt(0) - 48;
			System.out.println("nid: " + dah + noh + hasht + haft + shesh + panj + chahar + se + dow + yek);
			// Weights run from 10 for the first digit down to 2 for the ninth, and the check digit
			// is not weighted. For 1234567891 the sum is 10+18+24+28+30+30+28+24+18 = 210.
			int sum = dah * 10 + noh * 9 + hasht * 8 + haft * 7 + shesh * 6 + panj * 5 + chahar * 4 + se * 3 + dow * 2;
			int remainder = sum % 11;
			System.out.println("rem: " + remainder);
			
			// A remainder of 0 or 1 must equal the check digit, and any other remainder must equal
			// 11 minus it. 210 % 11 = 1, so 1234567891 passes; for 0000000019 the sum is 2, the
			// remainder is 2, and 11 - 2 = 9 matches.
			if (remainder < 2) {
				if (yek == remainder) {
					return true;
				}
			} else {
				if (11 - remainder == yek) {
					return true;
				}
			}
			return false;
		}
	}

}
