/*
 * Sends asynchronous GET or POST requests with string parameters through one OkHttpClient that has
 * a 10-second connect timeout. Each outcome is reported to a NetClientCallback as one of the
 * negative result codes. On success the message holds the response body. The cookie list is null
 * in every call. POST parameters go in a form body, while GET parameters are URL-encoded onto the
 * query string. The callback runs on OkHttp's background thread, not the UI thread.
 */
package com.dorritia.www.yuntongzhi.net;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientUtil {

    public static int METHOD_GET=0x1;
    public static int METHOD_POST=0x2;

    /**
     * Must stay declared above client, because field initializers run in order. Moved below, it
     * would still be 0 when the builder reads it.
     */
    private int TIMEOUT_SECONDS=10;
    private int MaxReTimes=5;
    private int ReconnTime=0;
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    private static HttpClientUtil httpclientUtil;

    public interface NetClientCallback{
        void execute(int result, String message, List<Cookie> clist);
    }

    /**
     * The codes are negative, presumably so they cannot be mistaken for an HTTP status.
     */
    public static final int NET_SUCCESS=-1;
    public static final int NET_FAILED=-2;
    public static final int NET_TIMEOUT=-3;
    public static final int DATA_ERROR=-4;

    public void asyncConnect(String url, int Method, Map<String,String> paramerter, NetClientCallback callback){
        ReconnTime=0;
        Request request;
        if(Method==METHOD_POST) {
            // Each map entry becomes one form field in the map's iteration order.
            FormBody.Builder builder = new FormBody.Builder();
            Iterator iterator = paramerter.entrySet().iterator();
            while ((iterator.hasNext())) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                builder.add(entry.getKey(), entry.getValue());
            }
            RequestBody formBody = builder.build();
            request = new Request.Builder().url(url).post(formBody).build();
        }
        else{
            // Anything other than METHOD_POST is sent as GET.
            String getUrl=getGetFormBody(url,paramerter);
            request=new Request.Builder().url(getUrl).build();

        }

        client.newCall(request).enqueue(new Callback() {
            // Each request counts its own attempts.
            private int ReconnTime=0;

            @Override
            public void onFailure(Call call, IOException e) {
                // A SocketTimeoutException, or an IOException caused by one, is reported as
                // NET_TIMEOUT and never retried.
                if(e instanceof SocketTimeoutException) {
                    callback.execute(NET_TIMEOUT,"",null);
                }
                else if(e.getCause() instanceof SocketTimeoutException) {
                    callback.execute(NET_TIMEOUT,"",null);
                }
                else {
                    // Other failures resend the same request with this same callback. The count is
                    // this request's own, so there are at most 6 attempts, and the sixth failure
                    // reports NET_FAILED.
                    ReconnTime++;
                    if(ReconnTime>MaxReTimes)
                         callback.execute(NET_FAILED,"",null);
                    else
                        client.newCall(call.request()).enqueue(this);
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is reported as NET_FAILED at once and is not retried, unlike an
                // I/O failure.
                if(response==null||!response.isSuccessful()) {
                    if(response!=null) response.close();
                    callback.execute(NET_FAILED,"",null);
                }
                else {
                    // string() reads the whole body into memory and closes it.
                    String result = response.body().string();
                    callback.execute(NET_SUCCESS, result,null);
                }
            }
        });

    }

    /**
     * Creates the shared instance on the first call, with a second null check inside the lock so
     * that two racing callers do not both construct one.
     */
    public static HttpClientUtil getClientInstance(){
        if(httpclientUtil==null){
            synchronized (HttpClientUtil.class){
                if(httpclientUtil==null){
                    httpclientUtil=new HttpClientUtil();
                }
            }
        }
        return httpclientUtil;
    }

    private String getGetFormBody(String baseurl,Map<String,String> paramerter) {
        // A "?" is added only when missing, so the first parameter follows "?&". For example,
        // "/api/list" with {u: "x y"} becomes "/api/list?&u=x+y".
        if(baseurl.indexOf("?")<0)
            baseurl += "?";
        Iterator iterator = paramerter.keySet().iterator();
        while ((iterator.hasNext())) {
            String key= (String) iterator.next();
            try {
                // URLEncoder turns spaces into "+". UTF-8 is always supported, so the catch is not
                // reached in practice.
                baseurl += "&" + key + "=" + URLEncoder.encode(paramerter.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return baseurl;
    }
}
