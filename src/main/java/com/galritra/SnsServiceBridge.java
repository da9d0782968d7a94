/*
 * Wraps an ISnsService binder so callers can ping it, send a receipt and set the current chat node
 * without handling RemoteException. Failures are logged under the SnsService class name.
 */
package com.galritra;

import android.os.RemoteException;
import android.util.Log;

import com.galritra.service.ISnsService;
import com.galritra.service.SnsService;

/**
 * 本模块用于给外部模块提供调用SnsServiceBridge的相应接口
 */
public class SnsServiceBridge {

    /**
     * 模块的标记
     */
    private static final String TAG = SnsService.class.getSimpleName();

    /**
     * 接口定义模块
     */
    ISnsService mServiceInterface;

    /**
     * 模块的构造函数
     */
    public SnsServiceBridge(ISnsService svcInterface) {
        this.mServiceInterface = svcInterface;
    }

    /**
     * 返回服务的 ping 结果，调用失败时返回 false
     */
    public boolean pingService() {
        boolean bPing = false;
        try {
            Log.e(TAG, "pingService, success");
            bPing = mServiceInterface.pingService();
        } catch (RemoteException e) {
            Log.e(TAG, "pingService, IPC failed,RemoteException " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, "pingService, IPC failed, Exception " + e.getMessage(), e);
        }
        return bPing;
    }

    /**
     * 发送回执包
     */
    public void sendReceipt(String packetId, String rawFromJID, String rawToJID){
        try{
            this.mServiceInterface.sendReceipt(packetId, rawToJID, rawFromJID);
        }catch (RemoteException e) {
            Log.e(TAG, "sendReceipt, IPC failed, " + e.getMessage(), e);
        }
    }


	/**
	 * Only RemoteException is caught here, so other runtime exceptions from the service call reach
	 * the caller.
	 */
	public void setCurrentChatWithJIDNode(String currentChatWithJIDNode){
		try{
			this.mServiceInterface.setCurrentChatWithJIDNode(currentChatWithJIDNode);
		}catch (RemoteException e) {
			Log.e(TAG, "setCurrentChatWithJIDNode, IPC failed, " + e.getMessage(), e);
		}
	}


}
