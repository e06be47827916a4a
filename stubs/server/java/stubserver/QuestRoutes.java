package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** The stub server's votes: a vote's results, for all its classes or for one of them. */
class QuestRoutes {

    static void register(StubServer s) {
        // The vote with one result per child of its classes (targetId: one class, 0 all of them):
        // one per option the child's family chose, or one with option 0 while they have not voted.
        s.route("getQuestResult", r -> {
            JsonObject quest = s.find("quests", "questId", r.str("questId")).deepCopy();
            long targetId = r.num("targetId");
            Set<String> listed = new HashSet<>();
            JsonArray results = new JsonArray();
            for (JsonElement classId : quest.getAsJsonArray("classIds")) {
                if (targetId != 0 && targetId != classId.getAsLong()) {
                    continue;
                }
                JsonElement classNo = s.find("classes", "classId", classId.getAsString()).get("class_no");
                for (JsonElement e : s.list("children")) {
                    JsonObject child = e.getAsJsonObject();
                    String studentId = child.get("studentId").getAsString();
                    if (!child.getAsJsonArray("classNos").contains(classNo) || !listed.add(studentId)) {
                        continue;
                    }
                    boolean voted = false;
                    for (JsonElement v : s.list("questVotes")) {
                        JsonObject vote = v.getAsJsonObject();
                        if (vote.get("questId").equals(quest.get("questId")) && vote.get("studentId").getAsString().equals(studentId)) {
                            results.add(result(vote.get("questItemId").getAsLong(), child));
                            voted = true;
                        }
                    }
                    if (!voted) {
                        results.add(result(0, child));
                    }
                }
            }
            quest.add("questResult", results);
            return quest;
        });
    }

    static JsonObject result(long questItemId, JsonObject child) {
        JsonObject result = new JsonObject();
        result.addProperty("questItemId", questItemId);
        result.add("nickname", child.get("studentName"));
        return result;
    }
}
