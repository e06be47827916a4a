package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.R;

/** Meal ordering, which the leave calendar switches to after a leave whose meal is cancelled. */
public class OrderMealFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_fragment_order_meal));
        getBaseActivity().hiddenHeaderRightBtn();
    }
}
