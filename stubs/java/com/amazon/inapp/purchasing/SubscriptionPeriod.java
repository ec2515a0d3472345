package com.amazon.inapp.purchasing;

import java.util.Date;

/** Stand-in for an Amazon IAP subscription period (billing); no end date while active. */
public class SubscriptionPeriod {
	private final Date startDate;
	private final Date endDate;

	public SubscriptionPeriod(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
