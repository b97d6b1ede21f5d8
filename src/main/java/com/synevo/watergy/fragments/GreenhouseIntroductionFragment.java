/*
 * Lists the greenhouse rows stored in the local database in a grid, and lets the user add or edit
 * rows through one shared dialog layout. onCreateView opens the handler and copies the name, type
 * and ID columns into three parallel lists that back the grid. The add controls and grid taps open
 * the two dialogs. These validate input with checkFields, write through the static dbHandler, then
 * patch the lists and refresh the adapter instead of re-querying. onCreateView must run before
 * either dialog opens, because it assigns dbHandler and adapter.
 */
package com.synevo.watergy.fragments;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.adapters.GridViewBaseAdapter;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.utilities.Config;
import com.synevo.watergy.views.MyToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GreenhouseIntroductionFragment extends Fragment {

    public static DatabaseHandler dbHandler;
    public static SQLiteDatabase database;
    /**
     * Assigned in onCreateView. Both dialog save handlers call notifyDataSetChanged on it after
     * changing the lists, so it must exist before any dialog opens.
     */
    GridViewBaseAdapter adapter;

    /**
     * The three lists are parallel: entry i of each describes grid cell i. Every add or set must
     * touch all three at the same index to keep them aligned.
     */
    ArrayList<String> tvNames = new ArrayList<String>();
    ArrayList<String> tvTypes = new ArrayList<String>();
    ArrayList<String> tvIDs = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_greenhouse,
                container, false);

        // The static handler and database are replaced every time this view is created, and every
        // instance of the fragment shares them; all handlers share the application's one helper.
        dbHandler = new DatabaseHandler(getActivity().getWindow().getContext());
        dbHandler.open();
        database = dbHandler.getDatabase();

        // New lists on each view creation, so rows kept from an earlier view are not duplicated
        // when the query fills them again.
        tvNames = new ArrayList<String>();
        tvTypes = new ArrayList<String>();
        tvIDs = new ArrayList<String>();

        Cursor cursor = dbHandler.selectGreenHouse();
        cursor.moveToFirst();

        // Reads exactly getCount rows, starting from the first. With an empty table the body never
        // runs and the grid shows no cells.
        for (int i = 0; i < cursor.getCount(); i++) {
            tvNames.add(cursor.getString(cursor.getColumnIndex("name")));
            tvTypes.add(cursor.getString(cursor.getColumnIndex("type")));
            tvIDs.add("" + cursor.getString(cursor.getColumnIndex("greenHouse_id")));
            cursor.moveToNext();
        }
        cursor.close();

        GridView grid = rootView.findViewById(R.id.gridview);
        final ImageView add = rootView.findViewById(R.id.add_image_view);
        TextView add_text_view = rootView.findViewById(R.id.add_button);

        // The image and the text label open the same add dialog. The fixed argument becomes the
        // owner value passed to addNewGreenHouse for every new greenhouse.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogNewGreenHouse("Mohem Nist");
            }
        });

        add_text_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogNewGreenHouse("Mohem Nist");
            }
        });

        // The adapter is built from the three lists in their current order, so a grid position is
        // also the index into each list.
        adapter = new GridViewBaseAdapter(grid.getContext(), tvNames, tvTypes, tvIDs);
        grid.setAdapter(adapter);
        add_text_view.setTypeface(MainActivity.iranSans);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("GreenhouseIntro",tvIDs.get(i));
                // The ID is read from the list at tap time, so an edit saved earlier in this view
                // is reflected here.
                alertDialogEditGreenHouse(tvIDs.get(i), i);
            }
        });


        return rootView;
    }

    /**
     * Builds and shows the add dialog, then wires its save button. Input is checked only when the
     * button is clicked. On success the row is inserted, a green toast confirms it, and each list
     * gains one entry at the end. On failure a pink toast appears and the dialog stays open so the
     * user can correct the fields.
     */
    public void alertDialogNewGreenHouse(final String ownerName) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity().getWindow().getContext(),AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog builder2 = builder.create();

        View myAlert = getActivity().getLayoutInflater().inflate(R.layout.new_greenhouse, null);
        builder2.setView(myAlert);
        builder2.setCancelable(true);

        ImageView close = myAlert.findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);

        title.setText("افزودن گلخانه جدید");
        title.setTypeface(MainActivity.iranSans);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder2.dismiss();
            }
        });

        final Spinner spinner = myAlert.findViewById(R.id.spinner);

        // Index 0 is the placeholder that checkFields rejects. The stored type is the text of the
        // selected entry, not its index.
        CharSequence entries[] = new CharSequence[]{
                "....",
                "هواشناسی هوشمند",
                "لیسیانتوس",
                "کاکتوس",
                "نشا",
                "لیسین",
                "ارکیده",
                "سایه بان",
                "باغ پسته",
                "انواع باغ",
                "ژربرا",
                "میخک",
                "لیلیوم",
                "آنتوریوم",
                "آلسترومریا",
                "میخک",
                "شب بو",
                "داوودی",
                "لوسین",
                "رز",
                "کاکتوس",
                "توت فرنگی",
                "خیار",
                "کاهو",
                "کلم",
                "گوجه فرنگی",
        };

        ArrayAdapter<CharSequence> adap = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, entries);

        spinner.setAdapter(adap);

        builder2.show();

        final TextView textViewName = myAlert.findViewById(R.id.textViewName);
        final TextView mTextView2 = myAlert.findViewById(R.id.textView1);
        final TextView mTextView3 = myAlert.findViewById(R.id.textViewSpace);
        final TextView mTextView4 = myAlert.findViewById(R.id.textViewDeviceID);

        final EditText spaceEditText = myAlert.findViewById(R.id.editTextSpace);
        final EditText nameEditText = myAlert.findViewById(R.id.editTextName);
        final EditText deviceIDEditText = myAlert.findViewById(R.id.editTextDeviceID);

        final Button newGreenHouseButton = myAlert.findViewById(R.id.newGreenHouseButton);

        textViewName.setTypeface(MainActivity.iranSans);
        mTextView2.setTypeface(MainActivity.iranSans);
        mTextView3.setTypeface(MainActivity.iranSans);
        mTextView4.setTypeface(MainActivity.iranSans);
        spaceEditText.setTypeface(MainActivity.iranSans);
        nameEditText.setTypeface(MainActivity.iranSans);
        deviceIDEditText.setTypeface(MainActivity.iranSans);

        newGreenHouseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String type = spinner.getSelectedItem().toString();
                String name = nameEditText.getText().toString();
                String space = spaceEditText.getText().toString();
                String id = deviceIDEditText.getText().toString();

                if (checkFields(name, space, type)) {
                    // checkFields never receives the device ID, so an empty device ID passes
                    // validation and is stored as typed.
                    dbHandler.addNewGreenHouse("" + id, name, space, type, ownerName);

                    dbHandler.close();
                    MyToast.show(getActivity().getWindow().getContext(),
                            "گلخانه با موفقیت ثبت شد.",
                            false,
                            MainActivity.iranSans,
                            getResources().getDrawable(R.drawable.background_green));

                    // The new row is appended, so it appears as the last grid cell without
                    // re-reading the table.
                    tvNames.add(name);
                    tvTypes.add(type);
                    tvIDs.add(""+id);

                    adapter.notifyDataSetChanged();

                    builder2.dismiss();
                } else {
                    MyToast.show(getActivity().getWindow().getContext(),
                            "لطفا تمامی فیلدها را پر کنید.",
                            false,
                            MainActivity.iranSans,
                            getResources().getDrawable(R.drawable.background_pink));

                }
            }
        });
    }

    /**
     * Reuses the add dialog's layout with a new title and button text, prefilled from the row
     * whose ID is Id. Id stays fixed as the lookup value for the whole dialog, even if the user
     * edits the device ID field. position selects the list entries to overwrite.
     */
    public void alertDialogEditGreenHouse(final String Id, final int position) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity().getWindow().getContext(),AlertDialog.THEME_HOLO_LIGHT);
        final AlertDialog builder2 = builder.create();

        View myAlert = getActivity().getLayoutInflater().inflate(R.layout.new_greenhouse, null);
        builder2.setView(myAlert);
        builder2.setCancelable(true);

        ImageView close = myAlert
                .findViewById(R.id.imageButtonClose);
        TextView title = myAlert.findViewById(R.id.textViewTitle);

        title.setText("ویرایش گلخانه");
        title.setTypeface(MainActivity.iranSans);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder2.dismiss();
            }
        });

        final Spinner spinner = myAlert.findViewById(R.id.spinner);

        // This array is shorter than the add dialog's. findSpinnerSelection returns indexes into
        // this array, so the two must change together.
        CharSequence entries[] = new CharSequence[]{
                "....",
                "آنتوریوم",
                "آلسترومریا",
                "میخک",
                "شب بو",
                "داوودی",
                "لوسین",
                "رز",
                "کاکتوس",
                "توت فرنگی",
                "خیار",
                "کاهو",
                "کلم",
                "گوجه فرنگی",
        };


        ArrayAdapter<CharSequence> adap = new ArrayAdapter<CharSequence>(
                getActivity(), R.layout.spinner_item, entries);

        spinner.setAdapter(adap);

        builder2.show();

        final TextView textViewName = myAlert.findViewById(R.id.textViewName);
        final TextView mTextView2 = myAlert.findViewById(R.id.textView1);
        final TextView mTextView3 = myAlert.findViewById(R.id.textViewSpace);
        final TextView mTextView4 = myAlert.findViewById(R.id.textViewDeviceID);

        final EditText spaceEditText = myAlert.findViewById(R.id.editTextSpace);
        final EditText nameEditText = myAlert.findViewById(R.id.editTextName);
        final EditText deviceIdEditText = myAlert.findViewById(R.id.editTextDeviceID);
        final Button editGHButton = myAlert.findViewById(R.id.newGreenHouseButton);

        editGHButton.setText("بروزرسانی");
        textViewName.setTypeface(MainActivity.typeface);
        mTextView2.setTypeface(MainActivity.typeface);
        mTextView3.setTypeface(MainActivity.typeface);
        mTextView4.setTypeface(MainActivity.typeface);
        spaceEditText.setTypeface(MainActivity.typeface);
        nameEditText.setTypeface(MainActivity.typeface);
        deviceIdEditText.setTypeface(MainActivity.typeface);

        Cursor cursor = dbHandler.selectGreenHouseWithID(Id);

        cursor.moveToFirst();

        // If no row has this ID, the fields stay blank and the spinner stays at the placeholder,
        // so saving fails validation until a type is chosen.
        if (cursor.getCount() > 0) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String space = cursor.getString(cursor.getColumnIndex("space"));
            String type = cursor.getString(cursor.getColumnIndex("type"));

            nameEditText.setText(name);
            spaceEditText.setText(space);
            deviceIdEditText.setText(Id);
            // Example: a stored type containing the text at entry 7 selects index 7. A type that
            // appears only in the add dialog's longer list maps to 0, so saving fails checkFields
            // until the user picks a new type.
            spinner.setSelection(findSpinnerSelection(type));
        }
        cursor.close();

        editGHButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String type = spinner.getSelectedItem().toString();
                String name = nameEditText.getText().toString();
                String space = spaceEditText.getText().toString();
                String id = deviceIdEditText.getText().toString();

                if (checkFields(name, space, type)) {
                    // The original Id and the edited id are both passed, and the lists take the
                    // edited one. Example: tapping cell 2 that holds "17" and saving "18" calls
                    // updateGreenHouse with "17" and "18", then sets entry 2 of tvIDs to "18", so
                    // the next tap on that cell looks up "18".
                    dbHandler.updateGreenHouse(name, space, type, Id, id);

                    tvNames.set(position, name);
                    tvTypes.set(position, type);
                    tvIDs.set(position, id);

                    adapter.notifyDataSetChanged();

                    MyToast.show(getActivity().getWindow().getContext(),
                            "اطلاعات گلخانه با موفقیت بروزرسانی شد",
                            false,
                            MainActivity.iranSans,
                            getResources().getDrawable(R.drawable.background_green));
                    builder2.dismiss();
                } else {
                    MyToast.show(getActivity().getWindow().getContext(),
                            "لطفا تمامی فیلدها را پر کنید.",
                            false,
                            MainActivity.iranSans,
                            getResources().getDrawable(R.drawable.background_pink));
                }
            }
        });
    }

    /**
     * A field fails when it is empty or contains the marker text. The type fails when it contains
     * "...", so the placeholder "...." at index 0 counts as unselected.
     */
    public boolean checkFields(String name, String space, String spinner) {
        boolean result = true;
        // Example: name "A", space "" and any type fails on the empty space alone, and a filled
        // form with the placeholder type fails on the type.
        if (name.isEmpty() || space.isEmpty() || name.contains("تعیین") || space.contains("تعین") || spinner.contains("...")) {
            result = false;
        }
        return result;
    }

    /**
     * Maps a stored type to its index in the edit dialog's entries by substring test, checking in
     * array order so the first match wins. A type matching none returns 0, the placeholder.
     */
    public int findSpinnerSelection(String text) {
        int result = 0;
        if (text.contains("آنتوریوم")) {
            result = 1;
        } else if (text.contains("آلسترومریا")) {
            result = 2;
        } else if (text.contains("میخک")) {
            result = 3;
        } else if (text.contains("شب بو")) {
            result = 4;
        } else if (text.contains("داوودی")) {
            result = 5;
        } else if (text.contains("لوسین")) {
            result = 6;
        } else if (text.contains("رز")) {
            result = 7;
        } else if (text.contains("کاکتوس")) {
            result = 8;
        } else if (text.contains("توت فرنگی")) {
            result = 9;
        } else if (text.contains("خیار")) {
            result = 10;
        } else if (text.contains("کاهو")) {
            result = 11;
        } else if (text.contains("کلم")) {
            result = 12;
        } else if (text.contains("گوجه")) {
            result = 13;
        }
        return result;
    }

    /**
     * Posts the ID to the device check service through Config.makeHttpPost and returns the integer
     * "status" from the JSON reply. Any exception from the request, the parse or a missing key is
     * printed and leaves the result at 0, so a 0 can also mean the check did not complete.
     */
    public int checkDeviceId(String id) {
        int result = 0;
        try {
            String uri = "/services/deviceIdCheck.php";
            HashMap<String, String> post_data = new HashMap<String, String>();
            post_data.put("device_id", id);
            String response = Config.makeHttpPost(uri, post_data, getActivity().getApplicationContext(), false);
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.getInt("status");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


}
