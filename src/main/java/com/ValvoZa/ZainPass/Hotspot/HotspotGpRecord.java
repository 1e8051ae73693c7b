/*
 * Mutable holder for one place's detail fields: the open-now flag, detail reference, address,
 * phone, website, status and two raw maps. The open-hours map is read as String keys to
 * OpenHoursEntry values, and the photo map as String keys to String values; other types fail with
 * ClassCastException when formatted. The constructor starts both maps empty, while reset() nulls
 * every field, maps included, so the map getters can return null afterwards. toString renders both
 * maps through the two formatting methods.
 */
package com.ValvoZa.ZainPass.Hotspot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HotspotGpRecord {

	private String mIsOpenNow;
	private String mDetailReference;
	private Map mPhotoReferenceMap;
	private String mFormattedAddress;
	private String mPhone;
	private Map mOpenHoursMap;
	private String mWebsite;
	private String mStatus;

	public HotspotGpRecord() {
		mPhotoReferenceMap = new HashMap();
		mOpenHoursMap = new HashMap();
	}

	/**
	 * Writes "Day <key> <open> <close>; " for each entry, in the map's key order. For example, key
	 * "1" with 0900 and 1700 gives "Day 1 0900 1700; ". A null map returns null and an empty map
	 * returns "".
	 */
	public final String getOpenHoursMapString(Map map) {
		String result = null;
		if (map != null) {
			StringBuilder stringbuilder = new StringBuilder();
			String key;
			for (Iterator iterator = map.keySet().iterator(); iterator
					.hasNext();) {
				key = (String) iterator.next();
				stringbuilder.append("Day ").append(key).append(" ");
				OpenHoursEntry openhours = (OpenHoursEntry) map
						.get(key);
				stringbuilder.append(openhours.openTime).append(" ")
						.append(openhours.closeTime).append("; ");
			}

			result = stringbuilder.toString();
		}
		return result;
	}

	/**
	 * Writes "Reference <key> <value>; " for each entry, for example "Reference a ref; ". A null
	 * map gives null and an empty map gives "".
	 */
	public final String getPhotoReferenceMapString(Map map) {
		String result = null;
		if (map != null) {
			StringBuilder stringbuilder = new StringBuilder();
			String key;
			for (Iterator iterator = map.keySet().iterator(); iterator
					.hasNext();) {
				key = (String) iterator.next();
				stringbuilder.append("Reference ").append(key).append(" ");
				stringbuilder.append((String) map.get(key)).append("; ");
			}

			result = stringbuilder.toString();
		}
		return result;
	}

	public final String getmDetailReference() {
		return mDetailReference;
	}

	public final String getmIsOpenNow() {
		return mIsOpenNow;
	}

	public final Map getmOpenHoursMap() {
		return mOpenHoursMap;
	}

	public final String getmPhone() {
		return mPhone;
	}

	public final Map getmPhotoReferenceMap() {
		return mPhotoReferenceMap;
	}

	public final String getmStatus() {
		return mStatus;
	}

	public final String getmWebsite() {
		return mWebsite;
	}

	/**
	 * Unlike the constructor, this leaves the maps null rather than empty.
	 */
	public final void reset() {
		mIsOpenNow = null;
		mDetailReference = null;
		mPhotoReferenceMap = null;
		mFormattedAddress = null;
		mPhone = null;
		mOpenHoursMap = null;
		mWebsite = null;
		mStatus = null;
	}

	public final void setmDetailReference(String detailReference) {
		mDetailReference = detailReference;
	}

	public final void setmFormattedAddress(String formattedAddress) {
		mFormattedAddress = formattedAddress;
	}

	public final void setmIsOpenNow(String isOpenNow) {
		mIsOpenNow = isOpenNow;
	}

	public final void setmOpenHoursMap(Map map) {
		mOpenHoursMap = map;
	}

	public final void setmPhone(String phone) {
		mPhone = phone;
	}

	public final void setmPhotoReferenceMap(Map map) {
		mPhotoReferenceMap = map;
	}

	public final void setmStatus(String status) {
		mStatus = status;
	}

	public final void setmWebsite(String website) {
		mWebsite = website;
	}

	@Override
	public final String toString() {
		// Null fields and null maps print as "null".
		return "HotspotGPRecord [mIsOpenNow=" + mIsOpenNow + ", mDetailReference="
				+ mDetailReference + ", mPhotoReferenceMap="
				+ getPhotoReferenceMapString(mPhotoReferenceMap)
				+ ", mFormattedAddress=" + mFormattedAddress
				+ ", mPhone=" + mPhone + ", mOpenHoursMap="
				+ getOpenHoursMapString(mOpenHoursMap) + ", mWebsite="
				+ mWebsite + ", mStatus=" + mStatus + "]";
	}
}
