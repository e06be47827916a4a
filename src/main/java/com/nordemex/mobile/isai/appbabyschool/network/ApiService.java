/*
 * A Retrofit interface that turns each method into an HTTP request: a GET sends its arguments as
 * query parameters, and a POST sends one parameter object as the request body. Every call returns
 * an RxJava Observable. Most calls wrap their payload in RequestResult, whose code the caller
 * checks, and ResultCodeTable counts any code above 0 as success. A few calls return a bare object
 * or list that has no such code. Callers such as QiniuUploadHelper subscribe on the io scheduler,
 * observe on the main thread and pass a BaseSubscriber, so a failed request ends in that
 * subscriber's onError.
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import com.nordemex.mobile.isai.appbabyschool.vo.BabyTraitDevResult;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgList;
import com.nordemex.mobile.isai.appbabyschool.vo.ClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.EmpClassSchedule;
import com.nordemex.mobile.isai.appbabyschool.vo.CBCalendar;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookParentMatter;
import com.nordemex.mobile.isai.appbabyschool.vo.CommBookStruct;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.ParentBillCheckTransfer;
import com.nordemex.mobile.isai.appbabyschool.vo.PostStudLeaveResult;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsCalendarModel;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmBankAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillAtmVirtualAcc;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsBillConvStore;
import com.nordemex.mobile.isai.appbabyschool.vo.SchoolRecordCommBook;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsClassStud;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsParentPaidBill;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/** The school server's API: each call is the path of its own name under the API URL. */
public interface ApiService {

    // leave
    @POST("postStudentLeave")
    Observable<RequestResult<PostStudLeaveResult>> postStudentLeave(@Body BodyParam.PostStudLeave body);

    /**
     * A class's students for one lesson (lesnId) on one date, for the user in the given school.
     */
    @GET("getSimsClassStudList")
    Observable<RequestResult<SimsClassStud>> getSimsClassStudList(@Query("schoolId") int schoolId, @Query("userId") long userId,
            @Query("classNo") String classNo, @Query("lesnId") int lesnId, @Query("date") String date, @Query("apiToken") String apiToken);

