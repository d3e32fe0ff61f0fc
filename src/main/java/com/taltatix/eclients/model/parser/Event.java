/*
 * Typed view of one alert element. Dates are read with the base class parser, and the text fields
 * come back as strings. The title comes from "alertType", and category values compare with the
 * constants here.
 */
package com.taltatix.eclients.model.parser;

import java.util.Date;

public class Event extends BaseResponse {

    public static final int CATEGORY_ALERT_HISTORY = 1;
    public static final int CATEGORY_MESSAGE = 2;
    public static final int CATEGORY_INSTRUCTION = 3;


    public Date sendingDate() {
        return getDate("sendingDate");
    }

    public String title() {
        return getString("alertType");
    }

    public String message() {
        return getString("message");
    }

    public String details() {
        return getString("details");
    }

    public Date alertDate() {
        return getDate("alertDate");
    }

    public int category() {
        return getInt("category");
    }

    /**
     * Needs action equal to 1 and an alert date less than 600000 ms before now. For example, an
     * alert 9 minutes old gives 540000 and true, while one 11 minutes old gives 660000 and false.
     */
    public boolean hasAction() {
        int act = getInt("action");

        if(act == 1) {
            // return 10mins interval
            long diff = new Date().getTime() - alertDate().getTime();
            if(diff < 600000)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }
}
