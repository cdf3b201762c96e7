/*
 * Fetches text over HTTP and turns version-check responses into handler messages.
 * readJsonWithHttpUrl returns a body string or null. checkAppUpdate reads the body through
 * readStream and parses it with Gson: into FmUpdateData for the "firmware" type, or into
 * BHUpgrateInfo for any other type. It then posts one Message whose what is an HTTP_GET_* code and
 * whose arg1 echoes the caller's check code. Both public request methods are static synchronized,
 * so they share the class lock and run one at a time.
 */
package com.zaltator.protocol.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zaltator.protocol.data.BHUpgrateInfo;
import com.zaltator.protocol.features.update.FmUpdateData;
import com.zaltator.protocol.scanner.BHFilterModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class NetUrlConnection {
    protected static final String TAG = "NetUrlConnection";
    /**
     * Connect and read each wait up to 60,000 ms, and the class lock is held for that whole time.
     */
    private static final int CONNECTION_TIME_OUT = 60 * 1000;
    private static final int SO_TIME_OUT = 60 * 1000;
    /**
     * Static and shared, so it holds the status of the most recent readJsonWithHttpUrl call to get
     * a response, from whichever caller made it; it is not updated when opening or connecting
     * throws.
     */
    public static int code;
    /**
     * Used as Message.what; arg1 carries CHECK_CODE_FIRMWARE (16) or CHECK_CODE_App (17) so the
     * receiving handler can tell the two checks apart.
     */
    static final int HTTP_GET_FAIL = 2;
    static final int HTTP_GET_SUCCESS = 1;
    static final int HTTP_GET_NOT_NEW_VERSION = 3;
    static final int CHECK_CODE_FIRMWARE = 16;
    public static final int CHECK_CODE_App = 17;
    // 请求地址并返回响应内容
    @Nullable
    public static synchronized String readJsonWithHttpUrl(String urlStr){
        // Returns null when the status is 300 or above, or when opening or connecting throws; the
        // finally block disconnects in every case.
        HttpURLConnection urlc = null;
        String reponsetext = null;
        try {
            urlc = (HttpURLConnection) new URL(urlStr).openConnection();
            urlc.setConnectTimeout(CONNECTION_TIME_OUT);
            urlc.setReadTimeout(SO_TIME_OUT);
            code = urlc.getResponseCode();
            if (code >= 300){
                Log.w("NetServer","HTTP Request is FAIL, Response code is " + code);
                return null;
            }
            BufferedInputStream bin = new BufferedInputStream(urlc.getInputStream());
            reponsetext = readStream(bin);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != urlc) urlc.disconnect();
        }
        return reponsetext;
    }
    /**
     * Set to true once a firmware body has been read, and back to false by the one-second failure
     * timer; all firmware checks share it.
     */
    static private boolean isFile = false;
    // 检测升级信息
    public synchronized static void checkAppUpdate(final int checkCode, final String urlStr, final Handler h,String type) {
        // type must be non-null; only "firmware" selects the FmUpdateData path.
        if (type.equals("firmware")) {
            HttpURLConnection urlc = null;
            FmUpdateData data = null;
            boolean fileRead = false;
            try {
                urlc = (HttpURLConnection) new URL(urlStr).openConnection();
                urlc.setConnectTimeout(CONNECTION_TIME_OUT);
                urlc.setReadTimeout(SO_TIME_OUT);
                if (urlc.getResponseCode() >= 300) {
                    Log.w("NetServer","HTTP Request is FAIL, Response code is " + urlc.getResponseCode());
                    Message failMsg = h.obtainMessage();
                    failMsg.what = HTTP_GET_FAIL;
                    failMsg.arg1 = checkCode;
                    h.sendMessage(failMsg);
                    return;
                }
                BufferedInputStream bin = new BufferedInputStream(
                        urlc.getInputStream());

                String result = readStream(bin);
                isFile = true;
                // fileRead tells the code after the try that a parse outcome must be posted; when
                // an exception skips it, only the timer's message is sent.
                fileRead = true;
                data = parseJsonFm(result);
            } catch (Exception e) {
                // Any exception becomes HTTP_GET_FAIL posted from a Timer thread one second later
                // rather than at once; the task cancels itself after its single run.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        isFile = false;
                        // 连接网络失败
                        Message msg = h.obtainMessage();
                        msg.what = HTTP_GET_FAIL;
                        msg.arg1 = checkCode;
                        h.sendMessage(msg);
                        this.cancel();
                    }
                }, 1 * 1000);
                e.printStackTrace();
            } finally {
                if (null != urlc) urlc.disconnect();
            }
            if (fileRead) {
                // A null parse result is reported as "no new version", not as a failure. For
                // example, an empty body reads as "", which Gson maps to null, giving
                // HTTP_GET_NOT_NEW_VERSION.
                if (data == null) {
                    Message msg = h.obtainMessage();
                    msg.what = HTTP_GET_NOT_NEW_VERSION;
                    msg.arg1 = checkCode;
                    h.sendMessage(msg);
                }else{
                    Message msg = h.obtainMessage();
                    msg.what = HTTP_GET_SUCCESS;
                    msg.obj = data;
                    msg.arg1 = checkCode;
                    h.sendMessage(msg);
                }
            }
        }else {
            HttpURLConnection urlc = null;
            BHUpgrateInfo data = null;
            try {
                urlc = (HttpURLConnection) new URL(urlStr).openConnection();
                urlc.setConnectTimeout(CONNECTION_TIME_OUT);
                urlc.setReadTimeout(SO_TIME_OUT);
                // In this branch a status of 300 or more is only logged. The read goes on, and if
                // getInputStream or parsing fails, data stays null and the FAIL message below is
                // sent.
                if (urlc.getResponseCode() >= 300) {
                    Log.w("NetServer","HTTP Request is FAIL, Response code is " + urlc.getResponseCode());
                }
                BufferedInputStream bin = new BufferedInputStream(
                        urlc.getInputStream());
                String result = readStream(bin);
                data = parseJsonApp(result);
            } catch (Exception e) {
                    e.printStackTrace();
            } finally {
                if (null != urlc) urlc.disconnect();
            }
            // null data covers connection errors, read errors and unparseable JSON alike.
            if (data == null) {
                Message msg = h.obtainMessage();
                msg.what = HTTP_GET_FAIL;
                msg.arg1 = checkCode;
                h.sendMessage(msg);
            }else{
                Message msg = h.obtainMessage();
                msg.what = HTTP_GET_SUCCESS;
                msg.obj = data;
                msg.arg1 = checkCode;
                h.sendMessage(msg);
            }
        }
    }

    /**
     * 读取输入流内容
     */
    private static String readStream(InputStream bin) throws Exception {
        // readLine strips line terminators, so "{\n\"v\":1\n}" becomes "{\"v\":1}". A read error
        // is printed and the text gathered so far is returned; only errors from closing reach the
        // caller. The stream passed in is closed here.
        InputStreamReader in = null;
        BufferedReader inStream = null;
        StringBuilder inline = new StringBuilder();
        try {
            in = new InputStreamReader(bin);
            inStream = new BufferedReader(in);

            String input = null;
            while ((input = inStream.readLine()) != null) {
                inline.append(input);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != inStream) inStream.close();
            if (null != in) in.close();
            if (null != bin) bin.close();
        }
        return inline.toString();
    }

    /**
     *  解析固件升级信息
     */
    private static FmUpdateData parseJsonFm(String json) {
        // Returns null for malformed JSON or empty input.
        FmUpdateData data = null;
        Gson gson = new Gson();
        try {
            data = gson.fromJson(json,
                    new TypeToken<FmUpdateData>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private static BHUpgrateInfo parseJsonApp(String json) {
        BHUpgrateInfo data = null;
        Gson gson = new Gson();
        try {
            data = gson.fromJson(json,
                    new TypeToken<BHUpgrateInfo>() {}.getType());
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static BHFilterModel jsonToFilterModel(String json) {
        // Only JsonParseException is turned into null; other runtime exceptions from Gson reach
        // the caller.
        BHFilterModel filterModel = null;
        Gson gson = new Gson();
        try {
            filterModel = gson.fromJson(json, new TypeToken<BHFilterModel>() {}.getType());
            return filterModel;
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
