package com.melmerel.android.view.login;

import android.app.Activity;

import com.melmerel.android.logic.bean.TagBean;
import com.melmerel.android.logic.bean.TopicBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.widget.tagcells.TagObj;

class NewUserChooseTagsView$5 implements JSONResponse {

    final NewUserChooseTagsView owner;

    NewUserChooseTagsView$5(NewUserChooseTagsView view) {
        owner = view;
    }

    @Override
    public void onResponse(JSONObject joresponse, int errcode, String errmsg,
            boolean iscache) {
        // Starts empty, so any failure below still yields an empty list, never null. The check at
        // the end relies on this.
        ArrayList<TagObj> tagobjs = new ArrayList<TagObj>();
        if (joresponse != null && errcode == 0) {
            try {
                JSONArray jaList = joresponse.optJSONArray("list");
                if (jaList != null && jaList.length() > 0) {
                    // Each entry is parsed on its own; a malformed one is dropped without losing
                    // the others.
                    for (int i = 0; i < jaList.length(); i++) {
                        try {
                            JSONObject obj = jaList.optJSONObject(i);
                            // Null or empty entries are skipped.
                            if (obj != null && obj.length() > 0) {
                                int jType = obj.optInt("type");
                                TagObj tagObj = null;
                                // Type 1 reads a "tag" object and type 2 a "topic" object; every
                                // other type is dropped. Each entry starts unselected.
                                switch (jType) {
                                    case 1:
                                        TagBean tag = new TagBean().parse(obj
                                                .optJSONObject("tag"));
                                        tagObj = new TagObj(1, tag.title,
                                                false, tag);
                                        break;

                                    case 2:
                                        TopicBean topic = new TopicBean()
                                                .parse(obj
                                                        .optJSONObject("topic"));
                                        tagObj = new TagObj(2, topic.title,
                                                false, topic);
                                        break;
                                }
                                if (tagObj != null) {
                                    tagobjs.add(tagObj);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
        // Applied even when empty, replacing any tags shown from an earlier cached response.
        owner.tags = tagobjs;
        owner.tagCells.setTags(owner.tags);
        // Only a non-cached empty result ends the step and continues login as successful. A
        // network error counts here too, since it also leaves the list empty. An empty cached
        // result waits for the network reply.
        if (!iscache && (owner.tags == null || owner.tags.size() == 0)) {
            ((Activity)owner.getContext()).finish();
            if (owner.loginListener != null) {
                owner.loginListener.onLoginSuccess();
            }
        }
    }
}
