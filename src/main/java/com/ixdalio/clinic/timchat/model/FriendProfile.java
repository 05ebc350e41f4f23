/*
 * Wraps an IM SDK user profile as a ProfileSummary for friend lists, adding a selection flag that
 * lives only in this wrapper. The display name falls back from remark to nickname to identifier.
 * The group is the profile's first friend group, or a default name otherwise. The avatar is always
 * a fixed local image, and the description and avatar URL are null.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.util.Log;

import com.ixdalio.clinic.App;
import com.ixdalio.clinic.R;
import com.tencent.TIMUserProfile;

public class FriendProfile implements ProfileSummary {

    private boolean isSelected;
    private TIMUserProfile profile;

    public FriendProfile(TIMUserProfile profile) {
        this.profile = profile;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getName() {

        Log.i("---PP-->", "getNickName;" + profile.getNickName());

        Log.i("---PP-->", "getFaceUrl;" + profile.getFaceUrl());
        Log.i("---PP-->", "getIdentifier;" + profile.getIdentifier());
        Log.i("---PP-->", "getRemark;" + profile.getRemark());

        // For example, if the remark is "" and the nickname is "Li", the name is "Li"; if both are
        // empty, it is the identifier.
        if (!profile.getRemark().equals("")) {
            return profile.getRemark();
        }

        if (!profile.getNickName().equals("")) {
            return profile.getNickName();
        }
        return profile.getIdentifier();
    }

    @Override
    public void onClick(Context context) {
        FriendshipInfo.getInstance().isFriend(profile.getIdentifier());

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    public String getRemark() {
        return profile.getRemark();
    }

    public String getGroupName() {
        // A profile in several groups reports only its first group; a profile in no group gets the
        // default group name from the app's string resources.
        if (profile.getFriendGroups().size() == 0) {
            return App.getInstance().getString(R.string.default_group_name);
        } else {
            return profile.getFriendGroups().get(0);
        }
    }

    @Override
    public int getAvatarRes() {
        // Every friend uses the same bundled image, since getAvatarUrl returns no remote URL.
        return R.mipmap.head_other;
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }
}
