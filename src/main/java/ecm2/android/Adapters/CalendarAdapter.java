/*
 * Binds one calendar row from a cursor into a fixed set of views: column 1 picks the icon, column
 * 2 gives the subject, column 3 the company name and column 4 the start time. The start value is
 * parsed twice. The first parse builds a full date-time string, and the second builds the month
 * and day badges, with convertMonth turning the month number into its label. A parse failure is
 * printed and leaves empty text instead of stopping the bind.
 */
package ecm2.android.Adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import ecm2.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarAdapter extends SimpleCursorAdapter {

    public CalendarAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Columns are read by fixed index, so the cursor's projection must keep this order.
        String compName = cursor.getString(3);
        String staStart = cursor.getString(4);
        String message = cursor.getString(2);
        int calType = cursor.getInt(1);
        TextView compNameTV = view.findViewById(R.id.staCalCompName);
        TextView staStartTV = view.findViewById(R.id.staCalStartDate);
        TextView messageTV = view.findViewById(R.id.staCalSubj);
        TextView month = view.findViewById(R.id.tvStaCalMonth);
        TextView date = view.findViewById(R.id.tvStaCalDate);
        ImageView imv = view.findViewById(R.id.staCalImage);
        // A type of 1 gets the calendar_r image; every other value falls back to the generic
        // calendar icon.
        if (calType == 1) {
            imv.setImageResource(R.drawable.calendar_r);
        } else {
            imv.setImageResource(R.drawable.cal_icon);

        }

        compNameTV.setText(compName);

        DateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
        // The output format keeps the device's default time zone, so the parsed instant is shown
        // in local time.
        DateFormat outFormat = new SimpleDateFormat("MM/dd/yyyy h:mm:ss aa", Locale.US);

        inFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        // Stays empty if parsing fails, so a bad start value shows as blank text.
        String formattedStart = "";

        try {
            Date s = inFormat.parse(staStart);
            formattedStart = outFormat.format(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        staStartTV.setText(formattedStart);

        messageTV.setText(message);

        try {
            // Column 4 is parsed a second time to fill the month badge and day badge. If this
            // parse fails, both badges are cleared.
            SimpleDateFormat in_format = new SimpleDateFormat("yyyy-MM-dd'T'H:mmZ");

            Date startDate = in_format.parse(cursor.getString(4));
            Integer day = startDate.getDate();
            // Pads single-digit days to two characters: a day of 7 becomes "07", while 12 stays
            // "12".
            String dayS = (day > 9) ? Integer.toString(day) : "0" + Integer.toString(day);

            // getMonth is zero-based, hence the +1 before converting to a label.
            month.setText(convertMonth(startDate.getMonth() + 1));
            date.setText(dayS);

        } catch (final ParseException e) {
            e.printStackTrace();
            month.setText("");
            date.setText("");
        }

    }

    /**
     * Maps 1 to "JAN" through 12 to "DEC"; any other number returns null, so callers must pass a
     * one-based month.
     */
    public String convertMonth(Integer month) {
        switch (month) {
            case 1:
                return "JAN";
            case 2:
                return "FEB";
            case 3:
                return "MAR";
            case 4:
                return "APR";
            case 5:
                return "MAY";
            case 6:
                return "JUN";
            case 7:
                return "JUL";
            case 8:
                return "AUG";
            case 9:
                return "SEP";
            case 10:
                return "OCT";
            case 11:
                return "NOV";
            case 12:
                return "DEC";
            default:
                return null;
        }
    }
}
