package com.alralor.appbuilder.android.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class MasterFeedListTest {

    @Test
    public void gsonFillsFeedAndInnerItems() {
        String json = "{\"feed\":\"tiapp-feed\",\"items\":["
                + "{\"id\":1,\"name\":\"nav-feed\",\"url\":\"http://127.0.0.1:8090/feeds/nav_feed.json\"},"
                + "{\"id\":7,\"name\":\"instagram-feed\",\"url\":\"http://127.0.0.1:8090/pages/instagram.html\"}]}";

        MasterFeedList list = new Gson().fromJson(json, MasterFeedList.class);

        assertEquals("tiapp-feed", list.getFeed());
        assertEquals(2, list.getItems().length);
        MasterFeedList.Items instagram = list.getItems()[1];
        assertEquals(7, instagram.getId());
        assertEquals("instagram-feed", instagram.getName());
        assertEquals("http://127.0.0.1:8090/pages/instagram.html", instagram.getUrl());
    }
}
