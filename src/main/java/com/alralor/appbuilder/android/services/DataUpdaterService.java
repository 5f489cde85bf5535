/*
 * Bound service that loads app feeds from a remote master list, keeps them in FeedModelCache and
 * in private files, and reports progress to clients through messages. A client binds, registers a
 * reply Messenger with MSG_REGISTER_CLIENT, then calls setMasterFeedAndBeginDownload. The master
 * list names each feed with its URL, and each feed is parsed into FeedModelCache and written to
 * disk. When offline or on a master-list error, the cache is rebuilt from those files. Each status
 * is posted to the service's own Messenger, whose handler copies it to every registered client,
 * and remainingFeeds decides when MSG_MASTER_FEED_DOWNLOADED is sent.
 */
package com.alralor.appbuilder.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.MasterFeedList;
import com.alralor.appbuilder.android.util.AndroidUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

import model.AppScreensFeed;
import model.AppSettingsFeed;
import model.FiltersFeed;
import model.HtmlFeed;
import model.InstagramFeed;
import model.MainContentFeed;
import model.MapsFeed;
import model.NavSettingsFeed;
import model.PhotoCardsFeed;
import model.PostanoFeed;
import model.TwitterFeed;
import model.VideosFeed;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.io.IOUtils;

import util.FeedAmendmentsUtil;

public class DataUpdaterService extends Service {
    private static final String TAG = DataUpdaterService.class.getSimpleName();

    /**
     * Taken from the VolleyHelper singleton when the service is constructed; onCreate builds a
     * separate queue only if this is null.
     */
    RequestQueue queue = VolleyHelper.getInstance().getmRequestQueue();
    /**
     * Feeds of the current master list not yet served from cache, URL-only or answered by the
     * network; set in downloadAllFeeds and lowered by decrementRemainingFeeds.
     */
    private int remainingFeeds = 0;
    private final IBinder mBinder = new DataServiceBinder();
    /**
     * Reply messengers added by MSG_REGISTER_CLIENT; a dead one is dropped during
     * sendMessagetoAllClients.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    /**
     * Status codes are posted to mMessenger and relayed to clients under the same code.
     */
    public static final int MSG_NO_MASTER_FEED_URL = -1;
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_VALUE = 3;
    public static final int MSG_MASTER_FEED_DOWNLOADED = 4;
    public static final int MSG_TWITTER_FEED_UPDATED = 5;
    public static final int MSG_MASTER_FEED_CACHE_RESTORED = 6;
    public static final int MSG_CACHE_FAIL = 7;
    public static final String NOTIFICATION = "com.alralor.appbuilder.android.services.dataupdated";
    private MasterFeedList masterFeedList;

    /**
     * Target of both client messages and the service's own status posts. Handler() binds to the
     * looper of the thread that constructs the service, so all handling happens there.
     */
    private Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Overwritten by arg1 of every message handled, and passed on as arg1 of each relayed message.
     */
    int mValue = 0; // Holds last value set by a client.

    /**
     * Chosen again from resources on each download, using the dev_env flag to pick the dev or prod
     * URL.
     */
    private String MASTER_FEED_URL = "";

