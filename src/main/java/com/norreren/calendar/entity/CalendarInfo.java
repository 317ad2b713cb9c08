/*
 * Mutable holder for one calendar date (day, month, year) plus an int rest value and an optional
 * description, all public fields.
 */
package com.norreren.calendar.entity;

public class CalendarInfo {
	public int rest=0;
	public int day = 0;
	public int month = 0;
	public int year = 0;
	public String des=null;
	
}
