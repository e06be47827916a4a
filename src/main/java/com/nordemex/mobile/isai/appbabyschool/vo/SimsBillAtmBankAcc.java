package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/** The school's bank account for an ATM transfer, with the reminder notes. */
public class SimsBillAtmBankAcc {
    public String bank_name;
    public String bank_code;
    public String branch_name;
    public String account_title;
    public String account_no;
    public List<String> note_list;
}
