/*
 * Looks up a user by name through the shared object returned by GalriTraCommon.getGalriTraInfo(),
 * rather than posting a form itself, and maps the LoginResult onto a WebAPIResult code.
 * setTargetUserName must be called before the task runs; params is ignored.
 */
package com.galritra.webapi;

import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

/** 
 * 根据用户名搜索
 * 
 */
public class SearchByUserNameAPI extends WebAPITask {
    private String mTargetUserName;
    public void setTargetUserName(String userName){
        mTargetUserName = userName;
    }
    
    @Override
    protected WebAPIResult InvokeWebAPI(Object... params)
            throws WebAPIException {
        WebAPIResult result = new WebAPIResult();
        
        try {
            LoginResult searchResult = GalriTraCommon.getGalriTraInfo().searchName(mTargetUserName);
            
            // Outcomes: a null result, null state or non-zero state code gives
            // CODE_UNKNOWN_FAILED. Code 0 with a login gives success, with the login as data. Code
            // 0 without a login gives CODE_UNKNOWN_FAILED plus the error text if that text is
            // non-empty, otherwise CODE_LOGIC_FAILED.
            if(searchResult != null) {
                if(searchResult.mState != null && searchResult.mState.code == 0) {
                    if(searchResult.mLogin != null) {

                        result.data = searchResult.mLogin;
                        result.code = WebAPIResult.CODE_SUCCESS;
                        
                    } else {
                        if(searchResult.mState.errorMsg != null && !searchResult.mState.errorMsg.equals("")) {
                            result.code = WebAPIResult.CODE_UNKNOWN_FAILED;
                            result.message = searchResult.mState.errorMsg;
                        } else {
                            result.code = WebAPIResult.CODE_LOGIC_FAILED;
                        }
                    }
                } else {
                    result.code = WebAPIResult.CODE_UNKNOWN_FAILED;
                }
            } else {
                result.code = WebAPIResult.CODE_UNKNOWN_FAILED;
            } 
            return result;
        } catch (GalriTraException e) {
            throw new WebAPIException(e);
        }
    }

}
