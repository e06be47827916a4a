package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** A bill's virtual ATM account: the amount due, the bank code, the account and the notes. */
public class SimsBillAtmVirtualAcc {
    public int pay_amt;
    public String bank_code;
    public String virtual_account;
    public List<String> note_list;
}
