/*
 * Filters a raw array of content items into two validated sets and serves typed, filtered lists
 * from them. Each list or lookup method of the outer class first calls validateData, which fills
 * the schedule set and the looser non-schedule set. It skips this work on later calls only once
 * both sets come out non-empty. Artist and speaker lists come from the non-schedule set,
 * deduplicated by name and sorted by sort_order_1, while event lists come from the schedule set in
 * feed order.
 */
package model;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainContentFeed
	{
    private static final String TAG = MainContentFeed.class.getSimpleName();
    /**
     * Raw feed items; must be non-null before any getter runs, because validation iterates over
     * it.
     */
    private Items[] items;

    // validated items data
    private Items[] validItemsForSchedule;
    /**
     * Every schedule-valid item is also non-schedule-valid, since both checks start with the same
     * name and type tests.
     */
    private Items[] validItemsForNonSchedule;

    /**
     * Becomes true only after a pass in which both filtered arrays are non-empty; until then each
     * getter repeats the whole validation.
     */
    private boolean isDataValidated = false;    
    
    public Items[] getItems(boolean bForSchedule)
        {
        this.validateData();
        return (bForSchedule) ? validItemsForSchedule : validItemsForNonSchedule;
        }
    
    /**
     * For example, a feed whose items all lack a date leaves the schedule array empty, so the flag
     * stays false and both arrays are rebuilt on every call.
     */
    private void validateData()
    	{
    	// validate the data    	
    	if (!this.isDataValidated)
    		{
    		// valid schedule data
            this.validateDataForSchedule();
            
            // valid non schedule data
            this.validateDataForNonSchedule();
            
            // check whether all the data get validated or not?
            if (validItemsForSchedule.length > 0 && validItemsForNonSchedule.length > 0)
            	this.isDataValidated = true;
    		}  	
    	}

    
    /***
     * validate the items for the Schedule section
     */
    private void validateDataForSchedule()
    	{
        List<Items> validData = new ArrayList<Items>();
        
        for (Items element:items) 
        	{
            boolean isValid = checkNullOrEmptyValue(element, true);
            if (isValid)
            	validData.add(element);
        	}
        
        // convert the list to array
        this.validItemsForSchedule = validData.toArray(new Items[validData.size()]);         
    	}
    
    /***
     * validate the items for the non scheduled sections on the app.
     */
    private void validateDataForNonSchedule()
    	{
        List<Items> validData = new ArrayList<Items>();
        
        for (Items element:items) 
        	{
        	boolean isValid = checkNullOrEmptyValue(element, false);
        	if (isValid)
        		validData.add(element);        		
        	}
        
        // convert the list to array
        this.validItemsForNonSchedule = validData.toArray(new Items[validData.size()]);        
    	}

    /***
     * 
     * @param element
     * @param bForSchedule
     * 
     * @return TRUE if it is valid item, FALSE if it is not a valid item
     */
    private boolean checkNullOrEmptyValue(Items element, boolean bForSchedule)
    	{
    	// Checks run in order and only the first failure is logged, and for the non-schedule set
    	// the check ends after name and type. Date and time are upper-cased first, so date
    	// "05-Jun-15" with time "tbd" fails on time.
    	boolean bRet = false;
    	if (TextUtils.isEmpty(element.getName()))
    		Log.e(TAG, element.getId() + "-->  Name is null or empty");
        
    	else if (TextUtils.isEmpty(element.getType()))
    		Log.e(TAG, element.getName() + "--> Type is null or empty");            		            		
    		
    	else if (!bForSchedule)
    		bRet = true;
    		
    	else if (TextUtils.isEmpty(element.getDate()) || "TBD".equals(element.getDate().toUpperCase()))
    		Log.e(TAG, element.getName() + "--> Date is null or empty");
    		
    	else if (TextUtils.isEmpty(element.getTime()) || "TBD".equals(element.getTime().toUpperCase()))
    		Log.e(TAG, element.getName() + "--> Time is null or empty");
            
    	else if (TextUtils.isEmpty(element.getEvent_location_name()))
    		Log.e(TAG, element.getName() + "--> Location is null or empty");
    	else
    		bRet = true;
    	
    	return bRet;
    	}    
    
    /**
     * Date and time are kept as strings; getItemSchedule expects them in "dd-MMM-yy" and "h:mma"
     * form.
     */
    public class Items {
        private String date;
        private String time;
        /**
         * Hidden items are left out of the artist, speaker, event and schedule lists, but getItems
         * and the id lookups still return them.
         */
        private boolean hide;
        private String event_location_name;
        private String description;
        private String photo;
        private String thumbnail;
        private int id;
        private String name;
        private String type;
        private String subtype;
        private String sort_order_1;
        private boolean event_sponsored;

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public String getEvent_location_name() {
            return event_location_name;
        }

        /**
         * @return true if the item is set to hidden
         */
        public boolean isHide()
        	{
           return hide;
        	}

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getThumbnail() {
            return thumbnail;
        }
        public String getSort_order_1() {
			return sort_order_1;
		}
        
        public boolean isEvent_sponsored() {
   			return event_sponsored;
   		}
        
        public String getSubtype() {
			return subtype;
		}

		public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }
    }
    
    // hold filtered/sorted data
    private List<Items> mArtists;
    private List<Items> mSpeakers;
    private List<Items> mEvents;
    
    
	/**
	 * Takes non-hidden "Artist" items, matched ignoring case, from the non-schedule set, keeps the
	 * first item of each name and sorts by sort_order_1. Any exception, such as a null
	 * sort_order_1 during the sort, is logged and the list built so far is returned.
	 */
	public List<Items> getAllArtists()
		{
		this.validateData();
		mArtists = new ArrayList<Items>();
        try{
	        for(Items item:validItemsForNonSchedule)
		        	{
		            if( ("Artist".equalsIgnoreCase( item.getType() ) && !item.isHide()) )
		            	{
		                boolean bFound = false;
		            	for (Items filteredItem: mArtists)
		            		if (filteredItem.getName().equalsIgnoreCase(item.getName()))
		            			{
		            			bFound = true;
		            			break;
		            			}
		            	if (!bFound)
		            		mArtists.add(item);
		            	}
		        	}
        	sortItems(mArtists);  
        }
        catch (Exception e)
        	{
        	Log.e(TAG, "Error getting all the artists." + e.getMessage());
        	e.printStackTrace();
        	}
        
		return mArtists;
		}
    
    /**
     * Uses the same selection as getAllArtists for "Speaker", but the sort and the catch sit
     * inside the loop: the list is re-sorted after each item, and a failure is logged before the
     * loop moves on.
     */
    public List<Items> getAllSpeakers()
		{
    	this.validateData();
    	mSpeakers = new ArrayList<Items>();

    	for(Items item:validItemsForNonSchedule)
	    	{
    		try{
		    	if(("Speaker".equalsIgnoreCase( item.getType() ) && !item.isHide()) )
		    		{
		    		boolean bFound = false;
		    		for (Items filteredItem: mSpeakers)
		    			if (filteredItem.getName().equalsIgnoreCase(item.getName()))
		    				{
		    				bFound = true;
		    				break;
		    				}
		    		if (!bFound)
		    			mSpeakers.add(item);
		    		}
		    	sortItems(mSpeakers);
    		}catch(Exception e){
            	Log.e(TAG, "Error getting all the speakers." + e.getMessage());
            	e.printStackTrace();	
            		}
	    	}
    	
    	return mSpeakers;
		}
    
    /**
     * Non-hidden "Event" items from the schedule set, in feed order with no deduplication or
     * sorting; each call assigns a fresh list to mEvents.
     */
    public List<Items> getAllEvents() {
		this.validateData();
    	mEvents = new ArrayList<Items>();
        
        for(Items item:validItemsForSchedule) {
            if(("Event".equalsIgnoreCase( item.getType() ) && !item.isHide()) )
                mEvents.add(item);
        }
        
        return mEvents;
	}
    
    /**
     * Collects non-hidden events plus artists and speakers whose lower-cased subtype equals
     * "empower u", all from the schedule set in feed order; it reuses mEvents, replacing any list
     * getAllEvents stored there.
     */
    public List<Items> getScheduledEventsAndEmpowerUArtistsSpeakers() {
		this.validateData();
    	mEvents = new ArrayList<Items>();
        
        for(Items item:validItemsForSchedule) {
        	if("Event".equalsIgnoreCase( item.getType() )) {
        		if(!item.isHide())
        			mEvents.add(item);
        	} else if(("Artist".equalsIgnoreCase( item.getType() ) || "Speaker".equalsIgnoreCase( item.getType() ))
        			&& item.getSubtype() != null && item.getSubtype().toLowerCase().equals("empower u")) {
        		if(!item.isHide())
        			mEvents.add(item);
        	}
        }
        
        return mEvents;
	} 

    /**
     * All three lookups share getItem, which ignores type, so getArtist returns an event if the id
     * belongs to one.
     */
    public Items getArtist(int id) {
        return getItem(id);
    }
    
    public Items getSpeaker(int id) {
        return getItem(id);
    }
    
    public Items getEvent(int id) {
        return getItem(id);
    }
    
    /**
     * Searches the non-schedule set, hidden items included, and returns the first item with the
     * id, or null.
     */
    private Items getItem(int id) {
        this.validateData();
        for(Items item:validItemsForNonSchedule) {
            if(item.getId() == id)
                return item;
        }
        return null;
    }
    
    /**
     * Collects non-hidden schedule entries whose name and type match the given item ignoring case,
     * then orders them by parsed date and time.
     */
    public List<Items> getItemSchedule(Items item) {
    	this.validateData();
    	List<Items> items = new ArrayList<Items>();
        for(Items currItem:validItemsForSchedule) {
        	if(!currItem.isHide() && currItem.getName().equalsIgnoreCase(item.getName()) &&
                    currItem.getType().equalsIgnoreCase(item.getType()))
                items.add(currItem);
        }
        
        // Sort the list of items based on Date
        Collections.sort(items, new Comparator<Items>() {
        	@Override
        	public int compare(Items lhs, Items rhs)
        		{
        		int iResult = 0;
        		try
        			{
        			// Date and time are joined with '-', so "05-Jun-15" and "7:30PM" give
        			// "05-Jun-15-7:30PM"; Locale.US makes month names and AM/PM parse in English
        			// whatever the device locale.
        			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yy-h:mma", Locale.US);
        			Date dtLhs = format.parse(lhs.getDate() + "-" + lhs.getTime());
        			Date dtRhs = format.parse(rhs.getDate() + "-" + rhs.getTime());
        			
        			iResult = dtLhs.compareTo(dtRhs);
        			}
        		catch (ParseException e)
        			{
        			e.printStackTrace();
        			}
        		
        		// If either value fails to parse, the pair compares as equal and keeps its
        		// relative order.
        		return iResult;
        		}
        });
        
        
        return items;
    }
    
    /**
     * Compares sort_order_1 as strings, so "10" sorts before "9"; a null value throws
     * NullPointerException, which the callers catch.
     */
    private void sortItems(List<Items> items) {
		// Sort the list of items based on sort_order_1
		Collections.sort(items, new Comparator<Items>() {
			@Override
		    public int compare(Items lhs, Items rhs) {
		    	return lhs.getSort_order_1().compareTo(rhs.getSort_order_1());
		    }
		});
	}
    
    public ArrayList<Integer> getEmpowerUEvents() {

            ArrayList<Integer> empowerUEvents = new ArrayList<Integer>();
            // Returns the ids of non-hidden events with any non-empty subtype; calling it also
            // replaces mEvents through getAllEvents.
            for(Items event: getAllEvents()) {
                    if(!TextUtils.isEmpty(event.getSubtype()))
                            empowerUEvents.add(event.getId());
            }
            return empowerUEvents;
    }

}
