/*
 * Collects helpers used across the app. The instance methods need the Context given to the
 * constructor: a network check, app version lookups, a no-internet dialog and a broadcast. The
 * static methods handle string encoding, coordinate parsing and substring extraction. Date helpers
 * format device-zone times on a 12-hour clock and convert MM/dd/yyyy HH:mm:ss strings in the
 * America/New_York zone in both directions. No state is kept between calls except sVersion, which
 * getVersion stores.
 */
package ecm2.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Base64;

import ecm2.android.Dialogs.MessageBox;

import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Utilities {
    private Context context;
    private String sVersion;
    Logging logger;

    public Utilities(Context context){
        this.context = context;
    }


    /**
     * Only checks that an active network exists, not that it reaches the internet.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo!=null);
    }

    /**
     * Also stores the name in sVersion. Returns an empty string if the package is not found.
     */
    public String getVersion() {
        try
        {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            sVersion = pInfo.versionName;

            return sVersion;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return "";
    }



    /**
     * Uses a 12-hour clock with an AM/PM marker, the device zone and the default locale, so its
     * output does not match the pattern getDateFromDateString parses.
     */
    public String getDateStringFromMilliseconds(long milliseconds) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(milliseconds);
    }

    public Date getDateFromDateString(String dateString){
        // A fixed zone makes the result independent of the device's zone. A string that cannot be
        // parsed yields the current time rather than null.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        try {
            return simpleDateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public String getStringFromDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return simpleDateFormat.format(date);
    }

    public void showNoInternetDialog(Context mContext, String title, String message)
    {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The dialog opens only when the mute preference is true, which is also the value used
        // when the preference is unset.
        boolean mute = preferences.getBoolean("mute", true);

        if(mute) {
            Intent i = new Intent(mContext, MessageBox.class);
            i.putExtra("message", message);
            i.putExtra("title", title);
            // NEW_TASK lets a context that is not an activity start the dialog activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        }
    }

    /**
     * Same lookup as getVersion, without storing the result.
     */
    String getAppVersion(){

        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
           versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        return versionName;
    }

    public void sendNotRegisteredNotification(){
        final Intent intent = new Intent();
        // Receivers registered for this action string are notified.
        intent.setAction("ecm2.android.MainActivity.MainActivity.ACTION_REG_ERROR");
        context.sendBroadcast(intent);
    }

    @SuppressWarnings("unused")
    public static  String Encode(String data)  {
        // The current date as MM-dd-yyyy adds 10 characters to the end before encoding.
        String cdate = new SimpleDateFormat("MM-dd-yyyy").format(Calendar.getInstance().getTime());
        String unencoded = data + cdate;

        // Flag 0 is Base64.DEFAULT, whose output ends in a line break that the substring removes.
        // Longer output also carries line breaks inside it.
        String encoded = Base64.encodeToString(unencoded.getBytes(Charset.forName("UTF-8")), 0);
        encoded = encoded.substring(0, encoded.length()-1);

        Random r = new Random(Calendar.getInstance().getTimeInMillis());

        // Wrap the encoded text in four random upper-case letters, two on each side
        StringBuilder builder = new StringBuilder();
        // nextDouble lies in [0,1), so x*26+'A' floors to a letter from 'A' to 'Z'. For example,
        // 0.5 gives 78, which is 'N'.
        for(int i = 0; i < 4; i++){
            Double x = r.nextDouble();
            builder.append((char) (int) Math.floor(x * 26.0 + 'A'));
        }

        // Result layout: the first two letters, then the encoded text, then the last two letters.
        String utmMedium = builder.toString().substring(0, 2) + encoded + builder.toString().substring(2, 4);
        return utmMedium;
    }

    public static String Decode(String encoded) {
        String sTest = encoded.substring(2, encoded.length()-4);
        byte sijistTest [] = Base64.decode(sTest, 0);
        String text = new String(sijistTest);
        // Drops the 10-character date that Encode appends.
        text = text.substring(0, text.length()-10);

        return text;
    }

    /**
     * Example: "12.5, -45.3" splits into 12.5 and -45.3. After whitespace and everything up to the
     * first minus are removed, both parts are only digits and dots, so the result is true. Input
     * that getLongLat rejects returns false.
     */
    public static boolean isLocationLongLat(String location){
        String[] coords = getLongLat(location);

        if(null == coords) return false;

        String longitude = coords[0];
        String latitude = coords[1];

        longitude = longitude.replaceAll("\\s+","");
        latitude = latitude.replaceAll("\\s+","");

        if(longitude.indexOf("-") != -1){
            longitude = longitude.substring(longitude.indexOf("-") + 1);
        }

        if(latitude.indexOf("-") != -1){
            latitude = latitude.substring(latitude.indexOf("-") + 1);
        }

        if(longitude.matches("[0-9.]*") && latitude.matches("[0-9.]*")){
            return true;
        }

        return false;
    }

    public static String[] getLongLat(String location){
        String[] result = new String[2];

        int commaIndex = location.indexOf(",");
        // The second part starts two characters past the comma, skipping one separator character.
        // Example: "5,x" has its comma at 1, so the start is 3, which equals the length; the
        // latitude is empty and the result is null.
        if (commaIndex != -1 && commaIndex + 2 <= location.length()) {
            String longitude = location.substring(0, commaIndex);
            String latitude = location.substring(commaIndex + 2);

            if(longitude.length() != 0 && latitude.length() != 0){
                result[0] = longitude;
                result[1] = latitude;

                return result;
            }
        }

        return null;
    }

    public static String between( String value, String a, String b) {
        // Return a substring between the two strings.
        if (value.contains(a) && value.contains(b)) {
            // Uses the last occurrence of each delimiter. Example: value "x[ab]y", a "[", b "]"
            // gives posA 1 and posB 4; since 4 > 2, the result is "ab". An empty middle, a missing
            // delimiter, or b last appearing before a's end returns null.
            int posA = value.lastIndexOf(a);
            int posB = value.lastIndexOf(b);
            if (posB > (a.length() + posA)) {
                return value.substring(posA + a.length(), posB);
            }
        }
        return null;
    }

    public static String after( String value, String a) {
        // Returns a substring containing all characters after a string.
        if(value.contains(a)){
            // Returns the text after the last occurrence of a: empty when a ends the value, null
            // when a is absent.
            int posA = value.lastIndexOf(a);
            return value.substring(posA+a.length(), value.length());
        }

        return null;
    }
}
