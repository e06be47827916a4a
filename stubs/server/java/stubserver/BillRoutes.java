package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.oned.Code39Writer;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * The stub server's bills: the paid bills of a parent's children, the transfers reported for a
 * bill, the school's bank account, a bill's virtual ATM account and its convenience-store slip,
 * whose three Code 39 barcodes are drawn (PNG, Base64) with ZXing from the bill's own codes.
 */
class BillRoutes {

    static void register(StubServer s) {
        s.route("getSimsParentPaidBill", r -> {
            JsonArray bills = new JsonArray();
            for (JsonElement e : s.list("bills")) {
                JsonObject bill = e.getAsJsonObject();
                JsonObject child = childOf(s, r, bill.get("stud_no").getAsString());
                if (child != null && bill.get("paid").getAsBoolean()) {
                    JsonObject row = bill.deepCopy();
                    row.add("stud_chi", child.get("studentName"));
                    bills.add(row);
                }
            }
            JsonObject content = new JsonObject();
            content.add("bill_list", bills);
            return StubServer.ok(content);
        });
        s.route("getSimsTransferAcc", r -> {
            if (billOf(s, r, r.str("billNo"), null) == null) {
                return StubServer.fail("查無此帳單");
            }
            JsonArray infos = new JsonArray();
            for (JsonElement e : s.list("transferInfos")) {
                if (e.getAsJsonObject().get("bill_no").getAsString().equals(r.str("billNo"))) {
                    infos.add(e);
                }
            }
            JsonObject content = new JsonObject();
            content.add("info_list", infos);
            return StubServer.ok(content);
        });
        s.route("getSimsBillAtmTransfer", r -> StubServer.ok(s.data.get("schoolBankAcc")));
        // Stores the reported transfer once for each bill handed in.
        s.route("postParentBillCheckTransfer", r -> {
            JsonArray billNos = r.body.has("billNoList") ? r.body.getAsJsonArray("billNoList") : new JsonArray();
            if (billNos.size() == 0) {
                return StubServer.fail("請選擇帳單");
            }
            for (JsonElement billNo : billNos) {
                if (billOf(s, r, billNo.getAsString(), null) == null) {
                    return StubServer.fail("查無此帳單");
                }
            }
            for (JsonElement billNo : billNos) {
                JsonObject info = new JsonObject();
                info.add("bill_no", billNo);
                for (String field : new String[]{"userId", "school_bank_code", "school_bank_account", "transfer_date", "transfer_amt", "transfer_account"}) {
                    info.add(field, r.body.get(field));
                }
                s.list("transferInfos").add(info);
            }
            return StubServer.ok(new JsonObject());
        });
        s.route("getSimsBillAtm", r -> {
            JsonObject bill = billOf(s, r, r.str("billNo"), r.str("studNo"));
            JsonObject acc = s.find("virtualAccs", "bill_no", r.str("billNo"));
            if (bill == null || acc == null) {
                return StubServer.fail("查無此帳單的虛擬帳號");
            }
            JsonObject content = acc.deepCopy();
            content.add("pay_amt", bill.get("pay_amt"));
            content.add("note_list", s.list("virtualAccNotes"));
            return StubServer.ok(content);
        });
        s.route("getSimsBillConvStore", r -> {
            JsonObject bill = billOf(s, r, r.str("billNo"), r.str("studNo"));
            JsonObject codes = s.find("storePayCodes", "bill_no", r.str("billNo"));
            if (bill == null || codes == null) {
                return StubServer.fail("查無此帳單的超商繳費資料");
            }
            JsonObject slip = codes.deepCopy();
            int amount = bill.get("pay_amt").getAsInt();
            slip.addProperty("pay_amt", amount);
            // 1: the deadline as ROC yyMMdd and the shop code; 2: the virtual account;
            // 3: the print month, the check code and the amount in nine digits.
            String[] due = codes.get("due_date_roc").getAsString().split("/");
            slip.addProperty("barcode1", barcode(due[0].substring(due[0].length() - 2) + due[1] + due[2] + codes.get("shop_code").getAsString()));
            slip.addProperty("barcode2", barcode(codes.get("virtual_account").getAsString()));
            slip.addProperty("barcode3", barcode(codes.get("print_month").getAsString() + codes.get("check_code").getAsString()
                    + String.format("%09d", amount)));
            StringBuilder notes = new StringBuilder();
            for (JsonElement note : s.list("storeFeeNotes")) {
                notes.append(notes.length() > 0 ? "\r\n" : "").append(note.getAsString());
            }
            JsonArray feeNotes = new JsonArray();
            feeNotes.add(notes.toString());
            slip.add("note_fee_list", feeNotes);
            return StubServer.ok(slip);
        });
    }

    /** The bill of that number when it is one of the caller's children's (and that student's, if given). */
    static JsonObject billOf(StubServer s, StubServer.Request r, String billNo, String studNo) {
        JsonObject bill = s.find("bills", "bill_no", billNo);
        if (bill == null || childOf(s, r, bill.get("stud_no").getAsString()) == null
                || (studNo != null && !studNo.equals(bill.get("stud_no").getAsString()))) {
            return null;
        }
        return bill;
    }

    /** The caller's child of that student number, or null. */
    static JsonObject childOf(StubServer s, StubServer.Request r, String studNo) {
        JsonArray children = s.userByToken(r.str("apiToken")).getAsJsonArray("children");
        if (children != null) {
            for (JsonElement id : children) {
                if (id.getAsString().equals(studNo)) {
                    return s.find("children", "studentId", studNo);
                }
            }
        }
        return null;
    }

    /** A Code 39 barcode of the text, as Base64 of a PNG. */
    static String barcode(String text) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(new Code39Writer().encode(text, BarcodeFormat.CODE_39, 0, 60), "PNG", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
