package com.belvidex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The app link's hash is the booking number in base 62: digits, then lower case, then upper case letters. */
public class HashToBookingIdTest {
    @Test
    public void decodesBase62DigitsThenLowerThenUpperCase() {
        assertEquals("9", SplashViewController.hashToBookingId("9"));
        assertEquals("10", SplashViewController.hashToBookingId("a"));
        assertEquals("35", SplashViewController.hashToBookingId("z"));
        assertEquals("36", SplashViewController.hashToBookingId("A"));
        assertEquals("61", SplashViewController.hashToBookingId("Z"));
        assertEquals("72", SplashViewController.hashToBookingId("1a"));
        // Each character is one base-62 digit. For example, m=22, T=55, n=23: 22·3844 + 55·62 + 23
        // = 88001.
        assertEquals("88001", SplashViewController.hashToBookingId("mTn"));
        assertEquals("238327", SplashViewController.hashToBookingId("ZZZ"));
    }
}
