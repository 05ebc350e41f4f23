// Stand-in for the Tencent IM SDK's TIMMessageLocator: names a message, e.g. one that was revoked.
// The chat screen only takes it, so it carries nothing.
package com.tencent;

public class TIMMessageLocator {
}
