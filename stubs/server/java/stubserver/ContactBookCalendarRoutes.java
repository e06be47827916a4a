package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The stub server's contact-book calendar (records of classes by day) and parent matters. */
class ContactBookCalendarRoutes {

    static void register(StubServer s) {
        // cbRecords: one per record type, class and day (yyyy-MM-dd); a month's days, each with its classes
        s.route("getCBCalendar", r -> {
            String month = String.format("%04d-%02d-", r.num("year"), r.num("month"));
            JsonArray dayList = new JsonArray();
            for (JsonElement e : s.list("cbRecords")) {
                JsonObject record = e.getAsJsonObject();
                String date = record.get("date").getAsString();
                if (record.get("recordType").getAsLong() != r.num("recordType") || !date.startsWith(month)) {
                    continue;
                }
                int day = Integer.parseInt(date.substring(8));
                JsonObject dayObj = null;
                for (JsonElement d : dayList) {
                    dayObj = d.getAsJsonObject().get("day").getAsInt() == day ? d.getAsJsonObject() : dayObj;
                }
                if (dayObj == null) {
                    dayObj = new JsonObject();
                    dayObj.addProperty("day", day);
                    dayObj.add("classList", new JsonArray());
                    dayList.add(dayObj);
                }
                JsonObject item = new JsonObject();
                item.add("schoolCourse_id", record.get("classId"));
                item.add("schoolCourse_nm", s.find("classes", "classId", record.get("classId").getAsString()).get("class_chi"));
                item.add("parentUnread", record.get("parentUnread"));
                dayObj.getAsJsonArray("classList").add(item);
            }
            JsonObject calendar = new JsonObject();
            calendar.addProperty("year", r.num("year"));
            calendar.addProperty("month", r.num("month"));
            calendar.add("dayList", dayList);
            return StubServer.ok(calendar);
        });
        // the matters of a class's children on a date (yyyy/MM/dd)
        s.route("getEBabyContactBookParentMatterListByCourse", r -> {
            JsonObject c = s.find("classes", "classId", r.str("classId"));
            List<JsonObject> matters = new ArrayList<>();
            for (JsonObject m : matters(s)) {
                JsonObject child = s.find("children", "studentId", m.get("student_id").getAsString());
                if (c != null && child.getAsJsonArray("classNos").contains(c.get("class_no"))
                        && m.get("matter_date").getAsString().equals(r.str("date"))) {
                    matters.add(m);
                }
            }
            return matters;
        });
        // a child's matters (all of the user's children for 0), newest first, on a date if one is given, a page from startIndex
        s.route("getEBabyContactBookParentMatterList", r -> {
            JsonArray children = s.userByToken(r.str("apiToken")).getAsJsonArray("children");
            List<JsonObject> matters = new ArrayList<>();
            for (JsonObject m : matters(s)) {
                long studentId = m.get("student_id").getAsLong();
                boolean ofChild = r.num("studentId") == 0 ? children == null || children.contains(m.get("student_id")) : studentId == r.num("studentId");
                String date = r.str("date");
                if (ofChild && (date == null || date.isEmpty() || date.equals(m.get("matter_date").getAsString()))) {
                    matters.add(m);
                }
            }
            matters.sort((a, b) -> b.get("matter_date").getAsString().compareTo(a.get("matter_date").getAsString()));
            int from = (int) Math.min(r.num("startIndex"), matters.size());
            return matters.subList(from, (int) Math.min(from + r.num("pageCount"), matters.size()));
        });
    }

    /** The stored matters, each with its child's name. */
    private static List<JsonObject> matters(StubServer s) {
        List<JsonObject> matters = new ArrayList<>();
        for (JsonElement e : s.list("parentMatters")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.add("student_nm", s.find("children", "studentId", m.get("student_id").getAsString()).get("studentName"));
            matters.add(m);
        }
        return matters;
    }
}
