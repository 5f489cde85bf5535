/*
 * Holds name and description pairs; getItem returns the first pair whose name matches ignoring
 * case, or null.
 */
package model;

public class HtmlFeed {
	public class Items {
    	private String description;
        private String name;


		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}

    private Items[] items;	
	
	public Items getItem(String itemName) {

        for(Items item:items) {
            if(item.getName().equalsIgnoreCase(itemName))
                return item;
        }
        return null;
	}
}
