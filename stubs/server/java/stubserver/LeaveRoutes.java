package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/** The stub server's leave calls: lessons, students of a lesson, asking and cancelling leave. */
public class LeaveRoutes {

    static void register(StubServer s) {
        s.route("postStudentLeave", r -> {
            long studentId = r.num("studentId");
            JsonObject lesson = s.find("lessons", "lesn_id", r.str("lesnId"));
            JsonObject child = s.find("children", "studentId", String.valueOf(studentId));
            if (lesson == null || child == null || !lesson.get("class_no").getAsString().equals(r.str("classNo"))
                    || !child.getAsJsonArray("classNos").contains(lesson.get("class_no"))) {
                return StubServer.fail("no such lesson for this student");
            }
            JsonObject leave = leaveOf(s, studentId, lesson);
            if (leave != null) {
                s.list("leaves").remove(leave);
            }
            if (r.num("isLeave") == 1) {
                leave = new JsonObject();
                leave.addProperty("studentId", studentId);
                leave.add("lesn_id", lesson.get("lesn_id"));
                leave.addProperty("code_stud_check", r.str("codeStudCheck"));
                leave.addProperty("remk", r.str("remk"));
                s.list("leaves").add(leave);
            }
            JsonObject result = new JsonObject();
            result.addProperty("status", 1);
            return StubServer.ok(result);
        });
        s.route("getSimsClassStudList", r -> {
            JsonObject lesson = s.find("lessons", "lesn_id", r.str("lesnId"));
            if (lesson == null) {
                return StubServer.fail("no such lesson");
            }
            List<JsonObject> studs = new ArrayList<>();
            int leaveCount = 0;
            for (JsonElement e : s.list("children")) {
                JsonObject child = e.getAsJsonObject();
                if (child.getAsJsonArray("classNos").contains(new JsonPrimitive(r.str("classNo")))) {
                    JsonObject stud = stud(s, lesson, child);
                    leaveCount += stud.get("code_stud_check").getAsString().isEmpty() ? 0 : 1;
                    studs.add(stud);
                }
            }
            JsonObject content = new JsonObject();
            content.addProperty("classStudCount", studs.size());
            content.addProperty("leaveStudCount", leaveCount);
            content.add("studList", StubServer.GSON.toJsonTree(studs));
            return StubServer.ok(content);
        });
        // leave calendars
        s.route("getSimsCalendar", r -> {
            YearMonth month = YearMonth.parse(r.str("month"));
            List<JsonObject> days = new ArrayList<>();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                JsonObject day = new JsonObject();
                day.addProperty("lesn_date", month.atDay(d).toString());
                day.addProperty("class_status", lessonsOf(s, r.num("studentId"), month.atDay(d).toString()).isEmpty() ? 0 : 1);
                days.add(day);
            }
            JsonObject content = new JsonObject();
            content.add("list", StubServer.GSON.toJsonTree(days));
            return StubServer.ok(content);
        });
        s.route("getStudClassSchedule", r -> {
            List<JsonObject> courses = new ArrayList<>();
            int meal = 0;
            for (JsonObject lesson : lessonsOf(s, r.num("studentId"), r.str("date"))) {
                courses.add(course(s, lesson, r.num("studentId")));
                meal = Math.max(meal, lesson.get("meal").getAsInt());
            }
            JsonObject content = new JsonObject();
            content.addProperty("stud_meal", meal);
            content.add("list", StubServer.GSON.toJsonTree(courses));
            return StubServer.ok(content);
        });
        s.route("getEmpClassSchedule", r -> {
            List<JsonObject> courses = new ArrayList<>();
            for (JsonObject lesson : lessonsOf(s, 0, r.str("date"))) {
                JsonObject course = course(s, lesson, 0);
                JsonObject c = s.find("classes", "class_no", lesson.get("class_no").getAsString());
                int count = 0;
                int leaveCount = 0;
                for (JsonElement e : s.list("children")) {
                    if (e.getAsJsonObject().getAsJsonArray("classNos").contains(c.get("class_no"))) {
                        count++;
                        leaveCount += leaveOf(s, e.getAsJsonObject().get("studentId").getAsLong(), lesson) == null ? 0 : 1;
                    }
                }
                course.addProperty("classStudCount", count);
                course.addProperty("leaveStudCount", leaveCount);
                course.add("emp_chi_list", c.get("emp_chi_list"));
                courses.add(course);
            }
            JsonObject content = new JsonObject();
            content.add("list", StubServer.GSON.toJsonTree(courses));
            return StubServer.ok(content);
        });
    }

    /** The lessons on date (yyyy-MM-dd): of the student's classes, or all when studentId is 0. */
    static List<JsonObject> lessonsOf(StubServer s, long studentId, String date) {
        JsonObject child = s.find("children", "studentId", String.valueOf(studentId));
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonElement e : s.list("lessons")) {
            JsonObject lesson = e.getAsJsonObject();
            if (lesson.get("lesn_date").getAsString().equals(date)
                    && (studentId == 0 || child.getAsJsonArray("classNos").contains(lesson.get("class_no")))) {
                lessons.add(lesson);
            }
        }
        return lessons;
    }

    public static JsonObject leaveOf(StubServer s, long studentId, JsonObject lesson) {
        for (JsonElement e : s.list("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (leave.get("studentId").getAsLong() == studentId && leave.get("lesn_id").equals(lesson.get("lesn_id"))) {
                return leave;
            }
        }
        return null;
    }

    /** A lesson as one student's course: its times, class, flags and that student's leave. */
    static JsonObject course(StubServer s, JsonObject lesson, long studentId) {
        JsonObject course = lesson.deepCopy();
        course.add("class_chi", s.find("classes", "class_no", lesson.get("class_no").getAsString()).get("class_chi"));
        JsonObject leave = leaveOf(s, studentId, lesson);
        String code = leave == null ? "" : leave.get("code_stud_check").getAsString();
        course.addProperty("code_stud_check", code);
        course.addProperty("desc_stud_check", code.isEmpty() ? "" : s.data.getAsJsonObject("leaveCodes").get(code).getAsString());
        course.addProperty("remk", leave == null ? "" : leave.get("remk").getAsString());
        return course;
    }

    /** A lesson as a row of its student list: the child's course, name and meal. */
    public static JsonObject stud(StubServer s, JsonObject lesson, JsonObject child) {
        JsonObject stud = course(s, lesson, child.get("studentId").getAsLong());
        stud.add("studentId", child.get("studentId"));
        stud.add("stud_chi", child.get("studentName"));
        stud.add("stud_meal", lesson.get("meal"));
        return stud;
    }
}
