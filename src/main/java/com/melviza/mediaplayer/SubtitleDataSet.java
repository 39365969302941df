/*
 * Holds one subtitle cue as a millisecond timestamp with its text, which can be shifted by an
 * offset, ordered by time through one shared comparator, and printed as h:mm:ss:mmm followed by
 * the text.
 */
package com.melviza.mediaplayer;

import java.util.Comparator;

public class SubtitleDataSet
{
    private int     timestamp;
    private String  text;

    public SubtitleDataSet(int timestamp, String text)
    {
        this.timestamp = timestamp;
        // A null text becomes empty, so getText and toString never see null.
        this.text = (text == null) ? "" : text;
    }

    public int getTimestamp()
    {
        return timestamp;
    }
    
    public void adjustOffsetMs(int timeOffsetMs)
    {
    	// A negative offset moves the cue earlier.
    	timestamp += timeOffsetMs;
    }

    public String getText()
    {
        return new String(text);
    }

    private static final Comparator<SubtitleDataSet> subtitleDataSetComparator = new Comparator<SubtitleDataSet>()
    {
        public int compare(SubtitleDataSet info1, SubtitleDataSet info2)
        {
            int time1 = info1.timestamp;
            int time2 = info2.timestamp;
            // Explicit comparisons, not subtraction, so extreme timestamps cannot overflow the
            // result.
            return (time1 < time2) ? -1 : (time1 > time2) ? 1 : 0;
        }
    };

    public static final Comparator<SubtitleDataSet> getComparator()
    {
        return subtitleDataSetComparator;
    }

    private static String timestampMsToString(int timestampMs)
    {
        int h = timestampMs / (60 * 60000); // hours
        int m1 = timestampMs % (60 * 60000); // remainder
        int m = m1 / 60000; // minutes
        int s1 = m1 % 60000; // remainder
        int s = s1 / 1000; // seconds
        int ms = s1 % 1000; // milliseconds
        // For example, 3723004 ms gives 1 h, remainder 123004 gives 2 min, remainder 3004 gives 3
        // s and 4 ms, so "1:02:03:004".
        return String.format("%d:%02d:%02d:%03d", h, m, s, ms);
    }

    public String toString()
    {
        return timestampMsToString(timestamp) + ":" + text;
    }
}
