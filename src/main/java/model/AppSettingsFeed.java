/*
 * Holds named settings entries, each with a URL, share texts for several channels and an email
 * subject. getItem returns the first entry whose name matches ignoring case, or null; items and
 * each scanned name must be non-null.
 */
package model;

public class AppSettingsFeed {
	
	public class Items {
    	private String name;
		private String url;
		private String android_share;
		private String twitter_verbiage;
		private String sms_verbiage;
		private String facebook_verbiage;
		private String email_verbiage;
		private String email_subject;
		
		public String getName() {
			return name;
		}
		public String getUrl() {
			return url;
		}
		public String getAndroid_share() {
			return android_share;
		}
		public String getTwitter_verbiage() {
			return twitter_verbiage;
		}
		public String getSms_verbiage() {
			return sms_verbiage;
		}
		public String getFacebook_verbiage() {
			return facebook_verbiage;
		}
		public String getEmail_verbiage() {
			return email_verbiage;
		}
		public String getEmail_subject() {
			return email_subject;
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
