package model;

/**
 * Model for the Postano feed: only the web page URL that its fragment loads.
 */
public class PostanoFeed {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
