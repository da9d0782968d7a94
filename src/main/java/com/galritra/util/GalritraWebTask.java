/*
 * Runs one form-encoded HTTP POST in an AsyncTask, with an optional progress dialog, and reports
 * the response body or an error message through a GalritraWebTaskCallBack. The caller passes an
 * array whose element 0 is the URL and whose other elements are BasicNameValuePair entries. It may
 * call clossDialog and setCallBack, and then calls startTask. onPreExecute shows the dialog and
 * prepares paramsList, and doInBackground stores the body in json or the exception text in
 * errorMessage. onPostExecute dismisses the dialog and picks the callback from the boolean result.
 */
package com.galritra.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.galritra.global.AsyncTask;
import com.galritra.net.HttpException;
import com.galritra.net.PersistenceHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 自己封装的异步请求  结果通过接口回调返回
 */
public class GalritraWebTask extends AsyncTask {
	/**
	 * Default message for onFailure; doInBackground replaces it with the exception text when the
	 * post fails.
	 */
	String errorMessage="网络请求失败！";
	private List<BasicNameValuePair> paramsList;
	private ProgressDialog dialog;
	private String json;
	public GalritraWebTaskCallBack mCallBack;
	private boolean showDialog=true;
	/**
	 * 请求的参数列表  第零个为URL  剩下的为参数列表
	 */
	private Object [] mParams;
	private Context context;
	public interface  GalritraWebTaskCallBack{
		
	    public void onSuccess(String s);
	    
	    public void onFailure(String s);
	}
    /**
     * 
     * @param context
     * @param params  传递的参数 第零个为URL  剩下的为参数列表
     */
	public GalritraWebTask(Context context,Object [] params) {
		super();
		this.mParams = params;
		this.context=context;
	}
    
    
    public void clossDialog(){
    	// Must be called before startTask, because onPreExecute reads this flag to decide whether
    	// to show the dialog.
    	showDialog=false;
    }
	
    public void startTask(){
    	this.execute(mParams);
    }
    
	public void setCallBack(GalritraWebTaskCallBack  callBack){
		this.mCallBack=callBack;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(showDialog){
		dialog = ProgressDialog.show(context, "加载中...", "正在努力加载中...", false);
		}
		// The list is created or emptied on the UI thread before doInBackground appends the pairs
		// to it.
		if (null == paramsList) {
			paramsList = new ArrayList<BasicNameValuePair>();
		} else {
			paramsList.clear();
		}
	}
  
	@Override
	protected Object doInBackground(Object[] Params) throws UnsupportedEncodingException {
		boolean succeeded =false;
		PersistenceHttpClient mHttpClient=new PersistenceHttpClient(null);
		String httpUrl=(String)Params[0];
		if (Params != null && Params.length > 0) {
			// Index 0 holds the URL, so pairs start at 1, and a URL-only array posts an empty
			// list. Every later element must be a BasicNameValuePair or the cast throws.
			for (int i = 1; i < Params.length; i++) {
					paramsList.add((BasicNameValuePair) Params[i]);
			}
			try {
				json = mHttpClient.post(httpUrl, (List) paramsList);
				succeeded=true;
			} catch (HttpException e) {
				e.printStackTrace();
				errorMessage=e.toString();
				succeeded=false;
			} catch (IOException e) {
				e.printStackTrace();
				errorMessage=e.toString();
				succeeded=false;
			}
	}
	
		return succeeded;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(showDialog){
		dialog.dismiss();
		}
	  // The Boolean from doInBackground chooses between onSuccess with the stored json and
	  // onFailure with errorMessage.
	  boolean succeeded=(Boolean)result;
	  if(succeeded){
		  if(mCallBack!=null){
		  mCallBack.onSuccess(json);
		  }else{
			  errorMessage="没有实例化OsellWebTaskCallBack接口";
			  if(mCallBack!=null){
			  mCallBack.onFailure(errorMessage);
			  }
		  }
	  }else{
		  if(mCallBack!=null){
			  mCallBack.onFailure(errorMessage);
		  }else{ 
			  errorMessage="没有实例化OsellWebTaskCallBack接口"; 
			  mCallBack.onFailure(errorMessage);
		  }
	  }
		
	}

}
