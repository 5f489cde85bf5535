/*
 * Holds photo cards with a name, photo and integer sort order. getSortedItems sorts the items
 * array in place by sortOrder on every call and returns that same array; a null sortOrder throws
 * NullPointerException.
 */
package model;

import java.util.Arrays;
import java.util.Comparator;

public class PhotoCardsFeed {
	
	public PhotoCardsFeed()
		{
		}

	public class Items
		{
		private String name;
		private String photo;
		private Integer sortOrder;
		
		public String getName() { return name; }
		
		public String getPhoto() { return photo; }
		
		public Integer getSortOrder() { return sortOrder; }
		
	}
	
	private Items[] items;
	
	public Items[] getItems()
		{
		return items;
		}


	public Items[] getSortedItems()
		{
			Arrays.sort(items, new Comparator<Items>() {
		        @Override
		        public int compare(Items item1, Items item2) {
		        	return item1.getSortOrder().compareTo(item2.getSortOrder());
		        }
		    });

			return items;
		}
	}
