/*
 * Puts the contact-book review title in the host's header once the activity exists, through
 * BaseFragment, which casts the host to BaseActivity.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;

import com.nordemex.mobile.isai.appbabyschool.R;

/** The parent's contact books: shows its title. */
public class ParentCommBookReviewFragment extends BaseFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(getString(R.string.title_parent_comm_book_review));
    }
}
