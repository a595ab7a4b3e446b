/*
 * Static helpers for converting dp to pixels, formatting dates and durations, naming audio files
 * and padding text to a fixed 16-character key. It also has getters that return fixed key strings
 * and passphrase text for other code to use.
 */
package rabbitfoot.audiodiary.free.backup;

import android.content.Context;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import rabbitfoot.audiodiary.free.DateInfo;

public final class AppUtils {
    public static int dpToPx(Context context,int dp){
        // Scales by the device's display density and rounds to the nearest int, so 8 dp at density
        // 2.0 gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }


    public static String getSecretKeyName() {
        return "Orvin_rbf_dry" ;
    }

    public static String getInitKey() {
        return "isinit" ;
    }

    public static String getLoginKey() { return "islogin"; }

    public static String getPasswordKey() { return "OrvPass" ; }

    public static String getSkipKey() { return "skip" ; }

    /**
     * The result is always exactly 16 chars. Longer input is cut to its first 16; shorter input is
     * followed by the chars whose codes equal their positions, so "abc" becomes a, b, c, then the
     * chars with codes 3 to 15. A null phrase throws NullPointerException.
     */
    public static String padTo16Chars(String phrase){
        char[] givenChars = phrase.toCharArray() ;
        char[] fullChar = new char[16] ;

        for (int i=0;i<16;i++){
            //filling up with the values 0..15
            fullChar[i] = (char) i ;
        }

        //filling up with given String
        for (int i=0;i<16 && i<givenChars.length ;i++){
            fullChar[i] = givenChars[i] ;
        }

        return new String(fullChar) ;
    }

    public static int toDateInt(int year,int month, int day){
        // Concatenates the year with a zero-padded month and day and parses the result, so year y,
        // month 3, day 7 gives y followed by 0307. The month is used as passed, so it must already
        // count from 1.
        return Integer.parseInt(""+year + (month<10?("0"+month):(month)) + (day<10?("0"+day):(day))) ;
    }

    public static DateInfo createDateInfo(long millis){
        // Both formats and the Calendar use the device's default locale and time zone, so the day
        // and month names come out localized.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd-MMM-yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd");

        Calendar calendar = Calendar.getInstance()  ;
        calendar.setTimeInMillis(millis);

        String dateString = dateFormat.format(calendar.getTime());
        String dateIntString = dateFormat2.format(calendar.getTime());
        int dateInt = Integer.parseInt(dateIntString) ;

        // The yyyyMMdd text is kept alongside its parsed int.
        return new DateInfo(dateString, dateIntString, dateInt);
    }

    public static String formatDuration(long secs) {
        // 125 secs gives "02 : 05". Minutes are never split into hours, so 3600 gives "60 : 00".
        long seconds = secs % 60;
        long minutes = secs / 60 ;

        return "" + (minutes<10?("0"+minutes):(""+minutes)) + " : " + (seconds<10?("0"+seconds):(""+seconds)) ;
    }

    public static String createAudioFileName() {
        // The name starts with a dot and uses the current time in milliseconds, so two calls in
        // the same millisecond return the same name.
        return "." + String.valueOf(System.currentTimeMillis()) + ".amr" ;
    }

    public static String getPassphrase() {
        return "YOUR_PASSPHRASE_" ;
    }
}
