/*
 * Holds one contact row: id, name, phone, mail, two timestamps and two extra fields named other1
 * and other2. It is built either field by field or straight from a database cursor, and
 * ContactListAdapter and ContactStatusAdapter read it to fill list rows. Name, phone, mail and
 * update time can be changed after construction; id, create time and the two extra fields stay as
 * first set.
 */
package com.telmelio.servermonitorplus.provider;

import android.database.Cursor;

public class ContactInfo {
    private int contact_id;
    private String contact_name;
    private String  contact_phone;
    private String contact_mail;
    private long create_time;
    private long update_time;
    private String other1;
    private int other2;

    /**
     * Leaves every field at its default: 0 for the numbers and null for the strings.
     */
    public ContactInfo(){

    }

    public ContactInfo(int contact_id, String contact_name, String contact_phone, String contact_mail, long create_time, long update_time, String other1, int other2) {
        this.contact_id = contact_id;
        this.contact_name = contact_name;
        this.contact_phone = contact_phone;
        this.contact_mail = contact_mail;
        this.create_time =create_time;
        this.update_time =update_time;
        this.other1 =other1;
        this.other2 =other2;
    }

    /**
     * Reads columns by position, not by name, so the cursor's projection must be in exactly this
     * order: id, name, phone, mail, create time, update time, other1, other2. A cursor with
     * another order fills the wrong fields, and one with fewer columns throws. The cursor must
     * already be moved onto a row.
     */
    public ContactInfo(Cursor cursor) {
        this.contact_id =cursor.getInt(0);
        this.contact_name = cursor.getString(1);
        this.contact_phone = cursor.getString(2);
        this.contact_mail = cursor.getString(3);
        this.create_time = cursor.getLong(4);
        this.update_time = cursor.getLong(5);
        this.other1 = cursor.getString(6);
        this.other2 = cursor.getInt(7);
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getContact_mail() {
        return contact_mail;
    }

    public void setContact_mail(String contact_mail) {
        this.contact_mail = contact_mail;
    }

    public long getUpdate_time() {
        return update_time;
    }


    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getContact_id(){
        return contact_id;
    }

    public long getCreate_time(){
        return create_time;
    }

    public String getOther1(){
        return other1;
    }

    public int getOther2(){
        return other2;
    }

    @Override
    public String toString() {
        return "ContactInfo{" +
                "contact_id=" + contact_id +
                ", contact_name='" + contact_name + '\'' +
                ", contact_phone='" + contact_phone + '\'' +
                ", contact_mail='" + contact_mail + '\'' +
                ", create_time=" + create_time +
                ", update_time=" + update_time +
                ", other1='" + other1 + '\'' +
                ", other2=" + other2 +
                '}';
    }
}
