/*
 * Holds a videos feed as an array of items, each with numeric id, name, description, hide flag,
 * bc_id and sort order. No constructor or setters exist; values are only read.
 */
package model;

/**
 * Model for Videos Feed
 */
public class VideosFeed {
    private Items[] items;

    public Items[] getItems() {
        return items;
    }

    public class Items {
        /**
         * Unset primitives read as 0 and false, while sortOrder, an Integer, reads as null.
         */
        private int id;
        private String name;
        private String description;
        private boolean hide;
        private String bc_id;
        private Integer sortOrder;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public boolean isHide() {
            return hide;
        }

        public String getBc_id() {
            return bc_id;
        }

        public Integer getSortOrder() {
            return sortOrder;
        }
    }
}
