/*
 * Maps screen titles from a configuration to a tab icon and, for the five top-level tabs, to the
 * container fragment class that hosts them. A static map, built once when the class loads, lets
 * callers turn a title string into its constant with a single lookup.
 */
package ui.enums;

import com.alralor.appbuilder.android.R;

import java.util.HashMap;
import java.util.Map;

import ui.fragments.ArtistsSpeakersContainerFragment;
import ui.fragments.FestivalEventsContainerFragment;
import ui.fragments.HomeContainerFragment;
import ui.fragments.MoreOptionsContainerFragment;
import ui.fragments.UserScheduleContainerFragment;

public enum ContainerFragmentsEnum {

    HOME_TEMPLATE("HomePlainScreen", R.drawable.tab_home, HomeContainerFragment.class),
    USER_SCHEDULE_TEMPLATE("MyScheduleTableView", R.drawable.tab_user_schedule, UserScheduleContainerFragment.class),
    ARTISTS_SPEAKERS_TEMPLATE("ArtistsAndSpeakersView", R.drawable.tab_artists_speakers, ArtistsSpeakersContainerFragment.class),
    FESTIVAL_EVENTS_TEMPLATE("FestivalEventsTableView", R.drawable.tab_festival_events, FestivalEventsContainerFragment.class),
    MORE_OPTIONS_TEMPLATE("More", R.drawable.tab_more_options, MoreOptionsContainerFragment.class),

    /**
     * Every entry from here on has a null container class, so callers of getContainerClass must
     * handle null.
     */
    MORE_BUY_TICKETS("BuyTicketsPlainScreen", R.drawable.more_buy_tickets, null),
    MORE_FESTIVAL_SCHEDULE("FestivalScheduleTableView", R.drawable.more_festival_schedules, null),
    MORE_LOCATIONS("LocationsTableView", R.drawable.more_locations, null),
    MORE_TWITTER("TwitterTableView", R.drawable.more_twitter, null),
    MORE_INSTAGRAM("InstagramGridView", R.drawable.more_instagram, null),
    MORE_VIDEOS("VideosGridView", R.drawable.more_videos, null),
    MORE_PHOTO_CARDS("PhotocardsGridView", R.drawable.more_photo_cards, null),
    MORE_ADDITIONAL_INFORMATION("AdditionalInfoPlainView", R.drawable.more_additional_information, null),
    MORE_SPONSORS("SponsorsPlainView", R.drawable.more_sponsors, null),
    MORE_PREFERENCES("PreferencesOverlay", R.drawable.more_preferences, null),
    MORE_NOTIFICATIONS("NotificationsListView", R.drawable.more_notifications, null),
    MORE_POSTANO("PostanoWebView", R.drawable.more_socialshare, null);


    private String title;
    /**
     * Holds a drawable resource id.
     */
    private Integer iconResource;
    private Class containerClass;

    /**
     * Enum constants are created before this field and the static block run, so values() already
     * returns all seventeen when the map is filled. All titles are distinct, so no constant
     * overwrites another.
     */
    private static final Map<String, ContainerFragmentsEnum> enumByTitle =
            new HashMap<String, ContainerFragmentsEnum>();


    static {
        for (ContainerFragmentsEnum containerFragmentsEnum : values()) {
            enumByTitle.put(containerFragmentsEnum.getTitle(), containerFragmentsEnum);
        }
    }

    ContainerFragmentsEnum(String title, Integer iconResource, Class containerClass) {
        this.title = title;
        this.iconResource = iconResource;
        this.containerClass = containerClass;
    }

    public String getTitle() {
        return title;
    }

    public Integer getIconResource() {
        return iconResource;
    }

    public Class getContainerClass() {
        return containerClass;
    }

    /**
     * Matching is exact and case-sensitive. For example, "More" gives MORE_OPTIONS_TEMPLATE, while
     * "more" or any unknown title gives null. A null title returns null without a map lookup.
     */
    public static ContainerFragmentsEnum getEnumByTitle(String title) {
        return (title == null) ? null : enumByTitle.get(title);
    }

}
