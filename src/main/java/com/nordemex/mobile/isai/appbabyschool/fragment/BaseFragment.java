package com.nordemex.mobile.isai.appbabyschool.fragment;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;

/** The base of the content fragments: they show their title in the host's header. */
public class BaseFragment extends Fragment {

    /** What a host whose header has a menu button does when it is pressed. */
    public interface OnFragmentInteractionListener {
        void onHeaderMenuClick();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void setHeaderTitle(String title) {
        getBaseActivity().setHeaderTitle(title);
    }
}
