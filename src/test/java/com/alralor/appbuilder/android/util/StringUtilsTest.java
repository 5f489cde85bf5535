package com.alralor.appbuilder.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void emailNeedsAtAndDotAfterIt() {
        assertTrue(StringUtils.isValidEmailAddress("jane.doe@example.com"));
        assertTrue(StringUtils.isValidEmailAddress("a@b.co"));
        assertFalse(StringUtils.isValidEmailAddress(null));
        assertFalse(StringUtils.isValidEmailAddress(""));
        assertFalse(StringUtils.isValidEmailAddress("jane.doe"));
        assertFalse(StringUtils.isValidEmailAddress("jane.doe@localhost"));
        assertFalse(StringUtils.isValidEmailAddress("jane@@example.com"));
        assertFalse(StringUtils.isValidEmailAddress("jane doe@example.com"));
    }

    @Test
    public void shaHashIsLowercaseHexSha1OfUtf8() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtils.makeSHAHash("abc"));
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", StringUtils.makeSHAHash(""));
        // "\u00e9" is hashed as its two UTF-8 bytes.
        assertEquals("bf15be717ac1b080b4f1c456692825891ff5073d", StringUtils.makeSHAHash("\u00e9"));
    }

    @Test
    public void twitterHandlesJoinWithAtAndSpaces() {
        assertEquals("", StringUtils.concatStringwithSpaceDelimeterForTwitter(null));
        assertEquals("", StringUtils.concatStringwithSpaceDelimeterForTwitter(new ArrayList<String>()));
        assertEquals("@essence @jane ", StringUtils.concatStringwithSpaceDelimeterForTwitter(Arrays.asList("essence", "@jane")));
    }
}
