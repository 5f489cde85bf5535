package com.alralor.appbuilder.android.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps push messages in shared preferences as one string set, each entry "id~date~message".
 * SharedPrefUtil.init must have run first, since every method reads through its instance.
 */
public class AppNotifications {

	private static AppNotifications instance = null;
	public static final String MESSAGE_DELIMITER = "~";

	public static AppNotifications getInstance() {
		if (instance == null) {
			instance = new AppNotifications();
		}
		return instance;
	}

	private AppNotifications() {
	}

	/**
	 * Add a new message to the notifications list.
	 * 
	 * @param messageText
	 *            The message to save for displaying a notification.
	 */
	public void saveMessage(String messageText) {
		SharedPrefUtil sharedPrefs = SharedPrefUtil.getInstance();
		SharedPreferences sharedPreferences = sharedPrefs.getPreferences();
		// The next id to assign. It starts at 0 and only deleteNotifications resets it.
		int messageId = sharedPreferences.getInt(SharedPrefUtil.GCM_NEXT_SEQUENCE, 0);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = dateFormat.format(new Date());
		// Format new notification for saving to SharedPreferences:
		String[] splits = { "" + messageId, dateString, messageText };
		// Example: id 3 and message "Hi" give "3~<date>~Hi".
		String formattedMessage = StringUtils.join(splits, MESSAGE_DELIMITER);
		Set<String> notifications = new HashSet<String>();
		// Copy the stored set, since the instance returned by SharedPreferences must not be modified.
		notifications = new HashSet<String>(sharedPreferences.getStringSet(SharedPrefUtil.GCM_NOTIFICATIONS, notifications));
		notifications.add(formattedMessage);
		// The id is advanced after use, so the stored entry and the new sequence go out together
		// in one edit.
		messageId++;
		Editor editor = sharedPreferences.edit();
		editor.putStringSet(SharedPrefUtil.GCM_NOTIFICATIONS, notifications);
		editor.putInt(SharedPrefUtil.GCM_NEXT_SEQUENCE, messageId);
		editor.commit();
	}

	/**
	 * Get the list of the current notification set from SharedPreferences.
	 * 
	 * @return List<Item> List of Items loaded from SharedPreferences.
	 */
	public List<Item> getNotifications() {
		// Get the current set of notifications:
		Set<String> notifications = getNotificationsFromSharedPreference();
		List<Item> items = new ArrayList<Item>();
		// Iterate through them, parse them and stick them in a list.
		for (String notification : notifications) {
			// Only the first two delimiters split, so a message keeps its own "~". A
			// non-numeric id makes parseInt throw.
			String[] splits = notification.split(MESSAGE_DELIMITER, 3);
			if (splits.length == 3) {
				Item item = new Item(Integer.parseInt(splits[0]), splits[1], splits[2]);
				items.add(item);
			}
		}
		// Sort by sequence of the messages.
		Collections.sort(items, new Comparator<Item>() {
			@Override
			public int compare(Item lhs, Item rhs) {
				// Sorts by ascending id, so the earliest saved message comes first.
				return lhs.getId() < rhs.getId() ? -1 : 1;
			}
		});
		return items;
	}

	/**
	 * Deletes the notifications from SharedPreferences.
	 */
	public void deleteNotifications() {
		SharedPrefUtil sharedPrefs = SharedPrefUtil.getInstance();
		SharedPreferences sharedPreferences = sharedPrefs.getPreferences();
		Editor editor = sharedPreferences.edit();
		editor.remove(SharedPrefUtil.GCM_NOTIFICATIONS);
		// Ids restart at 0 once the list is cleared.
		editor.putInt(SharedPrefUtil.GCM_NEXT_SEQUENCE, 0);
		editor.commit();
	}

	/**
	 * Delete a notification from shared prefs with the given id.
	 * 
	 * @param id
	 *            The ID of the message to delete.
	 */
	public void deleteNotification(int id) {
		List<Item> items = getNotifications();
		// Only the first item with this id is removed. An unknown id leaves the list unchanged,
		// but the list is still rewritten.
		deleteNotificationInternal(items, id);
		saveNotifications(items);
	}

