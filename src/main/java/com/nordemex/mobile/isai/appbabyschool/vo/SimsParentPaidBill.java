package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** The paid bills of a parent's children. */
public class SimsParentPaidBill {
    public List<SimsPaidBillDetail> bill_list;
}
