// Stand-in for Tencent's live SDK (iLiveSDK): the camera and the media server's rooms, kept in memory.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rooms map a room id to the user ids in it. The logged-in user is in at most one room at a time;
 * every member of that room gets a video view in the AVRootView (the user's own first), and the
 * option's member listener hears event 3 / 4 when another member enters / leaves.
 * Other users are played with {@link #simulateMember(int, String, boolean)}.
 * Room calls answer on the main thread; their int result only says the call was accepted (0).
 */
public class ILiveRoomManager {
    private static final String MODULE = ILiveLoginManager.MODULE;
    private static final int ERR_INVALID_PARAM = ILiveLoginManager.ERR_INVALID_PARAM;
    private static final int ERR_NOT_LOGIN = 1002;
    private static final int ERR_NO_ROOM = 1003;
    private static final int ERR_ROOM_EXISTS = 1004;
    private static final int ERR_NOT_IN_ROOM = 1005;
    private static final int ERR_NO_CAMERA = 1006;
    private static final int EVENT_MEMBER_ENTER = 3;
    private static final int EVENT_MEMBER_LEAVE = 4;

    private static ILiveRoomManager instance;
    private final Map<Integer, List<String>> rooms = new HashMap<>();
    private AVRootView rootView;
    private ILiveRoomOption option;
    private int roomId = -1;
    private String self;
    private int cameraId = -1;
    private int pausedCameraId = -1;

    public static synchronized ILiveRoomManager getInstance() {
        if (instance == null) {
            instance = new ILiveRoomManager();
        }
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The view the room's video is shown in. */
    public void initAvRootView(AVRootView view) {
        rootView = view;
    }

    /** Creates the room and enters it; fails if the room already exists. onSuccess gets the room id. */
    public int createRoom(int roomId, ILiveRoomOption option, ILiveCallBack cb) {
        enter(roomId, option, cb, true);
        return 0;
    }

    /** Enters an existing room; fails if nobody is in it. Members already there are heard as event 3. */
    public int joinRoom(int roomId, ILiveRoomOption option, ILiveCallBack cb) {
        enter(roomId, option, cb, false);
        return 0;
    }

    private void enter(final int id, final ILiveRoomOption opt, final ILiveCallBack cb, final boolean create) {
        post(new Runnable() {
            @Override
            public void run() {
                String me = ILiveLoginManager.getInstance().getMyUserId();
                List<String> members = rooms.get(id);
                if (me == null) {
                    cb.onError(MODULE, ERR_NOT_LOGIN, "not logged in");
                } else if (TextUtils.isEmpty(opt.privateMapKey)) {
                    cb.onError(MODULE, ERR_INVALID_PARAM, "privateMapKey is empty");
                } else if (create && members != null) {
                    cb.onError(MODULE, ERR_ROOM_EXISTS, "room " + id + " already exists");
                } else if (!create && members == null) {
                    cb.onError(MODULE, ERR_NO_ROOM, "room " + id + " does not exist");
                } else {
                    leave();
                    members = rooms.get(id);
                    if (members == null) {
                        members = new ArrayList<>();
                        rooms.put(id, members);
                    }
                    List<String> others = new ArrayList<>(members);
                    members.add(me);
                    self = me;
                    roomId = id;
                    option = opt;
                    cameraId = opt.autoCamera ? 0 : -1;
                    if (rootView != null) {
                        rootView.addVideoView(me);
                    }
                    cb.onSuccess(id);
                    for (String other : others) {
                        memberChanged(other, true);
                    }
                }
            }
        });
    }

    /** Leaves the current room. onSuccess gets the room id; onError if not in a room. */
    public int quitRoom(final ILiveCallBack cb) {
        post(new Runnable() {
            @Override
            public void run() {
                int id = roomId;
                if (id == -1) {
                    cb.onError(MODULE, ERR_NOT_IN_ROOM, "not in a room");
                    return;
                }
                leave();
                cb.onSuccess(id);
            }
        });
        return 0;
    }

    private void leave() {
        if (roomId == -1) {
            return;
        }
        List<String> members = rooms.get(roomId);
        members.remove(self);
        if (members.isEmpty()) {
            rooms.remove(roomId);
        }
        roomId = -1;
        option = null;
        cameraId = -1;
        pausedCameraId = -1;
        if (rootView != null) {
            rootView.clearVideoViews();
        }
    }

    /** Drops the user out of the current room and tells the option's disconnect listener. */
    void disconnect(String reason) {
        ILiveRoomOption opt = option;
        if (opt == null) {
            return;
        }
        leave();
        if (opt.roomDisconnectListener != null) {
            opt.roomDisconnectListener.onRoomDisconnect(ERR_NOT_LOGIN, reason);
        }
    }

    /**
     * Run-play: another user enters (enter = true, creating the room if needed) or leaves the room.
     * If the logged-in user is in that room, the user's video view is added or removed and the member
     * listener hears event 3 or 4 with userId. Happens on the main thread.
     */
    public void simulateMember(final int roomId, final String userId, final boolean enter) {
        post(new Runnable() {
            @Override
            public void run() {
                List<String> members = rooms.get(roomId);
                if (enter) {
                    if (members == null) {
                        members = new ArrayList<>();
                        rooms.put(roomId, members);
                    } else if (members.contains(userId)) {
                        return;
                    }
                    members.add(userId);
                } else {
                    if (members == null || !members.remove(userId)) {
                        return;
                    }
                    if (members.isEmpty()) {
                        rooms.remove(roomId);
                    }
                }
                if (roomId == ILiveRoomManager.this.roomId) {
                    memberChanged(userId, enter);
                }
            }
        });
    }

    private void memberChanged(String userId, boolean enter) {
        if (rootView != null) {
            if (enter) {
                rootView.addVideoView(userId);
            } else {
                rootView.removeVideoView(userId);
            }
        }
        if (option.memStatusListener != null) {
            option.memStatusListener.onEndpointsUpdateInfo(enter ? EVENT_MEMBER_ENTER : EVENT_MEMBER_LEAVE, new String[]{userId});
        }
    }

    /** Turns camera cameraId (0 front, 1 back) on or off; needs a room. Returns 0 on success. */
    public int enableCamera(int cameraId, boolean isEnable) {
        if (roomId == -1) {
            return ERR_NOT_IN_ROOM;
        }
        this.cameraId = isEnable ? cameraId : -1;
        return 0;
    }

    /** Needs a room; there is no microphone state here. Returns 0 on success. */
    public int enableMic(boolean isEnable) {
        if (roomId == -1) {
            return ERR_NOT_IN_ROOM;
        }
        return 0;
    }

    /** Switches the running camera to cameraId; fails while the camera is off. */
    public int switchCamera(int cameraId) {
        if (this.cameraId == -1) {
            return ERR_NO_CAMERA;
        }
        this.cameraId = cameraId;
        return 0;
    }

    /** Id of the running camera, -1 when it is off. */
    public int getActiveCameraId() {
        return cameraId;
    }

    /** Stops the camera while the app is in the background; onResume starts it again. */
    public void onPause() {
        if (cameraId != -1) {
            pausedCameraId = cameraId;
            cameraId = -1;
        }
    }

    public void onResume() {
        if (roomId != -1 && pausedCameraId != -1) {
            cameraId = pausedCameraId;
        }
        pausedCameraId = -1;
    }
}
