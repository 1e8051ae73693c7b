package com.evtavia.rtn;

/**
 * Connection Result.
 *
 */
public enum RtnOutcome {
	
	  
   /** SUCCESS */
   Success,     	

   /** LINK_FAILURE */
   LinkFailure,    
   
   /** AMIION_FAILURE */
   AmIOnFailure,
	
   /** AUTHENTICATING */
   Authenticating,
   
   /** AUTHENTICATION_FAILURE */
   AuthenticationFailure,
   
   /** AUTHENTICATION_TIMEOUT */
   AuthenticationTimeout,         
   
   /** EXTERNAL_AUTHENTICATION_TIMEOUT */
   ExternalAuthenticationTimeout, 
   
   /** EMPTY_CREDENTIALS_FAILURE */
   EmptyCredentialsFailure,       
   
   /** EMPTY PASSWORD FAILURE*/
   EmptyPasswordFailure,
   
   /** FAILED_TO_OBTAIN_IP_ADDRESS */
   FailedToObtainIPAddress,
   
   /** LOCATION_NOT_GIS_CAPABLE */
   LocationNotGisCapable,
   
   /**GIS_SERVER_DISABLED */
   GisServerDisabled,
   
   /** SERVICE_OUTAGE_INFO */
   ServiceOutageInfo,
   
   /** SERVICE_OUTAGE_ABORT_ATTEMPT */
   ServiceOutageAbortAttempt

}
