package com.galritra.entity.chat;

import java.util.List;

/**
 * A page of chat history: each entry is one message in its JSON form.
 */
public class MsgData {
    public List<String> ContentJson;
}