    @Override
    public void onCreate() {
        super.onCreate();

        if (queue == null) {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No work begins here; downloads start only through the binder, and START_STICKY asks the
        // system to recreate the service after it is killed.
        return START_STICKY;
    }


    /**
     * In-process binder: callers get the service itself, the messenger's binder for registering
     * clients, and entry points for the full and Twitter-only downloads.
     */
    public class DataServiceBinder extends Binder {
        public DataUpdaterService getService() {
            return DataUpdaterService.this;
        }

        public IBinder getMessengerBinder() {
            return mMessenger.getBinder();
        }

        public void setMasterFeedAndBeginDownload() {
            startMasterFeedDownload();
        }

        public void updateTwitterFeed() {
            downloadTwitterFeed();
        }
    }

    private void broadcastUpdate() {
        Intent i = new Intent(NOTIFICATION);
        sendBroadcast(i);
    }


    /**
     * Either downloads the master list or, when offline, restores from disk; the outcome reaches
     * clients as one of the MSG_ codes.
     */
    private void startMasterFeedDownload() {

        if (getResources().getBoolean(R.bool.dev_env)) {
            MASTER_FEED_URL = getResources().getString(R.string.master_feed_url_dev);
        } else {
            MASTER_FEED_URL = getResources().getString(R.string.master_feed_url_prod);
        }

        // An empty URL resource ends here with MSG_NO_MASTER_FEED_URL and no network or disk
        // access.
        if (MASTER_FEED_URL != null && !MASTER_FEED_URL.equals("")) {
            if (AndroidUtils.isNetworkAvailable(DataUpdaterService.this)) {
                downloadMasterFeedFile();
            } else {
                if (restoreFromCache()) {
                    sendMessagetoMessenger(MSG_MASTER_FEED_CACHE_RESTORED);
                } else {
                    sendMessagetoMessenger(MSG_CACHE_FAIL);
                }
            }
        } else {
            sendMessagetoMessenger(MSG_NO_MASTER_FEED_URL);
        }

    }


    /**
     * Rebuilds FeedModelCache from files written by earlier downloads and returns true only if the
     * master file parsed and every item's file was found. A missing file raises
     * FileNotFoundException, which is an IOException, and sets isValid to false.
     */
    private boolean restoreFromCache() {

        //Validate the entire cache...
        boolean isValid = true;

        //check the whole thing first
        try {
            String itemFile = "tiapp_feed" + ".json";
            FileInputStream fis = openFileInput(itemFile);
            StringBuffer fileContent = new StringBuffer("");
            // The file is read only when available() reports bytes; an empty file leaves the
            // buffer empty.
            int n = fis.available();
            if (n > 0) {
                fileContent.append(IOUtils.toString(fis, Charset.defaultCharset()));
            }

            Gson gson = new Gson();

            JsonReader reader = new JsonReader(new StringReader(fileContent.toString()));
            // Lenient parsing accepts JSON that strict mode would reject.
            reader.setLenient(true);

            masterFeedList = gson.fromJson(reader, MasterFeedList.class);
            fis.close();
        } catch (IOException e) {
            Log.e(TAG, "CACHE FAILURE: IOException");
            e.printStackTrace();
            isValid = false;
        } catch (JsonParseException e) {
            Log.e(TAG, "CACHE FAILURE: JsonParseException");
            e.printStackTrace();
            isValid = false;
        }

        // no master feed could be loaded, so there is nothing to validate
        if (masterFeedList == null) {
            return false;
        }
        // Set before per-item checks so the master list is available even when some feed files are
        // missing.
        FeedModelCache.getInstance().setmMasterFeedList(masterFeedList);

        //check individual items
        for (MasterFeedList.Items item : masterFeedList.getItems()) {
            if (!checkCacheForItemAndLoadIfExists(item)) {
                Log.e(TAG, "CACHE FAILURE: Couldn't find " + item.getName() + " in the cache.");
                isValid = false;
            };
            // Instagram and Postano only keep their URL, as on download.
            keepUrlOnlyFeed(item);
        }

        return isValid;
    }

    /**
     * Asynchronous; the result arrives on one of the two listeners below. On success it stores the
     * list, writes the raw master JSON to disk under the list's own feed name and starts
     * downloadAllFeeds; on error it falls back to restoreFromCache.
     */
    private void downloadMasterFeedFile() {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, MASTER_FEED_URL, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("FEED JSON", response.toString());

                        Gson gson = new Gson();
                        // The JSONObject is turned back into text so Gson can map it to
                        // MasterFeedList.
                        masterFeedList = gson.fromJson(String.valueOf(response), MasterFeedList.class);
                        MasterFeedList.Items[] masterFeedItems = masterFeedList.getItems();

                        //This is the feed amendment portion
                        if (getResources().getBoolean(R.bool.test_mode_feed_amendments)) {
                            masterFeedItems = FeedAmendmentsUtil.createPostanoFeed(masterFeedList.getItems(), getApplicationContext());
                        }
                        //end of feed amendments

                        masterFeedList.setItems(masterFeedItems);
                        FeedModelCache.getInstance().setmMasterFeedList(masterFeedList);

                        loadFeedAndCacheToDisk(masterFeedList.getFeed(), response);
                        downloadAllFeeds(masterFeedList);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Error downloading master feed: " + error.getMessage());
                        error.printStackTrace();

                        if (restoreFromCache()) {
                            sendMessagetoMessenger(MSG_MASTER_FEED_CACHE_RESTORED);
                        } else {
                            sendMessagetoMessenger(MSG_CACHE_FAIL);
                        }

                    }
                });


        queue.add(jsObjRequest);
    }


    /**
     * Fetches the master list again only to find the current Twitter feed URL. The parsed list is
     * not stored, and an error response is dropped with no message to clients.
     */
    private void downloadTwitterFeed() {
        if (getResources().getBoolean(R.bool.dev_env)) {
            MASTER_FEED_URL = getResources().getString(R.string.master_feed_url_dev);
        } else {
            MASTER_FEED_URL = getResources().getString(R.string.master_feed_url_prod);
        }
        if (!TextUtils.isEmpty(MASTER_FEED_URL)) {
            JsonObjectRequest masterFeedRequest = new JsonObjectRequest
                    (Request.Method.GET, MASTER_FEED_URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            Log.d("FEED JSON", response.toString());
                            Gson gson = new Gson();
                            MasterFeedList mfl = gson.fromJson(String.valueOf(response), MasterFeedList.class);
                            fetchTwitterFeed(mfl);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            queue.add(masterFeedRequest);
        }
    }

    /**
     * Posts to the service's own handler rather than to clients; IncomingHandler then relays the
     * code to every client. arg1 is 0, so mValue becomes 0.
     */
    private void sendMessagetoMessenger(int whatMessage) {
        Message msg = Message.obtain(null, whatMessage);
        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from the last index down so that removing a dead client does not shift the indices
     * still to be visited.
     */
    private void sendMessagetoAllClients(int msg, int arg1, int arg2) {

        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null,
                        msg, arg1, arg2));
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
    }


    /**
     * Instagram and Postano only keep their URL in FeedModelCache. Returns whether the item is one
     * of them.
     */
    private boolean keepUrlOnlyFeed(MasterFeedList.Items item) {
        if (item.getName().equalsIgnoreCase("instagram-feed")) {
            InstagramFeed mInstagramFeed = new InstagramFeed();
            mInstagramFeed.setUrl(item.getUrl());
            FeedModelCache.getInstance().setmInstagramFeed(mInstagramFeed);
        } else if (item.getName().equalsIgnoreCase("postano-feed")) {
            PostanoFeed postanoFeed = new PostanoFeed();
            postanoFeed.setUrl(item.getUrl());
            FeedModelCache.getInstance().setPostanoFeed(postanoFeed);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Counting example with three items: nav-feed with a non-empty file, events-feed with no file,
     * and instagram-feed. remainingFeeds starts at 3. The cache read for nav-feed lowers it to 2,
     * keepUrlOnlyFeed for instagram-feed lowers it to 1, and the events-feed response or error
     * lowers it to 0, which sends MSG_MASTER_FEED_DOWNLOADED. The nav-feed response refreshes the
     * cache but does not count again. If every item is cached, zero is reached inside this loop
     * before any response arrives.
     */
    private void downloadAllFeeds(MasterFeedList mfl) {
        remainingFeeds = mfl.getItems().length;
        for (final MasterFeedList.Items item : mfl.getItems()) {

            if (item != null) {

                // Loads the on-disk copy into FeedModelCache first, so the old data is in use
                // until the network answer replaces it.
                final boolean foundInCache = checkCacheForItemAndLoadIfExists(item);


                // Instagram and Postano are neither downloaded nor cached on disk, so each counts
                // as loaded at once.
                if (keepUrlOnlyFeed(item)) {
                    decrementRemainingFeeds();
                } else {

                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                            (Request.Method.GET, item.getUrl(), null, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    loadFeedAndCacheToDisk(item.getName(), response);

                                    if (!foundInCache) {
                                        decrementRemainingFeeds();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Log.e(TAG, "ERROR DOWNLOADING FEED FOR " + item.getName() + " ===> " + error + ". FALLING BACK TO CACHE...");

                                    if (!foundInCache) {
                                        decrementRemainingFeeds();
                                    }
                                }
                            });
                    // 3000 ms timeout, 1 retry, multiplier 1.0: Volley raises the timeout by
                    // timeout times multiplier, so the retry waits 6000 ms, roughly 9 seconds at
                    // most before onErrorResponse.
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
                    queue.add(jsObjRequest);
                }
            }
        }
    }


    /**
     * Matches the name "twitter-feed" with exact case, unlike the case-insensitive matches
     * elsewhere. Each successful response updates the cache and disk, then posts
     * MSG_TWITTER_FEED_UPDATED.
     */
    private void fetchTwitterFeed(MasterFeedList mfl) {
        for (final MasterFeedList.Items item : mfl.getItems()) {
            if (item != null) {
                if (item.getName().equals("twitter-feed")) {
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest
                            (Request.Method.GET, item.getUrl(), null, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    loadFeedAndCacheToDisk(item.getName(), response);
                                    sendMessagetoMessenger(MSG_TWITTER_FEED_UPDATED);
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Log.e(TAG, "ERROR DOWNLOADING FEED FOR " + item.getName() + " ===> " + error);
                                }
                            });
                    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
                    queue.add(jsObjRequest);
                }
            }
        }
    }

    /**
     * Fires only on the exact step to zero; further decrements that go below zero send nothing.
     */
    private void decrementRemainingFeeds() {
        remainingFeeds--;

        if (remainingFeeds == 0) {
            sendMessagetoMessenger(MSG_MASTER_FEED_DOWNLOADED);
        }
    }

    /**
     * Returns true for Instagram and Postano without touching disk or the counter. For other feeds
     * it returns true and lowers remainingFeeds as soon as the file has bytes, even if parsing
     * then fails with JSONException. A missing file raises IOException, and an empty file makes
     * new JSONObject("") throw JSONException; both return false without decrementing.
     */
    private boolean checkCacheForItemAndLoadIfExists(MasterFeedList.Items item) {
        String itemName = item.getName();
        boolean success = false;

        if (itemName.equalsIgnoreCase("instagram-feed") || itemName.equalsIgnoreCase("postano-feed")) {
            // These feeds are not cached, we will still consider it a success
            success = true;
        } else {

            try {
                String itemFile = getCacheKey(item.getName()) + ".json";
                FileInputStream fis = openFileInput(itemFile);
                StringBuffer fileContent = new StringBuffer("");
                int n = fis.available();
                if (n > 0) {
                    success = true;
                    decrementRemainingFeeds();
                    fileContent.append(IOUtils.toString(fis, Charset.defaultCharset()));
                }
                // Besides filling FeedModelCache, this rewrites the same file with the
                // re-serialized JSON.
                loadFeedAndCacheToDisk(item.getName(), new JSONObject(fileContent.toString()));
                fis.close();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return success;
    }


    /**
     * Replaces each hyphen with an underscore, so "nav-feed" is stored as nav_feed.json.
     */
    private String getCacheKey(String item) {
        return item.replaceAll("-", "_");
    }


    /**
     * MODE_PRIVATE replaces any existing file. getBytes uses the default charset, matching the
     * Charset.defaultCharset() used when the files are read back. Write failures are only printed,
     * so the previous file may remain.
     */
    private void cacheFeedToDisk(String key, JSONObject data) {
        String json;
        String path = getCacheKey(key) + ".json";

        try {
            FileOutputStream fos = openFileOutput(path, Context.MODE_PRIVATE);
            json = String.valueOf(data);
            fos.write(json.getBytes());
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches the key case-insensitively against ten feed names and stores the parsed model in
     * FeedModelCache. A key that matches none is still written to disk but not placed in the
     * cache.
     */
    private void loadFeedAndCacheToDisk(String key, JSONObject data) {

        Gson gson = new Gson();

        if (key.equalsIgnoreCase("nav-feed")) {
            NavSettingsFeed mNavSettingsFeed = gson.fromJson(String.valueOf(data), NavSettingsFeed.class);
            FeedModelCache.getInstance().setmNavSettingsFeed(mNavSettingsFeed);
        } else if (key.equalsIgnoreCase("events-feed")) {
            MainContentFeed mMainContentFeed = gson.fromJson(String.valueOf(data), MainContentFeed.class);
            FeedModelCache.getInstance().setmMainContentFeed(mMainContentFeed);
        } else if (key.equalsIgnoreCase("videos-feed")) {
            VideosFeed mVideosFeed = gson.fromJson(String.valueOf(data), VideosFeed.class);
            FeedModelCache.getInstance().setmVideosFeed(mVideosFeed);
        } else if (key.equalsIgnoreCase("screens-feed")) {
            AppScreensFeed mAppScreensFeed = gson.fromJson(String.valueOf(data), AppScreensFeed.class);
            FeedModelCache.getInstance().setmAppScreensFeed(mAppScreensFeed);
        } else if (key.equalsIgnoreCase("filters-feed")) {
            FiltersFeed mFiltersFeed = gson.fromJson(String.valueOf(data), FiltersFeed.class);
            FeedModelCache.getInstance().setmFiltersFeed(mFiltersFeed);
        } else if (key.equalsIgnoreCase("maps-feed")) {
            MapsFeed mMapsFeed = gson.fromJson(String.valueOf(data), MapsFeed.class);
            FeedModelCache.getInstance().setmMapsFeed(mMapsFeed);
        } else if (key.equalsIgnoreCase("photocards-feed")) {
            PhotoCardsFeed mPhotoCardsFeed = gson.fromJson(String.valueOf(data), PhotoCardsFeed.class);
            FeedModelCache.getInstance().setmPhotoCardsFeed(mPhotoCardsFeed);
        } else if (key.equalsIgnoreCase("app-settings-feed")) {
            AppSettingsFeed mAppSettingsFeed = gson.fromJson(String.valueOf(data), AppSettingsFeed.class);
            FeedModelCache.getInstance().setmAppSettingsFeed(mAppSettingsFeed);
        } else if (key.equalsIgnoreCase("twitter-feed")) {
            TwitterFeed mTwitterFeed = gson.fromJson(String.valueOf(data), TwitterFeed.class);
            FeedModelCache.getInstance().setmTwitterFeed(mTwitterFeed);
        } else if (key.equalsIgnoreCase("html-feed")) {
            HtmlFeed mHtmlFeed = gson.fromJson(String.valueOf(data), HtmlFeed.class);
            FeedModelCache.getInstance().setmHtmlFeed(mHtmlFeed);
        }


        cacheFeedToDisk(key, data);
    }


    /**
     * Relays every status code to all clients under the same code; registration codes only change
     * mClients.
     */
    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            mValue = msg.arg1;
            switch (msg.what) {
                case MSG_NO_MASTER_FEED_URL:
                    sendMessagetoAllClients(MSG_NO_MASTER_FEED_URL, mValue, 0);
                    break;

                case MSG_REGISTER_CLIENT:
                    // Clients must set replyTo. The same Messenger registered twice is stored
                    // twice and gets every message twice; unregister removes one copy.
                    mClients.add(msg.replyTo);
                    break;

                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;

                case MSG_SET_VALUE:
                    sendMessagetoAllClients(MSG_SET_VALUE, mValue, 0);
                    break;

                case MSG_MASTER_FEED_DOWNLOADED:
                    sendMessagetoAllClients(MSG_MASTER_FEED_DOWNLOADED, mValue, 0);
                    break;

                case MSG_TWITTER_FEED_UPDATED:
                    sendMessagetoAllClients(MSG_TWITTER_FEED_UPDATED, mValue, 0);
                    break;

                case MSG_MASTER_FEED_CACHE_RESTORED:
                    sendMessagetoAllClients(MSG_MASTER_FEED_CACHE_RESTORED, mValue, 0);
                    break;

                // There is no break here, so after the clients are told, the message also reaches
                // default and Handler.handleMessage.
                case MSG_CACHE_FAIL:
                    sendMessagetoAllClients(MSG_CACHE_FAIL, mValue, 0);

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
