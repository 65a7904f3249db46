/*
 * Keeps one process-wide list of weak references to BaseActivity instances: BaseActivity adds
 * itself in onCreate and removes itself in onDestroy through the package-private add and remove.
 * finishAll copies and clears the list before finishing each activity that is still live and not
 * already finishing.
 */
package org.lorralix.view.manager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 活着的 BaseActivity 记录（弱引用），创建时加入，销毁时移除
 */
public class ActivityRecord {

    private static final ActivityRecord instance = new ActivityRecord();

    public static ActivityRecord getInstance() {
        return instance;
    }

    private final List<WeakReference<BaseActivity>> activityList = new ArrayList<WeakReference<BaseActivity>>();

    void add(BaseActivity activity) {
        activityList.add(new WeakReference<BaseActivity>(activity));
    }

    void remove(BaseActivity activity) {
        // Walking backwards keeps indexes valid while removing, and entries whose activity was
        // garbage collected are pruned in the same pass.
        for (int i = activityList.size() - 1; i >= 0; i--) {
            BaseActivity a = activityList.get(i).get();
            if (a == null || a == activity) {
                activityList.remove(i);
            }
        }
    }

    public List<WeakReference<BaseActivity>> getActivityList() {
        return activityList;
    }

    public int size() {
        return activityList.size();
    }

    /** 清空记录（不结束 Activity） */
    public void clear() {
        activityList.clear();
    }

    /** 结束所有记录的 Activity 并清空 */
    public void finishAll() {
        // Iterating a copy and clearing the record first means any remove made while finishing
        // cannot change the list being walked.
        List<WeakReference<BaseActivity>> list = new ArrayList<WeakReference<BaseActivity>>(activityList);
        activityList.clear();
        for (WeakReference<BaseActivity> ref : list) {
            BaseActivity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }
}
