/*
 * Holds map entries with a name, photo, hide flag and list of sub-locations. On the first call,
 * getSortedItems sorts the entries by name, copies the visible ones into a trimmed array and
 * caches that array for later calls.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Comparator;

public class MapsFeed {
	
	public MapsFeed()
		{
		}

	public class Items
		{
		private String name;
		/**
		 * Gson reads the JSON key "sub-location" into this field.
		 */
		@SerializedName("sub-location")
		private String[] sub_location;
		private boolean hide;
		private String photo;
		

		public String getName()
			{
			return name;
			}
		
		public boolean isHide() {
			return hide;
		}
		
		public String getPhoto()
			{
			return photo;
			}
		
		public String[] getSub_location() {
			return sub_location;
		}
		
	}

	private Items[] items;
	
	private Items[] mSortedItems;
	/**
	 * Will return the Maps items sorted by name
	 */
	public Items[] getSortedItems()
		{
		if (mSortedItems == null)
			{
			// Sorts the items array itself in place, case-sensitively in String order.
			Arrays.sort(items, new Comparator<Items>() {
		        @Override
		        public int compare(Items item1, Items item2) {
		        	return item1.getName().compareTo(item2.getName());
		        }
		    });
			
			mSortedItems = new Items[items.length];
			int iIndex = 0;
			for (int iCnt = 0; iCnt < items.length; iCnt++)
				{
				if (!items[iCnt].isHide())
					{
					mSortedItems[iIndex] = items[iCnt];
					iIndex++;
					}
				}
			// Five entries with two hidden give a three-element array.
			mSortedItems = Arrays.copyOf(mSortedItems, iIndex);
			}
		return mSortedItems;
		}
	}
