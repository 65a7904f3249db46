package com.melmerel.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melmerel.android.activity.MainActivity;
import com.melmerel.android.activity.SplashActivity;
import com.melmerel.android.view.main.MainView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.view.manager.BaseView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the stand-in server, launches SplashActivity as the launcher does,
 * waits for MainActivity's MainView, prints the screen shown and writes target/start-screen.png.
 * Run with mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + AppLaunch.server.url());
        SplashActivity splash = AppLaunch.startFromLauncher();
        System.out.println("launched: SplashActivity showing " + name(splash.getTopView()));
        // the plain splash waits 2 s before it opens the main screen
        AppLaunch.advance(2000);
        final MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        boolean shown = AppLaunch.runUntil(() -> main.getTopView() instanceof MainView, 10000);
        MainView mainView = (MainView) main.getTopView();
        // let the first tab's lists fill from the server and their images load
        AppLaunch.runUntil(() -> false, 3000);
        System.out.println("shown: MainActivity showing " + name(main.getTopView())
                + (shown ? ", tab " + mainView.currentTab + " (" + name(mainView.homeView) + ")" : ""));

        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        AppLaunch.server.stop();
    }

    static String name(BaseView view) {
        return view == null ? "nothing" : view.getClass().getSimpleName();
    }
}
