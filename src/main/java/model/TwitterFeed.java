/*
 * Holds a Twitter feed as three nested levels, feed to response to an array of documents, each
 * carrying a content id, body text, thumbnail URL and list of celebrity names. None of the classes
 * has a constructor or setter, so fields are only read through getters.
 */
package model;

import java.util.List;

/**
 *  Model for Twitter Feed
 */
public class TwitterFeed {
    private Response response;
    public Response getResponse() {
        return response;
    }
    /**
     * Response and Docs are non-static inner classes, so each instance is tied to an enclosing
     * instance of the outer class.
     */
    public class Response {
        private Docs[] docs;

        /**
         * Returns the array field itself, so changes made by a caller are seen by every other
         * reader.
         */
        public Docs[] getDocs() {
            return docs;
        }

        public class Docs {
            private String content_id;
            private String body;
            private String thumbnail_url;
            private List<String> celebrities;

            public String getContent_id() {
                return content_id;
            }

            public String getThumbnail_url() {
                return thumbnail_url;
            }

            public String getBody() {
                return body;
            }

            public List<String> getCelebrities() {
                return celebrities;
            }
        }
    }
}
