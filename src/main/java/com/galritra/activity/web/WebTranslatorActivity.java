/*
 * Shows a translator list page and, when the page reports a choice through chooseTranslator,
 * starts a ChooseTranslatorTask. It then posts a system message, broadcasts a chat refresh and
 * closes. The launching Intent decides which chat context goes with the task: a product room id,
 * another user to open a room with, or an existing message.
 */
package com.galritra.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.ChooseTranslatorTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;

public class WebTranslatorActivity extends WebBaseJsActivity {


    private Boolean iscopy = false;
    private boolean isCreatRoom;
    private Login choosenTranslator;
    private boolean isProductChat;
    private String roomname;
    SendMsgHelper sendMsgHelper;
    private Login other_user;
    private MessageInfo msg;
    private String productRoomId;
    private Context mcontext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWebView looks up R.id.MyWebView in this layout, so the content view is set before
        // the base onCreate runs.
        setContentView(R.layout.o2owebview);
        super.onCreate(savedInstanceState);
        initdata();

    }

    private void initdata() {
        sendMsgHelper = new SendMsgHelper(this);

        // Both flags default to false, and product chat takes precedence, so isCreatRoom is
        // ignored when isProductChat is set. Only the fields for the chosen case are filled; the
        // others stay null.
        isCreatRoom = getIntent().getBooleanExtra("isCreatRoom", false);
        isProductChat = getIntent().getBooleanExtra("isProductChat", false);
        if (isProductChat) {
            productRoomId = getIntent().getStringExtra("RoomId");
            // iscopy is true only for product chat and is passed straight to the task.
            iscopy = true;
        } else {
            if (isCreatRoom) {
                other_user = (Login) getIntent().getSerializableExtra("Login");
            } else {
                msg = (MessageInfo) getIntent().getSerializableExtra("MessageInfo");
            }
        }


    }

    @Override
    protected void addJavascriptInterface() {

    }

    @Override
    protected void initWebView() {
        mWebView = (WebView) findViewById(R.id.MyWebView);

    }

    @Override
    protected String getUrl() {
        return "http://oc.shopapp.example/Translator/Index";
    }

    @Override
    protected void chooseTranslator(String username) {
        Log.e("chooseTranslator", username);
        // The task receives every context field at once, including the ones left null for the
        // cases that do not apply.
        ChooseTranslatorTask chooseTranslatorTask = new ChooseTranslatorTask(StringsApp.getInstance(), username, isCreatRoom, isProductChat, other_user, msg, productRoomId, iscopy);
        chooseTranslatorTask.execute();

        // A system message is sent only for product chat (to the room id) or room creation (to the
        // other user's uid). The existing-message case sends none. With isCreatRoom set,
        // other_user must have been supplied in the Intent.
        if (isProductChat) {
            sendMsgHelper.sendSystemMsg(productRoomId, 1, 301);
        } else if (isCreatRoom) {
            sendMsgHelper.sendSystemMsg(other_user.uid, 0, 301);
        }
        sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));

        finish();
    }


}
