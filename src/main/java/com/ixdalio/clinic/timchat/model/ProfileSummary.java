package com.ixdalio.clinic.timchat.model;

import android.content.Context;

/**
 * 资料概要: what a list row shows for a profile.
 */
public interface ProfileSummary {

    int getAvatarRes();

    String getAvatarUrl();

    String getName();

    String getDescription();

    String getIdentify();

    /**
     * Called when the row is tapped. The Context is what the row uses to act on it.
     */
    void onClick(Context context);
}
