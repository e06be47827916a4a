/*
 * Tests of the communication-book edit screen in teacher-edit, parent-review, teacher-reply,
 * read-only and attachment modes. The screen takes the books to page through from the static
 * mCommBookList. open() sets that list before launch, along with the form structure and mode flags
 * as extras. Form fields are found by tags equal to their field keys, and dropdowns by a child
 * tagged DropdownImg. Picked photos come back through a faked PickPicActivity result. Uploads land
 * in the server's uploads list, and the key of each becomes the stored file path. Server calls run
 * on the calling thread, but uploads need await.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static com.nordemex.mobile.isai.appbabyschool.Screens.*;
import static com.nordemex.mobile.isai.appbabyschool.activity.CommBookEditActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.adapter.PickPicListAdapter;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommBookEditTest {

    /**
     * Takes the seed book and overrides issueTime with now and disabled with the given flag. The
     * parent and attachment tests pass true, and teacher editing passes false.
     */
    private static SchoolRecordCommBook book(long id, boolean disabled) {
        SchoolRecordCommBook book = record("commBooks", "schoolRecordId", id, SchoolRecordCommBook.class);
        book.issueTime = new Date();
        book.disabled = disabled;
        return book;
    }

    /**
     * Uses seed form structure 1.
     */
    private static CommBookEditActivity open(boolean parentReview, boolean mgr, int btn, SchoolRecordCommBook... books) {
        return open(record("commBookStructs", "commBookStruct_id", 1, CommBookStruct.class), parentReview, mgr, btn, books);
    }

    private static CommBookEditActivity open(CommBookStruct struct, boolean parentReview, boolean mgr, int btn, SchoolRecordCommBook... books) {
        // The books travel through this static field rather than the intent, so it must be set
        // before launch. A fresh list keeps one test's books out of the next.
        mCommBookList = new ArrayList<>(Arrays.asList(books));
        return launch(CommBookEditActivity.class, intent(CommBookEditActivity.class)
                .putExtra(EXTRA_NAME_COMM_BOOK_STRUCT, struct)
                .putExtra(EXTRA_NAME_IS_PARENT_REVIEW, parentReview).putExtra(EXTRA_NAME_FOR_MGR, mgr).putExtra(EXTRA_NAME_SUBMIT_BTN_NAME, btn));
    }

    /**
     * Depth-first walk in layout order, so index 0 is the form's first dropdown. Each DropdownImg
     * view adds its parent, the clickable row.
     */
    private static List<View> dropdowns(View view, List<View> found) {
        if ("DropdownImg".equals(view.getTag()))
            found.add((View) view.getParent());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            dropdowns(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /**
     * The click opens a list dialog; the option is picked on it, and then its positive button is
     * pressed.
     */
    private static void choose(View dropdown, int option) {
        click(dropdown);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        confirm();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Writes bytes so the upload has a non-empty file to send.
     */
    private static File tempFile(String suffix) throws Exception {
        File file = File.createTempFile("file", suffix);
        Files.write(file.toPath(), "file bytes".getBytes());
        return file;
    }

    /** Picks one photo through the add button and PickPicActivity, which hands back the pictures it was given plus the pick. */
    private static void pickPhoto(Activity screen) throws Exception {
        PickPicListAdapter.Item item = new PickPicListAdapter.Item();
        item.imgPath = tempFile(".jpg").getPath();
        item.mimeType = "image/jpeg";
        click(screen.findViewById(R.id.add_pic_btn));
        Intent picker = started(screen);
        assertEquals(PickPicActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<PickPicListAdapter.Item> picked = new ArrayList<>((List<PickPicListAdapter.Item>) picker.getSerializableExtra("EXTRA_NAME_SELECTED_IMAGE_IDS"));
        picked.add(item);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_NAME_SELECTED_PICS", picked));
        idle();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The key of the first upload the server recorded.
     */
    private static String uploadedKey() {
        return server.list("uploads").get(0).getAsJsonObject().get("key").getAsString();
    }

    @Test
    public void teacherEditsTheBooksOfAClass() throws Exception {
        signIn("teacher");
        // Mei is first in the list, so she is shown first and ming follows on next.
        SchoolRecordCommBook mei = book(7003, false), ming = book(7001, false);
        CommBookEditActivity screen = open(false, true, 0, mei, ming);
        assertEquals("李小美", text(screen, R.id.comm_book_edit_student_name));
        ViewGroup form = screen.findViewById(R.id.comm_book_edit_teacher_layout);
        List<View> dropdowns = dropdowns(form, new ArrayList<>());
        choose(dropdowns.get(0), 1);
        choose(dropdowns.get(1), 0);
        ((EditText) form.findViewWithTag("132")).setText("36.5");
        ((EditText) form.findViewWithTag("133")).setText("午睡很安穩");
        // Clicking field 134 sets it, stored as "1".
        click(form.findViewWithTag("134"));
        // The time field's grandparent row opens the picker, and confirming 9:05 stores "09:05".
        click((View) form.findViewWithTag("131").getParent().getParent());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(screen, R.id.comm_book_edit_teacher_note, "今天很開心");
        pickPhoto(screen);
        // The upload runs on another thread, so the test waits until the server has it and the
        // progress layout is hidden again.
        await(() -> server.list("uploads").size() > 0 && ((View) screen.findViewById(R.id.add_contact_book_pg_layout)).getVisibility() == View.GONE);
        // With a camera present, the video button offers a chooser, and this test only closes it.
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        click(screen.findViewById(R.id.add_video_btn));
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the chooser is closed
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);

        // Moving to the next book writes the form back into mei's book. The keys are sorted
        // through a TreeSet so the comparison ignores map order.
        click(screen.findViewById(R.id.comm_book_edit_next_btn));
        assertEquals("王小明", text(screen, R.id.comm_book_edit_student_name));
        assertEquals(Arrays.asList("112", "121", "131", "132", "133", "134"), new ArrayList<>(new java.util.TreeSet<>(mei.getData().keySet())));
        assertEquals("09:05", mei.getData().get("131"));
        assertEquals("36.5", mei.getData().get("132"));
        assertEquals("午睡很安穩", mei.getData().get("133"));
        assertEquals("1", mei.getData().get("134"));
        assertEquals("今天很開心", mei.teacherNote);
        assertEquals(uploadedKey(), mei.fileList.get(0).filePath);
        // Both flags mark the book as edited and ready to send.
        assertTrue(mei.isChceked && mei.edited);
        pickPhoto(screen);
        await(() -> server.list("uploads").size() > 1 && ((View) screen.findViewById(R.id.add_contact_book_pg_layout)).getVisibility() == View.GONE);

        // Ticking leave hides the teacher form. Going back saves ming with isLeave 1 and only the
        // photo picked while he was shown.
        click(screen.findViewById(R.id.common_book_leave_cb));
        assertEquals(View.GONE, screen.findViewById(R.id.comm_book_edit_teacher_layout).getVisibility());
        click(screen.findViewById(R.id.comm_book_edit_prev_btn));
        assertEquals(1, ming.isLeave);
        assertEquals(1, ming.fileList.size()); // only the photo picked for this book
        assertEquals("李小美", text(screen, R.id.comm_book_edit_student_name));
    }

    @Test
    public void parentReviewsABook() throws Exception {
        signIn("parent");
        SchoolRecordCommBook ming = book(7001, true);
        CommBookEditActivity screen = open(true, false, R.string.ok, ming);
        JsonObject stored = server.find("commBooks", "schoolRecordId", "7001");
        // Opening in parent-review mode stamps parentReviewTime on both the stored record and the
        // book object.
        assertTrue(stored.has("parentReviewTime"));
        assertTrue(ming.parentReviewTime.getTime() > 0);
        type(screen, R.id.comm_book_edit_parent_note, "收到，謝謝老師");
        ((EditText) screen.findViewById(R.id.comm_book_edit_parent_layout).findViewWithTag("211")).setText("吃了一碗飯");
        pickPhoto(screen);
        // A parent's photo is not uploaded at pick time, only when the form is sent.
        assertEquals(0, server.list("uploads").size());

        // Sending asks for confirmation, then uploads and saves; the screen finishes afterwards.
        click(screen.findViewById(R.id.header_right_btn));
        confirm();
        await(screen::isFinishing);
        assertEquals("收到，謝謝老師", stored.get("parentNote").getAsString());
        assertEquals("吃了一碗飯", stored.getAsJsonObject("commBookValue").get("211").getAsString());
        assertEquals(uploadedKey(), stored.getAsJsonArray("parentReplyFileList").get(0).getAsJsonObject().get("filePath").getAsString());
        assertEquals(screen.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());

        // with parent upload off, the parent's recording is the reply
        CommBookStruct noUpload = record("commBookStructs", "commBookStruct_id", 1, CommBookStruct.class);
        // With parent upload off, the screen offers an audio recording instead of files. The
        // microphone feature is needed before the record button starts AudioRecordingActivity.
        noUpload.enableParentUpload = 0;
        screen = open(noUpload, true, false, R.string.ok, book(7003, true));
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        click(screen.findViewById(R.id.comm_book_edit_parent_audio_record_btn));
        Intent recorder = started(screen);
        assertEquals(AudioRecordingActivity.class.getName(), recorder.getComponent().getClassName());
        shadowOf(screen).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tempFile(".mp3"))));
        idle();
        click(screen.findViewById(R.id.header_right_btn));
        confirm();
        await(screen::isFinishing);
        // The recording is the second upload, and its key is stored as parentReplyMsg.
        assertEquals(server.list("uploads").get(1).getAsJsonObject().get("key").getAsString(),
                server.find("commBooks", "schoolRecordId", "7003").get("parentReplyMsg").getAsString());

        screen = open(true, false, R.string.ok, book(7001, true));
        // Back from the review starts MainActivity, whose header shows the contact-book title.
        screen.onBackPressed();
        Activity main = launch(MainActivity.class, started(screen));
        assertEquals("聯絡簿", text(main, R.id.header_title_tv));
    }

    @Test
    public void teacherRepliesToAParent() {
        signIn("teacher");
        CommBookEditActivity screen = open(false, true, 0, book(7002, false));
        // Book 7002 carries a parent message, so the right button reads as signed review, and the
        // reply block must not show a null field.
        assertEquals(screen.getString(R.string.signed_review), text(screen, R.id.header_right_btn));
        assertFalse(text(screen, R.id.comm_book_edit_teacher_reply_02_tv).contains("null"));
        type(screen, R.id.comm_book_edit_teacher_reply, "會多注意小華的咳嗽");
        click(screen.findViewById(R.id.comm_book_edit_teacher_reply_tel));
        click(screen.findViewById(R.id.header_right_btn));
        confirm();
        JsonObject stored = server.find("commBooks", "schoolRecordId", "7002");
        assertEquals("會多注意小華的咳嗽", stored.get("teacherReply").getAsString());
        assertEquals(1, stored.get("teacherTelReply").getAsInt());
        assertEquals("林老師", stored.get("teacherReplyUser").getAsString());
        // The save call runs on the calling thread, so the screen has finished without await, and
        // the reply user is the signed-in teacher's name.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookOpenedByIdIsReadOnly() {
        signIn("parent");
        // With no list but only a book id extra, the screen fetches the book itself and shows it
        // read-only.
        mCommBookList = null;
        Activity screen = launch(CommBookEditActivity.class, intent(CommBookEditActivity.class).putExtra("EXTRA_NAME_CONTACT_BOOK_ID", 7001L));
        assertEquals("王小明", text(screen, R.id.comm_book_edit_student_name));
        assertEquals("小明今天很專心。", text(screen, R.id.comm_book_edit_teacher_note));
        assertFalse(screen.findViewById(R.id.comm_book_edit_teacher_note).isFocusable());
        assertFalse(dropdowns(screen.findViewById(R.id.comm_book_edit_teacher_layout), new ArrayList<>()).get(0).isClickable());
        assertEquals(View.GONE, screen.findViewById(R.id.add_file_ll).getVisibility());
    }

    @Test
    public void attachmentsOpen() {
        signIn("parent");
        Activity screen = open(false, false, 0, book(7001, true));
        // With one book, the common file opens the gallery with a URL built from the files base
        // URL. The person file opens the video player.
        click(screen.findViewById(R.id.common_file_btn));
        Intent gallery = started(screen);
        assertArrayEquals(new String[]{baseUrl + "files/class-a01-1216.jpg"}, gallery.getStringArrayExtra("EXTRA_NAME_IMAGES"));
        assertEquals(1, ((ViewGroup) launch(ImageGalleryActivity.class, gallery).findViewById(R.id.image_gallery_ll)).getChildCount());
        click(screen.findViewById(R.id.person_file_btn));
        assertEquals(VideoPlayerActivity.class.getName(), started(screen).getComponent().getClassName());
        click(screen.findViewById(R.id.comm_book_edit_class_file_btn));
        // Class and student files open as view intents on their PDF URLs.
        assertEquals(baseUrl + "files/class/A01-1216.pdf", started(screen).getDataString());
        click(screen.findViewById(R.id.comm_book_edit_student_file_btn));
        assertEquals(baseUrl + "files/student/101-1216.pdf", started(screen).getDataString());

        signIn("teacher");
        screen = open(false, false, 0, book(7001, true), book(7002, true));
        click(screen.findViewById(R.id.common_file_btn));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(screen.findViewById(R.id.person_file_btn));
        assertEquals("video/*", started(screen).getType());
        click(screen.findViewById(R.id.comm_book_edit_next_btn));
        click(screen.findViewById(R.id.parent_reply_file_btn));
        assertArrayEquals(new String[]{baseUrl + "files/reply-102-1216.jpg"}, started(screen).getStringArrayExtra("EXTRA_NAME_IMAGES"));

        // a reply file of no known type opens nothing
        SchoolRecordCommBook untyped = book(7002, true);
        // A reply file with fileType 0 matches no known type, so nothing starts.
        untyped.parentReplyFileList.get(0).fileType = 0;
        screen = open(false, false, 0, untyped);
        click(screen.findViewById(R.id.parent_reply_file_btn));
        assertNull(started(screen));
    }

    @Test
    public void parentMessagesTheTeacher() {
        signIn("parent");
        Activity screen = open(false, false, R.string.ok, book(7001, true));
        click(screen.findViewById(R.id.header_right_btn));
        // Book 7001 already has a message thread, so the button opens it. The last child of the
        // message layout holds the teacher's answer.
        Activity reply = launch(ReplyMsgActivity.class, started(screen));
        assertEquals("老師您好，小明今天有點咳嗽。", text(reply, R.id.msg_content_tv));
        ViewGroup msg = (ViewGroup) reply.findViewById(R.id.msg_content_tv).getParent();
        assertTrue(((android.widget.TextView) msg.getChildAt(msg.getChildCount() - 1)).getText().toString().contains("好的，會多留意。"));

        screen = open(false, false, R.string.ok, book(7003, true));
        click(screen.findViewById(R.id.header_right_btn));
        // Book 7003 has no thread, so a new message is addressed to the teacher with the student,
        // class and book in the title.
        Activity add = launch(AddMsgActivity.class, started(screen));
        assertEquals("林老師", text(add, R.id.add_msg_to_tv));
        assertEquals("李小美 幼幼班美語 聯絡簿", text(add, R.id.add_msg_title_tv));
    }

    @Test
    public void longPressCopiesANote() {
        signIn("parent");
        Activity screen = open(false, false, 0, book(7001, true));
        // A long press puts the class note's text on the clipboard.
        screen.findViewById(R.id.comm_book_edit_class_note).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("今天學習認識顏色，請在家複習。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
