package com.welberex.properties;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.Properties;

/**
 * Utility class, responsible for providing data from internal manifest file
 * metadata, apk file and properties file.
 * 
 * Reads data in following manner: <br>
 * 1. properties loaded from file, if any <br>
 * 2. otherwise properties file in APK internal repository, if any <br>
 * 3. otherwise MANIFEST file metadata, if any <br>
 * 
 */
public class WelberexProperties {

	/**
	 * Path of the entry inside the APK zip that loadPropertiesFromAPK() reads.
	 */
	private static final String WELBEREX_PROPERTIES_PATH = "META-INF/welberex.properties";

	private static final String TAG = WelberexProperties.class.getSimpleName();

	/** internal APK stored properties file **/
	private static Properties propertiesFromAPKMetaInf = null;
	/** Properties from Manifest file metadata **/
	private static Properties propertiesFromManifestMetaInf = null;
	/** specific filepath-read properties **/
	private static Properties propertiesFromFile = null;

	/**
	 * Makes an attempt to load properties from various sources
	 * 
	 * @param context
	 */
	public static void loadProperties(Context context) {
		// Each source is loaded only once, so repeated calls do nothing. The file source is set
		// only by loadPropertiesFromFile().
		if (propertiesFromManifestMetaInf == null) {
			propertiesFromManifestMetaInf = loadPropertiesFromManifestMetaInf(context);
		}
		if (propertiesFromAPKMetaInf == null) {
			propertiesFromAPKMetaInf = loadPropertiesFromAPK(context);
		}
	}

	/**
	 * tries to load properties from APK internal file
	 * 
	 * @param context
	 * @return
	 */
	private static Properties loadPropertiesFromAPK(Context context) {
		return PropertiesLoader.loadPropertiesFromZip(context.getApplicationInfo().sourceDir,
				WELBEREX_PROPERTIES_PATH);
	}


	/**
	 * tries to load properties from given file
	 * 
	 * @param propFile
	 */
	public static void loadPropertiesFromFile(File propFile) {
		// Replaces any earlier file properties. An empty result makes getProperty() fall back to
		// the APK and manifest sources.
		propertiesFromFile = PropertiesLoader.loadPropertiesFromFile(propFile);
	}


	/**
	 * Tries to load Welberex properties from MANIFEST file metadata
	 * 
	 * @param context
	 * @return
	 */
	private static Properties loadPropertiesFromManifestMetaInf(Context context) {
		Properties p = new Properties();
		try {
			final PackageManager packageManager = context.getPackageManager();
			final ApplicationInfo applicationInfo =
					packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			final Bundle metaData = applicationInfo.metaData;
			// metaData is null when the manifest declares no meta-data
			if (metaData == null) {
				return p;
			}
			for (String k : metaData.keySet()) {
				// Meta-data values of any type are stored as text via String.valueOf. Empty values
				// are skipped.
				String valueString = String.valueOf(metaData.get(k));
				if (!valueString.isEmpty()) {
					p.put(k, valueString);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The empty result returned here is treated by getProperty() as not loaded.
			Log.e(TAG, "Could not find self package application info! Something weird happened");
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * returns properties "as is"
	 * 
	 * @param key
	 *            properties key
	 * @return property with given key from file properties if loaded and not
	 *         empty, otherwise from APK file, otherwise from Manifest file;
	 *         empty string if none of them contains anything
	 */
	public static String getProperty(String key) {
		String p = "";
		// The first non-empty source answers alone: a key missing there yields "" even if a
		// lower-priority source has it. The result is never null.
		if ((propertiesFromFile != null) && !propertiesFromFile.isEmpty()) {
			p = propertiesFromFile.getProperty(key, "");
		} else if ((propertiesFromAPKMetaInf != null) && !propertiesFromAPKMetaInf.isEmpty()) {
			p = propertiesFromAPKMetaInf.getProperty(key, "");
		} else if ((propertiesFromManifestMetaInf != null) && !propertiesFromManifestMetaInf.isEmpty()) {

			p = propertiesFromManifestMetaInf.getProperty(key, "");
		} else {
			Log.d(TAG, "Properties are empty or not loaded, for key: " + key);
			p = "";
		}
		return p;
	}
}
