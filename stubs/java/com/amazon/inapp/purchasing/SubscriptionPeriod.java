package com.amazon.inapp.purchasing;

import java.util.Date;

/** Stand-in for an Amazon IAP subscription period (billing); no end date while active. */
public class SubscriptionPeriod {
	private final Date endDate;

	public SubscriptionPeriod(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
