/*
 * Shows station rows (type 1) and status-list rows (type 2) from the StatusList provider, loaded
 * by a CursorLoader into a StatusAdapter. A long press builds a context menu whose entries depend
 * on the row's type, its permission letters, the "police_mode" preference and whether the
 * department has any stations. Picking an entry re-queries the provider by the row's _id, then
 * starts an activity, shows a dialog or hands data to the host activity. onAttach checks that the
 * host implements both HandlePlayServicesError and OnShowNewDlMessage. onActivityCreated builds
 * the adapter before calling initLoader, so the loader callbacks always have an adapter to feed.
 */
package ecm2.android.Fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import ecm2.android.Adapters.StatusAdapter;
import ecm2.android.AvailActivity;
import ecm2.android.Dialogs.RegistrationDialog;
import ecm2.android.Dialogs.StationListDialog;
import ecm2.android.DistributionTonePrefs;
import ecm2.android.DutyPreference;
import ecm2.android.EditingMapActivity;
import ecm2.android.HandlePlayServicesError;
import ecm2.android.PincodeActivity;
import ecm2.android.Providers.Stations;
import ecm2.android.Providers.StatusList;
import ecm2.android.R;
import ecm2.android.StationTonesPreferences;

public class StatusFrag extends ListFragment implements LoaderManager
                .LoaderCallbacks<Cursor>, HandlePlayServicesError
{
    /**
     * Callback to the host when "Send a Distribution" is picked. It carries the row's name,
     * station_id and ecm2id in that order.
     */
    public interface OnShowNewDlMessage
    {
        void onShowNewDlMessage(String name , long stationId , long ecm2ID);
    }
    
    /**
     * The host activity, cast in onAttach. Only the SEND_DL_MESSAGE case uses it.
     */
    OnShowNewDlMessage listener;
    /**
     * The host activity, cast in onAttach. It receives non-success Play Services codes from the
     * hydrant editor case.
     */
    HandlePlayServicesError mError;
    
    StatusAdapter mListAdapter;

	/**
	 * Menu item ids given to menu.add and matched by the switch in onContextItemSelected, so each
	 * value must stay distinct.
	 */
	public static final int
            SEND_DL_MESSAGE = 5 ,
            AVAILABILITY = 9 ,
            STATION_TONES = 8 ,
            DUTY = 11 ,
            DL_TONE = 12 ,
            HYDRANT_EDITOR = 7 ,
            DEFAULTSTATION = 13 ,
            DEPARTMENTPIN = 14;

	/**
	 * Default shared preferences, set in onActivityCreated. Only the "police_mode" flag is read,
	 * when the station menu is built.
	 */
	private SharedPreferences pref;

    /**
     * Any broadcast it receives shows a RegistrationDialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            DialogFragment newFragment = new RegistrationDialog();
            // Back presses and outside touches won't dismiss the dialog, so the user has to finish
            // it.
            newFragment.setCancelable(false);
            newFragment.show(ft , null);
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Casting both interfaces here makes a wrong host fail at attach time rather than at its
        // first menu action.
        try
        {
            mError = (HandlePlayServicesError) activity;
            listener = (OnShowNewDlMessage) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement HandlePlayServicesError and OnShowNewDlMessage");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //Init
        pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String[] from = new String[] { BaseColumns._ID };
        // The adapter starts with a null cursor; onLoadFinished supplies the real one once the
        // query completes.
        mListAdapter = new StatusAdapter(getActivity() , R.layout
                .status_list , null, from, new int[] { R.id.txtItemHeader, R
                .id.txtDetail }, 0);
        setListAdapter(mListAdapter);

        //Set Context Menu and Remove Divider
        registerForContextMenu(getListView());
        getListView().setDivider(null);

        //Init Loader Manager
        getLoaderManager().initLoader(0, null, this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Action Menu
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{	    
    	// info.id is the long-pressed row's id. It is used below as the _id for fresh provider
    	// queries.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    long id = info.id;
	    
	    ContentResolver resolver = getActivity().getContentResolver();
	    // Reads type, permission letters and department id straight from the provider, not from
	    // the adapter's cursor.
	    Cursor c = resolver.query(StatusList.STATUS_URI, 
                new String[]{"type", "permissions",
                        "ecm2id"}, "_id="+id,
		        null, null);
	    
	    if(c != null)
	    {
	    	if(c.moveToFirst())
	    	{
	    		int type = c.getInt(0);
	    		String permissions = c.getString(1);
	    		// ecm2id is turned into a string so it can be bound as the argument for the
	    		// stations' "dept" column.
	    		String deptID = String.valueOf(c.getInt(2));
	    		
	    		// The number of stations in this department decides whether "Default Station" is
	    		// offered; a null cursor counts as zero.
	    		Cursor stationsCursor = resolver.query(Stations.STATION_URI, 
				    	new String[]{ "station_id" },
				    	"dept=?", 
				    	new String[]{ deptID }, null);
	    		
	    		int length = 0;
	    		if(stationsCursor!=null)
				{
					length = stationsCursor.getCount();
					stationsCursor.close();
				}
	    		
	    		// For a station row, "C" gives the full menu. For example, "CM" with police mode
	    		// off and two stations adds Hydrant Editor, Station Tones, Availability, On/Off
	    		// Duty, Default Station and Change Pin.
	    		if(type == 1)	// Station
	    		{
	    			if(permissions.contains("C"))
		    		{
	    				menu.setHeaderTitle("Station Menu");
	    				// "M" alone is not enough; the hydrant editor is also hidden while
	    				// police_mode is true.
	    				if(permissions.contains("M") && !pref.getBoolean("police_mode", false))
		    			{
		    				menu.add(0, HYDRANT_EDITOR, 0, "- Hydrant Editor");
		    			}
		    			// The order arguments set display order. The branch without "C" reuses the
		    			// same values and leaves gaps.
		    			menu.add(0, STATION_TONES, 1, "- Station Tones");
		    			menu.add(0, AVAILABILITY, 2, "- Availability");
		    			menu.add(0, DUTY, 3, "- On/Off Duty");
		    			if(length>0)
	    				{
	    					menu.add(0, DEFAULTSTATION, 4, "- Default Station");
	    				}
		    			menu.add(0, DEPARTMENTPIN, 5, "- Change Pin");
		    		}
	    			else
	    			{
	    				// Without "C", Hydrant Editor and Availability are left out, whatever
	    				// other letters are present.
	    				menu.setHeaderTitle("Station Menu");
		    			menu.add(0, STATION_TONES, 1, "- Station Tones");
		    			menu.add(0, DUTY, 3, "- On/Off Duty");
		    			if(length>0)
	    				{
	    					menu.add(0, DEFAULTSTATION, 4, "- Default Station");
	    				}
		    			menu.add(0, DEPARTMENTPIN, 5, "- Change Pin");
	    			}
	    			
	    		}
	    		else if(type == 2)		// Status
	    		{
	    			// "W" takes precedence over "R". With neither letter, or any type other than 1
	    			// or 2, no header or items are added.
	    			if(permissions.contains("W"))
		    		{
	    				menu.setHeaderTitle("Status List Menu");
		    			menu.add(0, SEND_DL_MESSAGE, 0, "- Send a Distribution");
		    			menu.add(0, DL_TONE, 1, "- Distribution Tone");
		    		}
	    			else if(permissions.contains("R"))
	    			{
	    				menu.setHeaderTitle("Status List Menu");
	    				menu.add(0, DL_TONE, 0, "- Distribution Tone");
	    			}
	    		}
	    	}
	    	// Closed whether or not a row matched.
	    	c.close();
	    }
	}

    @Override
	public boolean onContextItemSelected(MenuItem item)
    {
 	   // Each case re-queries by info.id. If the row is gone by then, moveToFirst fails and that
 	   // case does nothing.
 	   AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
 	   switch (item.getItemId())
 	   {
 	   	case HYDRANT_EDITOR:
            // Needs Play Services and location before opening the hydrant editor
            // Play Services is checked before location. A non-success code goes to the host's
            // handler, not to this fragment's own method.
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (code == ConnectionResult.SUCCESS)
            {
                if (isLocationEnabled(getActivity()))
                {
                    ContentResolver r = getActivity().getContentResolver();
                    Cursor hc = r.query(StatusList.STATUS_URI, new String[]{"ecm2id"},
                            "_id=" + info.id, null, null);

                    if (hc != null)
                    {
                        if (hc.moveToFirst())
                        {
                            Intent hydrantIntent = new Intent(getActivity(), EditingMapActivity.class);
                            // The ecm2id column goes to the editor as the int extra "stationId".
                            hydrantIntent.putExtra("stationId", hc.getInt(0));
                            // NEW_TASK is added even though the intent starts from an activity
                            // context.
                            hydrantIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(hydrantIntent);
                        }
                        hc.close();
                    }
                } else
                    Toast.makeText(getActivity(), "Could not Connect, Check Location Services", Toast.LENGTH_LONG).show();
            } else
                mError.handleGooglePlayServices(code);
            break;

 	   	case STATION_TONES:
 	   		// Get Department ID And Name and launch tones settings
 	   		
 	   		Cursor tonesCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
                    new String[]{"ecm2id", "name"},
                    "_id=?", new String[]{String.valueOf(info.id)}, 
                    null);
     	    
 	   		if(tonesCursor != null)
 	   		{
 	   			if(tonesCursor.moveToFirst())
 	   			{
 	   				// The ecm2id value is passed under the "stationID" key, with the row name as
 	   				// "stationName".
 	   				long deptid = tonesCursor.getLong(0);
 	   				String name = tonesCursor.getString(1);
 	 	   		
 	 	   			Intent tonesIntent = new Intent(getActivity(), StationTonesPreferences.class);
 	    		
 	 	   			// REORDER_TO_FRONT brings an existing tones screen forward instead of stacking
 	 	   			// a second one.
 	 	   			tonesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
 	    			tonesIntent.putExtra("stationID", deptid);
 	    			tonesIntent.putExtra("stationName", name);
 	    			
 	    			startActivity(tonesIntent);
 	   			}
 	   			tonesCursor.close();
 	   		}
 	   		break;
 	   		
 	   	// The type=1 filter limits this to station rows, matching the menu, which offers
 	   	// Availability only for stations.
 	   	case AVAILABILITY:
 	   		// Get Department ID and start activity for user eligibility

 	   		Cursor availabilityCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
			        new String[]{"ecm2id"}, 
			        "_id=? AND type=?", 
			        new String[]{
                        String.valueOf(info.id), 
			            "1"
                    }, 
			        null);
 	   		
 	   		if(availabilityCursor != null)
			{
				if(availabilityCursor.moveToFirst())
				{
					long stationID = availabilityCursor.getLong(0);
					
					Intent availabilityIntent = new Intent(getActivity(), AvailActivity.class);
					availabilityIntent.putExtra("stationID", stationID);
					startActivity(availabilityIntent);
				}
				availabilityCursor.close();
			}
 	   		break;
 	   		

 	   	// Name, station_id and ecm2id go to the host through OnShowNewDlMessage; this fragment
 	   	// shows no dialog itself.
 	   	case SEND_DL_MESSAGE:
 	   		// Get Dl ID and Name and pop the dialog
 	   	
 	   		Cursor distributionCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
			        new String[]{"name", "station_id", "ecm2id"}, 
			        "_id="+info.id, 
			        null, 
			        null);
 	   	
 	   		if(distributionCursor != null)
			{
				if(distributionCursor.moveToFirst())
				{
					String dlHeader = distributionCursor.getString(0);
					long stationId = distributionCursor.getLong(1);
					long dlID = distributionCursor.getLong(2);

                    // Argument order is name, station, then distribution id, matching the
                    // interface signature.
                    listener.onShowNewDlMessage(dlHeader, stationId, dlID);
				}
				distributionCursor.close();
			}
 	   		break;
 	   		
 	   	case DL_TONE:
 	   		// Get Department ID And Name and launch DL tones activity

 	   		Cursor dlToneCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
                    new String[]{"ecm2id", "name"},
                    "_id=?", new String[]{String.valueOf(info.id)},
                    null);
      	    
 	 	   	if(dlToneCursor != null)
	   		{
	   			if(dlToneCursor.moveToFirst())
	   			{
	   				long deptid = dlToneCursor.getLong(0);
	   				String name = dlToneCursor.getString(1);
	 	   		
	 	   			// Same extras and flag as the station tones case, but it opens the
	 	   			// distribution tone screen.
	 	   			Intent dlToneIntent = new Intent(getActivity(), DistributionTonePrefs.class);
	    		
	 	   			dlToneIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	 	   			dlToneIntent.putExtra("stationID", deptid);
	 	   			dlToneIntent.putExtra("stationName", name);
	 	   			
	 	   			startActivity(dlToneIntent);
	    			
	   			}
	 	   		dlToneCursor.close();
	   		}
 	   		break;
 	   		
 	   	case DUTY:
 	   		// Get on-duty state and user ID and launch duty settings

 	   		Cursor dutyCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
                    new String[]{ "ecm2id", "od",
                            "ueid" },
                    "_id=? AND type=?",
                    new String[]{String.valueOf(info.id), "1"}, 
                    null);
 	   		
 	   		if(dutyCursor != null)
	    	{
	    		if(dutyCursor.moveToFirst())
	    		{
	    			// "od" and "ueid" are read as ints and passed on with the same keys.
	    			int od = dutyCursor.getInt(1);
	    			int ueid = dutyCursor.getInt(2);
	    			
	    			Intent intent = new Intent(getActivity(), DutyPreference.class);
	    			intent.putExtra("od", od);
	    			intent.putExtra("ueid", ueid);
	    			startActivity(intent);
	    		}
	    		dutyCursor.close();
	    	}
 	   		break;
 	   		
 	    	case DEFAULTSTATION:
 	    		// Get Department ID to create new fragment
	    		
	    		Cursor departmentCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
                        new String[]{"ecm2id"}, "_id=?",
                        new String[]{String.valueOf(info.id)}, null);
       		    	
	    		if(departmentCursor != null)
	    		{
	    			if(departmentCursor.moveToFirst())
	    			{
	    				long deptID = departmentCursor.getLong(0);
	    				
	    				FragmentTransaction ft = getFragmentManager().beginTransaction();
	    				
	    				DialogFragment newFragment = new StationListDialog();
	    				
	    				Bundle args = new Bundle();
	    				// The dialog receives deptID as a string, plus a "modular" value of
	    				// "Default" alongside it.
	    				args.putString("deptID", String.valueOf(deptID));
	    				args.putString("modular", "Default");	
		    			newFragment.setArguments(args);
		    			newFragment.show(ft, null);
	    			}
	    			departmentCursor.close();
	    		}   	
	    		break;
	    		
	    	case DEPARTMENTPIN:
				
				// Reads the user id and current pin code for the pin screen, passed as "UEID" and
				// "Pin".
				Cursor pinCursor = getActivity().getContentResolver().query(StatusList.STATUS_URI, 
			            new String[]{"ueid", "pinCode"},
			            "_id=?", new String[]{String.valueOf(info.id)}, 
			            null);
				
				if(pinCursor != null)
				{
					if(pinCursor.moveToFirst())
					{
						long ueid = pinCursor.getLong(0);
						String pinCode = pinCursor.getString(1);

						Intent pinIntent = new Intent(getActivity(), PincodeActivity.class);
						
						pinIntent.putExtra("UEID", ueid);
						pinIntent.putExtra("Pin", pinCode);
						
						startActivity(pinIntent);
					}
					pinCursor.close();
				}
				
				break;
 	   }
 	   // Returns false for every item, so the selection is never reported as consumed and normal
 	   // context menu processing continues.
 	   return false;
 	}

	/**
	 * Reads the system LOCATION_MODE setting. If it is missing, the exception is only printed and
	 * locationMode stays 0, which equals LOCATION_MODE_OFF, so the result is false.
	 */
	public static boolean isLocationEnabled(Context context)
	{
	    int locationMode = 0;

	    try
	    {
	        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

	    } catch (Settings.SettingNotFoundException e)
	    {
	        e.printStackTrace();
	    }

	    return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}
 	 
     @Override
     public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
     {
         // Loads only type 1 and 2 rows, sorted by type, then station_id, then name, so stations
         // come before status lists. "_id" is included because the cursor adapter needs it for row
         // ids.
         return new CursorLoader(getActivity() , StatusList.STATUS_URI , new
                 String[]{ "_id", "type", "permissions", "name", "od",
                 "ecm2id", "station_id",
                 "distribution_header" }, "type=? OR type=?", new String[]{"1", "2"}, "type , station_id , name");
     }
 
     @Override
     public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
     {
         // changeCursor swaps in the new cursor and closes the previous one.
         mListAdapter.changeCursor(cursor);
     }
 
     @Override
     public void onLoaderReset(Loader<Cursor> cursorLoader)
     {
         // Drops the cursor when the loader resets, so the adapter no longer holds data the loader
         // is about to release.
         mListAdapter.changeCursor(null);
     }

    /**
     * Left empty. The hydrant editor sends error codes to the host through mError rather than to
     * this method.
     */
    @Override
    public void handleGooglePlayServices(int code)
    {

    }

}
