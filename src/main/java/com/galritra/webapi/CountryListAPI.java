/*
 * Reads the country list through GalriTraCommon's shared info object and wraps it in a
 * WebAPIResult.
 */
package com.galritra.webapi;

import com.galritra.entity.CountryList;
import com.galritra.global.GalriTraCommon;

public class CountryListAPI extends WebAPITask {

    @Override
    protected WebAPIResult InvokeWebAPI(Object... param) throws WebAPIException {
        try {
            CountryList countryList = GalriTraCommon
                    .getGalriTraInfo().getCountryList();
            // Success needs a non-null list object, a state with code 0 and a non-null country
            // list. Otherwise the state's errorMsg and code are returned as a failed result, and
            // any exception is rethrown as WebAPIException.
            if (countryList != null && countryList.mState != null
                    && countryList.mState.code == 0
                    && countryList.mCountryList != null)
                return WebAPIResult.successResult(countryList.mCountryList);
            else
                return WebAPIResult.failedResult(countryList.mState.errorMsg, countryList.mState.code);

        } catch (Exception e) {
            throw new WebAPIException(e);
        }
    }

}
