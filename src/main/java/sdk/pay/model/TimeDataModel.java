/*
 * Holds a start and end Date plus a free-text message for timing one step, and reports the gap
 * between the dates in seconds as a string. clear() returns all three fields to their initial
 * values so the object can be reused.
 */
package sdk.pay.model;

import java.util.Date;

import sdk.pay.utils.Logger;

public class TimeDataModel {

    private Date startDate = null, endDate = null;

    private String extraMessage = "";

    @Override
    public String toString() {
        return "TimeDataModel{" +
                "startDate=" + startDate +
                ", endDate=" + endDate +
                ", extraMessage='" + extraMessage + '\'' +
                '}';
    }

    public void clear() {
        startDate = null;
        endDate = null;
        extraMessage = "";
    }

    /**
     * Subtracts epoch milliseconds and divides by 1000 as a double, so a start of 1000 ms and an
     * end of 3500 ms give "2.5"; if end precedes start the result is negative. A null date throws
     * NullPointerException, which is caught and turned into "-1".
     */
    public String getElapsedSeconds() {
        try {
            double ms = endDate.getTime() - startDate.getTime();
            return String.valueOf(ms / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("sql date value error");
            return "-1";
        }
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }
}
