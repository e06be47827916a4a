package com.nordemex.mobile.isai.appbabyschool.vo;

import java.util.List;

/**
 * A bill's convenience-store slip: the three barcodes (Base64 images), the deadlines, the codes,
 * the amount, the store chains that accept it and the fee notes (one entry, lines split by CRLF).
 */
public class SimsBillConvStore {
    public String barcode1;
    public String barcode2;
    public String barcode3;
    public String due_date_roc;
    public String due_date_ad;
    public String shop_code;
    public String enterprise_code;
    public String virtual_account;
    public String print_month;
    public String check_code;
    public int pay_amt;
    public boolean note_enable_711;
    public boolean note_enable_fami;
    public boolean note_enable_ok;
    public boolean note_enable_hilife;
    public List<String> note_fee_list;
}
