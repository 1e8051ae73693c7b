/*
 * Looks for custom terms-of-use and privacy-policy files in the Custom folder of the private
 * Profile directory and reports whether either exists. The file names come from string resources
 * read through App.getContext() when the loader is constructed.
 */
package com.ValvoZa.ZainPass.Util;

import android.content.Context;

import com.ValvoZa.ZainPass.R;

import java.io.File;

public final class LegalInfoLoader 
{
	private String logTag = "OM.LegalInfoLoader";
	private String customFilePath;
	private File customFile;
	private String termsFileName = App.getContext().getResources().getString(R.string.terms_of_use_file_name);
	private String privacyFileName = App.getContext().getResources().getString(R.string.privacy_policy_file_name);
	
	/**
	 * Also overwrites customFilePath and customFile, so these fields always reflect the last name
	 * checked.
	 */
	private boolean isCustomFilePresent(String fileName)
	{
		customFilePath = getCustomFilePath(fileName);
			
	    customFile = new File(customFilePath);
	    if (customFile.exists())
	    {
	    	DebugLog.i(logTag, fileName + " file present at " + customFilePath);
	    	return true;
	    }
	    
	    DebugLog.i(logTag, "No Custom files present");
	    return false;
	}
	
	private static String getCustomFilePath(String fileName)
	{
		return (App.getContext().getDir("Profile", Context.MODE_PRIVATE) + "/Custom/" + fileName);
	}
	
	public boolean showLegalInfo()
	{

		// Short-circuits: when the privacy file exists, the terms file is not checked.
		if(isCustomFilePresent(privacyFileName) || isCustomFilePresent(termsFileName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	public String getTermsFilePath() 
	{
		return getCustomFilePath(termsFileName);
	}

	public String getPrivacyFilePath() 
	{
		return getCustomFilePath(privacyFileName);
	}

	public boolean isTermsFilePresent()
	{
		return isCustomFilePresent(termsFileName);
	}
	
	public boolean isPrivacyFilePresent()
	{
		return isCustomFilePresent(privacyFileName);
	}
}
