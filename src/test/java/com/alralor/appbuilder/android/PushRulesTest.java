/*
 * Checks three rules of the push code without running the UI. GCMSettings decides when a
 * registration must be redone, the Echo opt-out persists across calls to getDefaults, and
 * AppNotifications numbers, dates, deletes and restores stored messages. The store's contents are
 * read through PushTest.stored as "id message" strings.
 */
package com.alralor.appbuilder.android;

import com.alralor.appbuilder.android.util.AppNotifications;
import com.alralor.sdk.gcm.GCMSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under push: when a registration is redone, and the message store. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    /**
     * The "/v2" variant below differs only by its path, which is enough to count as a changed
     * registration URL.
     */
    private static final String URL = "http://127.0.0.1:8090/echo/devices";

    private final HostedApp mApp = (HostedApp) RuntimeEnvironment.getApplication();

    @Test
    public void registrationIsRedoneOnlyWhenTheSenderTheUrlOrTheAppVersionChanged() {
        // Fresh defaults with a sender and URL but no registration id need a reset.
        GCMSettings settings = GCMSettings.getDefaults(mApp);
        settings.setSender("111");
        settings.setRegistrationUrl(URL);
        assertTrue(settings.isGCMRegistrationResetRequired(mApp));

        // Once an id is stored, no reset is needed, and setting the Lucie identifier does not
        // change that.
        settings.setRegistrationId(mApp, "id-1");
        assertFalse(settings.isGCMRegistrationResetRequired(mApp));
        settings.setUserLucieIdentifier("community-1");
        assertFalse(settings.isGCMRegistrationResetRequired(mApp));

        // Each change is undone before the next one, so only one of sender, URL or app version
        // differs at a time. An empty app version also counts as a change.
        settings.setSender("222");
        assertTrue(settings.isGCMRegistrationResetRequired(mApp));
        settings.setSender("111");
        settings.setRegistrationUrl(URL + "/v2");
        assertTrue(settings.isGCMRegistrationResetRequired(mApp));
        settings.setRegistrationUrl(URL);
        settings.setAppVersion("9.9");
        assertTrue(settings.isGCMRegistrationResetRequired(mApp));
        settings.setAppVersion("");
        assertTrue(settings.isGCMRegistrationResetRequired(mApp));
    }

    @Test
    public void echoOptOutOutlivesNewDefaults() {
        // Reading through a second getDefaults call shows the opt-out is stored, not only held on
        // the first object.
        GCMSettings.getDefaults(mApp).setEchoEnabled(mApp, false);
        assertFalse(GCMSettings.getDefaults(mApp).isEchoEnabled(mApp));
    }

    @Test
    public void storeNumbersDatesDeletesAndRestoresMessagesById() {
        AppNotifications store = AppNotifications.getInstance();
        store.saveMessage("a");
        store.saveMessage("b");
        store.saveMessage("c");
        // Ids start at 0 and follow save order.
        assertEquals("[0 a, 1 b, 2 c]", PushTest.stored().toString());
        String date = store.getNotifications().get(0).getPubDate();
        // pubDate is today's date plus a time in HH:mm:ss form. The date is passed as the
        // assertion message so a failure shows it.
        assertTrue(date, date.matches(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " \\d\\d:\\d\\d:\\d\\d"));

        AppNotifications.Item b = store.getNotifications().get(1);
        // Re-adding the deleted item puts it back by its id, between a and c.
        store.deleteNotification(1);
        assertEquals("[0 a, 2 c]", PushTest.stored().toString());
        store.addNotification(b);
        assertEquals("[0 a, 1 b, 2 c]", PushTest.stored().toString());

        // Ids are not reused after deletion: d gets 3 although only id 1 remains.
        store.deleteNotification(Arrays.asList(0, 2));
        store.saveMessage("d");
        assertEquals("[1 b, 3 d]", PushTest.stored().toString());

        // Clearing the store restarts numbering at 0. The text with a tilde and digits is kept as
        // given.
        store.deleteNotifications();
        store.saveMessage("e");
        store.saveMessage("shuttle every ~15 min");
        assertEquals("[0 e, 1 shuttle every ~15 min]", PushTest.stored().toString());
    }
}
