/*
 * Holds one site-to-contact link row: its own id, the contact id, the site id and one extra text
 * value.
 */
package com.telmelio.servermonitor.provider;

import android.database.Cursor;

public class SiteContactInfo {
	private int id;
	private int contact_id;
	private int site_id;
	private String other1;
	
	public SiteContactInfo(int id, int contact_id, int site_id, String other1) {
		super();
		this.id = id;
		this.contact_id = contact_id;
		this.site_id = site_id;
		this.other1 = other1;
	}
	/**
	 * Reads columns by position, so the query must return id, contact_id, site_id and other1 in
	 * that order.
	 */
	public SiteContactInfo(Cursor cursor){
		id = cursor.getInt(0);
		contact_id = cursor.getInt(1);
		site_id = cursor.getInt(2);
		other1 = cursor.getString(3);
	}
	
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
	public String getOther1() {
		return other1;
	}
}
