package com.ValvoZa.ZainPass.Util;

import android.support.v4.view.bk;

public interface ViewListener extends bk 
{
}
