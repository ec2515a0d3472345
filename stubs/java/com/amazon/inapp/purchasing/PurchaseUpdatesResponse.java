package com.amazon.inapp.purchasing;

import java.util.Set;

/** Stand-in for Amazon IAP's purchase updates answer (billing): all updates in one page. */
public class PurchaseUpdatesResponse {
	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Set<String> revokedSkus;

	public PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Set<String> revokedSkus) {
		this.status = status;
		this.receipts = receipts;
		this.revokedSkus = revokedSkus;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public Set<String> getRevokedSkus() {
		return revokedSkus;
	}

	public boolean isMore() {
		return false;
	}

	public Offset getOffset() {
		// BEGINNING is returned every time, while Amazon's response gives the offset to continue
		// from.
		return Offset.BEGINNING;
	}
}
