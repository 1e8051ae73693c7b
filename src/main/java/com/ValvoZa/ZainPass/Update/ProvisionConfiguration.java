package com.ValvoZa.ZainPass.Update;

import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.AccountsParser;
import com.ValvoZa.ZainPass.config.ConfigManager;
import com.ValvoZa.ZainPass.config.UserPref;

/**
 * Holds account settings to be applied through provisioning:
 * <ul>
 * <li>prefix, username, domain, password and autoconnect settings</li>
 * </ul>
 */
public final class ProvisionConfiguration
{
   /**
    * Configure provision behavior: include an option to automatically connect
    * and, if so, specify whether or not to activate it.
    * 
    * @param prefix The prefix value.
    * @param username The username value.
    * @param domain The domain value.
    * @param password The password value.
    * @param autoConnectRequested Whether or not the automatically connect is specified.
    * @param autoConnectValue If so, then specifies whether or not the autoconnect setting
    * should be left on upon completion.
    */
   public ProvisionConfiguration(String  prefix
                                , String username
                                , String domain
                                , String password
                                , boolean autoConnectRequested
                                , boolean autoConnectValue)
   {
      // A null field means "not specified" and is filled from user preferences in applyTo; an
      // empty string counts as specified.
      this.prefix      = prefix;
      this.username      = username;
      this.domain        = domain;
      this.password      = password;
      
      this.autoConnectRequested  = autoConnectRequested;
      this.autoConnectValue      = autoConnectValue;
   }
   /**
    * Tests a ProvisionConfiguration for whether or not a username value will be specified.
    * 
    * @return True if and only if the object has a username value.
    */
   private boolean hasUsername()
   {
      return (null != username);
   }
   /**
    * Tests a ProvisionConfiguration for whether or not a password value will be specified.
    * 
    * @return True if and only if the object has a password value.
    */
   private boolean hasPassword()
   {
      return (null != password);
   }
   /**
    * Tests a ProvisionConfiguration for whether or not a domain value will be specified.
    * 
    * @return True if and only if the object has a domain value.
    */
   private boolean hasDomain()
   {
      return (null != domain);
   }
   /**
    * Tests a ProvisionConfiguration for whether or not a prefix value will be specified.
    * 
    * @return True if and only if the object has a prefix value.
    */
   private boolean hasPrefix()
   {
      return (null != prefix);
   }
   /**
    * Validates the fields against the account configuration and saves them in user preferences.
    * 
    * @param configManager The configuration holding the account rules.
    * @param userPrefs The user preferences to update.
    * @return SUCCESS if the values were applied, otherwise the reason they were rejected.
    */
   final ProvisionResult applyTo(ConfigManager configManager, UserPref userPrefs)
   {
      ProvisionResult retVal = ProvisionResult.NONE;

      boolean  validConfiguration      = true;

      // check username
      if (hasUsername() && username.length() > maxUsernameLength)
      {
         validConfiguration = false;
         // The check rejects lengths strictly above 100, so exactly 100 characters is accepted.
         DebugLog.e(TAG, String.format("INCOMPATIBLE_USERNAME - username is >= %d characters", maxUsernameLength));
      }

      if (!validConfiguration)
      {
         retVal = ProvisionResult.INCOMPATIBLE_USERNAME;
      }
      else
      {
         // check password
         if (hasPassword() && password.length() > 0)
         {
            if (password.length() > maxPasswordLength)
            {
               validConfiguration = false;
               DebugLog.e(TAG, String.format("INCOMPATIBLE_PASSWORD - specified password is >= %d characters", maxPasswordLength));
            }
            else
            {
               // A non-empty password is rejected when the cached password may not be edited.
               if (!configManager.getAccounts().allowEditCache())
               {
                  validConfiguration = false; 
                  DebugLog.e(TAG, String.format("INCOMPATIBLE_PASSWORD - not allowed to save"));
               }
            }
         }

         if (!validConfiguration)
         {
            retVal = ProvisionResult.INCOMPATIBLE_PASSWORD;
         }
         else
         {
            AccountsParser  accounts = configManager.getAccounts();

            // fill in any value that was not specified prior to verifying it
            String    passwordValue = null;
            // Values taken from preferences when unspecified are still validated below, but the
            // domain and prefix errors fire only for specified values.
            String  usernameValue   = !hasUsername()  ? userPrefs.getUserName()  : username;
            String domainValue      = !hasDomain()    ? userPrefs.getDomain()   : domain;
            String prefixValue      = !hasPrefix()    ? userPrefs.getPrefix()  : prefix;

            // If no password is specified and the cached password may not be edited,
            // we have to set it to empty string.
            passwordValue        = !hasPassword() ? accounts.allowEditCache() ? userPrefs.getPassword() : "" : password;

            AccountsParser  accts = configManager.getAccounts();
            // Empty domains bypass the allowed-domain checks entirely.
            if (!accts.allowModifyDomain()
               && (domainValue.length() > 0) )
               {
                  if (accts.getDomainList().size() != 1)
                  {
                     boolean isCorrectDomain = false;
                     // The comparison ignores case, so "Example" matches "example".
                     for (String d : (java.util.List<String>) accts.getDomainList())
                     {
                        if (d.compareToIgnoreCase(domainValue) == 0)
                        {
                           isCorrectDomain = true;
                        }
                     }
                     if (hasDomain() && !isCorrectDomain)
                     {
                        validConfiguration = false;
                        DebugLog.e(TAG, "INCOMPATIBLE_DOMAIN - domain specified is not allowed");
                     }
                  }
                  else if (hasDomain() && (((String) accts.getDomainList().get(0)).compareToIgnoreCase(domainValue) != 0))
                  {
                     validConfiguration = false;
                     // Although the log says prefix, this branch still returns
                     // INCOMPATIBLE_DOMAIN.
                     DebugLog.e(TAG, "INCOMPATIBLE_PREFIX - domain specified is not allowed");
                  }
               }

            if (!validConfiguration)
            {
               retVal = ProvisionResult.INCOMPATIBLE_DOMAIN;
            }
            else
            {
               AccountsParser  acnts = configManager.getAccounts();
               
               // Empty prefixes skip the check, like empty domains.
               if (!acnts.allowModifyPrefix() && prefixValue.length() > 0)
               {
                  if (hasPrefix() && acnts.getPrefix().compareToIgnoreCase(prefixValue) != 0)
                  {
                     validConfiguration = false;
                     DebugLog.e(TAG, "INCOMPATIBLE_PREFIX - prefix specified is not allowed");
                  }
               }

               if (!validConfiguration)
               {
                  retVal = ProvisionResult.INCOMPATIBLE_PREFIX;
               }
               else
               {
                  // all values are acceptable
                  userPrefs.setPassword(passwordValue);
                  // The password is stored before the credentials; both happen only after every
                  // check has passed.
                  userPrefs.setCredentials(prefixValue, usernameValue, domainValue, accounts.allowEditCache());

                  // autoConnect is as indicated, if autoConnect is allowed and if a new value is specified.
                  if (autoConnectRequested)
                  {
                     // The requested autoconnect value is ignored when the profile hides the
                     // autoconnect option.
                     if (configManager.showAutoConnect())
                     {
                        userPrefs.setAutoconnect(autoConnectValue);
                     }
                  }

                  retVal = ProvisionResult.SUCCESS;
               }
            }
         }
      }

      return retVal;
   }
   /**
    * Determines whether or not there is a value set for anything,
    * effectively telling us whether or not this parsed response is configured.
    * 
    * @return True if and only if anything has been set for this ProvisionConfiguration.
    */
   final boolean hasAnyValue()
   {
       // A false autoConnectValue with autoConnectRequested set still counts as a value.
       return (null       != prefix)
           || (null            != username)
           || (null              != domain)
           || (null              != password)
           || (autoConnectRequested);
   }
	/**
	 * A canonical string representation of the provisioned user originated credentials
	 * and attributes.
	 */
	@Override
	public final String toString()
	{
		// The password is masked as "*" whenever set, even if empty; autoconnect prints empty when
		// not requested.
		return String.format("username=%s domain=%s password=%s autoconnect=%s"
		                     , username
		                     , domain
		                     , password == null ? "null" : "*"       // no password is not bad, i.e., it means no change to password
		                     , autoConnectRequested ? autoConnectValue : "");
	}

