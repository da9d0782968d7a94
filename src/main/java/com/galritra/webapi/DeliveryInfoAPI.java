/*
 * Tracks one order through GalriTraCommon and maps the returned DeliveryInfo into a WebAPIResult.
 * setOrderId returns this, so the id can be set in the same expression that creates the task.
 */
package com.galritra.webapi;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.entity.DeliveryInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

public class DeliveryInfoAPI extends WebAPITask {

    private String mOrderId;

    public String getOrderId() {
        return mOrderId;
    }

    public DeliveryInfoAPI setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
        return this;
    }

    @Override
    protected WebAPIResult InvokeWebAPI(Object... unused)
            throws WebAPIException {

        WebAPIResult res = new WebAPIResult();
        try {
            DeliveryInfo deliveryInfo = GalriTraCommon.getGalriTraInfo()
                    .trackOrder(mOrderId);
            // A null DeliveryInfo counts as a malformed reply and is thrown, not returned.
            if (deliveryInfo == null)
                throw new WebAPIException("unknown server response format");

            // State code 0 means success, with the DeliveryInfo as data. Any other case gives
            // CODE_LOGIC_FAILED with the server's errorMsg when it is non-empty. When the state or
            // its message is missing or empty, the localized load_error string is used instead.
            if (deliveryInfo.mState != null
                    && deliveryInfo.mState.code == 0) {
                res.code = WebAPIResult.CODE_SUCCESS;
                res.data = deliveryInfo;
            } else if (deliveryInfo.mState != null && deliveryInfo.mState.errorMsg != null && !deliveryInfo.mState.errorMsg.equals("")) {
                res.code = WebAPIResult.CODE_LOGIC_FAILED;
                res.message = deliveryInfo.mState.errorMsg;
            }else{
                res.code = WebAPIResult.CODE_LOGIC_FAILED;
                res.message = StringsApp.getInstance().getString(R.string.load_error);
            }
        } catch (GalriTraException e) {
            // A GalriTraException from the tracking call is printed, then rethrown wrapped in
            // WebAPIException.
            e.printStackTrace();
            throw new WebAPIException(e);
        }
        return res;
    }
}
