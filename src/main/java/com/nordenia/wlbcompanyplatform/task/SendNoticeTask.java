/*
 * Uploads a notice to the web service in the background and, when the server accepts it, copies
 * the notice into the local database. onPreExecute shows a progress dialog. doInBackground calls
 * upload and turns its boolean, or any exception, into a success or failure string from resources.
 * onPostExecute dismisses the dialog, passes that string to the listener and shows it as a toast.
 * On a positive record number, upload inserts a t_sys_notice row and writes that number to the
 * noticemaxrec row of t_sys_config.
 */
package com.nordenia.wlbcompanyplatform.task;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.nordenia.wlbcompanyplatform.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.CompressUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 通知上传
 */

public class SendNoticeTask extends AsyncTask<Integer, Integer, String> {
    /**
     * Overwritten by the dialog created in onPreExecute, then cleared after it is dismissed in
     * onPostExecute.
     */
    private ProgressDialog pg = null;
    private Context mContext;
    private String filePath;
    /**
     * Notice JSON; on success upload reads its title, context and picname keys, so a missing key
     * throws and the task reports failure.
     */
    private String uploadStr;
    /**
     * Sent unchanged, without URL encoding, as the FuncType query parameter.
     */
    private String funcType;

    /**
     * Gets the same string as the toast, whether the upload succeeded or failed.
     */
    private HttpAsyncTaskBase.OnHttpSucessListener<String> mSucessListener;

    public SendNoticeTask(String _funcType, ProgressDialog prog, String _filePath, String _uploadStr, Context context, HttpAsyncTaskBase.OnHttpSucessListener<String> successListener) {
        this.pg = prog;
        this.mContext = context;
        this.filePath = _filePath;
        this.uploadStr = _uploadStr;
        funcType = _funcType;
        mSucessListener = successListener;
    }

    @Override
    protected String doInBackground(Integer... arg0) {
        // A false return and any exception, such as a null filePath or a malformed reply, both end
        // in the same failure message.
        String result;
        try {
            if (upload(Constants.GetWebService(), filePath)) { //提交服务端
                result = mContext.getResources().getString(R.string.sumbitnoticeright);
            } else {
                result = mContext.getResources().getString(R.string.sumbitnoticewrong);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = mContext.getResources().getString(R.string.sumbitnoticewrong);
        }
        return result;
    }

    /**
     * 通知提交
     */
    public boolean upload(String actionUrl, String filepath) throws Exception {
        HttpClient client = new DefaultHttpClient();
        // Every value goes in the query string, the notice itself as the URL-encoded output of
        // CompressUtils.compressString; version is fixed at "4" and deviceid is the device's
        // ANDROID_ID.
        String url = String.format("%s?connectsys=%s&FuncType=%s&guid=%s&loginid=%s&version=%s&deviceid=%s&json=%s",
                actionUrl,
                Constants.CONNECTSYS,
                funcType,
                URLEncoder.encode(Constants.CURRSERVERGUID, "UTF-8"),
                URLEncoder.encode(Constants.OPERATORID, "UTF-8"),
                URLEncoder.encode("4", "UTF-8"),
                URLEncoder.encode(Settings.Secure
                        .getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID), "UTF-8"),
                URLEncoder.encode(CompressUtils.compressString(uploadStr), "UTF-8"));
        HttpPost post = new HttpPost(url);
        client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        client.getParams().setParameter("http.protocol.content-charset", "utf-8");
        //带图片
        if (!filepath.equals("")) {
            File file = new File(filepath);
            MultipartEntity mpEntity = new MultipartEntity();
            //创建待处理的文件层
            ContentBody fileb = new FileBody(file);

            mpEntity.addPart("file", fileb);

            post.setHeader("filename", URLEncoder.encode(file.getName(), "UTF-8"));

            post.setEntity(mpEntity);
        }
        try {
            HttpResponse response = client.execute(post);
            // A non-200 status or an empty body falls through to false without touching the
            // database.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                byte[] finalBuf = IOUtils.toByteArray(is);
                if (finalBuf.length > 0) {
                    //解压缩数据
                    String uploadresult = CompressUtils
                            .decompressToString(new ByteArrayInputStream(finalBuf));

                    // The decompressed reply must be a JSON object with an integer rec and, when
                    // rec is positive, a time string.
                    JSONObject reply = new JSONObject(uploadresult);
                    // 返回记录数

                    if (reply.getInt("rec") > 0) {

                        //通知保存到本地
                        ContentValues cv = new ContentValues();
                        JSONObject upload = new JSONObject(uploadStr);
                        cv.put("rec", reply.getInt("rec"));
                        cv.put("title", upload.getString("title"));
                        cv.put("comment", upload.getString("context"));
                        // Stores the server's time string, not the device clock, as the number
                        // returned by getTime on ComFunc.StringToDateTime's result.
                        cv.put("time", ComFunc.StringToDateTime(reply.getString("time")).getTime());
                        cv.put("efullname", Constants.LOGINNAME);
                        // The picture folder is stored only when a picture name was sent; an empty
                        // picname leaves both picture columns empty.
                        cv.put("picpath", upload.getString("picname").equals("") ? "" : "Pics/PlatformNotice/");
                        cv.put("picname", upload.getString("picname"));

                        SQLiteTemplate.getDBInstance().insert("t_sys_notice", cv);
                        ContentValues maxContent = new ContentValues();
                        //更新最大记录数
                        maxContent.put("value", reply.getInt("rec"));
                        // Overwrites the noticemaxrec row with the rec just returned by the
                        // server.
                        SQLiteTemplate.getDBInstance().update("t_sys_config", maxContent, "name='noticemaxrec'", null);

                        return true;
                    }
                }
            }
            return false;
        } finally {
            // Runs on every path, including exceptions, so each upload's client releases its
            // connections.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (pg != null) {
            pg.dismiss();
            pg = null;
        }

        if (mSucessListener != null) {
            mSucessListener.doHttpSucess(result);
        }

        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replaces any dialog passed to the constructor; the final true makes the progress
        // indeterminate.
        pg = ProgressDialog.show(
                mContext, "请等待...",
                WlbMiddlewareApplication.getInstance().getString(R.string.notice_sending) + "...", true);
        pg.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
