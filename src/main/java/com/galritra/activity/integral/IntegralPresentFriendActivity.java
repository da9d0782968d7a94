/*
 * Lets the user give some of their points to a chosen contact. The starting balance comes from the
 * "count" intent extra. The user sets the amount by typing or with the add and reduce buttons,
 * picks a friend through the contacts screen, whose answer arrives in onActivityResult, and
 * confirms in a dialog. SubmitTask then sends the donation in the background. A text watcher keeps
 * the field between 1 and the balance when the balance is above zero, and keeps the buttons
 * enabled only when a step or a submit is possible. After a successful submit, the local balance
 * is lowered and shown again.
 */
package com.galritra.activity.integral;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.ContactsNewTab;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.Login;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

public class IntegralPresentFriendActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {
    private Context context;
    /**
     * Request code that ties the contacts screen's result back to this activity in
     * onActivityResult.
     */
    private final int GET_USER_RESOULT = 7512;
    /**
     * Points the user can still give: read once from the intent, 0 if the extra is absent, and
     * lowered after each successful donation.
     */
    private int amount;
    /**
     * Recipient picked on the contacts screen; null until one is chosen, and both the watcher and
     * onSubmit refuse to submit while it is null.
     */
    private Login friend;
    private EditText editText;
    private TextView add;
    private TextView reduce;
    private TextView friendText;
    private TextView countText;
    private Button integral_friend_submit;

    @Override
    protected int mainLayout() {
        return R.layout.integral_friend;
    }

    @Override
    protected void initData() {
        context = this;
        amount = getIntent().getIntExtra("count", 0);
    }

    @Override
    protected void initView() {
        setNavRightBtnImageRes(R.drawable.certificationico);
        editText = (EditText) findViewById(R.id.integral_count_edit);
        setNavigationTitle(R.string.intergral_friend);
        countText = (TextView) findViewById(R.id.integral_friend_amount);
        countText.setText(String.valueOf(amount));
        add = (TextView) findViewById(R.id.integral_add);
        reduce = (TextView) findViewById(R.id.integral_reduce);
        add.setOnClickListener(this);
        reduce.setOnClickListener(this);
        friendText = (TextView) findViewById(R.id.integral_friend_text);
        integral_friend_submit = (Button) getView(R.id.integral_friend_submit);
        integral_friend_submit.setOnClickListener(this);
        findViewById(R.id.integral_choose_friend_layout).setOnClickListener(this);
        setNavRightBtnVisibility(View.VISIBLE);
        // With no points to give, the field starts at "0"; otherwise its text is left as the
        // layout sets it.
        if (amount == 0)
            editText.setText("0");
    }

    @Override
    protected void onNavRightBtnClick() {
        startActivity(new Intent(context, IntegralPresentRecordActivity.class));
    }

    @Override
    protected void initVoid() {
        // Sets the initial button states before the watcher exists. An empty field counts as 0.
        int count = parseCount(editText.getText().toString());
        reduce.setEnabled(count > 0);
        add.setEnabled(count < amount);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Integer.valueOf throws on empty or non-numeric text, so an empty field skips
                    // every update below until a number is entered; the catch only logs.
                    int count = Integer.valueOf(editText.getText().toString());
                    reduce.setEnabled(count > 0);
                    add.setEnabled(count < amount);
                    integral_friend_submit.setEnabled(count > 0 && friend != null);
                    // Setting the text from inside afterTextChanged runs this watcher again with
                    // the new value, which then recomputes the buttons. Example: with a balance of
                    // 5, typing 8 is rewritten to 5, and the second pass enables reduce and
                    // disables add.
                    if (count > amount) {
                        editText.setText(String.valueOf(amount));
                    }
                    // Example: with a balance of 5, typing 0 is rewritten to 1. With a balance of
                    // 0 the field may stay at 0, so submit stays disabled.
                    if (count < 1 && amount > 0) {
                        editText.setText(String.valueOf("1"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.integral_choose_friend_layout:
                Intent toChooseUserIntent = new Intent(context, ContactsNewTab.class);
                toChooseUserIntent.putExtra("type", 5);
                startActivityForResult(toChooseUserIntent, GET_USER_RESOULT);
                break;
            case R.id.integral_reduce:
                // Reduce and add only step the text by one, and the watcher clamps the result and
                // refreshes the buttons. An empty field counts as 0 here.
                int count = parseCount(editText.getText().toString());
                count--;
                editText.setText(String.valueOf(count));
                break;
            case R.id.integral_add:
                int countAdd = parseCount(editText.getText().toString());
                countAdd++;
                editText.setText(String.valueOf(countAdd));
                break;
            case R.id.integral_friend_submit:
                onSubmit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so a cancelled pick keeps any friend chosen earlier.
        if (-1 == resultCode) {
            switch (requestCode) {
                case GET_USER_RESOULT:
                    friend = (Login) data.getSerializableExtra("user");
                    if (friend != null) {
                        friendText.setText(friend.getShowName());
                        // Picking a friend does not change the text, so the watcher will not run
                        // again; submit is enabled here instead.
                        integral_friend_submit.setEnabled(parseCount(editText.getText().toString()) > 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void onSubmit() {
        if (friend != null) {
            final String countS = editText.getText().toString();
            // A zero or unparsable amount does nothing, so no dialog appears. The dialog inserts
            // countS exactly as typed.
            if (parseCount(countS) != 0) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                AlertDialogUtil.setTowButAndNotitle(dialog, String.format(getResources().getString(R.string.intergral_friend_dialog), countS), getString(R.string.submit), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // countS was captured when submit was pressed, so edits made while the
                        // dialog is open do not change what is sent.
                        new SubmitTask(countS).execute();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns 0 for empty or non-numeric text, so the button handlers and the submit check treat
     * such input as nothing.
     */
    private int parseCount(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class SubmitTask extends AsyncTask<Object, Object, String> {
        String countS;

        public SubmitTask(String countS) {
            this.countS = countS;
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // Sends the sender's id, the friend's id and the amount as the raw typed string.
                String jsonStr = GalriTraCommon.getGalriTraInfo().DonationIntegral(getLoginInfo().userID, friend.userID, countS);
                if (jsonStr != null) {
                    return jsonStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure returns null, which onPostExecute passes over without a message.
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.chat_group_loading));
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            if (!StringHelper.isNullOrEmpty(result)) {
                OstateNomalEntity ostateNomalEntity = new OstateNomalEntity(result);
                // A nonzero code means the server refused; its message is shown only if it has
                // one, and the balance is left alone.
                if (ostateNomalEntity.code != 0) {
                    if (!StringHelper.isNullOrEmpty(ostateNomalEntity.message)) {
                        showToast(ostateNomalEntity.message);
                    }
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    AlertDialogUtil.setNoButNoTitleAndTextAlert(dialog, getString(R.string.intergral_friend_success));
                    // Only the shown balance changes now. The watcher reads the new amount on the
                    // next text change. Example: a balance of 20 minus a donation of 5 shows 15.
                    amount -= Integer.valueOf(countS);
                    countText.setText(String.valueOf(amount));
                }
            }

        }
    }
}
