/*
 * Holds one row that links a contact to a site, built either from plain values or from a Cursor
 * positioned on a row.
 */
package com.telmelio.servermonitorplus.provider;

import android.database.Cursor;

/**
 * This class is used to operate combo-table between SiteInfo and ContactInfo.
 */
public class SiteContactInfo {
	
	public SiteContactInfo(int id, int contact_id, int site_id, String other1) {
		super();
		this.id = id;
		this.contact_id = contact_id;
		this.site_id = site_id;
		this.other1 = other1;
	}
	
	public SiteContactInfo(Cursor cursor)
	{
		// Columns are read by position, so the query must select id, contact id, site id and the
		// text column in exactly this order.
		this.id = cursor.getInt(0);
		this.contact_id = cursor.getInt(1);
		this.site_id = cursor.getInt(2);
		this.other1 = cursor.getString(3);
	}

	private int id;
	private int contact_id;
	private int site_id;
	private String other1;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getContact_id() {
		return contact_id;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public int getSite_id() {
		return site_id;
	}

	public void setSite_id(int site_id) {
		this.site_id = site_id;
	}

	/**
	 * other1 has a getter but no setter, so only a constructor can set it.
	 */
	public String getOther1() {
		return other1;
	}
	
	
}
