package com.melmerel.android.logic.bean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MTN任务。服务器的 tasks 是按组的对象：{"组名":[任务,...],...}
 */
public class MtnTaskBean extends JsonParser {

    /** 任务名，如 online、share、signin、mtnmanual */
    public String name;

    public String title;

    public String description;

    /** 完成奖励 */
    public double reward;

    /** 当前进度 */
    public int progress;

    /** 目标进度 */
    public int target;

    /** 需要的用户等级 */
    public int level;

    /** 所属分组 */
    public String group;

    public MtnTaskBean parse(JSONObject json) {
        try {
            name = json.optString("name");
            title = json.optString("title");
            description = json.optString("description");
            reward = json.optDouble("reward", 0);
            progress = json.optInt("progress");
            target = json.optInt("target");
            level = json.optInt("level");
        } catch (Exception e) {
        }
        return this;
    }

    @Override
    public JsonParser parse2(JSONObject json) {
        return parse(json);
    }

    /** 按分组顺序展开成任务列表，group 为组名 */
    public static ArrayList<MtnTaskBean> parseTasks(JSONObject tasks) {
        ArrayList<MtnTaskBean> list = new ArrayList<MtnTaskBean>();
        if (tasks == null) {
            return list;
        }
        Iterator<String> keys = tasks.keys();
        while (keys.hasNext()) {
            String group = keys.next();
            JSONArray array = tasks.optJSONArray(group);
            for (MtnTaskBean task : parseList(MtnTaskBean.class, array)) {
                task.group = group;
                list.add(task);
            }
        }
        return list;
    }
}
