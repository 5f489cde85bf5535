/*
 * Builds analytics page names and action names for the app's screens and buttons, and sends them
 * through tracking calls inherited from BaseOmnitureUtil. Each method lays out a list of tokens
 * and passes it to generatePageName. Page names start with TRACKING_CHANNEL_NAME; action names
 * start with a short fixed prefix. The result goes to trackAppPages or trackUserActionEvents,
 * sometimes with a context map keyed by the inherited PROP_ constants. Screen trackers also hand
 * their token list to stateTracker and swallow any exception, which button trackers do not. A few
 * static fields carry a page name from a screen call to later button calls on that screen, so the
 * screen call has to come first.
 */
package util;

import android.content.Context;
import android.util.Log;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.util.BaseOmnitureUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ui.enums.ItemType;

public class EssenceOmnitureUtil extends BaseOmnitureUtil {

    public static final String TAG = EssenceOmnitureUtil.class.getSimpleName();

    /**
     * These labels are read from string resources through the inherited mContext when the class is
     * first initialized. mContext must therefore be set before any member of this class is
     * touched, or initialization fails. Because the fields are static final, each keeps the
     * resource value from that first load for the life of the process. SPONSOR_NAME_MAIN becomes a
     * page-name token for sponsored events, and the rest become the third token of "more"
     * sub-screen names.
     */
    public static final String SPONSOR_NAME_MAIN = (mContext.getResources()
            .getString(R.string.sponsor_name_main));

    public static final String FESTIVAL_SCHEDULE = (mContext.getResources()
            .getString(R.string.more_options_festival_schedule));

    public static final String LOCATIONS = (mContext.getResources()
            .getString(R.string.more_options_locations));

    public static final String TWITTER = (mContext.getResources()
            .getString(R.string.more_options_twitter));

    public static final String BUY_TICKETS = (mContext.getResources()
            .getString(R.string.more_options_buy_tickets));

    public static final String INSTAGRAM = (mContext.getResources()
            .getString(R.string.more_options_instagram));

    public static final String VIDEOS = (mContext.getResources()
            .getString(R.string.more_options_videos));

    public static final String PHOTO_CARDS = (mContext.getResources()
            .getString(R.string.more_options_photocards));

    /**
     * ADDITIONAL_INFO, SPONSORS and PREFERENCES are private, so only this class can place them
     * into page names and context maps.
     */
    private static final String ADDITIONAL_INFO = (mContext.getResources()
            .getString(R.string.more_options_additional_info));

    private static final String SPONSORS = (mContext.getResources()
            .getString(R.string.more_options_sponsors));

    private static final String PREFERENCES = (mContext.getResources()
            .getString(R.string.more_options_preferences));

    public static final String POSTANO = (mContext.getResources()
            .getString(R.string.more_options_postano));

    public static final String NOTIFICATIONS = (mContext.getResources()
            .getString(R.string.more_options_notifications));

    /**
     * Built lazily the first time the home screen or one of its buttons is tracked, then reused.
     * The home date-tab and heros trackers send it as their page, so a home button tracked before
     * the home screen still gets a non-null page.
     */
    private static String homePageName;

    /**
     * Written only by trackUserScheduleScreen, and read by the remove-item and email trackers as
     * their page. It stays null until the schedule screen has been tracked once, and afterward
     * holds the last value written.
     */
    private static String userSchedulePageName;

    /**
     * Set by trackArtistSpeakerScreen and read only by trackArtistSpeakerRadioGroup. A radio-group
     * change tracked before the screen puts null into the context map.
     */
    private static String artistSpeakerPageName;


    // Page name for the festival events and empower u lists.
    private static String festivalEventsPageName;

    /**
     * Overwritten on every trackMoreScreen call with the name built from the channel and "more".
     */
    private static String morePageName;


