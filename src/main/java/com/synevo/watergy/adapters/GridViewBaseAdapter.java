/*
 * Shows each greenhouse as a grid cell with its name and type, and lets the user delete one after
 * a confirmation dialog. The three lists are parallel: index i of names, types and IDs describes
 * one greenhouse. The adapter keeps the caller's own list objects, so a deletion shrinks them for
 * the caller too. getView binds a cell and wires its delete control to deleteConfirmation, whose
 * positive button deletes the row through the static handler, removes the list entries and redraws
 * the grid.
 */
package com.synevo.watergy.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevo.watergy.R;
import com.synevo.watergy.activities.MainActivity;
import com.synevo.watergy.database.DatabaseHandler;

import java.util.ArrayList;

public class GridViewBaseAdapter extends BaseAdapter {
    private Context mContext;
    private final ArrayList<String> arylstNames;
    private final ArrayList<String> aryLstTypes;
    private final ArrayList<String> arylstIDs;

    /**
     * Holds the adapter itself so the anonymous dialog listener can call notifyDataSetChanged on
     * it; inside that listener, "this" refers to the listener.
     */
    GridViewBaseAdapter adapter = this;

    public GridViewBaseAdapter(Context c, ArrayList<String> names , ArrayList<String> types, ArrayList<String> IDs ) {
        mContext = c;
        arylstNames = names;
        aryLstTypes = types;
        arylstIDs = IDs;
    }


    @Override
    public int getCount() {
        // The count follows the names list, so the types and IDs lists must be at least as long,
        // or getView and the delete step throw IndexOutOfBoundsException.
        return arylstNames.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so after a deletion every later cell's id shifts down by
        // one.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // The static dbHandler is reassigned on every bind, and the delete dialog reads it when
        // clicked, so it uses the handler from the most recent bind. Every handler shares the
        // application's one helper, so a bind opens no new database; open() reopens it only when a
        // screen has closed it.
        dbHandler = new DatabaseHandler(mContext);
        dbHandler.open();
        database = dbHandler.getDatabase();

        // A new cell is inflated and its views looked up once; a recycled cell reuses the
        // ViewHolder stored in its tag, which skips the findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);

            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.grid_text1);
            holder.type = view.findViewById(R.id.grid_text2);
            holder.delete = view.findViewById(R.id.deleteImage);

            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        holder.name.setText(arylstNames.get(position));
        // The type line puts a fixed label before the greenhouse type.
        holder.type.setText("نوع گلخانه: " + aryLstTypes.get(position));

        holder.name.setTypeface(MainActivity.iranSans);
        holder.type.setTypeface(MainActivity.iranSans);

        // A fresh listener is set on each bind, because a recycled cell must delete the position
        // it now shows, not the one it showed before.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg1) {
                deleteConfirmation(position);
            }
        });

        return view;
    }


    public void deleteConfirmation (final int position) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("حذف گلخانه");
            alertDialogBuilder
                    .setMessage("با حذف گلخانه تمامی اطلاعات آن حذف خواهد شد. آیا برای حذف مطمئن هستید ؟")
                    .setCancelable(false)
                    .setPositiveButton("بله",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The database row is deleted first, then the entry at the same index
                            // in all three lists, so they stay aligned; for example, deleting
                            // position 1 of three leaves two entries, and the former index 2
                            // becomes index 1.
                            dbHandler.deleteGreenHouse(arylstIDs.get(position));

                            arylstNames.remove(position);
                            aryLstTypes.remove(position);
                            arylstIDs.remove(position);

                            // This makes the grid call getCount and getView again, so the removed
                            // cell disappears.
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton("خیر",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Because the dialog is not cancelable, only these two buttons close
                            // it; this one only dismisses it.
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
    }

    /**
     * Caches the three views of one cell so a recycled cell need not look them up again.
     */
    public static class ViewHolder {
        TextView name;
        TextView type;
        LinearLayout delete;
    }


    public static DatabaseHandler dbHandler;
    /**
     * Set on every bind from the handler's getDatabase().
     */
    public static SQLiteDatabase database;


}