	/**
	 * Delete multiple notifications from shared prefs using the given ids. NOTE: This is used
	 * instead of multiple calls to deleteNotification to avoid having to re-save every time
	 * deleteNotification is called.
	 * 
	 * @param ids
	 *            The IDs of the messages to delete.
	 */
	public void deleteNotification(List<Integer> ids) {
		List<Item> items = getNotifications();
		for (Integer id : ids) {
			deleteNotificationInternal(items, id);
		}
		saveNotifications(items);
	}

	/**
	 * Given a list of items, delete the one with the given id.
	 * 
	 * @param items
	 *            The list of Items in from the notifications list shared prefs.
	 * @param id
	 *            The ID of the message to remove from the list.
	 */
	protected void deleteNotificationInternal(List<Item> items, int id) {

		Iterator<Item> iterator = items.iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			if (item.getId() == id) {
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Given a list of notification items, save the list of items by converting them back to String
	 * values as they are used by SharedPreferences. We only use this after some changes have been
	 * made with the list.
	 * 
	 * @param items
	 *            The list of notification items to save to shared preferences.
	 */
	protected void saveNotifications(List<Item> items) {
		// Rebuilds the whole set and replaces the stored one. gcm_next_sequence is left as is and
		// isSelected is not kept. Items that format to the same string collapse into one entry.
		Set<String> notifications = new HashSet<String>();
		for (Item item : items) {
			String[] splits = { "" + item.getId(), item.getPubDate(), item.getMessage() };
			String formattedMessage = StringUtils.join(splits, MESSAGE_DELIMITER);
			notifications.add(formattedMessage);
		}
		SharedPrefUtil sharedPrefs = SharedPrefUtil.getInstance();
		SharedPreferences sharedPreferences = sharedPrefs.getPreferences();
		Editor editor = sharedPreferences.edit();
		editor.putStringSet(SharedPrefUtil.GCM_NOTIFICATIONS, notifications);
		editor.commit();
	}

	/**
	 * Add a given message to the notifications list.
	 * 
	 * @param itemToAdd
	 *            The message to add to the notifications list.
	 */
	public void addNotification(Item itemToAdd) {
		// The item's id is kept as given and is not drawn from gcm_next_sequence.
		List<Item> items = getNotifications();
		items.add(itemToAdd);
		saveNotifications(items);
	}

	/**
	 * Get all the notification message data from SharedPreferences.
	 * 
	 * @return The set of messages from shared preferences.
	 */
	protected Set<String> getNotificationsFromSharedPreference() {
		SharedPrefUtil sharedPrefs = SharedPrefUtil.getInstance();
		Set<String> notifications = new HashSet<String>();
		// Falls back to an empty set when nothing is stored. Callers only read the returned set.
		notifications = sharedPrefs.getValue(SharedPrefUtil.GCM_NOTIFICATIONS, notifications);
		return notifications;
	}

	/**
	 * The Item class is a simple container for parsed and loaded SharedPreferences notifications.
	 * The data in shared prefs is formatted as a String that is a mash up or id, pub date, and the
	 * message separated by tildas (~). This class is for holding them as easier to work with parts
	 * in a list.
	 * 
	 */
	public class Item {
		private int id;
		private String pubDate;
		private String message;
		/**
		 * Selection state for display only; it is never written to shared preferences.
		 */
		private boolean isSelected;

		public Item() {

		}

		/**
		 * Item is a non-static inner class, so it needs an enclosing instance, e.g.
		 * getInstance().new Item(...).
		 */
		public Item(int id, String pubDate, String message) {
			this.id = id;
			this.pubDate = pubDate;
			this.message = message;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getPubDate() {
			return pubDate;
		}

		public void setPubDate(String pubDate) {
			this.pubDate = pubDate;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
}
