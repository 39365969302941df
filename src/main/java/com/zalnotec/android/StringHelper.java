/*
 * Formats a duration in seconds and a byte count as short display strings.
 */
package com.zalnotec.android;

import java.text.DecimalFormat;

public class StringHelper {
	
	public static String getDurationString(Integer durationInSeconds){
		
		// Integer division splits the seconds. 3725 gives 1 hour, 2 minutes and 5 seconds, shown
		// as 01:02:05. 125 has zero hours, so it shows as 02:05.
		Integer hours = durationInSeconds / 3600;
		Integer minutes = durationInSeconds % 3600 / 60;
		Integer seconds = durationInSeconds % 60;
		
		String durationString = "";
		
		if(hours == 0)
			durationString = String.format("%02d:%02d", minutes, seconds);
		else
			durationString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		
		return durationString;
		
	}
	
	public static String getFileSizeString(Long fileSizeInBytes)
	{
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		
		//log10(0) is -Infinity, which would give an invalid unit index
		if(fileSizeInBytes == 0)
			return "0 B";
		
		// The power of 1024 is chosen by a base-1024 log. 1536 bytes gives a log of about 1.06, so
		// group 1, and 1536/1024 prints as 1.5 KB.
		int digitGroups = (int) (Math.log10(fileSizeInBytes)/Math.log10(1024));
		String fileSizeString = new DecimalFormat("#,##0.#").format(fileSizeInBytes/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		
		return fileSizeString;
	}
	
}
