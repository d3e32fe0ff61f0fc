/*
 * Typed view of one instruction element. Start and end dates are offered as raw text, as parsed
 * dates, and formatted with AccountParameters.DATE_FORMATER. Instructions order by start date.
 */
package com.taltatix.eclients.model.parser;

import com.taltatix.eclients.model.AccountParameters;

import java.util.Date;

public class Instruction extends BaseResponse implements Comparable<Instruction> {

    public int identifiant()  {
        return getInt("id");
    }

    public Date dateDebut() {
        return getDate("startDate");
    }

    public String dateDebutAsString() {
        return getString("startDate");
    }

    /**
     * Formats the date parsed by getDate, not the raw text, so an unparsable start date reaches
     * the formatter as null.
     */
    public String dateDebutAsFormatedString() {
        return AccountParameters.DATE_FORMATER.format(this.dateDebut());
    }


    public Date dateFin() {
        return getDate("endDate");
    }

    public String dateFinAsString() {
        return getString("endDate");
    }

    public String dateFinAsFormatedString() {
        return AccountParameters.DATE_FORMATER.format(this.dateFin());
    }

    public String consigne() {
        return getString("instruction");
    }

    /**
     * Ascending by parsed start date, so an earlier start sorts first.
     */
    @Override
    public int compareTo(Instruction otherInstruction) {
        return dateDebut().compareTo(otherInstruction.dateDebut());
    }

}
