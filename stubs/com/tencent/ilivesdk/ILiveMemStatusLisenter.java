// Stand-in for Tencent's live SDK (iLiveSDK): listener for room member changes (name spelt as in the SDK).
package com.tencent.ilivesdk;

/**
 * Hears other members of the current room: event 3 when they enter (their video appears), event 4
 * when they leave, with their user ids.
 */
public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
