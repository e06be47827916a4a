package com.nordemex.mobile.isai.appbabyschool.network;

import android.content.Context;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;

import rx.Subscriber;

/**
 * The subscriber of every API call. When dismissDialog is set, the call ends by closing the
 * progress dialog that BaseActivity.showProgressDialog opened. A failed call is toasted.
 */
public abstract class BaseSubscriber<T> extends Subscriber<T> {

    private final Context mContext;
    private final boolean mDismissDialog;

    public BaseSubscriber(Context context, boolean dismissDialog) {
        mContext = context;
        mDismissDialog = dismissDialog;
    }

    @Override
    public void onCompleted() {
        if (mDismissDialog) {
            BaseActivity.dismissProgressDialog();
        }
    }

    @Override
    public void onError(Throwable e) {
        onCompleted();
        Tool.toastMsg(mContext, R.string.network_error);
    }
}
