package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The stub server's messages: a message's detail by its id, and a user's site messages (those
 * whose receiverIdList names the user), newest first, a page at a time.
 */
class MessageRoutes {

    static void register(StubServer s) {
        // Answers the message, or nothing (null) while none with that id is there to read.
        s.route("getMsgDetail", r -> s.find("messages", "msgId", r.str("msgId")));
        s.route("getSiteMsg", r -> {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.list("messages")) {
                JsonElement receivers = e.getAsJsonObject().get("receiverIdList");
                if (receivers != null && Arrays.asList(receivers.getAsString().split(",")).contains(r.str("userId"))) {
                    mine.add(e.getAsJsonObject());
                }
            }
            mine.sort(Comparator.comparing((JsonObject m) -> m.get("issueTime").getAsString()).reversed());
            int from = (int) Math.min(r.num("startIndex"), mine.size());
            int to = (int) Math.min(from + r.num("pageCount"), mine.size());
            JsonArray page = new JsonArray();
            mine.subList(from, to).forEach(page::add);
            JsonObject answer = new JsonObject();
            answer.add("msgList", page);
            return answer;
        });
    }
}
