/*
 * Packs a list of products into one JSON batch and posts it as the SampleList form field to the
 * product-sample stock endpoint. setUserID must be called before setSampleList, because the user
 * id is read while the string is built and also forms part of the batch number. InvokeWebAPI
 * reports success, or the server's failure code with its message, and wraps network and JSON
 * errors in WebAPIException.
 */
package com.galritra.webapi;

import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;
import com.galritra.product.Product;
import com.galritra.util.LogHelper;
import com.galritra.util.WeakJSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SimpleProductEnterStorageAPI extends WebAPITask {

    /**
     * 商品批量入库接口(表示样品入库)
     */

    private static final String TAG = SimpleProductEnterStorageAPI.class.getSimpleName();

    private String mUserID = null;
    private String mSampleList = null;

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    public String getSampleList() {
        return mSampleList;
    }

    private static final String API_PATH = "/User/UserMobile.ashx?source=outstockformyproductsample";

    /**
     * Produces exactly one entry in ProductList that holds every product id. For ids A1 and B2 and
     * user 7 the text is
     * {"UserID":"7","ProductList":[{"UnidCodeList":["A1","B2"],"BatchNo":"P-7-<time>"}]}, and an
     * empty list gives an empty UnidCodeList.
     */
    public void setSampleList(List<Product> productList) {
        StringBuffer itemJsonSB = new StringBuffer();

        itemJsonSB.append("{\"UserID\":\"");
        itemJsonSB.append(mUserID);
        itemJsonSB.append("\",");

        itemJsonSB.append("\"ProductList\":[");
        itemJsonSB.append("{"); // begin one item
        itemJsonSB.append("\"UnidCodeList\":[");
        int indexproduct = 0;

        for (Product product : productList) {
            // The counter decides whether a comma is needed, so only the first id is written
            // without a leading separator.
            if (indexproduct == 0) {
                itemJsonSB.append('\"');
            } else {
                itemJsonSB.append(",\"");
            }
            itemJsonSB.append(product.productId);
            itemJsonSB.append('\"');
            indexproduct++;
        }
        itemJsonSB.append("],");

        // The batch number carries the current local time to the second, so two batches built by
        // the same user within the same second get equal BatchNo values.
        Date date = new Date(System
                .currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String strCreatetime = dateFormat.format(date);
        itemJsonSB.append("\"BatchNo\":\"P-" + mUserID + "-" + strCreatetime
                + "\"");
        itemJsonSB.append("}"); // end one item

        itemJsonSB.append("]}");

        // Replaces any earlier list; the getter returns this serialized text, not the products.
        mSampleList = itemJsonSB.toString();

        LogHelper.i(TAG, "setSampleList :" + mSampleList);
    }

    @Override
    protected WebAPIResult InvokeWebAPI(Object... states)
            throws WebAPIException {
        PersistenceHttpClient httpClient = new PersistenceHttpClient(null);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("SampleList", mSampleList));
        try {
            String rawResult = httpClient.post(WebAPIManager.sWebAPIRootUrl
                    + API_PATH, params);

            WebAPIResultParserYL<WeakJSONObject> parser = new WebAPIResultParserYL<WeakJSONObject>(
                    rawResult, WebAPIResultParserYL.APIDataType.WeakJSONObject);
            if (!parser.parse())
                throw new WebAPIException("unknown server response format");

            WebAPIResult result = new WebAPIResult();
            result.message = parser.getMessage();
            if (parser.isSuccess()) {
                result.code = WebAPIResult.CODE_SUCCESS;
            } else {
                result.code = parser.getCode();
            }
            return result;

        } catch (IOException e) {
            throw new WebAPIException(e);
        } catch (HttpException e) {
            throw new WebAPIException(e);
        } catch (JSONException e) {
            throw new WebAPIException(e);
        }
    }
}
