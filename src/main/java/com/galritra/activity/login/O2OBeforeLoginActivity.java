/*
 * Shows the screen a user sees before logging in, with buttons to register, sign in or close, and
 * a label with the app name and version. Register and sign-in each start their own activity, and
 * close finishes this one. The version comes from an integer "appversion" entry in the
 * application's manifest meta-data if it is there, and otherwise from
 * FeatureFunction.getAppVersionName.
 */
package com.galritra.activity.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.regist.RegistActivity;
import com.galritra.global.FeatureFunction;

public class O2OBeforeLoginActivity extends OChatBaseActivity {
  public static final long speed = 12 * 1000L;
  private TextView mVersionText;
  /**
   * Returns false, telling OChatBaseActivity that this screen can be shown without a logged-in
   * user.
   */
  @Override
  protected boolean isLoginRequired()
  {
    return false;
  }

  public boolean juage = true;
  public int count = 0;
  public Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_o2_obefore_login);
    Button before_login_register = (Button)findViewById(R.id.before_login_register);
    Button before_login_sign_in = (Button)findViewById(R.id.before_login_sign_in);
    before_login_register.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(O2OBeforeLoginActivity.this, RegistActivity.class);
        startActivity(intent);
      }
    });

    before_login_sign_in.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(O2OBeforeLoginActivity.this, LoginActivity.class);
        startActivity(intent);
      }
    });

    ImageButton finishImage  = (ImageButton)findViewById(R.id.finish_image);
    finishImage.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    mVersionText = (TextView)findViewById(R.id.version);
    try
    {
      // GET_META_DATA is needed for appInfo.metaData to be filled in; without that flag metaData
      // is null, and the containsKey call below would throw.
      ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      if(appInfo.metaData.containsKey("appversion")) {
        // The meta-data value is printed with %d, so an appversion of 7 gives the app name
        // followed by " v7".
        mVersionText.setText(getString(R.string.ochat_app_name) +
            String.format(" v%d", appInfo.metaData.getInt("appversion")));
      }
      else {
        // Taken only when the manifest has no "appversion" key, so the version name string is used
        // as it is.
        mVersionText.setText(getString(R.string.ochat_app_name) + " v" + FeatureFunction.getAppVersionName(this));
      }
    }
    catch(Exception ex) {
      // Any failure here, such as missing meta-data, is shown as a toast with the exception text,
      // and the version label keeps its layout text.
      showToast(ex.toString());
    }
  }
}
