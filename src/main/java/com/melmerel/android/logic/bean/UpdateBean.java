/*
 * Holds the server's version-update config: parse reads the fields, keeps the raw JSON and works
 * out hasUpdate against the installed version code. saveToPreferences stores that raw JSON under
 * UPDATE_CONFIG and loadFromPreferences parses it back, so hasUpdate is recomputed for whatever
 * version is running at load time. showUpdateDialog offers the update and on confirm hands the
 * bean to UpdateVersionMgr, logging an event when the dialog shows and another on confirm.
 */
package com.melmerel.android.logic.bean;

import android.app.Dialog;
import android.content.Context;

import com.melmerel.android.dialog.BaseDialog;
import com.melmerel.android.dialog.GbTipDialog;
import com.melmerel.android.logic.UpdateVersionMgr;

import org.json.JSONObject;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.util.StringUtil;

/**
 * 版本更新信息（服务器配置 config 中的 version、versioncode、downloadurl、description）
 */
public class UpdateBean extends JsonParser {

    /** 最新版本名 */
    public String currentVersion;

    /** 最新版本号 */
    public int currentVersionCode;

    /** 安装包地址 */
    public String downloadUrl;

    /** 更新说明 */
    public String description;

    /** 最新版本号大于本机版本号且有下载地址 */
    public boolean hasUpdate;

    /**
     * Raw JSON from the last parse, kept so saveToPreferences can store exactly what the server
     * sent instead of rebuilding it from the fields.
     */
    private JSONObject config;

    public UpdateBean parse(JSONObject json) {
        try {
            // config is set before any read, so a null json leaves config null and, after
            // optString throws, every other field as it was.
            config = json;
            currentVersion = json.optString("version");
            currentVersionCode = json.optInt("versioncode");
            downloadUrl = json.optString("downloadurl");
            description = json.optString("description");
            // Example: versioncode 12 with an installed versionCode 11 and a non-empty downloadurl
            // gives true; equal codes, a lower code or an empty URL give false.
            hasUpdate = currentVersionCode > RT.AppInfo.versionCode && !StringUtil.isEmpty(downloadUrl);
        } catch (Exception e) {
        }
        return this;
    }

    /** 保存服务器配置，供取不到配置时使用 */
    public static void saveToPreferences(UpdateBean bean) {
        if (bean == null || bean.config == null) {
            return;
        }
        PreferenceHelper.getInstance().putString("UPDATE_CONFIG", bean.config.toString());
        PreferenceHelper.getInstance().commit();
    }

    /** 上次保存的配置，没有时为 null */
    public static UpdateBean loadFromPreferences() {
        String str = PreferenceHelper.getInstance().getString("UPDATE_CONFIG", "");
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        try {
            // A stored string that is not valid JSON makes the JSONObject constructor throw, and
            // null is returned just as when nothing was saved.
            return new UpdateBean().parse(new JSONObject(str));
        } catch (Exception e) {
            return null;
        }
    }

    /** 更新提示，确定后开始下载安装包 */
    public static void showUpdateDialog(Context context, final UpdateBean bean) {
        // bean must be non-null, since its fields are read for the title and message.
        GbTipDialog dialog = new GbTipDialog(context);
        dialog.setTitle("发现新版本 V" + bean.currentVersion);
        if (!StringUtil.isEmpty(bean.description)) {
            dialog.setMessage(bean.description);
        }
        dialog.setConfirmText("立即更新");
        dialog.setCancelText("以后再说");
        dialog.setDialogListener(new BaseDialog.BaseDialogOnclicklistener() {
            @Override
            public void onConfirm(Dialog d) {
                DLOG.onEvent(UMConstant.AppUpgradeOk);
                new UpdateVersionMgr(bean);
            }

            @Override
            public void onCancel(Dialog d) {
            }
        });
        dialog.show();
        DLOG.onEvent(UMConstant.AppUpgradeDialogShow);
    }
}
