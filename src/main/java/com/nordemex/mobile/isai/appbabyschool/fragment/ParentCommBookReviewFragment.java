package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

/** The parent's contact books: shows its title. */
public class ParentCommBookReviewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.fragment_parent_comm_book_review, container, false);
        view.setText(R.string.title_parent_comm_book_review);
        setHeaderTitle(getString(R.string.title_parent_comm_book_review));
        return view;
    }
}
