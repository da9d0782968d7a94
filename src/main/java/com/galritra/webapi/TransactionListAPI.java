/*
 * Fetches one page of transactions for a user, optionally preceded by a separate overview request,
 * and returns both in a single WebAPIResult. When mGetOverviewAndList is set, InvokeWebAPI first
 * posts uid and langue to the overview endpoint and records that call's code and message. It then
 * always posts the filter and paging fields to the list endpoint. The outcome of the first call
 * decides whether the second may overwrite code and message. The payload is either an
 * OverviewAndTransaction pairing both parts or the bare transaction list. Any IO, HTTP or JSON
 * error in either call aborts the task with WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.entity.Overview;
import com.galritra.entity.OverviewAndTransaction;
import com.galritra.entity.TransactionSummary;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.util.StringHelper;
import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class TransactionListAPI extends WebAPITask {

	private static final String API_PATH = "User/UserMobile.ashx?source=gettransactionlist";
	private static final String ORVERVIEW_API_PATH = "User/UserMobile.ashx?source=getoverviewinfo";
	private static final int DEFAULT_PAGE_SIZE = 10;

	private String mUserId;
	private String mLanguage = "en";
	private String mTransStatus = "0";
	private String mFromDate;
	private String mToDate;
	private boolean mGetOverviewAndList = false;
	// 默认为 0
	private String mType = "0";
	// 订单号
	private String mOrderNumber;
	// 最大金额
	private BigDecimal mMaxAmout;
	// 最小金额
	private BigDecimal mMinAmout;
	/**
	 * Both are zero until set; the getters below map them to usable defaults.
	 */
	private int mCurrentPage;
	private int mPageSize;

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

	public String getTransStatus() {
		return mTransStatus;
	}

	public void setTransStatus(String mStatus) {
		this.mTransStatus = mStatus;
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
		// Pages are 1-based: an unset page (0) is sent as page 1.
		return (mCurrentPage >= 1) ? mCurrentPage : 1;
	}

	public void setCurrentPage(int mCurrentPage) {
		// Values below 1 are ignored and the previous page is kept.
		if (mCurrentPage >= 1)
			this.mCurrentPage = mCurrentPage;
	}

	public int getPageSize() {
		// A page size that is unset or not positive sends DEFAULT_PAGE_SIZE, so a fresh task asks
		// for 10 rows.
		return (mPageSize <= 0) ? DEFAULT_PAGE_SIZE : mPageSize;
	}

	public void setPageSize(int mPageSize) {
		if (mPageSize > 0)
			this.mPageSize = mPageSize;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public String getOrderNumber() {
		return mOrderNumber;
	}

	public void setOrderNumber(String mOrderNumber) {
		this.mOrderNumber = mOrderNumber;
	}

	public BigDecimal getMinAmout() {
		return mMinAmout;
	}

	public void setMinAmout(BigDecimal minAmout) {
		mMinAmout = minAmout;
	}

	public BigDecimal getMaxAmout() {
		return mMaxAmout;
	}

	public void setMaxAmout(BigDecimal maxAmout) {
		this.mMaxAmout = maxAmout;
	}

	@Override
	protected WebAPIResult InvokeWebAPI(Object... states)
			throws WebAPIException {
		PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
		WebAPIResult result = new WebAPIResult();
		// Stays null unless the overview call succeeds; in overview mode it is passed on to the
		// caller either way.
		Overview overview = null;
		List<TransactionSummary> listTrans = new LinkedList<TransactionSummary>();
		// An exception in this block stops the task before the list request is sent.
		if (mGetOverviewAndList) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("uid", mUserId));
			params.add(new BasicNameValuePair("langue", mLanguage));
			try {
				String rawResult = httpClient.post(
						WebAPIManager.sWebAPIRootUrl + ORVERVIEW_API_PATH, params);
				WebAPIResultParserQY<WeakJSONObject> parser = new WebAPIResultParserQY<WeakJSONObject>(
						rawResult,
						WebAPIResultParserQY.APIDataType.WeakJSONObject);
				if (!parser.parse())
					throw new WebAPIException("unknown server response format");

				result.message = parser.getMessage();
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
		params.add(new BasicNameValuePair("type", String.valueOf(mType)));
		params.add(new BasicNameValuePair("status", String
				.valueOf(mTransStatus)));
		// Each filter key is always sent; when the value is unset, an empty string is sent in its
		// place.
		if (!StringHelper.isNullOrEmpty(mFromDate))
			params.add(new BasicNameValuePair("time_from", mFromDate));
		else params.add(new BasicNameValuePair("time_from", ""));

		if (!StringHelper.isNullOrEmpty(mToDate))
			params.add(new BasicNameValuePair("time_to", mToDate));
		else params.add(new BasicNameValuePair("time_to", ""));

		if (!StringHelper.isNullOrEmpty(mOrderNumber))
			params.add(new BasicNameValuePair("order_num", mOrderNumber));
		else params.add(new BasicNameValuePair("order_num", ""));

		// Amount bounds are sent only when strictly above zero. A bound of 0 or below is sent as
		// empty, while 12.50 is sent as 12.50.
		if (mMinAmout != null
				&& BigDecimal.valueOf(0).compareTo(mMinAmout) < 0)
			params.add(new BasicNameValuePair("amount_min", String
					.valueOf(mMinAmout)));
		else
            params.add(new BasicNameValuePair("amount_min", ""));

		if (mMaxAmout != null
				&& BigDecimal.valueOf(0).compareTo(mMaxAmout) < 0)
			params.add(new BasicNameValuePair("amount_max", String
					.valueOf(mMaxAmout)));
        else
            params.add(new BasicNameValuePair("amount_max", ""));

		params.add(new BasicNameValuePair("page_num", String
				.valueOf(getCurrentPage())));

		params.add(new BasicNameValuePair("page_size", String
				.valueOf(getPageSize())));
		try {
			String rawResult = httpClient.post(WebAPIManager.sWebAPIRootUrl
					+ API_PATH, params);
			WebAPIResultParserQY<WeakJSONArray> parser = new WebAPIResultParserQY<WeakJSONArray>(
					rawResult, WebAPIResultParserQY.APIDataType.WeakJSONArray);
			if (!parser.parse())
				throw new WebAPIException("unknown server response format");

			// In overview mode a failed overview keeps its own message and code. The list reply
			// may replace them only when the overview succeeded or was not requested.
			if (!mGetOverviewAndList
					|| (mGetOverviewAndList && result.code == WebAPIResult.CODE_SUCCESS))
				result.message = parser.getMessage();

			if (parser.isSuccess()) {
				WeakJSONArray dataArray = parser.getData();
				int len = dataArray.length();
				// Each element is converted in order, so the list keeps the server's ordering.
				for (int i = 0; i < len; i++) {
					listTrans.add(TransactionSummary.fromQYJSON(dataArray
							.getWeakJSONObject(i)));
				}
				// For instance, an overview status of 2 sets code 400; a successful list reply
				// then fills the rows but leaves the code at 400.
				if (!mGetOverviewAndList
						|| (mGetOverviewAndList && result.code == WebAPIResult.CODE_SUCCESS))
					result.code = WebAPIResult.CODE_SUCCESS;
			} else if (parser.isBizLogicError()) {
				// A business error in the list overrides whatever code the overview produced; for
				// example, 200 from a successful overview becomes 400.
				result.code = WebAPIResult.CODE_LOGIC_FAILED;
			}
		} catch (IOException e) {
			throw new WebAPIException(e);
		} catch (HttpException e) {
			throw new WebAPIException(e);
		} catch (JSONException e) {
			throw new WebAPIException(e);
		}
		// In overview mode the caller receives both parts even when one of them failed, so
		// overviewObj may be null and the list may be empty.
		if (mGetOverviewAndList) {
			OverviewAndTransaction info = new OverviewAndTransaction();
			info.overviewObj = overview;
			info.transactionSummaryList = listTrans;
			result.data = info;
		} else {
			result.data = listTrans;
		}

		return result;
	}

}
