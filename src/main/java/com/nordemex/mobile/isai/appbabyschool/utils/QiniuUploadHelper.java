/*
 * start() first picks the pending items into mPending, then asks ApiService.getUploadToken for a
 * token. Only after that does it build the UploadManager and call upload(0). Each completed upload
 * stores its key and calls upload for the next index, so files go up one at a time in list order.
 * The chain ends in exactly one of two ways: finish() plus complete() after the last file, or
 * fail() at the first error. mPending, mUploadToken and mUploadManager are shared by these steps
 * and are set in start() before any upload begins.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.network.BaseSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Uploads the items that have a local file and no server copy yet to Qiniu, with a token from the
 * school server, and sets each one's serverPic to its key. It reports progress (0-100 over all the
 * files), complete or cancel (a failed token or upload) on the main thread. With showProgress set,
 * the activity's progress dialog shows while it works.
 */
public class QiniuUploadHelper {

    /**
     * Called on the main thread, from the token subscriber and the upload handlers.
     */
    public interface Callback {
        void progress(int percent);

        void complete();

        void cancel();
    }

    private final BaseActivity mActivity;
    private final boolean mShowProgress;
    private final long mUserId;
    private final int mSchoolId;
    private final String mApiToken;
    private final ArrayList<PickPicListAdapter.Item> mItems;
    private final String mTemporary;
    private final Callback mCallback;
    /**
     * Rebuilt on each start(). upload(index) reads it by position, and progress divides by its
     * size.
     */
    private final ArrayList<PickPicListAdapter.Item> mPending = new ArrayList<>();
    private String mUploadToken;
    private UploadManager mUploadManager;

    public QiniuUploadHelper(BaseActivity activity, long userId, int schoolId, String apiToken, ArrayList<PickPicListAdapter.Item> items, Callback callback) {
        // "N" asks for files that are kept, not temporary ones.
        this(activity, false, userId, schoolId, apiToken, items, "N", callback);
    }

    public QiniuUploadHelper(BaseActivity activity, boolean showProgress, long userId, int schoolId, String apiToken, ArrayList<PickPicListAdapter.Item> items, Callback callback) {
        this(activity, showProgress, userId, schoolId, apiToken, items, "N", callback);
    }

    /** temporary "Y": the files are kept for a limited time only (the storage drops them later). */
    public QiniuUploadHelper(BaseActivity activity, boolean showProgress, long userId, int schoolId, String apiToken, ArrayList<PickPicListAdapter.Item> items, String temporary, Callback callback) {
        mActivity = activity;
        mShowProgress = showProgress;
        mUserId = userId;
        mSchoolId = schoolId;
        mApiToken = apiToken;
        mItems = items;
        mTemporary = temporary;
        mCallback = callback;
    }

    public void start() {
        // Cleared so that calling start() again does not queue an item twice.
        mPending.clear();
        for (PickPicListAdapter.Item item : mItems) {
            // An item with a serverPic is skipped, so after a failure a new start() uploads only
            // the files still missing.
            if (!TextUtils.isEmpty(item.imgPath) && TextUtils.isEmpty(item.serverPic))
                mPending.add(item);
        }
        // With nothing to upload, complete() runs at once, inside start(), with no dialog and no
        // token request.
        if (mPending.isEmpty()) {
            mCallback.complete();
            return;
        }
        if (mShowProgress)
            mActivity.showProgressDialog(R.string.uploading);
        // The BaseSubscriber is built with dismissDialog false, and finish() closes the dialog
        // instead, so the dialog stays up between the token and the uploads.
        ApiHelper.getApiService().getUploadToken(mUserId, mSchoolId, mTemporary, mApiToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<RequestResult<String>>(mActivity, false) {
                    @Override
                    public void onNext(RequestResult<String> result) {
                        // A code of 0 or below is not a success, and an empty token cannot
                        // authorize an upload, so both fail.
                        if (result == null || result.code <= 0 || TextUtils.isEmpty(result.content)) {
                            fail();
                            return;
                        }
                        mUploadToken = result.content;
                        // Built per start(), pinned to the one upload host from ApiHelper, over
                        // plain HTTP.
                        mUploadManager = new UploadManager(new Configuration.Builder()
                                .zone(new FixedZone(new String[]{ApiHelper.getQiniuUploadHost()}))
                                .useHttps(false).build());
                        upload(0);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Overrides BaseSubscriber's onError, so fail() shows the upload_failed
                        // toast instead of the network_error one.
                        fail();
                    }
                });
    }

    private void upload(final int index) {
        // Past the last index: the dialog closes before complete() is called.
        if (index >= mPending.size()) {
            finish();
            mCallback.complete();
            return;
        }
        final PickPicListAdapter.Item item = mPending.get(index);
        UploadOptions options = new UploadOptions(null, item.mimeType, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Overall percent, for example with 4 files and index 1 at half done: (1 + 0.5) *
                // 100 / 4 = 37 after the cast.
                mCallback.progress((int) ((index + percent) * 100 / mPending.size()));
            }
        }, null);
        UpCompletionHandler handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (!info.isOK() || response == null) {
                    fail();
                    return;
                }
                // The stored key comes from the response, because put() passes no key of its own.
                item.serverPic = response.optString("key");
                upload(index + 1);
            }
        };
        // A recorded or trimmed file is a uri; a picked or taken picture is a path.
        String path = item.imgPath.contains("://") ? Tool.getRealPathFromURI(mActivity, Uri.parse(item.imgPath), true) : item.imgPath;
        // The path is null when the uri can neither be resolved nor copied to the cache.
        if (path == null) {
            fail();
            return;
        }
        mUploadManager.put(new File(path), null, mUploadToken, handler, options);
    }

    /**
     * Ends the chain: no later index is uploaded after this.
     */
    private void fail() {
        finish();
        Tool.toastMsg(mActivity, R.string.upload_failed);
        mCallback.cancel();
    }

    /**
     * Closes the dialog only if this helper opened it in start().
     */
    private void finish() {
        if (mShowProgress)
            BaseActivity.dismissProgressDialog();
    }
}
