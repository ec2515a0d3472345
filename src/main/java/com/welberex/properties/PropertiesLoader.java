/*
 * Reads a Properties set from a plain file or from an entry inside a zip, and writes one back into
 * a zip. Both readers parse the same bytes twice, first as XML and then as key=value text, and
 * keep the XML result whenever it is non-empty; they log failures and return empty properties
 * instead of throwing. The writer rebuilds the zip through a temporary copy, replacing or
 * appending the properties entry.
 */
package com.welberex.properties;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class PropertiesLoader {

	private static final String TAG = PropertiesLoader.class.getSimpleName();

	/**
	 * A null file gives empty properties. Example: a file holding only a=1 fails the XML parse,
	 * leaves xmlProps empty, and is returned from the key=value pass.
	 */
	public static Properties loadPropertiesFromFile(File propFile) {
		Properties p = new Properties();
		Properties xmlProps = new Properties();
		Properties keyValueProps = new Properties();
		if (propFile != null) {
			try {
				InputStream stream = new FileInputStream(propFile);
				xmlProps.loadFromXML(stream);
				stream.close();
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Failed to load properties from file : Properties file not found");
				return p;
			} catch (InvalidPropertiesFormatException e) {
			} catch (IOException e) {
			}
			// The file is reopened because the XML pass consumed the first stream.
			try {
				InputStream stream = new FileInputStream(propFile);
				try {
					keyValueProps.load(stream);
					stream.close();
				} catch (FileNotFoundException e) {
					throw e;
				} catch (IOException | IllegalArgumentException e) {
					try {
						stream.close();
					} catch (IOException closeError) {
					}
				}
				// Both sets empty, from a bad format or an empty file, counts as failure; the
				// catch below logs it and p stays empty.
				if (xmlProps.isEmpty() && keyValueProps.isEmpty()) {
					throw new InvalidPropertiesFormatException("Invalid properties format or empty");
				}
				// XML text read as key=value still yields stray entries, so the XML result is
				// taken whenever it has any.
				p = !xmlProps.isEmpty() ? xmlProps : keyValueProps;
				Log.d(TAG, "Properties successfully loaded");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Failed to load properties from file : Properties file not found");
			} catch (InvalidPropertiesFormatException e) {
				Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
			}
		}
		return p;
	}

	/**
	 * Tries to load properties from specified properties file stored in
	 * zip file.
	 * 
	 * @return properties from zip file, or empty properties if something
	 *         undesirable had happened (e.g. props file not found, error in zip
	 *         structure etc)
	 */
	public static Properties loadPropertiesFromZip(String zipFilePath, String propFilePath) {
		Properties p = new Properties();
		Properties xmlProps = new Properties();
		Properties keyValueProps = new Properties();
		try {
			// A bad or missing archive is logged by the outer catches and gives empty properties.
			ZipFile zipFile = new ZipFile(new File(zipFilePath));
			try {
				// Lookup is by exact entry name; a missing entry goes to the not-found log.
				ZipEntry entry = zipFile.getEntry(propFilePath);
				if (entry == null) {
					throw new FileNotFoundException();
				}
				InputStream stream;
				try {
					stream = zipFile.getInputStream(entry);
					xmlProps.loadFromXML(stream);
					stream.close();
				} catch (InvalidPropertiesFormatException e) {
				} catch (IOException e) {
				}
				try {
					stream = zipFile.getInputStream(entry);
					keyValueProps.load(stream);
					stream.close();
				} catch (IOException | IllegalArgumentException e) {
				}
				if (xmlProps.isEmpty() && keyValueProps.isEmpty()) {
					throw new InvalidPropertiesFormatException("Invalid properties format or empty");
				}
				p = !xmlProps.isEmpty() ? xmlProps : keyValueProps;
				Log.d(TAG, "Properties successfully loaded");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "Failed to load properties from file : Properties file not found");
			} catch (InvalidPropertiesFormatException e) {
				Log.w(TAG, "Failed to load properties from file : Invalid properties format or empty");
			}
			// Also reached after either inner catch, so the archive is closed on a missing or
			// unreadable entry.
			zipFile.close();
		} catch (ZipException e) {
			Log.w(TAG, "Failed access zipFile : ZipException occured");
			e.printStackTrace();
		} catch (IOException e) {
			Log.w(TAG, "Failed access zipFile : IOException occured");
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Returns true only when the whole archive was rewritten; a failed rename returns false with
	 * the zip untouched.
	 */
	public static boolean storePropertiesToZip(File zipFile, String propFilePath, Properties props) {
		boolean result = false;
		File temp = null;
		ZipInputStream zin = null;
		ZipOutputStream out = null;
		try {
			boolean propsFileFound = false;
			// create a temp file
			temp = File.createTempFile(zipFile.getName(), null);
			// delete it, otherwise you cannot rename your existing zip to it.
			temp.delete();
			// The original becomes the read source while the new archive is written at the
			// original path.
			boolean renameOk = zipFile.renameTo(temp);
			if (renameOk) {

				byte[] buf = new byte[1024];
				zin = new ZipInputStream(new FileInputStream(temp));
				out = new ZipOutputStream(new FileOutputStream(zipFile));
				ZipEntry entry = zin.getNextEntry();
				while (entry != null) {
					String name = entry.getName();
					// Matching ignores case, but the new entry takes propFilePath's spelling; the
					// old entry's bytes are never read, as getNextEntry skips past them.
					if (name.equalsIgnoreCase(propFilePath)) {
						Log.d(TAG, "Props file found, updating");
						out.putNextEntry(new ZipEntry(propFilePath));
						propsFileFound = true;
						// Write the new properties instead of the old entry.
						props.store(out, null);
					} else {
						// Only the name is carried into a fresh entry; data is copied until read
						// reports the end of this entry.
						out.putNextEntry(new ZipEntry(entry.getName()));
						int len;
						while ((len = zin.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					}
					out.closeEntry();
					entry = zin.getNextEntry();
				}
				// Without a match, the properties are appended as a new last entry.
				if (!propsFileFound) {
					Log.d(TAG, "No props file found, writing new props file");
					out.putNextEntry(new ZipEntry(propFilePath));
					props.store(out, null);
					out.closeEntry();
				}
				// Close the streams
				zin.close();
				out.close();
				temp.delete();
				result = true;
			} else {
				Log.w(TAG, "Moving to temp file failed");
			}
		} catch (IOException e) {
			Log.w(TAG, "Error while storing poperties");
			try {
				if (zin != null) zin.close();
				if (out != null) out.close();
			} catch (IOException closeError) {
			}
			// Puts the original zip back in place of the partial one.
			if (temp != null && temp.exists()) {
				// The partial archive is deleted and the original copy renamed back into place.
				zipFile.delete();
				temp.renameTo(zipFile);
			}
		}
		return result;
	}

}
