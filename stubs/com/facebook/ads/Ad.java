package com.facebook.ads;

/** Stand-in for Facebook Audience Network's Ad (an ad service no reachable registry serves). */
public interface Ad {
}
