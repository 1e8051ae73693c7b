package com.ValvoZa.ZainPass.Update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The step a provisioning operation reached and its result, sent as the
 * "com.ValvoZa.ZainPass.EXTRA_PROVISION_RESULT" extra of the provision broadcast.
 */
public final class ProvisionMessageParceable implements Parcelable
{
  public static final Parcelable.Creator<ProvisionMessageParceable> CREATOR = new Parcelable.Creator<ProvisionMessageParceable>()
  {
    public ProvisionMessageParceable createFromParcel(Parcel in)
    {
      return new ProvisionMessageParceable(ProvisionStep.values()[in.readInt()], ProvisionResult.values()[in.readInt()]);
    }

    public ProvisionMessageParceable[] newArray(int size)
    {
      return new ProvisionMessageParceable[size];
    }
  };

  private final ProvisionStep operationState;
  private final ProvisionResult result;

  public ProvisionMessageParceable(ProvisionStep operationState, ProvisionResult result)
  {
    this.operationState = operationState;
    this.result = result;
  }

  public final ProvisionStep getOperationState()
  {
    return operationState;
  }

  public final ProvisionResult getResult()
  {
    return result;
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeInt(operationState.ordinal());
    out.writeInt(result.ordinal());
  }
}
