/*
 * Reads the values of a TextView, DatePicker or TimePicker as strings, returning an empty string
 * when the view is null.
 */
package tools.androidtools;

import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 
 * 功能：
 * 读取View的内容
 *
 */
public class ViewUs
{
	/**
	 * 
	 * 功能：
	 * 读取TextView的内容
	 */
	public static String readTextView(TextView tv)
	{
		String s;
		if(tv == null)
			s = "";
		else
		{
			s = tv.getText().toString();
			if(s == null)
				s = "";
		}
		
		return s;
	}
	
	/**
	 * 
	 * 功能：
	 * 读取DatePicker的内容
	 */
	public static String readDatePicker(DatePicker dp, SimpleDateFormat dateFormat)
	{
		String s;
		
		if(dp == null)
			s = "";
		else
		{
			if(dateFormat == null)
				dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
			
			StringBuilder sb = new StringBuilder();
			sb.append(dp.getYear());
			sb.append("-");
			// DatePicker months are zero-based
			sb.append(dp.getMonth() + 1);
			sb.append("-");
			sb.append(dp.getDayOfMonth());
			try 
			{
				// The picker fields are reparsed as a date and then formatted with dateFormat:
				// year Y, month index 2 and day 5 give Y-3-5, which the yyyy-MM-dd parse accepts
				// without leading zeros.
				s = dateFormat.format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(sb.toString()));
			} catch (ParseException e) 
			{
				e.printStackTrace();
				s = "";
			}
		}
		
		return s;
	}
	
	/**
	 * 
	 * 功能：
	 * 读取TimePicker的内容
	 */
	@SuppressWarnings("deprecation")
	public static String readTimePicker(TimePicker tp)
	{
		String s;
		
		if(tp == null)
			s = "";
		else
		{
			// Hour and minute are not zero-padded, so 9 and 5 give 9:5; the hour is the 0 to 23
			// value the picker reports.
			s = tp.getCurrentHour() + ":" + tp.getCurrentMinute();
		}
		
		return s;
	}
	
	private ViewUs()
	{
		throw new UnsupportedOperationException(this.getClass().getSimpleName() + " can not be instantiated.");
	}
}
