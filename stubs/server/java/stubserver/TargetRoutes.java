package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stub server's message targets: a parent's children, a child's classes, a vote's classes. */
class TargetRoutes {

    static void register(StubServer s) {
        s.route("getMsgTarget", r -> {
            JsonArray targets = new JsonArray();
            int type = (int) r.num("type");
            if (type == 8) {
                for (JsonElement id : s.userByToken(r.str("apiToken")).getAsJsonArray("children")) {
                    JsonObject child = s.find("children", "studentId", id.getAsString());
                    targets.add(target(child.get("studentId").getAsLong(), child.get("studentName").getAsString()));
                }
            } else if (type == 1 || type == 180316) {
                JsonObject child = s.find("children", "studentId", r.str("studentId"));
                for (JsonElement classNo : child.getAsJsonArray("classNos")) {
                    JsonObject c = s.find("classes", "class_no", classNo.getAsString());
                    targets.add(target(c.get("classId").getAsLong(), c.get("class_chi").getAsString()));
                }
            } else if (type == 14) {
                for (JsonElement classId : s.find("quests", "questId", r.str("questId")).getAsJsonArray("classIds")) {
                    JsonObject c = s.find("classes", "classId", classId.getAsString());
                    targets.add(target(c.get("classId").getAsLong(), c.get("class_chi").getAsString()));
                }
            }
            return targets;
        });
    }

    static JsonObject target(long id, String name) {
        JsonObject target = new JsonObject();
        target.addProperty("targetId", id);
        target.addProperty("targetName", name);
        return target;
    }
}
