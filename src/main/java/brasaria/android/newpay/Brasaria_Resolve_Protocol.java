/*
 * Resolve_360 reloads the properties asset on each call and looks up the key "price.<pbid>". Only
 * when that key exists does it replace the static m360_Item with a new Item_360. The new item
 * holds that price, the order's product and role fields, and the file-wide notify_url and
 * app_name. Brasaria_StartPay.Pay calls it before sending the charge action. When resolving fails,
 * m360_Item keeps the previous order's item, so it always describes the latest order that
 * resolved.
 */
package brasaria.android.newpay;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import tools.android.logs.Logs;

/**
 * Reads the game's billing points (assets/brasaria_points.properties) into the item that a
 * channel module pays with.
 */
public class Brasaria_Resolve_Protocol {

	private static final String POINTS_FILE = "brasaria_points.properties";

	/** The 360 channel's item of the payment under way */
	public static Item_360 m360_Item = null;

	/**
	 * Fills m360_Item for one order; false when the billing points hold no such pbid.
	 */
	static boolean Resolve_360(Context context, String pbid, String pbname, String groleid,
			String grolename) {
		Properties points = new Properties();
		try {
			// The file is read through a UTF-8 Reader; Properties.load on a bare InputStream would
			// assume ISO-8859-1. A missing asset or any read error returns false and leaves
			// m360_Item untouched.
			Reader in = new InputStreamReader(context.getAssets().open(POINTS_FILE), "UTF-8");
			points.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		String price = points.getProperty("price." + pbid);
		Logs.i("info", "Resolve_360, pbid == " + pbid + ", price == " + price);
		// Only a missing price fails the order: for example, pbid "99" with no price.99 key. An
		// absent notify_url or app_name is allowed and simply stays null in the item.
		if (price == null) {
			return false;
		}
		m360_Item = new Item_360(price, pbname, pbid, points.getProperty("notify_url"),
				points.getProperty("app_name"), grolename, groleid);
		return true;
	}

	public static class Item_360 {

		private final String price;
		private final String productName;
		private final String productId;
		private final String notifyUrl;
		private final String appName;
		private final String roleName;
		private final String roleId;

		Item_360(String price, String productName, String productId, String notifyUrl,
				String appName, String roleName, String roleId) {
			this.price = price;
			this.productName = productName;
			this.productId = productId;
			this.notifyUrl = notifyUrl;
			this.appName = appName;
			this.roleName = roleName;
			this.roleId = roleId;
		}

		/** Price in yuan */
		public String Get_360_PRICE_OTHER() {
			return price;
		}

		public String Get_360_PRODUCT_NAME() {
			return productName;
		}

		public String Get_360_PRODUCT_ID() {
			return productId;
		}

		public String Get_360_NOTIFY_URL() {
			return notifyUrl;
		}

		public String Get_360_APP_NAME() {
			return appName;
		}

		public String Get_360_ROLE_NAME() {
			return roleName;
		}

		public String Get_360_ROLE_ID() {
			return roleId;
		}
	}
}
