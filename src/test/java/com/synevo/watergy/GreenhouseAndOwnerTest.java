/*
 * Robolectric tests that drive the greenhouse and owner sections of MainActivity through their
 * views and dialogs. They check the toasts shown and the rows DatabaseHandler stores. The helpers
 * database, latestToast, type, reply and assertForm are inherited from ServerTestBase. storeOne
 * seeds greenhouse g1 before each test, so the greenhouse grid starts with one cell.
 */
package com.synevo.watergy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.database.DatabaseHandler;
import com.synevo.watergy.fragments.GreenhouseIntroductionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GreenhouseAndOwnerTest extends ServerTestBase {
    private DatabaseHandler handler;
    private MainActivity activity;

    @Before
    public void storeOne() {
        // Kept in a field so the query helpers read the same store the screens write.
        handler = database();
        handler.addNewGreenHouse("g1", "شمالی", "120", "خیار", "Mohem Nist");
    }

    /**
     * Each call builds a new activity, and idling the main looper runs the fragment transaction
     * that the menu click commits.
     */
    private void section(int item) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Cursor greenhouse(String id) {
        // Reopened before each query; getCount still reports 0 for a missing id, and moveToFirst
        // lets callers read columns straight away.
        handler.open();
        Cursor row = handler.selectGreenHouseWithID(id);
        row.moveToFirst();
        return row;
    }

    @Test
    public void greenhousesAreAddedEditedAndDeletedThroughTheirDialogs() {
        section(R.id.action_greenhouses);
        GridView grid = activity.findViewById(R.id.gridview);
        // Only the seeded g1 is in the grid at this point.
        assertEquals(1, grid.getAdapter().getCount());

        activity.findViewById(R.id.add_button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add, R.id.editTextName, "جنوبی");
        type(add, R.id.editTextSpace, "80");
        type(add, R.id.editTextDeviceID, "g2");
        add.findViewById(R.id.newGreenHouseButton).performClick();
        // With no type picked the save is refused with the validation toast and no row for g2 is
        // written.
        assertEquals("لطفا تمامی فیلدها را پر کنید.", latestToast());
        assertEquals(0, greenhouse("g2").getCount());
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(4);
        // Picking spinner position 4 while clearing the space shows that a type alone does not
        // pass the check; that position's type is what column 5 later holds.
        type(add, R.id.editTextSpace, "");
        add.findViewById(R.id.newGreenHouseButton).performClick();
        assertEquals(0, greenhouse("g2").getCount());
        type(add, R.id.editTextSpace, "80");
        add.findViewById(R.id.newGreenHouseButton).performClick();
        assertEquals("گلخانه با موفقیت ثبت شد.", latestToast());
        // The grid's adapter count grows to 2 without reopening the section.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("نشا", greenhouse("g2").getString(5));
        // Idling lets the grid lay out its new children before getChildAt is used.
        shadowOf(Looper.getMainLooper()).idle();

        // The first cell opens the edit dialog prefilled from g1's row, with the spinner on the
        // stored type.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("شمالی", ((EditText) edit.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("خیار", ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItem().toString());
        type(edit, R.id.editTextName, "شمالی نو");
        edit.findViewById(R.id.newGreenHouseButton).performClick();
        assertEquals("اطلاعات گلخانه با موفقیت بروزرسانی شد", latestToast());
        // The edit changes the name only, so the id g1 and the type stay as they were.
        assertEquals("شمالی نو", greenhouse("g1").getString(greenhouse("g1").getColumnIndex("name")));
        assertEquals("خیار", greenhouse("g1").getString(greenhouse("g1").getColumnIndex("type")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("شمالی نو", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_text1)).getText().toString());

        // Cell 1 is the new g2; its delete image opens an AlertDialog, and only the positive
        // button removes both the row and the cell.
        grid.getChildAt(1).findViewById(R.id.deleteImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(0, greenhouse("g2").getCount());
    }

    @Test
    public void deviceIdCheckReturnsTheServersStatus() throws Exception {
        section(R.id.action_greenhouses);
        GreenhouseIntroductionFragment fragment = (GreenhouseIntroductionFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The queued reply's status is what checkDeviceId returns, and assertForm checks the
        // posted form before the path is compared.
        reply("{\"status\":1}");
        assertEquals(1, fragment.checkDeviceId("g1"));
        assertEquals("/services/deviceIdCheck.php", assertForm("device_id=g1").getPath());
        reply("{\"status\":0}");
        assertEquals(0, fragment.checkDeviceId("x"));
    }

    @Test
    public void ownerIsSavedWithAValidNationalIdThenPrefilledAndUpdated() {
        section(R.id.action_owner);
        EditText nid = activity.findViewById(R.id.editTextNID);
        ((EditText) activity.findViewById(R.id.editTextName)).setText("علی");
        ((EditText) activity.findViewById(R.id.editTextFamily)).setText("رضایی");
        ((EditText) activity.findViewById(R.id.editTextPhone)).setText("0912");
        // Without a national id the form is refused with the fields toast.
        activity.findViewById(R.id.addButton).performClick();
        assertEquals("لطفا تمامی فیلدها را پر کنید", latestToast());
        // 0499370898 and 0499370899 differ only in the last digit; the first is rejected and the
        // second is saved.
        nid.setText("0499370898");
        activity.findViewById(R.id.addButton).performClick();
        assertEquals("شماره ملی وارد شده معتبر نیست", latestToast());
        nid.setText("0499370899");
        activity.findViewById(R.id.addButton).performClick();
        assertEquals("اطلاعات فوق با موفقیت در سیستم ثبت شد", latestToast());

        // Reopening fills the fields from the stored owner, and saving again updates that owner
        // instead of adding a second one.
        section(R.id.action_owner);
        nid = activity.findViewById(R.id.editTextNID);
        EditText name = activity.findViewById(R.id.editTextName);
        assertEquals("0499370899", nid.getText().toString());
        assertEquals("علی", name.getText().toString());
        nid.setText("1000000001");
        name.setText("مریم");
        activity.findViewById(R.id.addButton).performClick();
        assertEquals("اطلاعات مالک با موفقیت بروزرسانی شد", latestToast());
        handler.open();
        Cursor owner = handler.selectOwner();
        owner.moveToFirst();
        // One row remains, now holding the new id and name.
        assertEquals(1, owner.getCount());
        assertEquals("1000000001", owner.getString(owner.getColumnIndex("owner_id")));
        assertEquals("مریم", owner.getString(owner.getColumnIndex("name")));
    }
}
