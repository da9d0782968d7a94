/*
 * Stand-in for ShareSDK (cn.sharesdk), not served by any registry. Plain stand-in: a message that the Yixin app hands back after
 * a share. No Yixin app is present, so none is ever made.
 */
package cn.sharesdk.yixin.utils;

public class YXMessage {
	YXMessage() {
	}
}
