package rabbitfoot.audiodiary.free;

/**
 * One day as AppUtils.createDateInfo gives it: the title text ("EEEE dd-MMM-yyyy"), and the
 * yyyyMMdd form as text and as a number.
 */
public class DateInfo {
    String dateString ;
    String dateIntString ;
    int dateInt ;

    public DateInfo(String dateString, String dateIntString, int dateInt) {
        this.dateString = dateString;
        this.dateIntString = dateIntString;
        this.dateInt = dateInt;
    }

    public String getTitle() {
        return dateString;
    }

    public String getDateString() {
        return dateString;
    }

    public int getDateInt() {
        return dateInt;
    }
}
