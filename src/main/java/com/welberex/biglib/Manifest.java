/*
 * Permission name constants for this library's cloud-to-device messages and payment broadcasts.
 */
package com.welberex.biglib;

public final class Manifest { 
	public static final class permission { 
		public static final String C2D_MESSAGE = "com.welberex.biglib.test.permission.C2D_MESSAGE"; 

		public static final String PAYMENT_BROADCAST_PERMISSION = "PACKAGE_NAME.permission.PAYMENT_BROADCAST_PERMISSION"; 
	} 
}
