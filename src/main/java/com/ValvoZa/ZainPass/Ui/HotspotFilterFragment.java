/*
 * Dialog that switches four site types on or off: restaurant, hotel, airport and other. The
 * constructor loads the saved map from UserPref, and onCreateView shows its values on the toggles.
 * One listener per toggle writes changes back into siteTypeFilter, and the OK listener hands that
 * same map to the host activity.
 */
package com.ValvoZa.ZainPass.Ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ValvoZa.ZainPass.config.UserPref;
import com.ValvoZa.ZainPass.R;
import com.ValvoZa.ZainPass.Util.App;

import java.util.Map;

public final class HotspotFilterFragment extends DialogFragment {

	private ToggleButton restaurantToggle;
	private ToggleButton hotelToggle;
	private ToggleButton airportToggle;
	private ToggleButton otherToggle;
	private Button okButton;

	/**
	 * Raw map shared with the toggle listeners and FilterOkClickListener; it uses the keys
	 * "RESTAURANT", "HOTEL", "AIRPORT" and "OTHER" with Boolean values.
	 */
	Map siteTypeFilter = null;
	
	private View.OnClickListener yesClickListener = new FilterOkClickListener(this);

	/**
	 * The map is loaded only here, so rebuilding the view keeps edits already made on this
	 * instance.
	 */
	public HotspotFilterFragment() {
			//newly created instance, get setting from preference 
        siteTypeFilter = UserPref.getInstance((App.getContext())).getHSFSiteTypeFilter();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.hotspot_filter, container);
		restaurantToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_restaurant);
		hotelToggle = (ToggleButton) rootView.findViewById(R.id.toggle_hotel);
		airportToggle = (ToggleButton) rootView
				.findViewById(R.id.toggle_airport);
		otherToggle = (ToggleButton) rootView.findViewById(R.id.toggle_other);

		// Each of the four keys must map to a non-null Boolean, otherwise unboxing throws
		// NullPointerException.
		restaurantToggle.setChecked(((Boolean) siteTypeFilter.get("RESTAURANT")).booleanValue());
		hotelToggle.setChecked(((Boolean) siteTypeFilter.get("HOTEL")).booleanValue());
		airportToggle.setChecked(((Boolean) siteTypeFilter.get("AIRPORT")).booleanValue());
		otherToggle.setChecked(((Boolean) siteTypeFilter.get("OTHER")).booleanValue());

		okButton = (Button) rootView.findViewById(R.id.ok_button);
		okButton.setOnClickListener(yesClickListener);
		
		// The listeners are attached after setChecked, so loading the saved values does not
		// trigger them.
		restaurantToggle
				.setOnCheckedChangeListener(new FilterRestaurantCheckedListener(this));
		hotelToggle
				.setOnCheckedChangeListener(new FilterHotelCheckedListener(this));
		airportToggle
				.setOnCheckedChangeListener(new FilterAirportCheckedListener(this));
		otherToggle
				.setOnCheckedChangeListener(new FilterOtherCheckedListener(this));
		return rootView;
	}
}
