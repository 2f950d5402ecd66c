/*
 * Each case sets the Facebook object's token and expiry, then runs a FacebookPermissionsChecker.
 * The callback that fires is turned into one string, so a single assertion can compare both
 * outcomes and the declined count.
 */
package com.facebook.android;

import static org.junit.Assert.assertEquals;

import com.jallalia.ftalk.AppTestBase;

import org.junit.Test;

/** The FQL permissions check against the Facebook replacement's accounts. */
public class FacebookPermissionsCheckerTest extends AppTestBase {
	@Test
	public void reportsAllAcceptedDeclinedCountOrMinusOneWithoutSession() throws Exception {
		assertEquals("accepted", check("token-anna", 0));
		assertEquals("declined 2", check("token-chloe", 0));
		assertEquals("declined 7", check("token-david", 0));
		assertEquals("declined 7", check("no-such-token", 0));
		// An expiry of 1 and a null token both give -1, the no-session case named by the test.
		assertEquals("declined -1", check("token-anna", 1));
		assertEquals("declined -1", check(null, 0));
	}

	private String check(String token, long expires) throws Exception {
		app.getFacebook().setAccessToken(token);
		app.getFacebook().setAccessExpires(expires);
		// The callbacks are anonymous-class methods, so they write the result into a one-element
		// array.
		final String[] result = new String[1];
		new FacebookPermissionsChecker(new FacebookPermissionsListener() {
			public void allFbPermissionsIsAccepted() {
				result[0] = "accepted";
			}

			public void fbPermissionsAreDeclined(int num) {
				result[0] = "declined " + num;
			}
		}).execute();
		// waitFor runs the main looper until a callback has set the result.
		waitFor(() -> result[0] != null);
		return result[0];
	}
}
