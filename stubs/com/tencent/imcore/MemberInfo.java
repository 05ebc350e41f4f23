// Stand-in for the Tencent IM SDK's com.tencent.imcore.MemberInfo: a room member's record. The app
// only declares maps of it and never fills them, so it has no members.
package com.tencent.imcore;

public class MemberInfo {
}
