package com.melmerel.android.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.melmerel.android.logic.LinkScheme;
import com.melmerel.android.logic.MsgMgr;

import java.net.URL;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

/**
 * 这是一个接收scheme的假页面，目的是处理路由协议
 */
public class SchemeActivity extends FragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent runs before super.onCreate, and the window feature request must come before
        // any content is set.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        Intent intent = getIntent();
        handleIntent(intent);
        super.onCreate(savedInstanceState);
    }

    private void handleIntent(Intent intent) {

        if (intent != null) {

            Uri uri = intent.getData();
            String url = null;
            if (uri != null) {
                DLOG.debug("link", "link:" + uri.toString());
                url = uri.toString();
                if (url.indexOf("melmerel://") != -1) {
                    RT.pendingLink = uri.toString().substring("melmerel://".length());
                }
            }
            // Any exception here, such as a malformed URL, silently skips the message removal but
            // still lets the hand-off to SplashActivity run.
            try {
                int id = intent.getIntExtra("DelMsgId", -1);
                String type = intent.getStringExtra("MsgType");
                // The message is removed unless the data is a trusted-host link containing
                // client/msg. An empty url short-circuits before uri is used, and the http URL is
                // built only for the host check.
                if (id != -1 && !StringUtil.isEmpty(type)) {
                    if (TextUtils.isEmpty(url) || !LinkScheme.isTrustedHost(new URL(
                            "http", uri.getHost(), uri.getPath())) || !url.contains("client/msg")) {
                        DLOG.info("msgdebug", "DelMsgId=" + id + "  msgtpe=" + type);
                        MsgMgr.getInstance().removeMsgId(id, type);
                    }
                }
            } catch (Exception e) {

            }

            // Runs for every non-null intent, whether or not it carried data.
            Intent i = new Intent();
            i.setClass(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(i); //跳转到SplashActivity
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity instance takes the same path as a new one.
        handleIntent(intent);
    }


}
