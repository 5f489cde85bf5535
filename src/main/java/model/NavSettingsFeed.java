/*
 * Holds navigation entries with a name, screen template, feed and sort order string.
 * getSortedItems orders them by the numeric value of sortOrder, and getSortedItemsForMoreOptions
 * caches the part of that order after the first four entries.
 */
package model;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavSettingsFeed
	{
    private Items[] items;
    private List<Items> sortedItemsForMoreOptions;

    public Items[] getItems()
        {
        return items;
        }
    
    public List<Items> getSortedItemsForMoreOptions() {
    	if(sortedItemsForMoreOptions == null) {
    		List<Items> sortedItems = getSortedItems();
    		// Six entries give the last two; four or fewer give an empty list, which is cached
    		// like any other result.
    		sortedItemsForMoreOptions = sortedItems.subList(Math.min(4, sortedItems.size()), sortedItems.size());
    	}
    	return sortedItemsForMoreOptions;
    }
    
    public List<Items> getSortedItems() {
    	// Arrays.asList is a view of items, so sorting also reorders the array that getItems
    	// returns.
    	List<Items> itemList =  Arrays.asList(getItems());
    	Collections.sort(itemList, new Comparator<Items>() {

    	    @Override
    	    public int compare(Items lhs, Items rhs)
    	    	{
    	    	// sortOrder is parsed as an integer, so "9" comes before "10"; a null or
    	    	// non-numeric value throws NumberFormatException.
    	    	return Integer.compare(Integer.parseInt(lhs.getSortOrder()), Integer.parseInt(rhs.getSortOrder()));
    	    	}
    	});
    	
    	return itemList;
    }

    public class Items
        {
        private String name;

        private String screenTemplate;
        
        private String feed;
        
        private String sortOrder;

		public void setFeed(String feed) {
			this.feed = feed;
		}
		
        public String getName()
        	{
        	return name;
        	}

        public void setName(String name)
        	{
        	this.name = name;
        	}

        public String getScreenTemplate()
        	{
        	return screenTemplate;
        	}

		public void setScreenTemplate(String screenTemplate)
			{
			this.screenTemplate = screenTemplate;
			}
		
		public String getSortOrder()
			{
			return sortOrder;
			}

		public void setSortOrder(String sortOrder)
			{
			this.sortOrder = sortOrder;
			}

        }
	}
