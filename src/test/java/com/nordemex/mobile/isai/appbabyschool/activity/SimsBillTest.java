/*
 * Tests the school billing screens against the stub server: the paid-bill list with
 * pull-to-refresh and transfer details, the ATM transfer report form, the virtual-account page,
 * and the store payment slip. billIntent adds the bill and student number extras that the
 * single-bill screens read. rows and rowText lay out the XListView and skip its pull header.
 * pullDown drags the list and then idles so the reload finishes. clipboard reads back what a copy
 * button placed on the clipboard.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SimsBillTest {

    private static Intent billIntent(Class<? extends Activity> screen, String billNo, String studNo) {
        return intent(screen).putExtra("EXTRA_NAME_SIMS_BILL_BILL_NO", billNo).putExtra("EXTRA_NAME_SIMS_BILL_STUDENT_NO", studNo);
    }

    /** The shown rows after a layout pass (the pull header is child 0). */
    private static int rows(XListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Header and footer views are subtracted. For example, two bills with one header and one
        // footer give four children and a count of 2.
        return list.getChildCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(XListView list, int row, int id) {
        rows(list);
        // row + 1 skips the header at child 0. A hidden view returns null, so callers can assert
        // that a row's info line is collapsed.
        TextView tv = list.getChildAt(row + 1).findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    private static void pullDown(View list) {
        // All three events share one timestamp. The finger goes down, drags 490 pixels down, and
        // lifts.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 500, 0));
        // idle runs the pending main-looper work, so the reloaded list is in place before the
        // caller counts rows.
        idle();
    }

    private static String clipboard(Activity screen) {
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // This relies on a clip being present. Calling it before any copy would fail on the null
        // primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void paidBillsReloadOnPullAndToastWhenNone() {
        signIn("parent");
        Activity screen = launch(SimsBillRecordActivity.class, intent(SimsBillRecordActivity.class));
        XListView list = screen.findViewById(R.id.school_sims_paid_list);
        // Two paid bills are seeded, and the first row shows the name, billing month, pay date and
        // pay method.
        assertEquals(2, rows(list));
        assertEquals("王小明　115年11月 月費", rowText(list, 0, R.id.list_item_bill_name_tv));
        assertEquals("繳費日期：2026-11-05（ATM轉帳）", rowText(list, 0, R.id.list_item_bill_pay_date_tv));

        // A bill marked paid on the server appears only after the pull reloads the list, which
        // brings the count to 3.
        JsonObject bill = server.find("bills", "bill_no", "B2026120101");
        bill.addProperty("paid", true);
        bill.addProperty("pay_date", "2026-12-03");
        pullDown(list);
        assertEquals(3, rows(list));

        // With no paid bills left, the reload empties the list and shows the no-data toast.
        for (JsonElement e : server.list("bills")) {
            e.getAsJsonObject().addProperty("paid", false);
        }
        pullDown(list);
        assertEquals(0, rows(list));
        assertEquals(screen.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferInfoIsFetchedOnceThenToggled() {
        signIn("parent");
        Activity screen = launch(SimsBillRecordActivity.class, intent(SimsBillRecordActivity.class));
        XListView list = screen.findViewById(R.id.school_sims_paid_list);
        String info = "匯款日期：20261104　金額：NT$ 12,500　帳號末五碼：54321";
        // The transfer details stay hidden until the row's button is tapped, and the tap fetches
        // and shows them.
        assertNull(rowText(list, 0, R.id.list_item_bill_filled_info_tv));
        click(list.getChildAt(1).findViewById(R.id.list_item_bill_filled_btn));
        assertEquals(info, rowText(list, 0, R.id.list_item_bill_filled_info_tv));

        // Emptying the server's transferInfos table does not change what the next two taps show:
        // hidden, then the same details again. So the details are fetched once and later taps only
        // toggle them.
        server.data.add("transferInfos", new JsonArray());
        click(list.getChildAt(1).findViewById(R.id.list_item_bill_filled_btn));
        assertNull(rowText(list, 0, R.id.list_item_bill_filled_info_tv));
        click(list.getChildAt(1).findViewById(R.id.list_item_bill_filled_btn));
        assertEquals(info, rowText(list, 0, R.id.list_item_bill_filled_info_tv));

        // a bill the server does not find shows its message
        server.find("users", "login", "parent").remove("children");
        // Child 2 is the second bill row. Without the user's children, the server cannot find that
        // bill and returns its not-found message.
        click(list.getChildAt(2).findViewById(R.id.list_item_bill_filled_btn));
        assertEquals("查無此帳單", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atmTransferShowsTheAccountAndStoresTheReport() {
        signIn("parent");
        Activity screen = launch(SimsAtmBankAccPayActivity.class, intent(SimsAtmBankAccPayActivity.class)
                .putStringArrayListExtra("EXTRA_NAME_SIMS_BILL_BILL_NO_LIST", new ArrayList<>(Arrays.asList("B2026120101", "B2026120201")))
                .putExtra("EXTRA_NAME_SIMS_BILL_AMOUNT", 23500));
        // The amount extra is shown with a thousands separator, so 23500 becomes 23,500.
        assertEquals("應繳金額：NT$ 23,500", text(screen, R.id.total_amount_tv));
        assertEquals("臺灣銀行", text(screen, R.id.bank_name_tv));
        assertEquals("004", text(screen, R.id.bank_code_tv));
        assertEquals("信義分行", text(screen, R.id.branch_name_tv));
        assertEquals("快樂幼兒園", text(screen, R.id.account_header_tv));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.remind_note_list)).getChildCount());
        click(screen.findViewById(R.id.copy_account_btn));
        assertEquals("123456789012", clipboard(screen));

        // An empty form is rejected with the remittance-information message before any other
        // check.
        click(screen.findViewById(R.id.submit_btn));
        assertEquals(screen.getString(R.string.please_input_remit_information), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.remit_amount_et)).setText("23500");
        click(screen.findViewById(R.id.pick_bill_remit_ll));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is zero-based. The field shows it as month 12, and the report sends the date as
        // yyyyMMdd.
        picker.updateDate(2026, 11, 20);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(text(screen, R.id.remit_date_tv).startsWith("2026/12/20"));
        ((EditText) screen.findViewById(R.id.account_last_five_digits)).setText("123");
        click(screen.findViewById(R.id.submit_btn));
        assertEquals(screen.getString(R.string.please_input_last_account_digits), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.account_last_five_digits)).setText("12345");
        click(screen.findViewById(R.id.submit_btn));
        // One report is stored for each bill number passed in, and each carries the whole remitted
        // amount and the same date and digits.
        for (String billNo : Arrays.asList("B2026120101", "B2026120201")) {
            JsonObject report = server.find("transferInfos", "bill_no", billNo);
            assertEquals("20261220", report.get("transfer_date").getAsString());
            assertEquals(23500, report.get("transfer_amt").getAsInt());
            assertEquals("12345", report.get("transfer_account").getAsString());
        }
        assertEquals(screen.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // no report is sent while the school account is not loaded (here the server refused the load)
        server.find("users", "login", "parent").getAsJsonObject("apiToken").addProperty("token", "expired");
        // This launch has no bill extras. The fields are filled directly, including the date text
        // view that the picker would set.
        Activity unloaded = launch(SimsAtmBankAccPayActivity.class, intent(SimsAtmBankAccPayActivity.class));
        ((EditText) unloaded.findViewById(R.id.remit_amount_et)).setText("100");
        ((TextView) unloaded.findViewById(R.id.remit_date_tv)).setText("2026/12/20");
        ((EditText) unloaded.findViewById(R.id.account_last_five_digits)).setText("12345");
        click(unloaded.findViewById(R.id.submit_btn));
        // The toast comes from the failed account load, and the screen stays open because nothing
        // was sent.
        assertEquals(screen.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(unloaded.isFinishing());
    }

    @Test
    public void virtualAccountShowsAndCopies() {
        signIn("parent");
        Activity screen = launch(SimsAtmVirtualAccPayActivity.class, billIntent(SimsAtmVirtualAccPayActivity.class, "B2026120101", "101"));
        assertEquals("應繳金額：NT$ 12,500", text(screen, R.id.total_amount_tv));
        assertEquals("822", text(screen, R.id.bank_code_tv));
        // The virtual account for this bill is shown and copied as the same string.
        assertEquals("9571202612010101", text(screen, R.id.virtual_account_tv));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.remind_note_list)).getChildCount());
        click(screen.findViewById(R.id.copy_account_btn));
        assertEquals("9571202612010101", clipboard(screen));
    }

    @Test
    public void storeSlipShowsBarcodesCodesAndNotes() {
        signIn("parent");
        Activity screen = launch(SimsStorePayActivity.class, billIntent(SimsStorePayActivity.class, "B2026120101", "101"));
        for (int id : new int[]{R.id.store_pay_barcode1_iv, R.id.store_pay_barcode2_iv, R.id.store_pay_barcode3_iv}) {
            // Each barcode view must hold a BitmapDrawable with a bitmap. The cast fails if some
            // other drawable was set.
            assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap());
        }
        // Only the end of the deadline written in the ROC calendar is checked, since its year part
        // differs from the AD line.
        assertTrue(text(screen, R.id.bill_deadline_roc_tv).endsWith("12/31"));
        assertEquals("繳費期限：2026/12/31", text(screen, R.id.bill_deadline_ad_tv));
        assertEquals("代收代號：7NB", text(screen, R.id.bill_shop_code_tv));
        assertEquals("機構代號：NDX", text(screen, R.id.bill_organization_code_tv));
        assertEquals("虛擬帳號：9571202612010101", text(screen, R.id.bill_virtual_account_tv));
        assertEquals("列印月份：1512", text(screen, R.id.bill_print_month_tv));
        assertEquals("檢查碼：A7", text(screen, R.id.bill_check_code_tv));
        assertEquals("應繳總額：NT$ 12,500", text(screen, R.id.bill_total_amount_tv));
        assertEquals("應繳金額：NT$ 12,500", text(screen, R.id.bill_amount_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.seven_eleven_logo_iv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ok_logo_iv).getVisibility());
        LinearLayout notes = screen.findViewById(R.id.bill_pay_fee_note_list);
        // The fee notes list holds three children, and the per-payment limit note is at index 1.
        assertEquals(3, notes.getChildCount());
        assertEquals("每筆金額須在新台幣 2 萬元以下。", ((TextView) notes.getChildAt(1)).getText().toString());
    }
}
