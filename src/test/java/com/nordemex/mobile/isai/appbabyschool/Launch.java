package com.nordemex.mobile.isai.appbabyschool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentSimsAskForLeaveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (not part of the normal test run): starts the stub server, signs the seed user
 * -Dlaunch.user in, starts MainActivity (optionally showing the fragment -Dlaunch.show, on the day
 * -Dlaunch.date), prints the screen's visible texts and saves it as the PNG -Dlaunch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Screens.signIn(System.getProperty("launch.user", "parent"));
        Activity screen = Screens.launch(MainActivity.class, Screens.intent(MainActivity.class)
                .putExtra(MainActivity.EXTRA_NAME_SHOW_CONTENT, System.getProperty("launch.show"))
                .putExtra(ParentSimsAskForLeaveFragment.EXTRA_NAME_LEAVE_DATE_FROM_PUSH, System.getProperty("launch.date")));
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("launch.png", "target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