    /**
     * Tracks the home page under the "home" section. Unlike the other screen trackers, it builds
     * the page name only once and keeps it in homePageName, sharing that cache with the home
     * button trackers.
     */
    public static void trackHomeScreen(Context pContext) {

        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "home"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(Arrays.asList(pageNameTokens));

            // The token list is still built on every call even when the name is cached, because
            // stateTracker needs it below.
            if (homePageName == null) homePageName = generatePageName(pageNameTokensList);

            // The top-level screens (home, schedule, artists and speakers, festival events, more)
            // pass no context map. Sub-screens always pass one carrying at least PROP_SUB_CHANNEL.
            HashMap<Object, String> contextData = null;

            trackAppPages("home", homePageName, contextData);

            // The token list, not the generated string, is recorded as the last viewed page. Every
            // screen tracker does this after its trackAppPages call; the button trackers never do.
            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {

            Log.e(TAG, "Exception in trackHomeScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tracks the user's own schedule page. The page name is rebuilt on each call and stored in
     * userSchedulePageName, which is the page later sent with schedule remove and email actions.
     */
    public static void trackUserScheduleScreen(Context pContext) {

        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                    "my schedule"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            userSchedulePageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = null;

            trackAppPages("my schedule", userSchedulePageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackUserScheduleScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Tracks the combined artists and speakers list page under the section of the same name.
     */
    public static void trackArtistSpeakerScreen(Context pContext) {

        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                    "artists and speakers"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            // Stored here so trackArtistSpeakerRadioGroup can send it under PROP_VIRTUAL_PAGE_NAME.
            artistSpeakerPageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = null;

            trackAppPages("artists and speakers", artistSpeakerPageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackArtistSpeakerScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Tracks the detail page of one item. The checks run in this order: is it an event, then is it
     * sponsored, then is it Empower U. Events are filed under the "festival events" section;
     * everything else goes under "artists and speakers". A null item type or name throws inside
     * the try and is only logged, so nothing is sent.
     */
    public static void trackItemDetailScreen(String pItemName, String pItemType, boolean pIsEmpowerU, boolean pIsSponsored) {
        try {

            Map<Object, String> contextData = new HashMap<>();
            LinkedList<String> pageNameTokensList;

            // The match against ItemType.EVENT.name() is exact and case-sensitive, so "event" in
            // lower case takes the artists and speakers branch.
            if (pItemType.equals(ItemType.EVENT.name())) {
                // If the item type is Event, track accordingly

                String[] pageNameTokens;

                String pageName;

                // Sponsored is checked first, so an event flagged both sponsored and Empower U is
                // tracked as sponsored. For example, an event named "Opening Night" yields tokens
                // {channel, "festival events", "sponsored", SPONSOR_NAME_MAIN, "event", "opening
                // night"}. Here "event" comes from lowercasing the enum name that the branch
                // already matched.
                if (pIsSponsored) {
                    pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                            "festival events", "sponsored", SPONSOR_NAME_MAIN, pItemType.toLowerCase(), pItemName.toLowerCase()};
                    pageNameTokensList = new LinkedList<>(
                            Arrays.asList(pageNameTokens));

                    pageName = generatePageName(pageNameTokensList);

                    contextData.put(PROP_SUB_CHANNEL, "sponsored");

                } else if (pIsEmpowerU) {
                    // Event page tokens:
                    // <Channel_Name>, festival events, empower u, <event name>

                    pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                            "festival events", "empower u", pItemName.toLowerCase()};

                    pageNameTokensList = new LinkedList<>(
                            Arrays.asList(pageNameTokens));

                    pageName = generatePageName(pageNameTokensList);
                    contextData.put(PROP_SUB_CHANNEL, "empower u");

                } else {
                    // Event page tokens:
                    // <Channel_Name>, festival events, <event name>
                    pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                            "festival events", pItemName.toLowerCase()};
                    pageNameTokensList = new LinkedList<>(
                            Arrays.asList(pageNameTokens));

                    // A plain event gets no PROP_SUB_CHANNEL entry, only the sub-sub-channel and
                    // event entries set below.
                    pageName = generatePageName(pageNameTokensList);
                }

                // PROP_SUB_SUB_CHANNEL is left out for sponsored events, while PROP_EVENT is set
                // for every event. The numeric keys are boxed to Integer, so anything reading this
                // map must look them up with Integer keys too.
                if (!pIsSponsored) {
                    contextData.put(PROP_SUB_SUB_CHANNEL, pItemName.toLowerCase());
                }

                contextData.put(PROP_EVENT, pItemName.toLowerCase());


                trackAppPages("festival events", pageName, contextData);

            } else {

                // Item page tokens:
                // <Channel_Name>, artists and speakers, <item type>, <item name>

                final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                        "artists and speakers", pItemType.toLowerCase(),
                        pItemName.toLowerCase()};
                // For an item type "Artist" named "Keynote", the tokens are {channel, "artists and
                // speakers", "artist", "keynote"}. The context then gets "artist" as sub-channel
                // and "keynote" as both sub-sub-channel and event.
                pageNameTokensList = new LinkedList<>(
                        Arrays.asList(pageNameTokens));

                final String pageName = generatePageName(pageNameTokensList);
                // PROP_SUB_CHANNEL carries the lowercased item type for artists and speakers, where events
                // carry "sponsored" or "empower u" instead.
                contextData.put(PROP_SUB_CHANNEL, pItemType.toLowerCase());

                contextData.put(PROP_SUB_SUB_CHANNEL, pItemName.toLowerCase());
                contextData.put(PROP_EVENT, pItemName.toLowerCase());

                trackAppPages("artists and speakers", pageName, contextData);
            }

            // Every branch above assigns pageNameTokensList, so the list recorded here is the one
            // used to build the page name that was just sent.
            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackItemDetailScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tracks the festival events list and stores its name in festivalEventsPageName.
     * trackEmpowerUList overwrites that same field, so it holds whichever of the two lists was
     * tracked last.
     */
    public static void trackFestivalEventsScreen(Context pContext) {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                    "festival events"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            festivalEventsPageName = generatePageName(pageNameTokensList);

            HashMap<Object, String> contextData = null;

            trackAppPages("festival events", festivalEventsPageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackFestivalEventsScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tracks the Empower U list as a sub-page of festival events. The page name adds "empower u"
     * as a third token, and the context marks the same value under PROP_SUB_CHANNEL, matching what
     * the Empower U event detail page sends.
     */
    public static void trackEmpowerUList() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                    "festival events", "empower u"};
            LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            festivalEventsPageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();

            contextData.put(PROP_SUB_CHANNEL, "empower u");

            trackAppPages("festival events", festivalEventsPageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackEmpowerUList: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tracks the "more" menu page. Its sub-screens below all use "more" as both the section and
     * the second page-name token.
     */
    public static void trackMoreScreen(Context pContext) {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            morePageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = null;

            trackAppPages("more", morePageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {

            Log.e(TAG, "Exception in trackMoreScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike most "more" sub-screens, this one uses the fixed literal "tickets" for both the page
     * token and sub-channel. The BUY_TICKETS resource label is not used here.
     */
    public static void trackBuyTicketsScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    "tickets"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            // Every "more" sub-screen puts its own label under PROP_SUB_CHANNEL and sends "more" as the
            // section.
            contextData.put(PROP_SUB_CHANNEL, "tickets");

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackBuyTicketsScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Tracks the locations list. The resource label LOCATIONS serves as both the third page token
     * and the sub-channel, so the page name follows the device's string resources.
     */
    public static void trackLocationsScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    LOCATIONS};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, LOCATIONS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackLocationsScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Tracks one location in either its map or its schedule view. A null location name throws in
     * the token array and is only logged.
     */
    public static void trackLocationDetailScreen(boolean pIsMapScreen, String pLocationName) {
        try {

            Map<Object, String> contextData;

            final String[] pageNameTokens;
            LinkedList<String> pageNameTokensList;

            // For the map view the name is folded into a single token: "Main Stage" becomes
            // "map_main stage". The schedule view instead adds "schedule" and "main stage" as two
            // separate tokens, so the map page name has one fewer token.
            if (pIsMapScreen) {
                // Location page tokens:
                // <Channel_Name>, more, locations, map_<location name>

                pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                        "more", LOCATIONS, "map_" + pLocationName.toLowerCase()};

                pageNameTokensList = new LinkedList<>(
                        Arrays.asList(pageNameTokens));

            } else {
                // Location page tokens:
                // <Channel_Name>, more, locations, schedule, <location name>

                pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                        "more", LOCATIONS, "schedule", pLocationName.toLowerCase()};

                pageNameTokensList = new LinkedList<>(
                        Arrays.asList(pageNameTokens));
            }

            final String pageName = generatePageName(pageNameTokensList);

            // Both views report the locations label under PROP_SUB_CHANNEL and the lowercased
            // location name under PROP_SUB_SUB_CHANNEL.
            contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, LOCATIONS);
            contextData.put(PROP_SUB_SUB_CHANNEL, pLocationName.toLowerCase());

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackLocationDetailScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each resource-labelled "more" sub-screen from here on follows the same pattern as the
     * locations screen: the label is the third token and also the sub-channel value.
     */
    public static void trackTwitterScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    TWITTER};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, TWITTER);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackTwitterScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void trackInstagramScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    INSTAGRAM};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, INSTAGRAM);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackInstagramScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Follows the same label-as-token-and-sub-channel pattern, here with POSTANO.
     */
    public static void trackPostanoScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    POSTANO};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, POSTANO);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackPostanoScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Follows the same pattern with NOTIFICATIONS. Only the log text differs in wording from the
     * method name.
     */
    public static void trackNotificationsScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    NOTIFICATIONS};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, NOTIFICATIONS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackNotificationScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern with VIDEOS. The video start and complete events further down build
     * their names from VIDEOS too.
     */
    public static void trackVideosScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    VIDEOS};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, VIDEOS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackVideosScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The fourth token "selectionscreen" makes this page name identical to the one
     * trackPhotoCardSelection sends as the page for a card selection.
     */
    public static void trackPhotoCardsScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    PHOTO_CARDS, "selectionscreen"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, PHOTO_CARDS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackPhotoCardsScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Adds "detail" and the lowercased card name, giving the same page name that
     * trackPhotoCardButtons sends when its preview flag is false.
     */
    public static void trackPhotoCardDetailsScreen(String pPhotoCardName) {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    PHOTO_CARDS, "detail", pPhotoCardName.toLowerCase()};

            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, PHOTO_CARDS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackPhotoCardDetailsScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * The page name uses the fixed token "save-redo" and does not include a card name. This
     * matches the page trackPhotoCardButtons sends when its preview flag is true.
     */
    public static void trackPhotoCardPreviewScreen(String pPhotoCardName) {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    PHOTO_CARDS, "save-redo"};

            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, PHOTO_CARDS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackPhotoCardPreviewScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Uses the literal "additional info" for both the page token and sub-channel, while sponsors
     * and preferences use their resource labels.
     */
    public static void trackAdditionalInfoScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    "additional info"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, "additional info");

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackAddtionalInfoScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Follows the resource-label pattern with SPONSORS.
     */
    public static void trackSponsorsScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    SPONSORS};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, SPONSORS);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackSponsorsScreen: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Follows the resource-label pattern with PREFERENCES. The same label appears in the page name
     * sent by both preference button trackers below.
     */
    public static void trackPreferencesScreen() {
        try {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "more",
                    PREFERENCES};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_SUB_CHANNEL, PREFERENCES);

            trackAppPages("more", pageName, contextData);

            stateTracker.setLastViewTrackedPageName(pageNameTokensList);

        } catch (Exception e) {
            Log.e(TAG, "Exception in trackPreferencesScreen: " + e.getMessage());
            e.printStackTrace();
        }

    }

    // Button click trackers

    public static void trackHomeDateTabs(String pDateSelection) {

        // Button trackers run outside any try block, so a null selection throws to the caller. A
        // selection "Friday" becomes the action name built from {"ef", "date", "friday"}.
        String[] eventNameTokens = new String[]{"ef",
                "date", pDateSelection.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        // Fills the shared home page cache if no home screen has been tracked yet, using the same
        // tokens as trackHomeScreen so both produce one name.
        if (homePageName == null) {
            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "home"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            homePageName = generatePageName(pageNameTokensList);
        }

        trackUserActionEvents(EVENT_USER_ACTION, eventName, homePageName);

    }

    /**
     * Tracks a tap on the heros module with fixed action tokens and the cached home page, building
     * that page name if needed.
     */
    public static void trackHerosModule() {

        String[] eventNameTokens = new String[]{"ef", "heros",
                "page detail"};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        if (homePageName == null) {
            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME, "home"};
            final LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
            homePageName = generatePageName(pageNameTokensList);
        }

        trackUserActionEvents(EVENT_USER_ACTION, eventName, homePageName);

    }

    /**
     * Tracks removing an item from the user's schedule. The action tokens include the lowercased
     * type and name, for example {"ef", "schedule", "remove", "event", "yoga"}. The page is
     * whatever userSchedulePageName last held.
     */
    public static void trackUserScheduleRemoveItem(String pItemName, String pItemType) {

        String[] eventNameTokens = new String[]{"ef",
                "schedule", "remove", pItemType.toLowerCase(), pItemName.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, userSchedulePageName);
    }

    /**
     * Tracks emailing the schedule, sent against the page stored by the last
     * trackUserScheduleScreen call.
     */
    public static void trackEmailSchedule() {

        String[] eventNameTokens = new String[]{"ef",
                "schedule", "email"};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, userSchedulePageName);

    }

    /**
     * A radio-group change is reported through trackAppPages, with the generated action name in
     * the page-name slot. The real page name travels in the context map. This tracker uses a
     * different fixed first token from the "ef" button trackers.
     */
    public static void trackArtistSpeakerRadioGroup(String pCurrentSelection) {

        String[] eventNameTokens = new String[]{"ef 2015",
                "artists and speakers", pCurrentSelection.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        Map<Object, String> contextData = new HashMap<>();
        contextData.put(PROP_VIRTUAL_PAGE_NAME, artistSpeakerPageName);

        trackAppPages("artists and speakers", eventName, contextData);
    }

    /**
     * Reports a radio-group selection on an item detail page, again through trackAppPages. Here
     * the order is reversed from trackItemDetailScreen: the constant comes first in the type
     * check, so a null type does not throw there. Instead it falls to the artists and speakers
     * branch, where pItemType.toLowerCase() throws to the caller.
     */
    public static void trackAboutScheduleRadioGroup(String pItemName, String pItemType, String pCurrentSelection,
                                                    boolean pIsEmpowerU, boolean pIsSponsored) {

        if (ItemType.EVENT.name().equals(pItemType)) {

            String[] eventNameTokens;
            LinkedList<String> eventNameTokensList;

            // Sponsored again wins over Empower U. A plain event gets the extra token "non empower
            // u", so all three event cases produce action names with six tokens. For example:
            // {prefix, "festival events", "non empower u", "event", "yoga", "about"}.
            if (pIsSponsored) {

                eventNameTokens = new String[]{"ef 2015",
                        "festival events", "sponsored", pItemType.toLowerCase(),
                        pItemName.toLowerCase(), pCurrentSelection.toLowerCase()};
                eventNameTokensList = new LinkedList<>(
                        Arrays.asList(eventNameTokens));

            } else if (pIsEmpowerU) {
                eventNameTokens = new String[]{"ef 2015",
                        "festival events", "empower u", pItemType.toLowerCase(),
                        pItemName.toLowerCase(), pCurrentSelection.toLowerCase()};
                eventNameTokensList = new LinkedList<>(
                        Arrays.asList(eventNameTokens));

            } else {
                eventNameTokens = new String[]{"ef 2015",
                        "festival events", "non empower u", pItemType.toLowerCase(),
                        pItemName.toLowerCase(), pCurrentSelection.toLowerCase()};
                eventNameTokensList = new LinkedList<>(
                        Arrays.asList(eventNameTokens));
            }

            final String eventName = generatePageName(eventNameTokensList);

            // Both branches send only PROP_EVENT in the context, holding the lowercased item name.
            // No sub-channel keys are sent.
            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_EVENT, pItemName.toLowerCase());

            trackAppPages("festival events", eventName, contextData);

        } else {

            String[] eventNameTokens = new String[]{"ef 2015",
                    "artists and speakers", pItemType.toLowerCase(), pItemName.toLowerCase(),
                    pCurrentSelection.toLowerCase()};
            LinkedList<String> eventNameTokensList = new LinkedList<>(
                    Arrays.asList(eventNameTokens));

            final String eventName = generatePageName(eventNameTokensList);

            Map<Object, String> contextData = new HashMap<>();
            contextData.put(PROP_EVENT, pItemName.toLowerCase());

            trackAppPages("artists and speakers", eventName, contextData);

        }


    }

    /**
     * Tracks adding an item to the schedule from its detail page. The action name and page name
     * are built separately, and the page tokens repeat those of the matching detail page. There is
     * no sponsored flag, so a sponsored event is sent against the plain or Empower U event page
     * rather than the sponsored one.
     */
    public static void trackAddToSchedule(String pItemName, String pItemType, boolean pIsEmpowerU) {

        if (ItemType.EVENT.name().equals(pItemType)) {

            String[] eventNameTokens;
            LinkedList<String> eventNameTokensList;
            String[] pageNameTokens;
            LinkedList<String> pageNameTokensList;

            if (pIsEmpowerU) {
                eventNameTokens = new String[]{"ef",
                        "festival events", "empower u", "add", pItemName.toLowerCase()};
                eventNameTokensList = new LinkedList<>(
                        Arrays.asList(eventNameTokens));

                pageNameTokens = new String[]{TRACKING_CHANNEL_NAME, "festival events", "empower u", pItemName.toLowerCase()};
                pageNameTokensList = new LinkedList<>(
                        Arrays.asList(pageNameTokens));
            } else {
                // In this branch pItemType has already matched the enum name, so the action tokens
                // carry "event". A plain event "Yoga" gives action {"ef", "festival events",
                // "event", "add", "yoga"} and page {channel, "festival events", "yoga"}.
                eventNameTokens = new String[]{"ef",
                        "festival events", pItemType.toLowerCase(), "add", pItemName.toLowerCase()};
                eventNameTokensList = new LinkedList<>(
                        Arrays.asList(eventNameTokens));

                pageNameTokens = new String[]{TRACKING_CHANNEL_NAME, "festival events", pItemName.toLowerCase()};
                pageNameTokensList = new LinkedList<>(
                        Arrays.asList(pageNameTokens));
            }

            final String eventName = generatePageName(eventNameTokensList);
            final String pageName = generatePageName(pageNameTokensList);

            trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);

        } else {

            // For a non-event type "Artist" named "Keynote", the action is {"ef", "artists and
            // speakers", "artist", "add", "keynote"}. The page is the same one
            // trackItemDetailScreen builds for that item.
            String[] eventNameTokens = new String[]{"ef",
                    "artists and speakers", pItemType.toLowerCase(), "add", pItemName.toLowerCase()};
            LinkedList<String> eventNameTokensList = new LinkedList<>(
                    Arrays.asList(eventNameTokens));

            final String eventName = generatePageName(eventNameTokensList);

            String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                    "artists and speakers", pItemType.toLowerCase(), pItemName.toLowerCase()};
            LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
        }


    }

    /**
     * Tracks a view-all tap. Both names always include "empower u", whatever the event type. Type
     * "Workshops" gives action {"ef", "festival events", "empower u", "all", "workshops"} and page
     * {channel, "festival events", "empower u", "workshops"}.
     */
    public static void trackViewAllEvents(String pEventType) {

        String[] eventNameTokens = new String[]{"ef",
                "festival events", "empower u", "all", pEventType.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                "festival events", "empower u", pEventType.toLowerCase()};
        LinkedList<String> pageNameTokensList = new LinkedList<>(
                Arrays.asList(pageNameTokens));

        final String pageName = generatePageName(pageNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);

    }

    /**
     * Reports a filter choice on the festival schedule through trackAppPages under the "festival
     * events" section. The action name goes in the page-name slot and no context map is sent. Day
     * "Saturday" with filter "Music" gives tokens {prefix, "more", FESTIVAL_SCHEDULE, "saturday",
     * "music"}.
     */
    public static void trackFilters(String pSelectedDay, String pFilterType) {

        Log.d(TAG, "TRACK FILTERS CALLED");

        String[] eventNameTokens = new String[]{"ef 2015",
                "more", FESTIVAL_SCHEDULE, pSelectedDay.toLowerCase(), pFilterType.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                "more", FESTIVAL_SCHEDULE, pSelectedDay.toLowerCase()};
        LinkedList<String> pageNameTokensList = new LinkedList<>(
                Arrays.asList(pageNameTokens));

        generatePageName(pageNameTokensList);

        trackAppPages("festival events", eventName, null);
    }

    /**
     * Tracks adding an item from the festival schedule. The page is the schedule for the selected
     * day, and the action adds "add", the type and the name. For example, {"ef", "more",
     * FESTIVAL_SCHEDULE, "saturday", "add", "event", "yoga"}.
     */
    public static void trackAddToScheduleFromSchedule(String pSelectedDay, String pItemType, String pItemName) {

        String[] eventNameTokens = new String[]{"ef",
                "more", FESTIVAL_SCHEDULE, pSelectedDay.toLowerCase(), "add", pItemType.toLowerCase(), pItemName.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                "more", FESTIVAL_SCHEDULE, pSelectedDay.toLowerCase()};
        LinkedList<String> pageNameTokensList = new LinkedList<>(
                Arrays.asList(pageNameTokens));

        final String pageName = generatePageName(pageNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
    }

    /**
     * Tracks the button that switches a location between its map and schedule views. In each
     * branch, the action tokens name one view and the page tokens name the other. The map button's
     * action contains "schedule" and "view map", and its page contains "map". The schedule
     * button's action contains "map" and "schedule", and its page contains "schedule".
     */
    public static void trackLocationDetailButton(boolean pIsMapButton, String pLocationName) {

        String[] eventNameTokens;
        LinkedList<String> eventNameTokensList;

        String[] pageNameTokens;
        LinkedList<String> pageNameTokensList;

        if (pIsMapButton) {
            //view map button

            eventNameTokens = new String[]{"ef",
                    "more", LOCATIONS, "schedule", "view map", pLocationName.toLowerCase()};
            eventNameTokensList = new LinkedList<>(
                    Arrays.asList(eventNameTokens));

            pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                    "more", LOCATIONS, "map", pLocationName.toLowerCase()};
            pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
        } else {
            //view schedule button

            eventNameTokens = new String[]{"ef",
                    "more", LOCATIONS, "map", "schedule", pLocationName.toLowerCase()};
            eventNameTokensList = new LinkedList<>(
                    Arrays.asList(eventNameTokens));

            pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                    "more", LOCATIONS, "schedule", pLocationName.toLowerCase()};
            pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
        }

        final String eventName = generatePageName(eventNameTokensList);
        final String pageName = generatePageName(pageNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
    }

    /**
     * Card selections are sent against the selection page. Its tokens match trackPhotoCardsScreen,
     * so the two share one page name.
     */
    public static void trackPhotoCardSelection(String pPhotoCardSelectionName) {
        String[] eventNameTokens = new String[]{"ef",
                "more", PHOTO_CARDS, "select", pPhotoCardSelectionName.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                "more", PHOTO_CARDS, "selectionscreen"};
        LinkedList<String> pageNameTokensList = new LinkedList<>(
                Arrays.asList(pageNameTokens));

        final String pageName = generatePageName(pageNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
    }

    /**
     * The action name holds only the lowercased button name, with no card name. The card name is
     * read only when pIsPreview is false, so it may be null when pIsPreview is true.
     */
    public static void trackPhotoCardButtons(String pButtonName, String pPhotoCardName, boolean pIsPreview) {
        String[] eventNameTokens = new String[]{"ef",
                "more", PHOTO_CARDS, pButtonName.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        String[] pageNameTokens;
        LinkedList<String> pageNameTokensList;
        if (pIsPreview) {

            pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                    "more", PHOTO_CARDS, "save-redo"};
            pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

        } else {
            pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                    "more", PHOTO_CARDS, "detail", pPhotoCardName.toLowerCase()};
            pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
        }
        final String pageName = generatePageName(pageNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
    }

    /**
     * Tracks a preferences switch. A selection "On" gives action tokens {"ef", "more",
     * PREFERENCES, "on"}, sent against the preferences page.
     */
    public static void trackPreferencesButtons(String pPreferencesSwitchSelection) {

        String[] eventNameTokens = new String[]{"ef",
                "more", PREFERENCES, pPreferencesSwitchSelection.toLowerCase()};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        final String eventName = generatePageName(eventNameTokensList);

        String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                "more", PREFERENCES};
        LinkedList<String> pageNameTokensList = new LinkedList<>(
                Arrays.asList(pageNameTokens));

        final String pageName = generatePageName(pageNameTokensList);

        trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
    }

    /**
     * Sends one action per entry in the list. An empty list sends nothing, and duplicate entries
     * are each sent. Entry "Music" becomes the token "type -music", with no space after the dash.
     * A null list or entry throws to the caller partway through, after earlier entries have been
     * sent.
     */
    public static void trackPreferencesCheckBoxes(List<String> pPreferencesTypeCheckBoxSelection) {

        for (String selection : pPreferencesTypeCheckBoxSelection) {
            String[] eventNameTokens = new String[]{"ef",
                    "more", PREFERENCES, "type -" + selection.toLowerCase()};
            LinkedList<String> eventNameTokensList = new LinkedList<>(
                    Arrays.asList(eventNameTokens));

            final String eventName = generatePageName(eventNameTokensList);

            String[] pageNameTokens = new String[]{TRACKING_CHANNEL_NAME,
                    "more", PREFERENCES};
            LinkedList<String> pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

            final String pageName = generatePageName(pageNameTokensList);

            trackUserActionEvents(EVENT_USER_ACTION, eventName, pageName);
        }
    }

    /**
     * Tracks a share of an item. Unlike the other trackers, the type and name tokens are not
     * lowercased before generatePageName; the whole generated name is lowercased afterwards. The
     * suite-qualified "socialShare" event goes out with the context map in the second argument and
     * the lowercased name as the page.
     */
    public static void trackSharing(String pItemName, String pItemType, String pShareType) {

        String socialNetworkName = pShareType.toLowerCase();
        LinkedList<String> pageNameTokensList;

        // A null item type throws here, straight to the caller. Only the exact enum name routes to
        // "festival events".
        if (pItemType.equals(ItemType.EVENT.name())) {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                    "festival events", pItemType, pItemName};
            pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));

        } else {

            final String[] pageNameTokens = {TRACKING_CHANNEL_NAME,
                    "artists and speakers", pItemType, pItemName};
            pageNameTokensList = new LinkedList<>(
                    Arrays.asList(pageNameTokens));
        }

        String virtualPageName = generatePageName(pageNameTokensList).toLowerCase();

        final Map<Object, String> contextData = new HashMap<>();
        // The share network is lowercased separately because it goes into PROP_SOCIAL_SHARE_TYPE rather than into
        // the page name.
        contextData.put(PROP_SOCIAL_SHARE_TYPE, socialNetworkName);

        trackUserActionEvents(REPORTING_SUITE + ".socialShare", contextData, virtualPageName);
    }

    /**
     * The video name token is not lowercased first; the generated name is lowercased as a whole.
     * The start and complete trackers build identical tokens, so both events for one video carry
     * the same page name.
     */
    public static void trackVideoStartEvent(String pVideoName) {
        String[] eventNameTokens = new String[]{"ef",
                "more", VIDEOS, pVideoName};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        String virtualPageName = generatePageName(eventNameTokensList).toLowerCase();

        trackUserActionEvents(EVENT_MEDIA_PLAY_START, "media.start", virtualPageName);
    }

    /**
     * Mirrors trackVideoStartEvent but sends the complete event constant with the "media.complete"
     * label.
     */
    public static void trackVideoCompletedEvent(String pVideoName) {

        String[] eventNameTokens = new String[]{"ef",
                "more", VIDEOS, pVideoName};
        LinkedList<String> eventNameTokensList = new LinkedList<>(
                Arrays.asList(eventNameTokens));

        String virtualPageName = generatePageName(eventNameTokensList).toLowerCase();

        trackUserActionEvents(EVENT_MEDIA_PLAY_COMPLETE, "media.complete", virtualPageName);
    }

}
