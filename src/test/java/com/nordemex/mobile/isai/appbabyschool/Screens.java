package com.nordemex.mobile.isai.appbabyschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;
import com.nordemex.mobile.isai.appbabyschool.network.ApiHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stubserver.LeaveRoutes;
import stubserver.StubServer;

/**
 * The tests' one helper: a fresh stub server with its seed data, a seed user signed in, and the
 * real screens built with the extras their callers pass. Calls run at once on the calling thread;
 * their answers arrive when the main looper is idled.
 */
public final class Screens {

    public static StubServer server;
    public static String baseUrl;

    public static StubServer signIn(String login) {
        if (server != null) {
            server.stop();
        }
        server = new StubServer();
        try {
            baseUrl = "http://127.0.0.1:" + server.start(0) + "/";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        Context context = RuntimeEnvironment.getApplication();
        ZyoSharePrefence.setStringValue(context, ApiHelper.SP_KEY_API_URL, baseUrl + "api/");
        ZyoSharePrefence.setStringValue(context, ApiHelper.SP_KEY_QINIU_UPLOAD_HOST, baseUrl.substring(7, baseUrl.length() - 1));
        ZyoSharePrefence.setStringValue(context, ApiHelper.SP_KEY_QINIU_DOWNLOAD_URL, baseUrl + "files/");
        ZyoSharePrefence.setStringValue(context, ApiHelper.SP_KEY_IMG_URL, baseUrl + "files/");
        ZyoSharePrefence.setStringValue(context, BaseActivity.SP_KEY_USER, server.find("users", "login", login).toString());
        return server;
    }

    public static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    public static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return build(screen, intent).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A seed or stored record as the app's value class. */
    public static <T> T record(String list, String field, Object value, Class<T> type) {
        JsonObject record = server.find(list, field, String.valueOf(value));
        return StubServer.GSON.fromJson(record, type);
    }

    /** A seed lesson as one student's course (or student row), as the leave calendars hand it on. */
    public static <T> T course(int lesnId, long studentId, Class<T> type) {
        JsonObject stud = LeaveRoutes.stud(server, server.find("lessons", "lesn_id", String.valueOf(lesnId)),
                server.find("children", "studentId", String.valueOf(studentId)));
        return StubServer.GSON.fromJson(stud, type);
    }

    /** Idles the main looper until done holds (work on other threads, such as uploads), 10 s at most. */
    public static void await(java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The next screen the given one started. */
    public static Intent started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }
}
