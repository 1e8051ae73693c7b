/*
 * A Parcelable creator for CirclePageIndicator.SavedState. createFromParcel builds a state through
 * its Parcel constructor, and newArray allocates an empty array of the requested size.
 */
package com.ValvoZa.ZainPass.Util;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<CirclePageIndicator.SavedState>
{
    @Override
    public final CirclePageIndicator.SavedState createFromParcel(Parcel in)
    {
        return new CirclePageIndicator.SavedState(in);
    }

    @Override
    public final CirclePageIndicator.SavedState[] newArray(int size)
    {
        return new CirclePageIndicator.SavedState[size];
    }
}
