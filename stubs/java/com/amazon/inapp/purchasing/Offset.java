package com.amazon.inapp.purchasing;

/** Stand-in for Amazon IAP's purchase updates offset (billing). */
public class Offset {
	public static final Offset BEGINNING = new Offset();
}