    // targets: 8 the parent's children; 1 and 180316 the classes of a child; 14 the classes of a vote
    @GET("getMsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("type") int type, @Query("apiToken") String apiToken);

    /**
     * The same endpoint as the overload above, with extra filters for the types that need them.
     * Retrofit leaves out any query whose argument is null, so a caller passes null for the
     * filters its type does not use.
     */
    @GET("getMsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("type") int type, @Query("questId") String questId, @Query("classNo") String classNo,
            @Query("studentId") String studentId, @Query("apiToken") String apiToken);

    // leave calendars
    @GET("getSimsCalendar")
    Observable<RequestResult<SimsCalendarModel>> getSimsCalendar(@Query("schoolId") int schoolId, @Query("userId") long userId,
            @Query("type") int type, @Query("month") String month, @Query("apiToken") String apiToken,
            @Query("classId") int classId, @Query("studentId") long studentId);

    /**
     * One student's class schedule for the given date, fetched by the signed-in user for that
     * student.
     */
    @GET("getStudClassSchedule")
    Observable<RequestResult<ClassSchedule>> getStudClassSchedule(@Query("schoolId") int schoolId, @Query("userId") long userId,
            @Query("studentId") long studentId, @Query("date") String date, @Query("apiToken") String apiToken);

    /**
     * Takes no studentId, so the schedule returned is keyed by the userId alone.
     */
    @GET("getEmpClassSchedule")
    Observable<RequestResult<EmpClassSchedule>> getEmpClassSchedule(@Query("schoolId") int schoolId, @Query("userId") long userId,
            @Query("date") String date, @Query("apiToken") String apiToken);

    // site messages
    @GET("getMsgDetail")
    Observable<MsgSubject> getMsgDetail(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("msgId") long msgId, @Query("reviewType") int reviewType, @Query("apiToken") String apiToken);

    /**
     * Paged: startIndex is where the page begins and pageCount how many messages it holds. The
     * result is a bare MsgList, not a RequestResult, so this layer has no result code to check.
     */
    @GET("getSiteMsg")
    Observable<MsgList> getSiteMsg(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("startIndex") int startIndex, @Query("pageCount") int pageCount, @Query("apiToken") String apiToken);


    // bills
    @GET("getSimsParentPaidBill")
    Observable<RequestResult<SimsParentPaidBill>> getSimsParentPaidBill(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("apiToken") String apiToken);

    /**
     * The transfer account details for the one bill named by billNo.
     */
    @GET("getSimsTransferAcc")
    Observable<RequestResult<SimsTransferAcc>> getSimsTransferAcc(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("billNo") String billNo, @Query("apiToken") String apiToken);

    /**
     * Takes no bill number, so the bank account it returns depends only on the user and the
     * school.
     */
    @GET("getSimsBillAtmTransfer")
    Observable<RequestResult<SimsBillAtmBankAcc>> getSimsBillAtmTransfer(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("apiToken") String apiToken);

    /**
     * Sends the transfer details in the body and gets back the outcome of the check on that
     * transfer.
     */
    @POST("postParentBillCheckTransfer")
    Observable<RequestResult<ParentBillCheckTransfer>> postParentBillCheckTransfer(@Body BodyParam.SimsBillAtmBankAcc body);

    /**
     * Both billNo and studNo pick the bill, and the result carries the virtual account to pay it
     * into.
     */
    @GET("getSimsBillAtm")
    Observable<RequestResult<SimsBillAtmVirtualAcc>> getSimsBillAtm(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("billNo") String billNo, @Query("studNo") String studNo, @Query("apiToken") String apiToken);

    /**
     * Like getSimsBillAtm, but for paying the same bill at a convenience store.
     */
    @GET("getSimsBillConvStore")
    Observable<RequestResult<SimsBillConvStore>> getSimsBillConvStore(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("billNo") String billNo, @Query("studNo") String studNo, @Query("apiToken") String apiToken);

    // personal schedule
    @POST("putUserSchedule")
    Observable<RequestResult<String>> putUserSchedule(@Body BodyParam.UserSchedule body);

    // baby trait development
    @GET("getBabyTraitDevResult")
    Observable<List<BabyTraitDevResult>> getBabyTraitDevResult(@Query("schoolId") int schoolId, @Query("userId") long userId,
            @Query("studentId") long studentId, @Query("apiToken") String apiToken);

    /**
     * The body carries the suggestion to save. The RequestResult holds only a string, so callers
     * act on its code.
     */
    @POST("updateBabyTraitSuggestion")
    Observable<RequestResult<String>> updateBabyTraitSuggestion(@Body BodyParam.BabyTraitSuggestion body);

    // contact-book calendar and parent matters
    @GET("getCBCalendar")
    Observable<RequestResult<CBCalendar>> getCBCalendar(@Query("schoolId") int schoolId, @Query("recordType") int recordType,
            @Query("year") int year, @Query("month") int month, @Query("userId") long userId, @Query("apiToken") String apiToken);

    /**
     * The parent matters of one class on one date, not paged, unlike the per-student call below.
     */
    @GET("getEBabyContactBookParentMatterListByCourse")
    Observable<List<EBabyContactBookParentMatter>> getEBabyContactBookParentMatterListByCourse(@Query("userId") long userId,
            @Query("schoolId") int schoolId, @Query("classId") int classId, @Query("date") String date, @Query("apiToken") String apiToken);

    /**
     * One student's parent matters, paged with startIndex and pageCount in the same way as
     * getSiteMsg.
     */
    @GET("getEBabyContactBookParentMatterList")
    Observable<List<EBabyContactBookParentMatter>> getEBabyContactBookParentMatterList(@Query("userId") long userId,
            @Query("schoolId") int schoolId, @Query("studentId") int studentId, @Query("date") String date,
            @Query("startIndex") int startIndex, @Query("pageCount") int pageCount, @Query("apiToken") String apiToken);

    // vote results and targets
    @GET("getQuestResult")
    Observable<Quest> getQuestResult(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("questId") long questId, @Query("apiToken") String apiToken, @Query("targetId") long targetId);

    // medication notes
    @GET("getDrugsNoteRemarkList")
    Observable<List<String>> getDrugsNoteRemarkList(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("apiToken") String apiToken);

    /**
     * The DrugsNote object itself is the body, and the server returns the saved note.
     */
    @POST("createDrugsNote")
    Observable<RequestResult<DrugsNote>> createDrugsNote(@Body DrugsNote body);

    /**
     * Uses the same body type as createDrugsNote, and the note to change is named inside that
     * body.
     */
    @POST("updateParentDrugsNote")
    Observable<RequestResult<DrugsNote>> updateParentDrugsNote(@Body DrugsNote body);

    /**
     * A POST with no body: the note is named by drugsNoteId in the query.
     */
    @POST("delDrugsNote")
    Observable<RequestResult<String>> delDrugsNote(@Query("userId") long userId, @Query("drugsNoteId") long drugsNoteId,
            @Query("apiToken") String apiToken);

    // contact books
    // uploads: a Qiniu upload token; temporary "Y" asks for files that the storage drops later
    @GET("getUploadToken")
    Observable<RequestResult<String>> getUploadToken(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("temporary") String temporary, @Query("apiToken") String apiToken);

    /**
     * Fetched by its own id and the token only, with no userId or schoolId.
     */
    @GET("getCommBook")
    Observable<SchoolRecordCommBook> getCommBook(@Query("commBookId") long commBookId, @Query("apiToken") String apiToken);

    /**
     * The structure of a contact book, fetched by its own id in the same way as getCommBook.
     */
    @GET("getCommBookStruct")
    Observable<CommBookStruct> getCommBookStruct(@Query("commBookStructId") long commBookStructId, @Query("apiToken") String apiToken);

    /**
     * Posts the review in the body and gets back only a result code and a string.
     */
    @POST("putContactBookReview")
    Observable<RequestResult<String>> putContactBookReview(@Body BodyParam.ContactBookReview body);

    /**
     * The review call for comm books, separate from putContactBookReview, with its own body type.
     */
    @POST("putCommBookReview")
    Observable<RequestResult<String>> putCommBookReview(@Body BodyParam.CommBookReview body);
}
