// Stand-in for the Facebook SDK 3's Session (a sign-in service, not rebuilt; see README.md): nobody
// is signed in, so there is no active session.
package com.facebook;

public class Session {

	private static Session activeSession;

	/**
	 * Always gives null, since nothing here sets activeSession; the SDK returns the session last
	 * set or opened.
	 */
	public static Session getActiveSession() {
		return activeSession;
	}
}
