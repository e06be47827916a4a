package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

/**
 * The stub server's contact books ("commBooks", keyed by schoolRecordId) and their forms
 * ("commBookStructs"): a book and a form by id, the parents' read mark, and the reviews of parents
 * and teachers' replies, in two rounds (reviewTimes 0 and 1).
 */
class CommBookRoutes {

    static void register(StubServer s) {
        s.route("getCommBook", r -> s.find("commBooks", "schoolRecordId", r.str("commBookId")));
        s.route("getCommBookStruct", r -> s.find("commBookStructs", "commBookStruct_id", r.str("commBookStructId")));
        s.route("putContactBookReview", r -> {
            for (JsonElement id : r.body.getAsJsonArray("schoolRecordIdList")) {
                JsonObject book = s.find("commBooks", "schoolRecordId", id.getAsString());
                if (book != null && r.num("isParentReview") == 1 && !book.has("parentReviewTime"))
                    book.add("parentReviewTime", StubServer.GSON.toJsonTree(new Date()));
            }
            return StubServer.ok("");
        });
        s.route("putCommBookReview", r -> {
            JsonObject user = s.userByToken(r.str("apiToken"));
            String round = r.num("reviewTimes") == 1 ? "2" : "";
            for (JsonElement id : r.body.getAsJsonArray("schoolRecordIdList")) {
                JsonObject book = s.find("commBooks", "schoolRecordId", id.getAsString());
                if (book == null)
                    return StubServer.fail("no such contact book: " + id);
                JsonElement now = StubServer.GSON.toJsonTree(new Date());
                if (r.num("isParentReview") == 1) {
                    book.add("parentReviewTime" + round, now);
                    book.addProperty(round.isEmpty() ? "parentNote" : "parentNote2", r.str("parentComment"));
                    book.addProperty("parentReplyMsg", r.str("parentReplyMsg"));
                    book.add("parentReplyFileList" + round, r.body.get("replyFileList"));
                    book.add("commBookValue", r.body.get("commBookValue"));
                } else if (r.num("isTeacherReview") == 1) {
                    book.add("teacherReviewTime" + round, now);
                    book.addProperty("teacherReply" + round, r.str("teacherReply"));
                    book.addProperty("teacherTelReply", r.num("teacherReplyTel"));
                    book.add("teacherReplyUser", user.get("userName"));
                }
            }
            return StubServer.ok("");
        });
    }
}
