/*
 * Theme contract for a calendar day view: every method returns one int setting, such as colors,
 * text sizes, a smoothing mode or the date row height.
 */
package com.norreren.calendar.theme;

public interface IDayTheme {

	public int smoothMode();
	public int colorMonthView();
	public int sizeDay();
	public int colorWeekday();
	public int colorToday();
	public int colorSelectDay();
	public int colorSelectBG();
	public int colorLine();
	public int colorRest();
	public int colorWork();
	public int colorDecor();
	
	public int colorDesc();
	public int sizeDesc();
	public int sizeDecor();
	public int dateHeight();
	
}
