/*
 * Drives the parent's medication-note edit screen under Robolectric through adding, editing and
 * deleting a note, with the Screens helpers and their stub server behind it. The private helpers
 * wrap gestures the tests repeat. open starts the screen, optionally with a stored note, and pick
 * chooses a row from the sliding target list. pickDate sets the date dialog, submit presses the
 * header button and returns the latest toast, and confirm accepts the closing alert and waits for
 * RESULT_OK. The add test fills the form one field at a time, and each submit in between checks
 * the next validation message the screen raises, before it asserts what the server stored.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.PreviewImageDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DrugsNoteTest {

    /**
     * With a null id the screen opens blank for a new note. With an id, the stored note is read
     * back and passed as the extra, so the screen starts in edit mode, which is why the edit test
     * finds a different header button label.
     */
    private static DrugsNoteParentEditActivity open(Long noteId) {
        Intent intent = intent(DrugsNoteParentEditActivity.class);
        if (noteId != null) {
            intent.putExtra(DrugsNoteParentEditActivity.EXTRA_NAME_DRUGS_NOTE, record("drugsNotes", "drugsNoteId", noteId, DrugsNote.class));
        }
        return launch(DrugsNoteParentEditActivity.class, intent);
    }

    /** Taps a row that opens the picker menu and picks the target at position. */
    private static void pick(Activity screen, int rowId, int position) {
        click(screen.findViewById(rowId));
        ListView list = (ListView) screen.findViewById(R.id.pick_msg_target_lv);
        // The list has no window under Robolectric, so measure and layout are forced to create its
        // child rows. Without them getChildAt(position) would return null. The 2000-pixel height
        // leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The position also serves as the id argument. The done button then applies the picked
        // target to the form.
        list.performItemClick(list.getChildAt(position), position, position);
        click(screen.findViewById(R.id.pick_msg_target_done_btn));
    }

    private static void pickDate(Activity screen, Calendar date) {
        click(screen.findViewById(R.id.drugs_note_date_tv));
        // The latest dialog is taken to be the date picker the click just opened, so no other
        // dialog may open between the two calls.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, like DatePicker's month argument, so the date passes
        // through unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String submit(Activity screen) {
        click(screen.findViewById(R.id.header_right_btn));
        // This returns the latest toast even if this submit showed none, so callers only read it
        // on paths where the screen rejects the form.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void confirm(Activity screen) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the save. The result code is checked only once the screen
        // reports it is finishing.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void parentAddsANote() throws Exception {
        signIn("parent");
        DrugsNoteParentEditActivity screen = open(null);
        assertEquals("請選擇用藥日期", text(screen, R.id.drugs_note_date_tv));
        ViewGroup remarks = (ViewGroup) screen.findViewById(R.id.drugs_note_drug_remark_ll);
        // The remark rows are numbered, and the last one must be the sixth, with its cold-storage
        // text.
        View lastRemark = remarks.getChildAt(remarks.getChildCount() - 1);
        assertEquals("6.", ((TextView) lastRemark.findViewById(R.id.no_tv)).getText().toString());
        assertEquals("需冷藏的藥品請當面交給老師", ((TextView) lastRemark.findViewById(R.id.remark_tv)).getText().toString());
        // With nothing filled in, the student message comes first, so the student is checked
        // before the date.
        assertEquals("請選擇幼兒", submit(screen));

        pick(screen, R.id.drugs_note_pick_student_ll, 0);
        assertEquals("王小明", text(screen, R.id.drugs_note_student_name_tv));
        pick(screen, R.id.drugs_note_pick_class_ll, 1);
        assertEquals("律動課", text(screen, R.id.drugs_note_class_name_tv));
        // With student and class chosen, the next missing field is the date.
        assertEquals("請選擇用藥日期", submit(screen));
        pickDate(screen, Calendar.getInstance());
        click(screen.findViewById(R.id.drugs_note_note_days_tv));
        // Item index 2 in the days dialog shows as "3" and is later saved as noteDays 3, so the
        // items count from one day.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3", text(screen, R.id.drugs_note_note_days_tv));
        click(screen.findViewById(R.id.drugs_note_drug_type_01_cb));
        click(screen.findViewById(R.id.drugs_note_drug_reason_03_cb));
        click(screen.findViewById(R.id.drugs_note_drug_content_01_cb));
        ((EditText) screen.findViewById(R.id.drugs_note_drug_content_01_et)).setText("5ml");
        // Type, reason and dose are accepted, and the time of use is the next thing checked.
        assertEquals("請選擇用藥時間", submit(screen));
        click(screen.findViewById(R.id.drugs_note_drug_time_int_med_cb));
        // Checking the mid-meal box and then tapping its row opens a choice dialog. Item 2 selects
        // the 03 slot, whose row's second child is the remark field saved as
        // drugTimeIntMedRemark03.
        click(screen.findViewById(R.id.drugs_note_drug_time_int_med_ll));
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(times).clickOnItem(2);
        click(times.getButton(DialogInterface.BUTTON_POSITIVE));
        ((EditText) ((ViewGroup) screen.findViewById(R.id.drugs_note_label_drug_time_int_med_03)).getChildAt(1)).setText("飯後");

        // Tapping the empty photo slot starts PickPicActivity rather than showing a preview.
        click(screen.findViewById(R.id.drugs_note_medicine_img_iv));
        Intent picker = started(screen);
        assertEquals(PickPicActivity.class.getName(), picker.getComponent().getClassName());
        // The picker's result is faked as a list holding one item whose file holds 3 bytes. That
        // lets the end of the test find the upload by size 3.
        PickPicListAdapter.Item photo = new PickPicListAdapter.Item();
        photo.imgPath = File.createTempFile("medicine", ".jpg").getPath();
        Files.write(new File(photo.imgPath).toPath(), new byte[]{1, 2, 3});
        ArrayList<PickPicListAdapter.Item> pics = new ArrayList<>();
        pics.add(photo);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_NAME_SELECTED_PICS", pics));
        click(screen.findViewById(R.id.drugs_note_agree_medicine_detail_cb));
        // With the medicine detail agreed, only the parent's signature is still missing.
        assertEquals("請家長簽名", submit(screen));

        click(screen.findViewById(R.id.drugs_note_add_signature_btn));
        Intent signing = started(screen);
        DrugsSignatureActivity pad = launch(DrugsSignatureActivity.class, signing);
        View padView = ((FrameLayout) pad.findViewById(R.id.drugs_signature_pad_fl)).getChildAt(0);
        // A down and a move on the pad's first child draw a stroke. The pad's done button then
        // returns the signature string that the note must store.
        padView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        padView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 60, 0));
        click(pad.findViewById(R.id.header_right_btn));
        String signature = shadowOf(pad).getResultIntent().getStringExtra("HAND_WRITTEN_SIGNATURE");
        shadowOf(screen).receiveResult(signing, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        // Once a signature arrives, the add-signature hint is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.add_handwritten_signature_hint_tv).getVisibility());

        // A note for today, with the cutoff at 00:00, is too late.
        JsonObject user = server.find("users", "login", "parent");
        // Setting the cutoff to 00:00 on the stored user makes any note for today late. The user
        // is written back to shared preferences because that is where the screen reads it.
        user.addProperty("parentDrugsStartHour", 0);
        user.addProperty("parentDrugsStartMin", 0);
        ZyoSharePrefence.setStringValue(RuntimeEnvironment.getApplication(), BaseActivity.SP_KEY_USER, user.toString());
        assertEquals("當日的托藥單請於 08:30 前送出", submit(screen));
        // The rejected submit leaves only the seeded note in the table.
        assertEquals(1, server.list("drugsNotes").size());

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A date of tomorrow is not affected by today's cutoff, so this submit goes through.
        pickDate(screen, tomorrow);
        submit(screen);
        confirm(screen);
        // The new note is read back as id 802. Checked boxes are stored as empty strings, and
        // class position 1 maps to course id "12".
        DrugsNote note = record("drugsNotes", "drugsNoteId", 802, DrugsNote.class);
        assertEquals(101, note.studentId);
        assertEquals("12", note.studentCourseId);
        assertEquals(3, note.noteDays);
        assertEquals("", note.drugType01);
        assertEquals("", note.drugReason03);
        assertEquals("5ml", note.drugContent01);
        assertEquals("", note.drugTimeIntMed03);
        assertEquals("飯後", note.drugTimeIntMedRemark03);
        assertEquals(signature, note.parentSignImage);
        assertEquals(3, server.find("uploads", "key", note.medicineImage).get("size").getAsInt());
    }

    @Test
    public void parentEditsANote() {
        signIn("parent");
        DrugsNoteParentEditActivity screen = open(801L);
        // A loaded note turns the header button into the modify action.
        assertEquals("修改", text(screen, R.id.header_right_btn));
        assertEquals("王小明", text(screen, R.id.drugs_note_student_name_tv));
        assertEquals("幼幼班美語", text(screen, R.id.drugs_note_class_name_tv));
        assertTrue(text(screen, R.id.drugs_note_date_tv).startsWith("2026/12/28"));
        assertTrue(((CheckBox) screen.findViewById(R.id.drugs_note_drug_reason_02_cb)).isChecked());
        assertEquals("飯後半小時", ((EditText) ((ViewGroup) screen.findViewById(R.id.drugs_note_label_drug_time_int_med_03)).getChildAt(1)).getText().toString());
        ImageView photo = (ImageView) screen.findViewById(R.id.drugs_note_medicine_img_iv);
        // The second assert fails the test if the drawable never became a GlideDrawable.
        await(() -> photo.getDrawable() instanceof GlideDrawable); // the seed's drugs-801.jpg
        assertTrue(photo.getDrawable() instanceof GlideDrawable);
        // Once the slot holds a photo, tapping it previews the photo instead of opening the
        // picker.
        click(photo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PreviewImageDialog);
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) screen.findViewById(R.id.drugs_note_drug_content_01_et)).setText("3ml");
        click(screen.findViewById(R.id.drugs_note_agree_medicine_detail_cb));
        // Any edit needs a fresh signature, even with the medicine detail agreed.
        assertEquals("修改托藥單請重新簽名", submit(screen));
        click(screen.findViewById(R.id.drugs_note_add_signature_btn));
        // The signature result is fed in directly, without running the signature pad.
        shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK, new Intent().putExtra("HAND_WRITTEN_SIGNATURE", "c2lnbmVk"));
        submit(screen);
        confirm(screen);
        DrugsNote note = record("drugsNotes", "drugsNoteId", 801, DrugsNote.class);
        assertEquals("3ml", note.drugContent01);
        assertEquals("c2lnbmVk", note.parentSignImage);
        // Fields the edit left alone keep their stored values: the course id and the existing
        // image key.
        assertEquals("11", note.studentCourseId);
        assertEquals("drugs-801.jpg", note.medicineImage);

        // a note stored without a signature also asks for one
        server.find("drugsNotes", "drugsNoteId", "801").remove("parentSignImage");
        DrugsNoteParentEditActivity unsigned = open(801L);
        click(unsigned.findViewById(R.id.drugs_note_agree_medicine_detail_cb));
        assertEquals("修改托藥單請重新簽名", submit(unsigned));

        // a removed photo leaves the upload list, so another one may be taken in its place
        shadowOf(unsigned.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Each pass deletes the current photo from its preview, then takes a new one with the
        // camera. The second pass shows the slot can be emptied and refilled again.
        for (int i = 0; i < 2; i++) {
            click(unsigned.findViewById(R.id.drugs_note_medicine_img_iv));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.preview_image_delete_btn));
            click(unsigned.findViewById(R.id.drugs_note_medicine_img_iv));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent camera = started(unsigned);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera returns with null data, as a capture to a preset file would.
            shadowOf(unsigned).receiveResult(camera, Activity.RESULT_OK, null);
        }
    }

    @Test
    public void parentDeletesANote() {
        signIn("parent");
        DrugsNoteParentEditActivity screen = open(801L);
        // The delete button asks for confirmation before anything is removed.
        click(screen.findViewById(R.id.drugs_note_del_btn));
        assertEquals("確定取消這張托藥單？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(screen);
        assertEquals("托藥單已取消", ShadowToast.getTextOfLatestToast());
        // The accepted cancel removes the record from the server, not just from the screen.
        assertNull(server.find("drugsNotes", "drugsNoteId", "801"));
    }
}
