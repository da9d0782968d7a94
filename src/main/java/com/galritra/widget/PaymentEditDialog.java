/*
 * Shows a bottom-anchored dialog with one input field and hands the entered text to a subclass.
 * The confirm button is enabled only while the field holds text. The constructor builds the whole
 * view tree at once, so setContent and show can be called right after construction. The title
 * argument also selects behaviour: phone and postcode titles limit input to digits, and the email
 * title adds a format check before the confirm callback. Neither button closes the dialog itself;
 * subclasses decide that in the two abstract callbacks.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import com.galritra.util.StringHelper;

import java.util.regex.Pattern;

public abstract class PaymentEditDialog {

    /**
     * Starts as the application instance, but the constructor always replaces it with its
     * argument.
     */
    private Context context = StringsApp.getInstance();
    private String title = "";
    private String hint = "";
    private int maxlengs;
    private TextView com_dialog_title;
    private EditText editText1;
    private Button leftButton;
    private Button rightButton;
    private Dialog dlg;
    private LinearLayout layout;
    private Pattern regex;
    private String checkEmail = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)+";

    /**
     * lengs becomes the LengthFilter maximum. titlevalue must be non-null because the view setup
     * compares it with equals.
     */
    public PaymentEditDialog(Context context, String titlevalue, String hintvalue,int lengs) {
        this.context = context;
        title = titlevalue;
        hint = hintvalue;
        maxlengs=lengs;
        showChangeRoomDialog();
    }

    public void setContent(String text1) {
        if (!TextUtils.isEmpty(text1)) {
            editText1.setText(text1);
            editText1.setSelection(text1.length());
        }
        // setText above fires the text watcher, which enables confirm for non-empty text.
        // Disabling it afterwards keeps confirm off until the user edits the prefilled value.
        rightButton.setEnabled(false);
    }

    private void showChangeRoomDialog() {
        dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(
                R.layout.update_com_sadree_dialog, null);
        if (layout != null) {
            // Requests a 10000-pixel minimum width, so the content takes as much width as the
            // dialog window permits.
            layout.setMinimumWidth(10000);
            leftButton = (Button) layout.findViewById(R.id.input_dialog_btn_left);
            rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
            com_dialog_title = (TextView) layout.findViewById(R.id.com_dialog_title);
            com_dialog_title.setText(title);
            editText1 = (EditText) layout.findViewById(R.id.com_dialog_edittext);
            editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlengs)});
            editText1.setHint(hint);
            // Matching is against localized resource strings, so digit-only input applies only
            // when the caller passes exactly those texts as the title.
            if (title.equals(context.getString(R.string.phone)) || title.equals(context.getString(R.string.postcode))) {
                editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The key listener accepts only the characters listed in the only_number resource.
                editText1.setKeyListener(DigitsKeyListener.getInstance(context.getString(R.string.only_number)));
            }
            editText1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringHelper.isNullOrEmpty(s.toString())) {
                        rightButton.setEnabled(false);
                    } else {
                        rightButton.setEnabled(true);
                    }
                }
            });
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftOnClickEvent();
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the email title is validated. On a mismatch a toast appears, the
                    // callback is skipped and the dialog stays open.
                    if (title.equals(context.getString(R.string.register_form_label_email))) {
                        regex = Pattern.compile(checkEmail);
                        if (!regex.matcher(editText1.getText().toString()).matches()) {
                            StringsApp.getInstance().showToast(R.string.input_error);
                        } else {
                            rightOnClickEvent(dlg, editText1.getText().toString());
                        }
                    } else {
                        rightOnClickEvent(dlg, editText1.getText().toString());
                    }
                }
            });
        }
    }

    public void show() {
        // The window's current layout params are modified and pushed back through
        // onWindowAttributesChanged before showing; gravity BOTTOM anchors the window to the
        // screen bottom.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        int top = -1000;
        lp.y = top;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    public void dismiss() {
        dlg.dismiss();
    }

    /**
     * Called with the dialog and the current field text once any email check passes; the
     * implementation must dismiss the dialog if it should close.
     */
    public abstract void rightOnClickEvent(Dialog dlg, String cotent);

    public abstract void leftOnClickEvent();

}
