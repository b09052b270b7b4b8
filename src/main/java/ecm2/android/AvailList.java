/*
 * Fetches a station's availability from the API and shows it as a list of people. The station ID
 * comes from the "message" argument that AvailActivity sets. The reply is observed on the main
 * thread, flattened into one map per person with chiefs first, and handed to an AvailAdapter.
 * Subscriptions go into a CompositeDisposable that is cleared when the fragment is destroyed.
 */
package ecm2.android;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import ecm2.android.API.ECM2APIResult;
import ecm2.android.API.ECM2APIService;
import ecm2.android.Models.Person;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AvailList extends ListFragment {
    /**
     * Holds the running request so onDestroy can cancel it.
     */
    private CompositeDisposable disposeBag;

    public AvailList() {
        disposeBag = new CompositeDisposable();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments or a message, no request is made and the list stays empty.
        if (getArguments() != null) {
            String message = getArguments().getString("message");
            if (message != null) {
                fetchAvailability(message);
            }
        }
    }

    private void fetchAvailability(String message) {
        // message has the form "AvailabilityChanged-<stationID>"
        String[] strings = message.split("-");
        // For "AvailabilityChanged-42", strings[1] is "42". The part after the first "-" must be a
        // plain integer that fits in an int.
        int id = Integer.parseInt(strings[1]);

        // observeOn hands the result to the main thread, where handleResult may set the adapter.
        // Errors only show a short toast.
        disposeBag.add(ECM2APIService.getShared().fetchAvailability(id).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleResult,
                error -> Toast.makeText(getActivity(), "Unable to load availability", Toast.LENGTH_SHORT).show()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the screen goes away delivers nothing.
        disposeBag.clear();
    }

    private void handleResult(ECM2APIResult.Availability availability) {
        // Chiefs are copied in first and members appended after, so chiefs head the list.
        ArrayList<Person> usersList = new ArrayList<>(availability.getChiefs());
        usersList.addAll(availability.getMembers());

        ArrayList<Map<String, Object>> data = new ArrayList<>();

        for (Person user : usersList) {
            Map<String, Object> map = new HashMap<>();
            map.put("firstName", user.getFirstName());
            map.put("lastName", user.getLastName());
            // AvailAdapter reads these three keys, and it unboxes "chief" as a Boolean.
            map.put("chief", user.isChief());
            data.add(map);
        }

        String[] from = {"firstName", "lastName", "chief"};
        int[] to = {R.id.textView1, R.id.imageView1};
        AvailAdapter adapter = new AvailAdapter(getActivity(), data, R.layout.avail_row_layout, from, to);
        setListAdapter(adapter);
    }
}
