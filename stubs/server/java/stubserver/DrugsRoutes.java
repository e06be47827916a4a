package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stub server's medication notes: the school's remarks, and a parent's notes stored, changed and cancelled. */
class DrugsRoutes {

    static void register(StubServer s) {
        s.route("getDrugsNoteRemarkList", r -> s.list("drugsNoteRemarks"));
        s.route("createDrugsNote", r -> {
            JsonObject note = r.body.deepCopy();
            if (!isChildOf(s, r.str("apiToken"), r.str("studentId"))) {
                return StubServer.fail("查無此幼兒");
            }
            long id = 800;
            for (JsonElement e : s.list("drugsNotes")) {
                id = Math.max(id, e.getAsJsonObject().get("drugsNoteId").getAsLong());
            }
            note.addProperty("drugsNoteId", id + 1);
            note.remove("apiToken");
            s.list("drugsNotes").add(note);
            return done(note, "托藥單已送出");
        });
        s.route("updateParentDrugsNote", r -> {
            JsonObject stored = s.find("drugsNotes", "drugsNoteId", r.str("drugsNoteId"));
            if (stored == null || !isChildOf(s, r.str("apiToken"), stored.get("studentId").getAsString())) {
                return StubServer.fail("查無此托藥單");
            }
            JsonObject note = r.body.deepCopy();
            note.remove("apiToken");
            s.list("drugsNotes").remove(stored);
            s.list("drugsNotes").add(note);
            return done(note, "托藥單已修改");
        });
        s.route("delDrugsNote", r -> {
            JsonObject stored = s.find("drugsNotes", "drugsNoteId", r.str("drugsNoteId"));
            if (stored == null || !isChildOf(s, r.str("apiToken"), stored.get("studentId").getAsString())) {
                return StubServer.fail("查無此托藥單");
            }
            s.list("drugsNotes").remove(stored);
            return done("", "托藥單已取消");
        });
    }

    static boolean isChildOf(StubServer s, String token, String studentId) {
        JsonElement children = s.userByToken(token).get("children");
        if (children != null) {
            for (JsonElement id : children.getAsJsonArray()) {
                if (id.getAsString().equals(studentId)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JsonObject done(Object content, String message) {
        JsonObject result = StubServer.ok(content);
        result.addProperty("message", message);
        return result;
    }
}
