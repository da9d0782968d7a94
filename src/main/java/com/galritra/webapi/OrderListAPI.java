/*
 * Loads a page of the user's orders, and can first load the overview summary, through sequential
 * POSTs parsed by the QY parser. When mGetOverviewAndList is set, the overview call runs first,
 * and its outcome decides whether the later list call may set the success code and message. The
 * list call runs in both modes. Result data is either a plain List of NewOrder or an
 * OverviewAndOrderList bundling both, so callers must cast according to the flag they set. Paging
 * values pass through getCurrentPage and getPageSize, which substitute 1 and 10 when nothing valid
 * was set.
 */
package com.galritra.webapi;

import com.galritra.entity.NewOrder;
import com.galritra.entity.Overview;
import com.galritra.entity.OverviewAndOrderList;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.StringHelper;
import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 获取订单列表
 * 
 */
public class OrderListAPI extends WebAPITask {
	private static final String API_PATH = "User/UserMobile.ashx?source=getorderlist";
	private static final String ORVERVIEW_API_PATH = "User/UserMobile.ashx?source=getoverviewinfo";
	private static final int DEFAULT_PAGE_SIZE = 10;// 默认分页大小
	private String mUserId;
	/**
	 * Language "en" and status "0" are sent unless replaced; setting status to null or empty drops
	 * the appOrderStatus field entirely.
	 */
	private String mLanguage = "en";
	private String mOrderStatus = "0";
	private String mFromDate;
	private String mToDate;

	private boolean mGetOverviewAndList;// 是否同时获取“概览”和订单列表

