/*
 * Search dialog with a keyword field, a near-location field, a Nearby button and four site type
 * toggles. newInstance stores the searched location and the online flag as arguments. onCreateView
 * reloads the site type map from UserPref, fills the fields and attaches listeners that share this
 * fragment's package-level fields. SearchClickListener later returns the keyword, location and map
 * to the host, which must implement HotspotKeywordListener.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;

import java.util.Map;

public final class HotspotKeywordFragment extends DialogFragment {

	private ToggleButton restaurantToggle;
	private ToggleButton hotelToggle;
	private ToggleButton airportToggle;
	private ToggleButton otherToggle;
	/**
	 * Package-level so the listener classes can read and reset these fields.
	 */
	EditText keywordEdit;
	EditText nearEdit;
	private Button searchButton;
	private Button nearbyButton;
	/**
	 * Set by SearchClickListener (keyword and nearLocation) and by NearbyClickListener
	 * (nearLocation only), always from or into the field text.
	 */
	String keyword;
	String nearLocation;
	
	// online flag passed in the arguments; selects the hint of the near field
	boolean isOnline;
	
	/**
	 * Reloaded in every onCreateView, so toggle changes that were not returned by a search are
	 * replaced by the saved values whenever the view is rebuilt.
	 */
	Map siteTypeFilter = null;
	
	// Listeners
	private View.OnFocusChangeListener keywordFocusListener = new KeywordFocusListener(this);
	private View.OnFocusChangeListener nearFocusListener = new NearFocusListener(this);
	private TextWatcher nearTextWatcher = new NearTextWatcher(this);
	private View.OnClickListener searchClickListener = new SearchClickListener(this);
	private View.OnClickListener nearbyClickListener = new NearbyClickListener(this);
	
    /**
     * nearString must not be null. It is compared with near_default after trimming and ignoring
     * case, so the default text surrounded by spaces or in another letter case still hides the
     * button.
     */
    void updateNearbyButton(String nearString) {
        String nearDefault = getActivity().getString(R.string.near_default);
        // ignore user entered spaces 
        if (!nearString.trim().equalsIgnoreCase(nearDefault)) {
                // only display the nearby button when current location is not default
            nearbyButton.setVisibility(View.VISIBLE);
        } else {
                // INVISIBLE keeps the button's space in the layout
            nearbyButton.setVisibility(View.INVISIBLE);
        }
    }


	/**
	 * searchedLocation is stored only when it is non-null, while isOnline is always stored. No
	 * "keyword" argument is set here, so the keyword field starts empty for instances created by
	 * this factory.
	 */
	public static HotspotKeywordFragment newInstance(String searchedLocation, boolean isOnline) {
		HotspotKeywordFragment frag = new HotspotKeywordFragment();
		Bundle args = new Bundle();
		if (searchedLocation != null) {
		    DebugLog.debug("OM.HotspotKeywordFragmentDialog", "instance searchedLocation=" + searchedLocation);
		    args.putString("searchedLocation", searchedLocation);
		} 
		DebugLog.debug("OM.HotspotKeywordFragmentDialog", "instance isOnline=" + isOnline);
		args.putBoolean("isOnline", isOnline);
		frag.setArguments(args);
		return frag;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.hotspot_keyword, container);

		// All four keys need Boolean values, or the unboxing below throws NullPointerException.
		siteTypeFilter = UserPref.getInstance(App.getContext())
				.getHSFSiteTypeFilter();
		restaurantToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_restaurant);
		hotelToggle = (ToggleButton) rootView.findViewById(R.id.toggle_hotel);
		airportToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_airport);
		otherToggle = (ToggleButton) rootView.findViewById(R.id.toggle_other);

		restaurantToggle.setChecked(((Boolean) siteTypeFilter
				.get("RESTAURANT")).booleanValue());
		hotelToggle.setChecked(((Boolean) siteTypeFilter.get("HOTEL"))
				.booleanValue());
		airportToggle.setChecked(((Boolean) siteTypeFilter.get("AIRPORT"))
				.booleanValue());
		otherToggle.setChecked(((Boolean) siteTypeFilter.get("OTHER"))
				.booleanValue());
		keywordEdit = (EditText) rootView
				.findViewById(R.id.et_keyword);
		nearEdit = (EditText) rootView
				.findViewById(R.id.et_near);
		searchButton = (Button) rootView.findViewById(R.id.search_button);
		nearbyButton = (Button) rootView.findViewById(R.id.nearby);

		String keywordCheck = getArguments().getString("keyword");
		String keywordText;
		// A missing keyword argument becomes empty text.
		if (keywordCheck == null) {
			keywordText = "";
		} else {
			keywordText = keywordCheck;
		}
		keywordEdit.setText(keywordText);
		keywordEdit.setSelection(keywordEdit.getText()
				.length());
		keywordEdit
				.setOnFocusChangeListener(keywordFocusListener);

		
		// A null or empty searched location falls back to the default near text.
		String checkNear = getArguments().getString("searchedLocation");
        if (StringUtils.isNullOrEmpty(checkNear)) {
        	checkNear = getActivity().getString(R.string.near_default);
        }
        // Read before any listener is attached, because NearFocusListener and NearTextWatcher use
        // it to choose the hint.
        isOnline = getArguments().getBoolean("isOnline");
        nearEdit.setText(checkNear);
        // Called directly because the text watcher is added only after setText, so the initial
        // text does not reach it.
        updateNearbyButton(checkNear);
		nearEdit.setSelection(nearEdit.getText()
				.length());
		nearEdit.addTextChangedListener(nearTextWatcher);
		nearEdit.setOnFocusChangeListener(nearFocusListener);
		
		searchButton.setOnClickListener(searchClickListener);
		nearbyButton.setOnClickListener(nearbyClickListener);
		// Toggle listeners are attached after setChecked, so the initial values are not written
		// back into the map.
		restaurantToggle
				.setOnCheckedChangeListener(new KeywordRestaurantCheckedListener(this));
		hotelToggle
				.setOnCheckedChangeListener(new KeywordHotelCheckedListener(this));
		airportToggle
				.setOnCheckedChangeListener(new KeywordAirportCheckedListener(this));
		otherToggle
				.setOnCheckedChangeListener(new KeywordOtherCheckedListener(this));
		return rootView;
	}
    
}
