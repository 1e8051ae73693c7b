package com.ValvoZa.ZainPass.Hotspot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hotspot of a search result, from the hotspot server or the offline database. It travels
 * between screens as the "hotspot_record" intent extra. A distance of -1 means none is known.
 */
public final class HotspotRecord implements Parcelable
{
    private String mID;
    private String mSsid;
    private String mSiteName;
    private double mLatitude;
    private double mLongitude;
    private String mSiteAddress;
    private String mCity;
    private String mState;
    private String mCountry;
    private String mSiteType;
    private String mMapSearchName;
    private int mImageResource;
    private double mDistance = -1;

    public static final Parcelable.Creator<HotspotRecord> CREATOR = new Parcelable.Creator<HotspotRecord>()
    {
        public HotspotRecord createFromParcel(Parcel in)
        {
            HotspotRecord record = new HotspotRecord();
            record.mID = in.readString();
            record.mSsid = in.readString();
            record.mSiteName = in.readString();
            record.mLatitude = in.readDouble();
            record.mLongitude = in.readDouble();
            record.mSiteAddress = in.readString();
            record.mCity = in.readString();
            record.mState = in.readString();
            record.mCountry = in.readString();
            record.mSiteType = in.readString();
            record.mMapSearchName = in.readString();
            record.mImageResource = in.readInt();
            record.mDistance = in.readDouble();
            return record;
        }

        public HotspotRecord[] newArray(int size)
        {
            return new HotspotRecord[size];
        }
    };

    public HotspotRecord()
    {
    }

    /**
     * The server's site id; records from the offline database have none, so their position and
     * SSID stand in as the key.
     */
    public final String getmID()
    {
        return (mID != null) ? mID : mLatitude + "," + mLongitude + "," + mSsid;
    }

    public final void setmID(String id) { mID = id; }

    public final String getmSsid() { return mSsid; }

    public final void setmSsid(String ssid) { mSsid = ssid; }

    public final String getmSiteName() { return mSiteName; }

    public final void setmSiteName(String siteName) { mSiteName = siteName; }

    public final double getmLatitude() { return mLatitude; }

    public final void setmLatitude(double latitude) { mLatitude = latitude; }

    public final double getmLongitude() { return mLongitude; }

    public final void setmLongitude(double longitude) { mLongitude = longitude; }

    public final String getmSiteAddress() { return mSiteAddress; }

    public final void setmSiteAddress(String siteAddress) { mSiteAddress = siteAddress; }

    public final String getmCity() { return mCity; }

    public final void setmCity(String city) { mCity = city; }

    public final String getmState() { return mState; }

    public final void setmState(String state) { mState = state; }

    public final String getmCountry() { return mCountry; }

    public final void setmCountry(String country) { mCountry = country; }

    public final String getmSiteType() { return mSiteType; }

    public final void setmSiteType(String siteType) { mSiteType = siteType; }

    /**
     * The name shown on the map; the site name when the record carries no map search name.
     */
    public final String getmMapSearchName() { return (mMapSearchName != null) ? mMapSearchName : mSiteName; }

    public final void setmMapSearchName(String mapSearchName) { mMapSearchName = mapSearchName; }

    public final int getmImageResource() { return mImageResource; }

    public final void setmImageResource(int imageResource) { mImageResource = imageResource; }

    public final double getmDistance() { return mDistance; }

    public final void setmDistance(double distance) { mDistance = distance; }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags)
    {
        out.writeString(mID);
        out.writeString(mSsid);
        out.writeString(mSiteName);
        out.writeDouble(mLatitude);
        out.writeDouble(mLongitude);
        out.writeString(mSiteAddress);
        out.writeString(mCity);
        out.writeString(mState);
        out.writeString(mCountry);
        out.writeString(mSiteType);
        out.writeString(mMapSearchName);
        out.writeInt(mImageResource);
        out.writeDouble(mDistance);
    }

    @Override
    public final String toString()
    {
        return "HotspotRecord [mID=" + mID + ", mSsid=" + mSsid + ", mSiteName=" + mSiteName
                + ", mLatitude=" + mLatitude + ", mLongitude=" + mLongitude + ", mSiteAddress=" + mSiteAddress
                + ", mCity=" + mCity + ", mState=" + mState + ", mCountry=" + mCountry + ", mSiteType=" + mSiteType
                + ", mMapSearchName=" + mMapSearchName + ", mDistance=" + mDistance + "]";
    }
}
