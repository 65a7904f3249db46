package com.melmerel.android.logic.bean;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void parseListDropsInvalidEntries() throws Exception {
        // A channel without topics marks itself invalid; a non-object entry is skipped.
        JSONArray array = new JSONArray("[{\"title\":\"hot\",\"topics\":[{\"title\":\"\",\"topic\":{\"id\":7,\"title\":\"t\"}}]},"
                + "{\"title\":\"empty\",\"topics\":[]}, 3]");
        ArrayList<ChannelBean> list = ChannelBean.parseList(array);
        assertEquals(1, list.size());
        assertEquals("hot", list.get(0).title);
        assertEquals(7, list.get(0).topics.get(0).id);
        assertEquals(0, JsonParser.parseList(ChannelBean.class, null).size());
        // an ad entry that carries no feed is dropped the same way
        ArrayList<FeedBean> feeds = FeedBean.parseList(new JSONArray("[{\"id\":3,\"title\":\"f\"},{\"id\":9,\"feed\":{}}]"));
        assertEquals(1, feeds.size());
        assertEquals(3, feeds.get(0).id);
    }
}
