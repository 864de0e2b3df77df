package com.sollaza.airclass.database;

/**
 * One row of the read-state table: notification list_id, member uid and hasRecord ("1" read, "0"
 * unread).
 */
public class People {
	public int ID = -1;
	public String list_id;
	public String uid;
	public String hasRecord;
}
