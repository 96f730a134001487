package com.amazon.myhabit.models;

/**
 * A locale the app can be set to
 */
public enum AppLocale {

	US,
	DE,
	ES,
	IT;


	/**
	 * Whether this locale is a BuyVIP locale
	 * @return True for every locale other than US, false otherwise.
	 */
	public boolean isBuyVIP() {
		// Every locale except US counts as BuyVIP, so a newly added locale is BuyVIP unless this
		// check changes.
		return !this.equals(US);
	}

}
