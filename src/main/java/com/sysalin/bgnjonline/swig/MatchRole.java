package com.sysalin.bgnjonline.swig;

/**
 * The local player's part in a real-time room: the inviter created it (rtMatchType 0), the
 * invitee joined it (rtMatchType 1).
 */
public enum MatchRole {
	INVITER,
	INVITEE
}
