/*
 * Abstract centered dialog with a title, one text field and two buttons, each of which passes the
 * field's text to a subclass callback and then dismisses. Both constructors build the views at
 * once; show() attaches them and displays the dialog, and it can be called again. The right button
 * clears the field before closing, while the left button keeps it. A dialog closed with the left
 * button therefore reopens with the old text.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.util.StringHelper;

public abstract class SecInputDialog {
    private EditText editText;
    private Context context = StringsApp.getInstance();
    private Dialog dlg;
    private LinearLayout layout;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private String title = "";
    private String text = "";

    public SecInputDialog(Context context, int resourcesTitle) {
        this.context = context;
        // The title resource is resolved with the caller's context at construction time.
        title = context.getResources().getString(resourcesTitle);
        showChangeRoomDialog();
    }

    public SecInputDialog(Context context, String title) {
        this.context = context;
        this.title = title;
        showChangeRoomDialog();
    }

    private void showChangeRoomDialog() {
        dlg = new Dialog(context, R.style.SEC_MMThem_DataSheet);
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.input_dialog, null);
        if (layout != null) {
            titleView = (TextView) layout
                    .findViewById(R.id.input_dialog_title);
            leftButton = (Button) layout
                    .findViewById(R.id.input_dialog_btn_left);
            rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
            editText = (EditText) layout.findViewById(R.id.input_dialog_edittext);
            // Input is limited by the helper's filter, built with the value 20.
            editText.setFilters(new InputFilter[]{GalritraCenter.getInstance().helper.getfilter(20)});
            // A null or empty title shows as blank text.
            if (StringHelper.isNullOrEmpty(title)) {
                titleView.setText("");
            } else {
                titleView.setText(title);
            }
            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The callback runs before dismissal and receives the dialog, but the dialog
                    // is dismissed here regardless.
                    leftOnClickEvent(dlg, editText.getText().toString());
                    dlg.dismiss();
                }
            });


            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    rightOnClickEvent(dlg, editText.getText().toString());
                    // Only this button clears the field, so the next show starts empty.
                    editText.setText("");
                    dlg.dismiss();
                }
            });
        }
    }

    public void show() {
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.CENTER_VERTICAL;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    abstract public void leftOnClickEvent(final Dialog dialog, String content);

    abstract public void rightOnClickEvent(final Dialog dialog, String content);

    /**
     * Null or empty text is ignored, so this cannot clear the field; use getEditText for that.
     */
    public void setText(String text) {
        if (!StringHelper.isNullOrEmpty(text)) {
            editText.setText(text);
        }
    }

    public EditText getEditText() {
        return editText;
    }
}
