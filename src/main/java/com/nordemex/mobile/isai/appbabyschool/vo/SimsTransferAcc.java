package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** The transfers a parent reported for a bill. */
public class SimsTransferAcc {
    public List<Info> info_list;

    public static class Info {
        public String transfer_date;
        public int transfer_amt;
        public String transfer_account;
    }
}
