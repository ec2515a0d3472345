package store;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The store catalogue that the billing stand-ins (Play Store, Amazon) sell from: stubs/data/store.json,
 * or the file the system property "stubs.store" names. Each item has sku, type (consumable or
 * entitled), price, micros, currency and title.
 */
public class StoreCatalogue {
	private static Map<String, JSONObject> items;

	public static synchronized Map<String, JSONObject> items() {
		if (items == null) {
			String dir = System.getProperty("stubs.dir", "stubs");
			File file = new File(System.getProperty("stubs.store", dir + "/data/store.json"));
			items = new LinkedHashMap<String, JSONObject>();
			try {
				JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < list.length(); i++) {
					items.put(list.getJSONObject(i).getString("sku"), list.getJSONObject(i));
				}
			} catch (Exception e) {
				throw new IllegalStateException("store catalogue " + file + " unreadable", e);
			}
		}
		return items;
	}
}
