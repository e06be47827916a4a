package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stub server's baby trait development: a child's quiz results (questType "2" home, "3"
 * school) and the teacher's ticks on the school results' suggestions.
 */
class TraitRoutes {

    static void register(StubServer s) {
        s.route("getBabyTraitDevResult", r -> {
            JsonObject student = s.find("babyStudents", "studentId", r.str("studentId"));
            return student == null ? new JsonArray() : student.getAsJsonArray("results");
        });
        s.route("updateBabyTraitSuggestion", r -> {
            JsonObject student = s.find("babyStudents", "studentId", r.str("studentId"));
            if (student != null) {
                for (JsonElement result : student.getAsJsonArray("results")) {
                    if (!result.getAsJsonObject().get("questType").getAsString().equals("3")) {
                        continue;
                    }
                    for (JsonElement item : result.getAsJsonObject().getAsJsonArray("questResult")) {
                        for (JsonElement e : item.getAsJsonObject().getAsJsonArray("suggestOptionList")) {
                            JsonObject suggestion = e.getAsJsonObject();
                            if (suggestion.get("traitDevTypeCode").getAsString().equals(r.str("traitDevTypeCode"))
                                    && suggestion.get("suggestOptionId").getAsString().equals(r.str("suggestOptionId"))) {
                                suggestion.addProperty("teacherChecked", Boolean.parseBoolean(r.str("teacherChecked")));
                                return StubServer.ok("");
                            }
                        }
                    }
                }
            }
            return StubServer.fail("no such suggestion");
        });
    }
}
