package ecm2.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class AvailAdapter extends SimpleAdapter {
    /**
     * This is the same list given to super, so positions in getView index straight into it.
     */
    private List<Map<String, Object>> list;
    Context context;
    private boolean isPoliceMode;

    AvailAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.list = data;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        isPoliceMode = pref.getBoolean("police_mode", false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view to reuse. A reused row is
            // fully rebound below, visibility included.
            convertView = View.inflate(context, R.layout.avail_row_layout, null);
        }
        bindView(position, convertView);
        return convertView;
    }

    private void bindView(int position, View row) {
        final Map<String, Object> item = list.get(position);
        String name = item.get("firstName") + " " + item.get("lastName");
        // The "chief" entry must be a non-null Boolean, or unboxing it throws.
        boolean isChief = (Boolean)item.get("chief");
        TextView title = row.findViewById(R.id.textView1);
        title.setText(name);
        ImageView image = row.findViewById(R.id.imageView1);
        if (isChief) {
            image.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so a non-chief row takes no space for the icon.
            image.setVisibility(View.GONE);
        }
        if (isPoliceMode) {
            image.setImageResource(R.drawable.ic_police_badge_gray);
        }
        else {
            image.setImageResource(R.drawable.helmet);
        }
    }
}
