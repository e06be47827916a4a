package com.nordemex.mobile.isai.appbabyschool.utils;

import com.nordemex.mobile.isai.appbabyschool.R;

/** The message of a server result code: above 0 success, -1 a refused request. */
public class ResultCodeTable {

    public static int getMsgResId(int code) {
        if (code > 0)
            return R.string.code_success;
        if (code == -1)
            return R.string.code_error_fail;
        return R.string.code_error_unknown;
    }
}
