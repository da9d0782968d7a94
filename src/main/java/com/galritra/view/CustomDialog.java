/*
 * Centered dialog in the CustomProgressDialog theme that shows the progress_nomal layout and lets
 * callers change its message text.
 */
package com.galritra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galritra.R;

public class CustomDialog extends Dialog {  
	
	  
    /**
     * Chains to the themed constructor first, so the window exists before its gravity and content
     * view are set.
     */
    public CustomDialog(Context context) {  
        this(context, R.style.CustomProgressDialog);    
        Window window = getWindow();  
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.gravity = Gravity.CENTER;  
        this.setContentView(R.layout.progress_nomal);  
        textView = (TextView) findViewById(R.id.msg);
    }  
    public CustomDialog(Context context,int theme) {  
        super(context, theme);  
    }  
  
    protected CustomDialog(Context context, boolean cancelable,  
            DialogInterface.OnCancelListener cancelListener) {  
        super(context, cancelable, cancelListener);  
    }  
    
    /**
     * Only the one-argument constructor assigns this, so setMsg needs a dialog built through that
     * constructor.
     */
    TextView textView ;
    public void setMsg(String text){
    	textView.setText(text);
    } 
}
