/*
 * Wraps one recording entry: it reads identifiers, media URLs and dates by key, reformats the
 * start date for a title, and orders recordings with the newest start first.
 */
package com.taltatix.eclients.model.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Record extends BaseResponse implements Comparable<Record> {
    public static final String DATE_ENTER_FORMATER = "dd-MM-yyyy HH:mm:ss";
    public static final String DATE_TITLE_FORMATER = "dd/MM à HH'h'mm";

    public String recordId() {
        return getString("recordId");
    }

    public String pictureURL() {
        return getString("pictureURL");
    }

    public String videoURL() {
        return getString("videoURL");
    }

    public Date recordStartDate() {
        Date date = getDayFirstDate("recordStartDate");
        return date;
    }

    /**
     * Parses the raw start string with DATE_ENTER_FORMATER, then reuses the same formatter with
     * DATE_TITLE_FORMATER. The result puts day and month first and joins the hour and minutes with
     * a literal h. A value the parser rejects returns null.
     */
    public String recordStartDateFormated() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_ENTER_FORMATER, Locale.ENGLISH);
        try {
            Date convertedDate = sdf.parse(getString("recordStartDate"));
            sdf.applyPattern(DATE_TITLE_FORMATER);
            return sdf.format(convertedDate);
        } catch (ParseException e) {
            return null;
        }
    }

    public String recordEndDate() {
        return getString("recordEndDate");
    }

    public String duration() {
        return getString("duration");
    }

    /**
     * The order is reversed: an earlier start returns 1, so sorting puts the latest recording
     * first.
     */
    @Override
    public int compareTo(Record record) {
        if (this.recordStartDate().before(record.recordStartDate())) {
            return 1;
        } else if (this.recordStartDate().after(record.recordStartDate())) {
            return -1;
        }
        return 0;
    }
}
