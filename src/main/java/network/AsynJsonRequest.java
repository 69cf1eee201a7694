/*
 * Sends one form-encoded HTTP POST on a background thread and hands the response, parsed as a JSON
 * object, back through a listener on the thread whose Looper built this object. post starts the
 * thread only when no request is pending. The worker sends either the status code and body text or
 * the caught exception to mHandler, which clears the busy flag and calls onDone or onError.
 * onState is called first, on the worker thread, with the new request before its body is set.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hd.Util.Debug;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AsynJsonRequest {
    private Context           mContext  = null;
    private String            mUrl      = null;
    private IAsynListen       mListen   = null;
    private DefaultHttpClient mClient   = null;
    private boolean           mIsAsyning= false;

    private final int HANDLER_DONE=1;
    private final int HANDLER_ERROR=2;
    public AsynJsonRequest(Context context) {
        mContext = context;
    }
    public boolean isAsyning(){
        return  mIsAsyning;
    }
    public void post(final String url, final List<NameValuePair> param,final IAsynListen listen,DefaultHttpClient client){
        // While a request is pending, a second call is only logged and dropped, and its listener
        // never hears about it.
        if (isAsyning()){
            Debug.log("AsynJsonRequest:{");
            Debug.log("url:" + url);
            Debug.log("state:正在提交中}");
        }else {
            mIsAsyning=true;
            mListen=listen;
            mUrl=url;
            mClient=client;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpPost request=new HttpPost(mUrl);
                    if (mListen !=null){
                        mListen.onState(request);
                    }
                    if (param !=null){
                        try {
                            request.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        // A caller-supplied client is used as given; otherwise a new one is made
                        // for this request. Either way its connection manager is shut down after
                        // the body is read.
                        if (mClient==null){
                            mClient=new DefaultHttpClient();
                        }
                        final HttpResponse httpResponse = mClient.execute(request);
                        final int statusCode=httpResponse.getStatusLine().getStatusCode();
                        final String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        mClient.getConnectionManager().shutdown();
                        Message message=new Message();
                        message.what=HANDLER_DONE;
                        message.arg1=statusCode;
                        message.obj=result;
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        Message message=new Message();
                        message.what=HANDLER_ERROR;
                        message.obj=e;
                        mHandler.sendMessage(message);
                    }finally {
                        request.abort();
                    }
                }
            }).start();
        }

    }
    /**
     * Built when the object is constructed, so it uses that thread's Looper; constructing this
     * object on a thread without a Looper would throw.
     */
    private Handler mHandler=new Handler(new Handler.Callback() {

        @Override
        public synchronized boolean handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_DONE:
                mIsAsyning = false;
                if (mListen != null) {
                    String readJSON = msg.obj.toString();
                    try {
                        // The status code is not checked: an error status with a JSON body still
                        // reaches onDone, while a body that is not a JSON object goes to onError.
                        JSONObject json=new JSONObject(readJSON);
                        mListen.onDone(msg.arg1, json);

                    } catch (Exception e) {
                        mListen.onError(e);
                    }

                }
                break;
            case HANDLER_ERROR:
                mIsAsyning=false;
                if (mListen != null) {
                    mListen.onError((Exception) msg.obj);
                }
                break;
            }
            return false;
        }
    });
    public  interface IAsynListen {
        public  void  onDone(int statusCode,JSONObject json);
        public  void  onError(Exception exception);
        public  void  onState(HttpPost request);
    }
}
