/*
 * Looks up one order's details through the shared GalriTraInfo object rather than posting a
 * request here, then translates the order's state block into a WebAPIResult with a success or
 * logic-failed code.
 */
package com.galritra.webapi;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.entity.OrderDetail;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

/**
 * 获取订单详情
 *
 */
public class OrderDetailAPI extends WebAPITask {
	private String mOrderDetailId;

	public String getOrderDetailId() {
		return mOrderDetailId;
	}

	public void setOrderDetailId(String mOrderDetailId) {
		this.mOrderDetailId = mOrderDetailId;
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... objects)
			throws WebAPIException {
		WebAPIResult result = new WebAPIResult();
		try {
			OrderDetail orderDetail = GalriTraCommon.getGalriTraInfo()
					.getOrderDetail(mOrderDetailId);
			// A null detail is treated like an unreadable reply and aborts the task.
			if (orderDetail == null) {
				throw new WebAPIException("unknown server response format");
			}

			// State code 0 is the only success case; a missing state block counts as failure.
			if (orderDetail.mState != null && orderDetail.mState.code == 0) {
				result.code = WebAPIResult.CODE_SUCCESS;
				result.data = orderDetail;
			} else {
				// The server's error text is preferred, and the localized load_error string is
				// used only when that text is null or empty.
				if (orderDetail.mState != null
						&& orderDetail.mState.errorMsg != null
						&& !orderDetail.mState.errorMsg.equals("")) {
					result.code = WebAPIResult.CODE_LOGIC_FAILED;
					result.message = orderDetail.mState.errorMsg;
				} else {
					result.code = WebAPIResult.CODE_LOGIC_FAILED;
					result.message = StringsApp.getInstance().getString(R.string.load_error);
				}
			}
			return result;
		} catch (GalriTraException e) {
			// The stack trace is printed before wrapping, so the cause is both logged and handed
			// back to the caller.
			e.printStackTrace();
			throw new WebAPIException(e);
		}
	}
}