	/**
	 * Stays 0 until a valid page is set, and getCurrentPage reports 0 as page 1.
	 */
	private int mCurrentPage;// 分页页码，大于等于1
	private int mPageSize;// 分页大小

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getLanguage() {
		return mLanguage;
	}

	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}

	public String getOrderStatus() {
		return mOrderStatus;
	}

	public void setOrderStatus(String mOrderStatus) {
		this.mOrderStatus = mOrderStatus;
	}

	public String getFromDate() {
		return mFromDate;
	}

	public void setFromDate(String mFromDate) {
		this.mFromDate = mFromDate;
	}

	public String getToDate() {
		return mToDate;
	}

	public void setToDate(String mToDate) {
		this.mToDate = mToDate;
	}

	public boolean isGetOverviewAndList() {
		return mGetOverviewAndList;
	}

	public void setGetOverviewAndList(boolean mGetOverviewAndList) {
		this.mGetOverviewAndList = mGetOverviewAndList;
	}

	public int getCurrentPage() {
		// Example: a fresh task returns 1, and after setCurrentPage(3) it returns 3.
		return mCurrentPage >= 1 ? mCurrentPage : 1;
	}

	public void setCurrentPage(int mCurrentPage) {
		// Values below 1 are ignored and keep the previous page rather than resetting it, so
		// setCurrentPage(0) after setCurrentPage(3) still sends page 3.
		if (mCurrentPage >= 1) {
			this.mCurrentPage = mCurrentPage;
		}
		
	}

	public int getPageSize() {
		// A fresh task reports 10; setPageSize(25) makes it 25, and the setter ignores zero or
		// negative sizes.
		return mPageSize <= 0 ? DEFAULT_PAGE_SIZE : mPageSize;
	}

	public void setPageSize(int mPageSize) {
		if (mPageSize > 0) {
			this.mPageSize = mPageSize;
		}
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... objects)
			throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		WebAPIResult result = new WebAPIResult();

		Overview overview = null;
		// Starts empty, so a failed list call still puts an empty list, not null, into the data.
		List<NewOrder> orderList = new LinkedList<NewOrder>();

		if (mGetOverviewAndList) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("uid", mUserId));
			params.add(new BasicNameValuePair("langue", mLanguage));
			try {
				String response = httpClient.post(
						"http://api.example/" + ORVERVIEW_API_PATH,
						(List) params);
				WebAPIResultParserQY<WeakJSONObject> parser = new WebAPIResultParserQY<WeakJSONObject>(
						response, WebAPIResultParserQY.APIDataType.WeakJSONObject);
				if (!parser.parse()) {
					throw new WebAPIException("unknown server response format");
				}
				result.message = parser.getMessage();
				// A reply that is neither a success nor a business logic error leaves result.code
				// as WebAPIResult initialised it, which then stops the list call below from
				// setting success.
				if (parser.isSuccess()) {
					overview = Overview.fromQYJSON(parser.getData());
					result.code = WebAPIResult.CODE_SUCCESS;
				} else if (parser.isBizLogicError()) {
					result.code = WebAPIResult.CODE_LOGIC_FAILED;
				}
			} catch (IOException e) {
				throw new WebAPIException(e);
			} catch (HttpException e) {
				throw new WebAPIException(e);
			} catch (JSONException e) {
				throw new WebAPIException(e);
			}
		}

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", mUserId));
		params.add(new BasicNameValuePair("langue", mLanguage));
		// Optional filters are added only when non-empty, so an unset date or status sends no such
		// field.
		if (!StringHelper.isNullOrEmpty(mOrderStatus)) {
			params.add(new BasicNameValuePair("appOrderStatus", mOrderStatus));
		}
		if (!StringHelper.isNullOrEmpty(mFromDate)) {
			params.add(new BasicNameValuePair("order_from", mFromDate));
		}
		if (!StringHelper.isNullOrEmpty(mToDate)) {
			params.add(new BasicNameValuePair("order_to", mToDate));
		}
		params.add(new BasicNameValuePair("page_num", String
				.valueOf(getCurrentPage())));
		params.add(new BasicNameValuePair("page_size", String
				.valueOf(getPageSize())));
		try {
			String response = httpClient
					.post("http://api.example/" + API_PATH, (List) params);
			WebAPIResultParserQY<WeakJSONArray> parser = new WebAPIResultParserQY<WeakJSONArray>(
					response, WebAPIResultParserQY.APIDataType.WeakJSONArray);
			if (!parser.parse()) {
				throw new WebAPIException("unknown server response format");
			}

			// 如果获取 “概览”信息 失败，则返回失败
			// 如果获取 “概览”信息 成功，则判断“概览”信息是否失败
			// 1.单独获取订单成功；2.跟着概览信息一块获取，则概览信息获取是否成功
			if (!mGetOverviewAndList
					|| (mGetOverviewAndList && result.code == WebAPIResult.CODE_SUCCESS)) {
				// When the overview is requested, the list message replaces the overview message
				// only if the overview succeeded; otherwise the overview's failure message is
				// kept.
				result.message = parser.getMessage();
			}

			if (parser.isSuccess()) {
				WeakJSONArray data = parser.getData();
				int len = data.length();
				// Each array element becomes one NewOrder, appended in server order; an empty
				// array leaves the list empty.
				for (int i = 0; i < len; i++) {
					NewOrder newOrder = NewOrder.valueOf(data
							.getWeakJSONObject(i));
					orderList.add(newOrder);
				}
				if (!mGetOverviewAndList
						|| (mGetOverviewAndList && result.code == WebAPIResult.CODE_SUCCESS)) {
					// Success is set only when no overview was requested or the overview
					// succeeded, so an overview failure persists even if the orders load.
					result.code = WebAPIResult.CODE_SUCCESS;
				}
			} else if (parser.isBizLogicError()) {
				// A business logic failure in the list call overrides an earlier overview success.
				result.code = WebAPIResult.CODE_LOGIC_FAILED;
			}
		} catch (IOException e) {
			throw new WebAPIException(e);
		} catch (HttpException e) {
			throw new WebAPIException(e);
		} catch (JSONException e) {
			throw new WebAPIException(e);
		}

		// 同时获取“概览”信息和订单列表
		if (mGetOverviewAndList) {
			// The bundle carries a null overview when the overview call did not succeed, alongside
			// whatever orders were loaded.
			OverviewAndOrderList info = new OverviewAndOrderList();
			info.overviewObj = overview;
			info.orderList = orderList;
			result.data = info;
		} else {
			result.data = orderList;
		}
		return result;
	}
}
