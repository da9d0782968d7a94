package com.galritra.entity.chat;

/**
 * Reply of creating a three-party product chat; no caller reads its content.
 */
public class ThreeChatRoom {
}
