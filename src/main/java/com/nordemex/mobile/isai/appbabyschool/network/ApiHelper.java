package com.nordemex.mobile.isai.appbabyschool.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the school API service. The server's address is a setting: the resource value
 * R.string.api_url, which the stored preference SP_KEY_API_URL overrides. So are the Qiniu upload
 * host, the Qiniu download URL and the image URL.
 */
public class ApiHelper {

    public static final String SP_KEY_API_URL = "SP_KEY_API_URL";
    public static final String SP_KEY_QINIU_UPLOAD_HOST = "SP_KEY_QINIU_UPLOAD_HOST";
    public static final String SP_KEY_QINIU_DOWNLOAD_URL = "SP_KEY_QINIU_DOWNLOAD_URL";
    public static final String SP_KEY_IMG_URL = "SP_KEY_IMG_URL";

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private static Context sContext;
    private static String sBaseUrl;
    private static ApiService sApiService;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Gson getGson() {
        return GSON;
    }

    /** A setting: the stored preference under key, or else the resource value. */
    public static String getSetting(String key, int defaultResId) {
        String value = ZyoSharePrefence.getStringValue(sContext, key);
        return value == null || value.isEmpty() ? sContext.getString(defaultResId) : value;
    }

    public static synchronized ApiService getApiService() {
        String baseUrl = getSetting(SP_KEY_API_URL, R.string.api_url);
        if (sApiService == null || !baseUrl.equals(sBaseUrl)) {
            sBaseUrl = baseUrl;
            sApiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(GSON))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return sApiService;
    }

    /** The Qiniu host (host:port) that uploads go to. */
    public static String getQiniuUploadHost() {
        return getSetting(SP_KEY_QINIU_UPLOAD_HOST, R.string.qiniu_upload_host);
    }

    /** The download URL of a file uploaded to Qiniu under key. */
    public static String getQiniuUrl(String key) {
        return getSetting(SP_KEY_QINIU_DOWNLOAD_URL, R.string.qiniu_download_url) + key;
    }

    /** The URL of a file that the school server names by path. */
    public static String getImgUrl(String path) {
        return getSetting(SP_KEY_IMG_URL, R.string.img_url) + path;
    }
}
