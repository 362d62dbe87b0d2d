package pl.calmetix.zwierzaki;

import java.util.Date;

/**
 * Form item holding a date.
 */
public final class DateItem extends FormItem {
	
	/** Currently selected date */
	public Date date;
}
