/*
 * A hidden developer panel, inflated from a layout and starting gone, shows a JSON device-info
 * string and lets the user switch the three runtime flags held in RT (debug, image logging,
 * publish). initView binds the views, fills the info text and wires the toggles and rows to
 * onClick. refreshToggles copies RT's flags into each toggle's selected state, and it runs after
 * every flag change. The settings and cloud rows appear only when the runtime config does not mark
 * the build as published. Changing the publish flag logs the user out and restarts the process
 * three seconds later through an alarm and System.exit.
 */
package com.melmerel.android.view.dev;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmerel.android.R;
import com.melmerel.android.logic.UserMgr;
import com.melmerel.android.logic.api.API_Active;
import com.melmerel.android.view.ViewGT;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;

import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ActivityRecord;
import org.lorralix.widget.ToastHelper;

public class DeveloperLayout extends LinearLayout implements View.OnClickListener{

    /**
     * Reports whether the permission is granted to the context's package. From API 23 it calls
     * Context.checkSelfPermission by reflection, so any failure there, such as a missing method or
     * a non-Integer result, gives false. Below 23 it asks PackageManager.checkPermission. A null
     * context also gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean resut = false;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {

                    Class clazz = Class.forName("android.content.Context");
                    Method method = null;
                    method = clazz.getMethod("checkSelfPermission", new Class[] {
                            String.class
                    });
                    Object r = method.invoke(context, permission);
                    int result = ((Integer) r).intValue();
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        resut = true;
                    }
                } catch (Throwable e) {
                    resut = false;
                }
            } else {
                PackageManager pm = context.getPackageManager();
                if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    resut = true;
                }
            }
        }
        return resut;
    }

    /**
     * Builds a JSON object with the MAC address under "mac" and an identifier under "device_id".
     * The identifier is the telephony device ID, read only when READ_PHONE_STATE is granted, then
     * the MAC, then Settings.Secure.ANDROID_ID. Any exception, including one from a null context,
     * is printed and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            boolean hasPermission = hasPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (hasPermission) {
                device_id = tm.getDeviceId();
            }
            String mac = getMacAddress2(context);
            json.put("mac", mac);
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }
            // An empty MAC counts as missing too, so ANDROID_ID is reached when both earlier
            // sources are null or empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Before API 23 the MAC comes from WifiManager. From 23 the network interfaces are read first,
     * and WifiManager is used only when that gives null or empty. A null context gives an empty
     * string. The result can still be null if WifiManager reports none.
     */
    public static String getMacAddress2(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }
        if (Build.VERSION.SDK_INT < 23) {
            mac = getWifiMacAddress(context);
        } else {
            mac = getLocalMacAddress();
            if (TextUtils.isEmpty(mac)) {
                mac = getWifiMacAddress(context);
            }
        }
        return mac;
    }

    @TargetApi(9)
    private static String getLocalMacAddress() {
        String macAddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkinterface = en.nextElement();
                if ("wlan0".equals(networkinterface.getName()) || "eth0".equals(networkinterface.getName())) {
                    byte[] mac = networkinterface.getHardwareAddress();
                    if (mac == null || mac.length == 0) {
                        return null;
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte b : mac) {
                        buf.append(String.format("%02X:", b));
                    }
                    // Removes the trailing colon that the loop leaves after the last byte.
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString().toLowerCase(Locale.getDefault());
                    break;
                }
            }
        } catch (Throwable e) {
        }

        return macAddress;
    }

    /**
     * Returns the current connection's MAC from WifiManager when ACCESS_WIFI_STATE is granted,
     * otherwise an empty string. An exception leaves mac at its value so far, normally empty.
     */
    private static String getWifiMacAddress(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }
        try {
            WifiManager wifiManager = ((WifiManager) context
                    .getSystemService(context.WIFI_SERVICE));
            boolean hasPermission = hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
            if (hasPermission) {
                mac = wifiManager.getConnectionInfo().getMacAddress();
            } else {
                mac = "";
            }
        } catch (Throwable e) {
        }
        return mac;
    }

    /**
     * Gets top padding equal to the status bar height on KitKat and later, but only when it is
     * visible.
     */
    private LinearLayout topBar;

    private ImageView logoImage;
    private RelativeLayout headerRow;
    private ImageView toggleOne;
    private RelativeLayout toggleOneRow;
    private ImageView toggleTwo;
    private RelativeLayout toggleTwoRow;
    private TextView infoText;
    private Button copyButton;
    private RelativeLayout copyRow;
    private ImageView settingsToggle;
    private RelativeLayout debugRow;
    private ImageView restartButton;
    private RelativeLayout cloudRow;
    private RelativeLayout hiddenRow;
    private RelativeLayout actionRow;
    /**
     * True when the runtime config exists and its PUBLISH key is false or absent. It decides
     * whether the settings and cloud rows are shown and whether hidden_search sends its extra
     * tasks.
     */
    boolean debugMode = false;


    public DeveloperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Order matters here: findViews must run after inflation and before any field is used, and
     * refreshToggles needs the toggle fields already bound.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_uidevelop, this);
        this.setVisibility(View.GONE);
        findViews();
        int screenWidth = PhoneUtil.getScreenWidth(getContext());

        ViewGroup.LayoutParams lp = logoImage.getLayoutParams();
        // The logo is a square one tenth of the screen width; for example, a 1080 px wide screen
        // gives 108 by 108.
        lp.width = (int)(screenWidth * 0.1f);
        lp.height = (int)(screenWidth * 0.1f);
        logoImage.setLayoutParams(lp);

        infoText.setText(getDeviceInfo(getContext()));

        toggleOne.setOnClickListener(this);
        toggleTwo.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        settingsToggle.setOnClickListener(this);
        cloudRow.setOnClickListener(this);

        actionRow.setOnClickListener(this);
        hiddenRow.setOnClickListener(this);

        refreshToggles();

        org.json.JSONObject json = RT.getInstance().getConfig();
        // A null config counts as not debug, so both rows stay hidden.
        debugMode = json != null ? !json.optBoolean("PUBLISH", false) : false;
        if (debugMode) {
            debugRow.setVisibility(View.VISIBLE);
            cloudRow.setVisibility(View.VISIBLE);
        } else {
            debugRow.setVisibility(View.GONE);
            cloudRow.setVisibility(View.GONE);
        }
        // hiddenRow is hidden whatever the value of debugMode.
        hiddenRow.setVisibility(View.GONE);

        // From KitKat the top bar's content is pushed below the status bar by top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = PhoneUtil.getStatusBarHeight(getContext());
            if (topBar != null && topBar.getVisibility() == View.VISIBLE) {

                ViewGroup.LayoutParams lp2 = topBar.getLayoutParams();
                topBar.setPadding(0, statusBarHeight, 0, 0);

                topBar.setLayoutParams(lp2);
            }

        }
    }

    /**
     * Mirrors RT's static flags into the selected states. The settings toggle is selected while RT
     * reports that the default config is in use.
     */
    private void refreshToggles() {
        toggleOne.setSelected(RT.debug);
        toggleTwo.setSelected(RT.imageLog);
        restartButton.setSelected(RT.publish);
        boolean settingsOn = RT.getInstance().isDefaultConfig();
        settingsToggle.setSelected(settingsOn);
    }

    /**
     * Binds each field to its view in the inflated layout_uidevelop.
     */
    public void findViews() {
        topBar = (LinearLayout) findViewById(R.id.top_bar);

        logoImage = (ImageView) findViewById(R.id.e_image);
        headerRow = (RelativeLayout) findViewById(R.id.qs_row);
        toggleOne = (ImageView) findViewById(R.id.qs_toggle);
        toggleOneRow = (RelativeLayout) findViewById(R.id.qs_row2);
        toggleTwo = (ImageView) findViewById(R.id.utils_toggle);
        toggleTwoRow = (RelativeLayout) findViewById(R.id.utils_toggle_row);
        infoText = (TextView) findViewById(R.id.e_text);
        copyButton = (Button) findViewById(R.id.copy_info);
        copyRow = (RelativeLayout) findViewById(R.id.copy_info_row);
        settingsToggle = (ImageView) findViewById(R.id.rs_toggle);
        debugRow = (RelativeLayout) findViewById(R.id.rs_row);
        restartButton = (ImageView) findViewById(R.id.devtools_toggle);
        cloudRow = (RelativeLayout) findViewById(R.id.cloudbtn);
        hiddenRow = (RelativeLayout) findViewById(R.id.hidden_btn);
        actionRow = (RelativeLayout) findViewById(R.id.hidden_search);
    }

    /**
     * Finishes every tracked activity and asks ActivityManager to restart the package; errors from
     * this are only printed. It then schedules the package's launch intent through an RTC alarm
     * and ends the process. The alarm has to be set before System.exit, because nothing runs after
     * it.
     */
    public void restartApp(Context pContext) {
        try {
            ActivityRecord.getInstance().finishAll();
            ActivityManager activityManager = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(pContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(pContext.getPackageName());
        // FLAG_ONE_SHOT means the pending intent can be sent only once.
        PendingIntent restartIntent = PendingIntent.getActivity(pContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        System.exit(0);
    }

    /**
     * 设置图标点击事件
     */
    public void setLogoClickListener(View.OnClickListener listener){
        logoImage.setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtil judges too fast are ignored before dispatching on the view id.
        if (ClickUtil.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.qs_toggle:{
                // Turning debug off also turns image logging off. Turning it on keeps the current
                // image-log value.
                boolean qs = !RT.debug;
                RT.getInstance().setFlags(qs, qs ? RT.imageLog : false, RT.publish);
                refreshToggles();
                break;
            }
            case R.id.utils_toggle:{
                boolean utils = !RT.imageLog;
                // Turning image logging on forces debug on, and turning it off leaves debug
                // unchanged. Together with the debug toggle, this means these toggles never leave
                // image logging on without debug.
                RT.getInstance().setFlags(utils ? true : RT.debug, utils, RT.publish);
                refreshToggles();
                break;
            }
            case R.id.copy_info:
                try{
                    StringUtil.copyToClipboard(getContext(), infoText.getText().toString());
                    ToastHelper.show("已经复制到剪贴板");
                }catch (Exception e){}
                break;
            case R.id.devtools_toggle:
                // Flips the publish flag, and after 3000 ms logs out and restarts. refreshToggles
                // runs right away, so the toggle shows the new value during the wait.
                boolean prod = !RT.publish;
                RT.getInstance().setFlags(RT.debug, RT.imageLog, prod);
                ToastHelper.show("3秒后自动结束程序");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserMgr.getInstance().logout();
                        restartApp(RT.appContext);
                    }
                }, 3000);
                refreshToggles();
                break;
            case R.id.rs_toggle:{
                // Acts only when the toggle is not selected, that is, when a non-default config is
                // in use. It reloads all three flags from the config JSON, where missing keys read
                // as false, and restarts only if the publish value changes.
                boolean settingsOn = settingsToggle.isSelected();
                if (!settingsOn) {
                    org.json.JSONObject json = RT.getInstance().getConfig();
                    boolean debug = json.optBoolean("DEBUG");
                    boolean img = json.optBoolean("IMAGELOG");
                    boolean prod2 = json.optBoolean("PUBLISH");
                    boolean reboot = prod2 != RT.publish;
                    RT.getInstance().setFlags(debug, img, prod2);
                    refreshToggles();
                    if (reboot) {
                        ToastHelper.show("3秒后自动结束程序");
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserMgr.getInstance().logout();
                                restartApp(RT.appContext);
                            }
                        }, 3000);
                    }
                }
                break;
            }
            case R.id.cloudbtn:{
                ViewGT.startGenericView(getContext(), QNcloudBucketListView.class, null, null, null);
                break;
            }
            case R.id.hidden_search:{
                // The online task is always reported. In debug mode, share and signin are reported
                // as well. An event is then sent and a confirmation toast shown.
                API_Active.updateTask("online", 0, null);
                if (debugMode) {
                    API_Active.updateTask("share", 123, null);
                    API_Active.updateTask("signin", 0, null);
                }
                EventManager.getInstance().sendEvent(393217, 0, 0, null);
                ToastHelper.show("OK");
                break;
            }
        }
    }
}
