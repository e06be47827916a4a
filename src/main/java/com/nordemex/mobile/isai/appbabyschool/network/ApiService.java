package com.nordemex.mobile.isai.appbabyschool.network;

import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.DrugsNote;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.PostStudLeaveResult;
import com.nordemex.mobile.isai.appbabyschool.vo.Quest;
import com.nordemex.mobile.isai.appbabyschool.vo.RequestResult;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsClassStud;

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

    @GET("getSimsClassStudList")
    Observable<RequestResult<SimsClassStud>> getSimsClassStudList(@Query("schoolId") int schoolId, @Query("userId") long userId,
            @Query("classNo") String classNo, @Query("lesnId") int lesnId, @Query("date") String date, @Query("apiToken") String apiToken);

    // targets: 8 the parent's children; 1 and 180316 the classes of a child; 14 the classes of a vote
    @GET("getMsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("type") int type, @Query("apiToken") String apiToken);

    @GET("getMsgTarget")
    Observable<List<MsgTarget>> getMsgTarget(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("type") int type, @Query("questId") String questId, @Query("classNo") String classNo,
            @Query("studentId") String studentId, @Query("apiToken") String apiToken);

    // leave calendars

    // site messages
    @GET("getMsgDetail")
    Observable<MsgSubject> getMsgDetail(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("msgId") long msgId, @Query("reviewType") int reviewType, @Query("apiToken") String apiToken);


    // bills

    // personal schedule

    // baby trait development

    // contact-book calendar and parent matters

    // vote results and targets
    @GET("getQuestResult")
    Observable<Quest> getQuestResult(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("questId") long questId, @Query("apiToken") String apiToken, @Query("targetId") long targetId);

    // medication notes
    @GET("getDrugsNoteRemarkList")
    Observable<List<String>> getDrugsNoteRemarkList(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("apiToken") String apiToken);

    @POST("createDrugsNote")
    Observable<RequestResult<DrugsNote>> createDrugsNote(@Body DrugsNote body);

    @POST("updateParentDrugsNote")
    Observable<RequestResult<DrugsNote>> updateParentDrugsNote(@Body DrugsNote body);

    @POST("delDrugsNote")
    Observable<RequestResult<String>> delDrugsNote(@Query("userId") long userId, @Query("drugsNoteId") long drugsNoteId,
            @Query("apiToken") String apiToken);

    // contact books
    // uploads: a Qiniu upload token; temporary "Y" asks for files that the storage drops later
    @GET("getUploadToken")
    Observable<RequestResult<String>> getUploadToken(@Query("userId") long userId, @Query("schoolId") int schoolId,
            @Query("temporary") String temporary, @Query("apiToken") String apiToken);
}
