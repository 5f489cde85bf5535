/*
 * Holds an array of screen entries, each naming a main image with its action and destination plus
 * four further images. getScreen scans the array in order and returns the first entry whose name
 * equals the argument ignoring case, or null when none does.
 */
package model;

public class AppScreensFeed {
	
	public class Items {

        private String main_image_action;

        private String main_image_destination;

        private String main_image;

        private String item1_image;

        private String item2_image;

        private String item3_image;

        private String item4_image;

        private String name;

        public String getName() {
            return name;
        }

        public String getMain_image() {
            return main_image;
        }

        public String getMain_image_action() {
            return main_image_action;
        }

        public String getMain_image_destination() {
            return main_image_destination;
        }

        public String getItem1_image() {
            return item1_image;
        }

        public String getItem2_image() {
            return item2_image;
        }

        public String getItem3_image() {
            return item3_image;
        }

        public String getItem4_image() {
            return item4_image;
        }


    }

    private Items[] items;

	/**
	 * 
	 * @return the screen with the given name, or null if there is none
	 */
	public Items getScreen(String screenName) {

        // items must be non-null and every entry scanned must have a name, or the loop throws
        // NullPointerException.
        for(Items item:items) { 
            if(item.getName().equalsIgnoreCase(screenName))
            	return item;
        }   
        return null;
	}
}
