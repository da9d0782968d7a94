/*
 * Centered upload dialog in the CustomUpDialog theme that shows the progress_upload layout, with a
 * progress text and a cancel control. Tapping cancel dismisses the dialog and then calls
 * setCancelVoid. That method does nothing here and is the hook a subclass overrides to stop its
 * work.
 */
package com.galritra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galritra.R;

/** 
 * 
 * 自定义 loading样式的Dialog，加入一个可消失的加载进度 
 * 
 */  
public class CustomLoadingDialog extends Dialog {  
    TextView textView ;
    TextView cancel;
    public CustomLoadingDialog(Context context) {  
        this(context, R.style.CustomUpDialog);    
        Window window = getWindow();  
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.gravity = Gravity.CENTER;  
        this.setContentView(R.layout.progress_upload);  
        textView = (TextView) findViewById(R.id.progress_text);  
        cancel   = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomLoadingDialog.this.dismiss();
				setCancelVoid();
			}
		});
    }  
  
    /**
     * Runs after dismiss when cancel is tapped; override it to react to the cancellation.
     */
    public void setCancelVoid(){
    	
    }
    public CustomLoadingDialog(Context context,int theme) {  
        super(context, theme);  
    }  
  
    protected CustomLoadingDialog(Context context, boolean cancelable,  
            DialogInterface.OnCancelListener cancelListener) {  
        super(context, cancelable, cancelListener);  
    }    
    /**
     * textView is only assigned by the one-argument constructor, so this needs a dialog built that
     * way.
     */
    public void setProgress(String text){  
         textView.setText(text);  
    }  
}
