package com.melmerel.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.melmerel.android.AppLaunch;
import com.melmerel.android.view.main.MainView;
import com.melmerel.android.view.topic.TopicDetailsView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 19: melmerel:// links through SchemeActivity and LinkScheme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppLaunch.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkJobTest {

    @Test
    public void schemeLinkStartsTheAppOnItsTopic() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melmerel://app-home.example/client/topic/6"));
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, link).setup().get();
        assertTrue(scheme.isFinishing());
        SplashActivity splash = AppLaunch.follow(scheme, SplashActivity.class);
        final MainActivity main = AppLaunch.follow(splash, MainActivity.class);
        System.out.println("TOP " + main.getTopView());
        assertTrue(main.getTopView() instanceof TopicDetailsView);
        assertEquals(null, RT.pendingLink);
    }
}
