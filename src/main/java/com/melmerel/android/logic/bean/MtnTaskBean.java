/*
 * Reads MTN task data: parseTasks walks the server's grouped tasks object, parses each group's
 * array through JsonParser.parseList and stamps every task with its group key, giving one flat
 * list in the order keys() yields the groups. buildListItems then turns that flat list into
 * adapter rows, dropping tasks above the user's level and inserting a title row wherever the group
 * changes.
 */
package com.melmerel.android.logic.bean;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.adapter.ListStateItem;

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

    /**
     * Overrides JsonParser.parse so the fields are actually read. With a null json the first
     * optString throws, the exception is swallowed and the object keeps its earlier values; a
     * missing reward reads as 0.
     */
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
                // parse does not read any group field, so the group comes only from the key the
                // array sits under.
                task.group = group;
                list.add(task);
            }
        }
        return list;
    }

    /** TaskAdapter.MTItemType 的 TASK、TITLE */
    static final int ROW_TASK = 0;
    static final int ROW_TITLE = 1;

    /**
     * 列表行：每组一个标题行（data 为组名），其后是该组用户等级够得着的任务行
     */
    public static ArrayList<ListStateItem> buildListItems(ArrayList<MtnTaskBean> tasks, int userLevel) {
        ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
        String group = null;
        for (MtnTaskBean task : tasks) {
            // Skipped tasks do not change the current group, so a title is added only before the
            // first task the user can see; a group whose tasks all need a higher level gets no
            // title row at all.
            if (task.level > userLevel) {
                continue;
            }
            // Example: tasks a(g1, level 0), b(g1, level 5), c(g2, level 0) with userLevel 1 give
            // rows title g1, a, title g2, c. A group that shows up again after another group gets
            // a second title row.
            if (group == null || !group.equals(task.group)) {
                group = task.group;
                items.add(new ListStateItem<String>(group, ROW_TITLE));
            }
            items.add(new ListStateItem<MtnTaskBean>(task, ROW_TASK));
        }
        return items;
    }
}