   /**
    * The prefix that will be used. If no value is set, then the current prefix is kept.
    */
   String                  prefix                  = null;
	/**
    * The user name that will be used. If no value is set, then the user name will not be set.
    * Note that this does not validate the user name against the profile being applied,
    * just against reasonable lengths.
    */
   String                  username                = null;
   /**
    * The domain that will be used. If no value is set, then the domain will not be set.
    */
   String                  domain                  = null;
   /**
    * The password that will be used. If no value is set, then the password will not be set, and if
    * anther password is currently set, will remain the same. If this is set, then it will be the password.
    */
   String                  password                = null;
   /**
    * Whether the autoConnect value is set. This is true if this may set autoconnect,
    * false if it may not set autoconnect.
    * Note that this does not validate the value against the current profile.
    * True = yes, set it.
    * False = no, do not change it.
    */
   boolean                 autoConnectRequested        = false;
   /**
    * Whether the autoConnect reference value is set. This value is checked only if autoConnectRequested
    * is set to true.
    */
   boolean                 autoConnectValue            = false;
   //
   private final int  maxUsernameLength  = 100;
   /**
    * Passwords longer than 64 characters are rejected; 64 itself is allowed.
    */
   private final int  maxPasswordLength  = 64;
   private static final String  TAG      = "OM.Configuration";
}
// End of file.
