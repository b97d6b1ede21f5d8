/*
 * Shows a toast built from a custom layout. The toast_layout view gets the given background
 * drawable and 10-pixel padding, and its text view gets the text and, only when one is supplied,
 * the typeface. The toast is centred with a vertical offset of 400 and lasts long or short
 * according to the flag.
 */
package com.synevo.watergy.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synevo.watergy.R;

public class MyToast {
    public static void show(Context context, String text, boolean lengthLong, Typeface typeface, Drawable drawable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        layout.setBackground(drawable);
        layout.setPadding(10, 10, 10, 10);

        TextView textV = layout.findViewById(R.id.toast_text);
        textV.setText(text);
        if (typeface != null)
            textV.setTypeface(typeface);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 400);
        toast.setDuration(lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
