package com.melmerel.android.logic;

import static org.junit.Assert.assertEquals;

import com.melmerel.android.logic.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorralix.runtime.RT;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserMgrTest {

    @Test
    public void commonParamsCarrySetidLoggedOutAndSessionLoggedIn() {
        RT.init(RuntimeEnvironment.getApplication());
        RT.AppInfo.versionName = "1.2";
        RT.AppInfo.channel = "ch";
        RT.PhoneInfo.deviceModel = "A B";
        UserMgr mgr = UserMgr.getInstance();
        mgr.setId = 5;
        UserBean user = mgr.getLoginUser();
        user.userId = 0;
        user.session = "";

        assertEquals("http://h/feed/list?pf=android&dv=A+B&cv=1.2&channel=ch&setid=5",
                UserMgr.appendCommonParams(" http://h/feed/list "));

        user.userId = 42;
        user.session = "s1";
        assertEquals("http://h/feed/get?id=3&pf=android&dv=A+B&cv=1.2&channel=ch&uid=42&session=s1",
                UserMgr.appendCommonParams("http://h/feed/get?id=3"));
    }
}
