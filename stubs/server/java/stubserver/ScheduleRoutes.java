package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stub server's personal schedules: each sent schedule is added (action 2), updated (1) or deleted (3). */
class ScheduleRoutes {

    static void register(StubServer s) {
        s.route("putUserSchedule", r -> {
            long scheduleUserId = r.num("scheduleUserId");
            for (JsonElement e : r.body.getAsJsonArray("schedules")) {
                JsonObject sent = e.getAsJsonObject();
                int action = sent.remove("action").getAsInt();
                JsonObject stored = null;
                if (action != 2) {
                    stored = s.find("schedules", "scheduleId", sent.get("scheduleId").getAsString());
                    if (stored == null || stored.get("userId").getAsLong() != scheduleUserId) {
                        return StubServer.fail("no such schedule");
                    }
                    s.list("schedules").remove(stored);
                }
                if (action == 2) {
                    long maxId = 0;
                    for (JsonElement old : s.list("schedules")) {
                        maxId = Math.max(maxId, old.getAsJsonObject().get("scheduleId").getAsLong());
                    }
                    sent.addProperty("scheduleId", maxId + 1);
                }
                if (action != 3) {
                    sent.addProperty("userId", scheduleUserId);
                    s.list("schedules").add(sent);
                }
            }
            return StubServer.ok("");
        });
    }
}
