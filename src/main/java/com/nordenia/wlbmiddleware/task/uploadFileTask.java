/*
 * Uploads one local file as a multipart HTTP POST on a background thread and reports the result as
 * a toast. doInBackground checks the network and calls upload. It turns upload's boolean, or any
 * exception, into one of two string resources. onPostExecute runs on the UI thread, dismisses the
 * supplied progress dialog once and shows that string. upload builds the request URL from
 * Constants values, the device's ANDROID_ID and the compressed uploadStr, and it counts only HTTP
 * 200 as success; the Integer params passed to execute are never read.
 */
package com.nordenia.wlbmiddleware.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class uploadFileTask extends AsyncTask< Integer, Integer, String > {

	private Context mContext = null;
	private String uploadStr;
	private ProgressDialog pg = null;
	private String filePath;
	private String funcType;
	
    public uploadFileTask(String funcType,ProgressDialog progressBar,String filePath,String uploadStr, Context context ){
    	this.pg = progressBar;
    	this.mContext = context;
    	this.filePath = filePath;
    	this.uploadStr = uploadStr;
    	this.funcType = funcType;
    }
	
	
	@Override
	protected void onPreExecute() {
	}
    @Override
    protected String doInBackground(Integer... params) {
    	String message = "";
		try {		
			// 网络不可用时直接返回上传失败
			if (!ActivitySupportParent.isNetworkAvailable(mContext)) {
				// With no network the method returns here, so no request is built.
				message = mContext.getResources().getString(R.string.uploadwrong);
				return message;
			}

			// 上传文件
			Boolean bResult = upload(Constants.GetWebService(), filePath);
			if (bResult){
				message = mContext.getResources().getString(R.string.uploadright);
			}else{
				message = mContext.getResources().getString(R.string.uploadwrong);
			}				
			
		} catch (Exception e) {
			e.printStackTrace();
			message = mContext.getResources().getString(R.string.uploadwrong);
			return message;
		}
		
		return message;

    }
    public boolean upload(String webservice,String filepath) throws Exception{
    	
    	HttpClient httpclient = new DefaultHttpClient();
		// connectsys and FuncType are inserted without URLEncoder, while the other values are
		// UTF-8 encoded; version is the fixed value "9". jsonparam carries uploadStr after
		// CompressUtils.compressString.
		String sParam = String.format("%s?connectsys=%s&FuncType=%s&guid=%s&loginid=%s&version=%s&deviceid=%s&jsonparam=%s",
				webservice,
				Constants.CONNECTSYS,
				funcType,
				URLEncoder.encode(Constants.CURRSERVERGUID, "UTF-8"),
				URLEncoder.encode(Constants.OPERATORID, "UTF-8"),
				URLEncoder.encode("9", "UTF-8"),
				URLEncoder.encode(Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID), "UTF-8"),
				URLEncoder.encode(CompressUtils.compressString(uploadStr), "UTF-8"));
		HttpPost httppost = new HttpPost(sParam);
		
		// These client parameters must be set before execute, because the client is created fresh
		// for each call.
		httpclient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION, org.apache.http.HttpVersion.HTTP_1_1); 
		httpclient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8"); 
		//上传文件
		 
		File file = new File(filepath);
		MultipartEntity mpEntity = new MultipartEntity();
		// 创建一个文件传入参数，同name  
		ContentBody cbFile = new FileBody(file);
		// The server receives the file under the multipart part name "file".
		mpEntity.addPart("file", cbFile); 

		// The file's URL-encoded name also travels in a separate "filename" header, outside the
		// multipart body.
		httppost.setHeader("filename",  URLEncoder.encode(file.getName(), "UTF-8"));
		httppost.setEntity(mpEntity);
		try {
			HttpResponse response = httpclient.execute(httppost);
			
			// Only exactly 200 counts as success, so any other status, even another 2xx code,
			// returns false.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				return true;
			}else{
				return false;
			}
		} finally {
			// The finally block shuts down the connection manager on success, on failure and when
			// execute throws.
			httpclient.getConnectionManager().shutdown();
		}
		
    }
	

    
    @Override
    protected void onProgressUpdate(Integer... values) {

    }
    
    @Override
    protected void onPostExecute(String result) {
    	// Setting pg to null prevents a second dismiss, and the null check lets the task run
    	// without any dialog.
    	if (pg != null){
    		pg.dismiss();
    		pg = null;
    	}
    	
		Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
		
    }
}
