package com.alralor.appbuilder.android.model;

/**
 * Model for the master feed: its own name and the list of child feeds to download.
 */
public class MasterFeedList {
    private String feed;
    private Items[] items;

    public String getFeed() {
        return feed;
    }

    public Items[] getItems() {
        return items;
    }

    public void setItems(Items[] items) {
        this.items = items;
    }

    public class Items {
        private int id;
        private String name;
        private String url;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
