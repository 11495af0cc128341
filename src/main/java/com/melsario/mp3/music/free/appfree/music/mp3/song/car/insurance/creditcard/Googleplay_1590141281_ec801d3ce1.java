/*
 * Opens a store link built from a string resource's sublink, choosing its form by which store
 * MarketLauncher reports: an Amazon link from an app ID, a custom store link, or else a market URI
 * paired with a Play web URL.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1590141281_ec801d3ce1 {
	public void runIntent(Context ctx) {
		String sublink = ctx.getApplicationContext().getResources().getString(R.string.Googleplay_1590141281_ec801d3ce1_sublink);

		if (MarketLauncher.isAmazonStore()) {
			String appId = MarketLauncher.getAppId(sublink);

			// An empty app ID opens nothing and only shows a short toast.
			if (appId.length() > 0) {
				MarketLauncher.openLink(ctx, "amzn://apps/" + appId, "http://www.amazon.com/gp/mas/dl/" + appId);
			} else {
				Toast.makeText(ctx, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (MarketLauncher.isCustomStore()) {
			String customStoreLink = MarketLauncher.getCustomStoreLink(ctx, sublink);

			// A null or empty custom link opens nothing and shows no message.
			if (customStoreLink != null && !customStoreLink.equals("")) {
				MarketLauncher.openLink(ctx, customStoreLink, customStoreLink);
			}
		} else {
			String webUrl;
			// A sublink starting with "details?" or "developer?" goes under store/apps over http,
			// "dev?" goes there over https, and any other goes directly under store.
			if (!sublink.startsWith("details?") && !sublink.startsWith("developer?")) {
				if (sublink.startsWith("dev?")) {
					webUrl = "https://play.google.com/store/apps/" + sublink;
				} else {
					webUrl = "http://play.google.com/store/" + sublink;
				}
			} else {
				webUrl = "http://play.google.com/store/apps/" + sublink;
			}

			MarketLauncher.openLink(ctx, "market://" + sublink, webUrl);
		}
	}
}
