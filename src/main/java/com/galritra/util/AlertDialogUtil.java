/*
 * Builds the app's custom AlertDialog screens. Nearly every method replaces the dialog window's
 * content with one layout resource, looks up its views by id, fills titles, messages and button
 * labels, and attaches the click listeners the caller passes in. Null or empty messages hide their
 * view rather than showing blank space, and a few methods fall back to a listener that only
 * dismisses. No state is kept: each call works only on the dialog it receives, and the caller
 * decides what the listeners do. setTitleColor differs, recolouring the stock title through
 * reflection on platform fields.
 */
package com.galritra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.Login;
import com.galritra.widget.AsyncImageView;

import java.lang.reflect.Field;

/**
 * @ClassName AlertDialogUtil
 * @Description AlertDialog 的扩展
 */
public class AlertDialogUtil {


    /**
     * 修改AlertDialog标题颜色<br>
     * <b>注意：必须在show()方法后面设置</b><br>
     * <br>
     * 如：<br>
     * AlertDialog alertDialog = builder.show();<br>
     * AlertDialogUtil.setTitleColor(alertDialog, Color.WHITE);<br>
     *
     * @param dialog      AlertDialog
     * @param titleColor  Title颜色值
     */
    public static void setTitleColor(AlertDialog dialog, int titleColor) {

        // The divider id is resolved by resource name at runtime rather than through a compiled
        // constant.
        final Context context = dialog.getContext();
        final int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View tDivider = dialog.findViewById(dividerId);
        tDivider.setBackgroundColor(titleColor);

        try {
            // Reaches the dialog's private controller and its title view by field name. If a field
            // is absent on the running platform, the exception is printed and swallowed. The title
            // colour then stays unchanged, although the divider has already been recoloured.
            Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mTitle = mAlertController.getClass().getDeclaredField("mTitleView");
            mTitle.setAccessible(true);
            TextView mTitleView = (TextView) mTitle.get(mAlertController);
            mTitleView.setTextColor(titleColor);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Delegates with no second message and no listener for it.
     */
    public static void setWirteAlertDialog(final AlertDialog dialog, String title, String message, OnClickListener goListener, OnClickListener noListener, boolean isrequest) {
        setWirteAlertDialog(dialog,  title, message, null, goListener, noListener, null, isrequest);
    }

    /**
     * Delegates with a second message but no listener for it.
     */
    public static void setWirteAlertDialog(final AlertDialog dialog, String title, String message, String message_2, OnClickListener goListener, OnClickListener noListener, boolean isrequest) {
        setWirteAlertDialog(dialog,  title, message, message_2, goListener, noListener, null, isrequest);
    }


    /**
     * isrequest picks which dismiss-style button appears: true shows finish and hides no_update,
     * false does the reverse. Both buttons receive noListener, so whichever is visible behaves the
     * same.
     */
    public static void setWirteAlertDialog(final AlertDialog dialog, String title, String message, String message_2, OnClickListener goListener, OnClickListener noListener, OnClickListener Text_2Listener, boolean isrequest) {
        dialog.getWindow().setContentView(R.layout.upgrade_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button updateView = (Button) dialog.getWindow().findViewById(R.id.go_update);
        Button noupdateView = (Button) dialog.getWindow().findViewById(R.id.no_update);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        TextView messageView_2 = (TextView) dialog.getWindow().findViewById(R.id.message_2);
        if (isrequest) {
            finishView.setVisibility(View.VISIBLE);
            noupdateView.setVisibility(View.GONE);
        } else {
            noupdateView.setVisibility(View.VISIBLE);
            finishView.setVisibility(View.GONE);
        }
        // Each message view is hidden when its text is null or empty, so the layout collapses
        // around it.
        if (!StringHelper.isNullOrEmpty(message_2)) {
            messageView_2.setVisibility(View.VISIBLE);
            messageView_2.setText(message_2);
        } else {
            messageView_2.setVisibility(View.GONE);
        }
        titleView.setText(title);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        updateView.setOnClickListener(goListener);
        noupdateView.setOnClickListener(noListener);
        finishView.setOnClickListener(noListener);
        // The second message can act as a link: with a listener it is underlined to look
        // clickable, and with a null listener it stays plain.
        messageView_2.setOnClickListener(Text_2Listener);
        if (Text_2Listener != null)
            messageView_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


    }

    /**
     * Only the ok button is wired, and it always just dismisses, so the caller gets no callback
     * from it.
     */
    public static void setHeadLineAlertDialog(final AlertDialog dialog, String title, String message) {
        dialog.getWindow().setContentView(R.layout.headline_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button okbtnView = (Button) dialog.getWindow().findViewById(R.id.btn_ok);
        titleView.setText(title);
        messageView.setText(message);
        okbtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each of the three buttons gets its own caller listener. A null listener leaves that button
     * doing nothing on click.
     */
    public static void setThreeButAndText(final AlertDialog dialog, final String title, final String message, OnClickListener goListener, OnClickListener noListener, OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.new_upgrade_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button updateView = (Button) dialog.getWindow().findViewById(R.id.go_update);
        Button noupdateView = (Button) dialog.getWindow().findViewById(R.id.no_update);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        titleView.setText(title);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        updateView.setOnClickListener(goListener);
        noupdateView.setOnClickListener(noListener);
        finishView.setOnClickListener(finishListener);

    }

    /**
     * Binds noListener to the done button and finishListener to the finish button. Both labels
     * come from the layout itself.
     */
    public static void setTowButAndText(final AlertDialog dialog, final String title, final String message, OnClickListener noListener, OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.tow_btn_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button doneView = (Button) dialog.getWindow().findViewById(R.id.done);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        titleView.setText(title);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        doneView.setOnClickListener(noListener);
        finishView.setOnClickListener(finishListener);
    }

    /**
     * With a null listener, finish falls back to dismissing the dialog, so the single button
     * always closes it unless the caller supplies other behaviour.
     */
    public static void setOneButAndText(final AlertDialog dialog, String title, String message, OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.one_btn_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        titleView.setText(title);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (finishListener == null) {
            finishView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else
            finishView.setOnClickListener(finishListener);
    }

    /**
     * Behaves like setOneButAndText but uses the centred one-button layout.
     */
    public static void setOneButAndTextAlert(final AlertDialog dialog, String title, String message, OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.one_btn_center_dialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        titleView.setText(title);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (finishListener == null) {
            finishView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            finishView.setOnClickListener(finishListener);
        }
    }

    /**
     * The returned string is read once, right after the layout is set and before the user can
     * type, so it holds only the layout's initial text. Input typed later is available only by
     * reading the edit field again, for example from a listener.
     */
    public static String setOneButAndRdit(AlertDialog dialog, String title, final OnClickListener finishListener, final OnClickListener submitListener) {
        dialog.getWindow().setContentView(R.layout.tow_edit_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        final EditText rditView = (EditText) dialog.getWindow().findViewById(R.id.edit);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        final Button doneView = (Button) dialog.getWindow().findViewById(R.id.done);
        titleView.setText(title);
        finishView.setOnClickListener(finishListener);
        doneView.setOnClickListener(submitListener);
        return rditView.getText().toString().trim();

    }


    /**
     * dialog.findViewById searches the same window as getWindow().findViewById, so both lookups
     * find views of the new layout.
     */
    public static void setOneButAndNotitle(final AlertDialog dialog, String messge, OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.notitle_one_btn_alertdialog);
        TextView textView = (TextView) dialog.findViewById(R.id.message);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        textView.setText(messge);
        finishView.setOnClickListener(finishListener);
    }

    /**
     * Same as above, plus a caller-chosen label for the single button.
     */
    public static void setOneButAndNotitle(final AlertDialog dialog, String messge, String text, OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.notitle_one_btn_alertdialog);
        TextView textView = (TextView) dialog.findViewById(R.id.message);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        textView.setText(messge);
        finishView.setText(text);
        finishView.setOnClickListener(finishListener);
    }

    /**
     * Left maps to the finish button and right to the done button, each with its own label and
     * listener.
     */
    public static void setTowButAndText(final AlertDialog dialog, final String title, final String message, String leftStr, String rightStr, OnClickListener leftListener, OnClickListener rightListener) {
        dialog.getWindow().setContentView(R.layout.tow_btn_alertdialog);
        TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.title);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.message);
        Button leftView = (Button) dialog.getWindow().findViewById(R.id.finish);
        Button rightView = (Button) dialog.getWindow().findViewById(R.id.done);
        titleView.setText(title);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        leftView.setText(leftStr);
        rightView.setText(rightStr);
        leftView.setOnClickListener(leftListener);
        rightView.setOnClickListener(rightListener);
    }

    /**
     * 设置无标题的双按钮对话框
     */
    public static void setTowButAndNotitle(AlertDialog dialog, String messge, String rightbtn, String leftbtn, OnClickListener rightListener, OnClickListener leftListener) {
        // The message is written into the view whose id is title.
        dialog.getWindow().setContentView(R.layout.notitle_tow_btn_alertdialog);
        TextView textView = (TextView) dialog.findViewById(R.id.title);
        Button finishView = (Button) dialog.getWindow().findViewById(R.id.finish);
        Button doneView = (Button) dialog.getWindow().findViewById(R.id.done);
        textView.setText(messge);
        finishView.setText(rightbtn);
        doneView.setText(leftbtn);
        // Labels start as rightbtn on finish and leftbtn on done, then swap only when both are
        // non-empty. Listeners never swap: finish always runs leftListener and done runs
        // rightListener. For example, rightbtn "OK" with leftbtn "Cancel" shows Cancel on finish.
        // With leftbtn empty, finish shows "OK" and still runs leftListener.
        if (!StringHelper.isNullOrEmpty(rightbtn) && !StringHelper.isNullOrEmpty(leftbtn)) {
            finishView.setText(leftbtn);
            doneView.setText(rightbtn);
        }
        finishView.setOnClickListener(leftListener);
        doneView.setOnClickListener(rightListener);
    }

    /**
     * firstbtn and secbtn are string resource ids passed to setText(int). A secbtn below 1 hides
     * the second button, so 0 gives a one-button dialog. The blue tint and second listener apply
     * only when that button is shown.
     */
    public static void setTwoButAndNotitle(AlertDialog dialog, int firstbtn, int secbtn, OnClickListener firstListener, OnClickListener secListener) {
        dialog.getWindow().setContentView(R.layout.three_list_alertdialog);
        Button noupdateView = (Button) dialog.getWindow().findViewById(R.id.no_update);
        Button updateView = (Button) dialog.getWindow().findViewById(R.id.go_update);
        noupdateView.setText(firstbtn);
        if (secbtn < 1)
            updateView.setVisibility(View.GONE);
        else {
            updateView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.blue_color));
            updateView.setText(secbtn);
            updateView.setOnClickListener(secListener);
        }
        noupdateView.setOnClickListener(firstListener);
    }

    /**
     * Only the ok button is wired, and whether it dismisses depends on the listener.
     */
    public static void registDai(AlertDialog dialog, final OnClickListener listener) {
        dialog.getWindow().setContentView(R.layout.regist_dailog_layout);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(listener);

    }

    /**
     * 添加好友 Dialog
     */
    public static void AddFriend(AlertDialog dialog, Login login, OnClickListener agreeListener, OnClickListener refuseListener) {
        dialog.getWindow().setContentView(R.layout.add_friend_dialog_layout);
        AsyncImageView useFace = (AsyncImageView) dialog.findViewById(R.id.my_profile_avatar);
        TextView useName = (TextView) dialog.findViewById(R.id.username);
        TextView userinfo = (TextView) dialog.findViewById(R.id.userinfo);
        TextView sign = (TextView) dialog.findViewById(R.id.sign);
        Button agree = (Button) dialog.findViewById(R.id.agree);
        Button refuse = (Button) dialog.findViewById(R.id.refused);
        // With a null login the layout's own contents stay, but both buttons are still wired.
        if (login != null) {

            // userFace is preferred. FaceImage is used whenever userFace is null or empty, without
            // its own check.
            if (!StringHelper.isNullOrEmpty(login.userFace)) {
                useFace.setRemoteImageURL(login.userFace);
            } else useFace.setRemoteImageURL(login.FaceImage);
            // First and last name are joined with no separator, and the joined text is what gets
            // tested, so the name view is left alone only when that joined text is empty.
            if (!StringHelper.isNullOrEmpty(login.firstName + login.lastName))
                useName.setText(login.firstName + login.lastName);
            if (!StringHelper.isNullOrEmpty(login.userCountry))
                userinfo.setText(login.userCountry);
            // The sign is set without a check, so a null or empty sign clears the layout's text.
            sign.setText(login.userSign);
        }
        agree.setOnClickListener(agreeListener);
        refuse.setOnClickListener(refuseListener);
    }

    /**
     * 显示无按钮窗口
     */
    public static void setNoButNoTitleAndTextAlert(final AlertDialog dialog, String message) {
        // Shows only the message, without the OK button.
        setNoButNoTitleAndTextAlert(dialog, message, false);
    }

    /**
     * 显示无按钮窗口
     *
     * @param isShowOk 控制是否显示OK按钮
     */
    public static void setNoButNoTitleAndTextAlert(final AlertDialog dialog, String message, boolean isShowOk) {
        dialog.getWindow().setContentView(R.layout.no_btn_no_title_center_dialog);
        // In this layout the message view has the id title.
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.title);
        // The button row is made visible only when isShowOk is true. Otherwise it keeps the
        // visibility set in the layout. When shown, its OK button always just dismisses.
        if (isShowOk) {
            LinearLayout btn_layout = (LinearLayout) dialog.getWindow().findViewById(R.id.btn_layout);
            btn_layout.setVisibility(View.VISIBLE);
            Button ok_btn = (Button) btn_layout.findViewById(R.id.ok_btn);
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

    }

    /**
     * integral is shown as given, with no empty check, unlike the message. No button is wired
     * here, so closing the dialog is left to the caller or the dialog's own cancel handling.
     */
    public static void setRewardAlert(final AlertDialog dialog, String integral, String message) {
        dialog.getWindow().setContentView(R.layout.reward_dialog_main);
        TextView reward_integral = (TextView) dialog.getWindow().findViewById(R.id.reward_integral);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.reward_msg);
        reward_integral.setText(integral);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * The done and finish buttons get their listeners before the message is filled, and nothing
     * here dismisses the dialog by itself.
     */
    public static void setTwoButNoTitleAndTextAlert(AlertDialog dialog, String message,OnClickListener doneListener,OnClickListener finishListener) {
        dialog.getWindow().setContentView(R.layout.two_btn_no_title_center_dialog);
        TextView messageView = (TextView) dialog.getWindow().findViewById(R.id.title);
        Button done_btn = (Button) dialog.getWindow().findViewById(R.id.done);
        done_btn.setOnClickListener(doneListener);
        Button finish_btn = (Button) dialog.getWindow().findViewById(R.id.finish);
        finish_btn.setOnClickListener(finishListener);
        if (!StringHelper.isNullOrEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }
}
