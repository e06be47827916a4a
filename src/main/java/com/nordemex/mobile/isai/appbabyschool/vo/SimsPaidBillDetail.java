package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/**
 * One paid bill, with its fee items and remark. The transfer info and the show flags are the
 * screen's own: the transfer info is fetched on demand, the flags open the row's parts.
 */
public class SimsPaidBillDetail {
    public String bill_no;
    public String stud_chi;
    public String bill_name;
    public int pay_amt;
    public String pay_date;
    public String pay_way;
    public List<Item> item_list;
    public String remark;

    public List<SimsTransferAcc.Info> info_list;
    public boolean isShowFilledInfo;
    public boolean isShowRemark;
    public boolean isShowDetail;

    public static class Item {
        public String item_name;
        public int item_amt;
    }
}
