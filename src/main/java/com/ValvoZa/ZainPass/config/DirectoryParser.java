/*
 * Streams a network directory XML document into WifiNetworkHelper rows, one row for each
 * WifiEntryPoint that closes. The base parser calls processXml for each pull event. Start tags
 * reset the state for an entry or a procedure, and end tags store element text into fields chosen
 * by matching the current element path. Each closed AuthProcedure whose AuthMode is
 * InternetAccount becomes an EapConfig in eapConfigs under its Name, and each closed
 * WifiEntryPoint looks that map up by its AuthenticationMethod text, optionally loads a CA
 * certificate and inserts a row. The setters take effect only if called before readXML, which
 * wraps one document in one database transaction.
 */
package com.ValvoZa.ZainPass.config;

import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.Util.StringUtils;
import com.ValvoZa.ZainPass.cert.CertManager;
import com.ValvoZa.ZainPass.cert.Certificate;
import com.ValvoZa.ZainPass.storage.WifiNetworkHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DirectoryParser extends XmlParserBase
{
  private final String accountTag;
  private final String authProcedureList;
  private final String authProcedurePath[];
  private final String authProcedureTag;
  private String authMode;
  private String authProcedureName;
  private String authenticationMethod;
  private final String authenticationMethodTag;
  private final String authInfoPath[];
  private final String authModeTag;
  private final String caTag;
  private String certificate;
  private String certificatePath;
  private final String credentialSourceTag;
  private final String caPath[];
  private WifiNetworkHelper database;
  private final String definedCredentialSourceTag;
  /**
   * Written into every inserted row; null until setDirectoryID is called.
   */
  private String directoryId;
  /**
   * Text "Yes" or "No" written into every inserted row; the default "No" is the same as
   * setForcedAutoConnect(false).
   */
  private String forcedAutoConnect;
  /**
   * Maps an AuthProcedure Name attribute to its EapConfig. Nothing clears it after construction,
   * so entries persist across WifiEntryPoints and across readXML calls on the same parser.
   */
  private HashMap eapConfigs;
  private final String formatTag;
  private final String innerTunnelTag;
  private final String innerTunnelPath[];
  private String innerIdentity;
  private final String keyValueTag;
  private final String keyValuePath[];
  private final String localContentUrlTag;
  private String localContentUrl;
  private final String localUrlPath[];
  private String securityKey;
  private final String nameTag;
  private final String networkDirectoryTag;
  private final String wifiEntryPointTag;
  private final String securityTag;
  private final String outerTunnelTag;
  private String outerIdentity;
  private final String outerTunnelPath[];
  private final String postConnectUrlTag;
  private final String useGatewayReturnedUrlTag;
  private String protocol;
  private final String protocolTag;
  private final String protocolPath[];
  private String prefix;
  private final String prefixTag;
  private final String prefixPath[];
  /**
   * Incremented once per readXML call and passed as the first insert argument, so all rows from
   * one document share a value.
   */
  private int readCount;
  private final String serverCertificatePath[];
  private final String serverCertificateTag;
  private String ssid;
  private String security;
  private final String securityPath[];
  private String suffix;
  private final String suffixTag;
  private final String suffixPath[];
  private final String trustedCaListTag;
  private final String true_val = "true";
  /**
   * Rows inserted during the current readXML call, reset at its start and logged at its end.
   */
  private int recordCount;
  private final String userTag;
  private String useGatewayReturnedUrl;
  private String validateCertificate;
  private final String validateCertificateTag;
  private final String wifiEntryPath[];
  private final String authMethodPath[];
  private final String gatewayUrlPath[];

  public DirectoryParser(WifiNetworkHelper wifinetworkhelper)
  {
    networkDirectoryTag = "NetworkDirectory";
    wifiEntryPointTag = "WifiEntryPoint";
    securityTag = "Security";
    keyValueTag = "KeyValue";
    prefixTag = "Prefix";
    suffixTag = "Suffix";
    authenticationMethodTag = "AuthenticationMethod";
    localContentUrlTag = "LocalContentURL";
    postConnectUrlTag = "PostConnectURL";
    useGatewayReturnedUrlTag = "UseGatewayReturnedURL";
    authProcedureList = "AuthProcedureList";
    authProcedureTag = "AuthProcedure";
    nameTag = "Name";
    protocolTag = "Protocol";
    authModeTag = "AuthMode";
    userTag = "User";
    credentialSourceTag = "CredentialSource";
    accountTag = "Account";
    outerTunnelTag = "OuterTunnel";
    innerTunnelTag = "InnerTunnel";
    definedCredentialSourceTag = "DefinedCredentialSource";
    formatTag = "Format";
    serverCertificateTag = "ServerCertificate";
    validateCertificateTag = "ValidateCertificate";
    trustedCaListTag = "TrustedCAList";
    caTag = "CA";
    wifiEntryPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint"
    });
    securityPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "Security"
    });
    authMethodPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "AuthenticationMethod"
    });
    prefixPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "Prefix"
    });
    suffixPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "Suffix"
    });
    keyValuePath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "KeyValue"
    });
    gatewayUrlPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "PostConnectURL", "UseGatewayReturnedURL"
    });
    localUrlPath = (new String[] {
      "NetworkDirectory", "WifiEntryPoint", "PostConnectURL", "LocalContentURL"
    });
    authProcedurePath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure"
    });
    // The null slot is the level below Protocol; processXml takes that element's name, not its
    // text, as the protocol. The longer paths below all descend through the same slot.
    protocolPath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure", "Protocol", null
    });
    authInfoPath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure", "Protocol", null, "AuthMode", "User", "CredentialSource", "Account"
    });
    outerTunnelPath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure", "Protocol", null, "AuthMode", "User", "OuterTunnel", "DefinedCredentialSource", "Format"
    });
    innerTunnelPath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure", "Protocol", null, "AuthMode", "User", "InnerTunnel", "DefinedCredentialSource", "Format"
    });
    serverCertificatePath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure", "Protocol", null, "ServerCertificate"
    });
    caPath = (new String[] {
      "NetworkDirectory", "AuthProcedureList", "AuthProcedure", "Protocol", null, "ServerCertificate", "TrustedCAList", "CA"
    });
    prefix = null;
    suffix = null;
    ssid = null;
    securityKey = null;
    security = null;
    authenticationMethod = null;
    useGatewayReturnedUrl = null;
    localContentUrl = null;
    readCount = 0;
    recordCount = 0;
    directoryId = null;
    forcedAutoConnect = "No";
    eapConfigs = new HashMap();
    certificatePath = null;
    database = wifinetworkhelper;
  }

  public final void setCertificatePath(String path)
  {
    certificatePath = path;
  }

  public final void setDirectoryID(String id)
  {
    directoryId = id;
  }

  public final void setForcedAutoConnect(boolean forced)
  {
    String value;
    if (forced)
      value = "Yes";
    else
      value = "No";
    forcedAutoConnect = value;
  }

  /**
   * Called by the base parser for each pull event and returns true on every path. Certificate
   * errors for an entry surface as IOException.
   */
  @Override
  final boolean processXml(XmlPullParser parser)
          throws IOException, XmlPullParserException
  {
    switch (parser.getEventType())
    {
      case XmlPullParser.START_TAG:
      // Matched by element name at any depth, not by path. It clears every per-entry field so
      // values from the previous entry do not carry into the next row.
      if(parser.getName().equals("WifiEntryPoint"))
      {
        prefix = null;
        suffix = null;
        securityKey = null;
        security = null;
        authenticationMethod = null;
        protocol = null;
        innerIdentity = null;
        outerIdentity = null;
        certificate = null;
        useGatewayReturnedUrl = null;
        localContentUrl = null;
        if(parser.getAttributeCount() >= 0)
          ssid = parser.getAttributeValue(null, "ssid");
        break;
      }
      // A new AuthProcedure discards what the previous one collected, and its Name attribute
      // becomes the eapConfigs key.
      if(isCurrentPath(authProcedurePath))
      {
        authProcedureName = parser.getAttributeValue(null, "Name");
        authMode = null;
        protocol = null;
        innerIdentity = null;
        outerIdentity = null;
        certificate = null;
        validateCertificate = null;
        break;
      }
      // ValidateCertificate is read as an attribute at the ServerCertificate start tag, unlike the
      // other values, which come from end-tag text.
      if(isCurrentPath(serverCertificatePath))
        validateCertificate = parser.getAttributeValue(null, "ValidateCertificate");
      break;
      case XmlPullParser.END_TAG:
      // Branches are tested in order and only the first match runs. The procedure branch is taken
      // only when the collected AuthMode text is exactly InternetAccount.
      if(parser.getName() != null)
        if(isCurrentPath(authProcedurePath) && authMode != null && authMode.equals("InternetAccount"))
        {
          // Only a case-insensitive "true" enables validation: "TRUE" gives true, while "yes" or a
          // missing attribute gives false.
          boolean validate = false;
          if(validateCertificate != null)
            validate = validateCertificate.equalsIgnoreCase("true");
          EapConfig eapconfig = new EapConfig(protocol, innerIdentity, outerIdentity, certificate);
          eapconfig.setValidateServerCertificate(validate);
          // A later procedure with the same Name replaces the earlier entry; procedures with any
          // other AuthMode are never stored.
          eapConfigs.put(authProcedureName, eapconfig);
        } else
        if(isCurrentPath(outerTunnelPath))
          outerIdentity = getText();
        else
        if(isCurrentPath(innerTunnelPath))
          innerIdentity = getText();
        else
        if(isCurrentPath(caPath))
          certificate = getText();
        else
        if(isCurrentPath(authInfoPath))
          authMode = getText();
        else
        if(isCurrentPath(protocolPath))
          protocol = parser.getName();
        else
        if(isCurrentPath(prefixPath))
          prefix = getText();
        else
        if(isCurrentPath(suffixPath))
          suffix = getText();
        else
        if(isCurrentPath(keyValuePath))
          securityKey = getText();
        else
        if(isCurrentPath(securityPath))
          security = getText();
        else
        if(isCurrentPath(authMethodPath))
          authenticationMethod = getText();
        else
        if(isCurrentPath(localUrlPath))
          localContentUrl = getText();
        else
        if(isCurrentPath(gatewayUrlPath))
          useGatewayReturnedUrl = getText();
        else
        if(isCurrentPath(wifiEntryPath))
        {
          // The AuthenticationMethod text is used as an AuthProcedure Name, so that procedure must
          // close before this entry closes for the lookup to succeed. With no match, the row keeps
          // the entry's own method text and null EAP fields.
          EapConfig procedureConfig = (EapConfig)eapConfigs.get(authenticationMethod);
          // Stays empty unless a certificate is loaded below.
          String caCertificate = "";
          if(procedureConfig != null)
          {
            // On a match, the entry's method text is replaced with EapConfig's fixed value, and
            // the procedure's EAP fields fill this row.
            authenticationMethod = EapConfig.getAuthenticationMethod();
            protocol = procedureConfig.getProtocol();
            innerIdentity = procedureConfig.getInnerIdentity();
            outerIdentity = procedureConfig.getOuterIdentity();
            certificate = procedureConfig.getCertificate();
            if(procedureConfig.getIsValidateServerCertificate())
            {
              // When validation is on but no CA name was given, no load is tried and the row gets
              // an empty certificate.
              if(!StringUtils.isNullOrEmpty(certificate))
              {
                Certificate loadedCertificate = null;
                boolean loadFailed = false;
                try
                {
                  // The file is certificatePath joined with the CA text; for example, "/certs" and
                  // "ca.pem" give "/certs/ca.pem".
                  loadedCertificate = CertManager.getKey(new File(certificatePath + "/" + certificate));
                }
                catch(IOException ioexception)
                {
                  loadFailed = true;
                  DebugLog.info("OM.DirectoryParser", "IOException found: " + ioexception.getMessage());
                }
                // an unreadable certificate file, like a missing key, is an error
                if(!loadFailed)
                {
                  if(loadedCertificate == null)
                  {
                    String message = "certificate " + certificate + " not found";
                    throw new IOException(message);
                  }
                  // The row stores the certificate in its canonical string form, not the file
                  // name.
                  caCertificate = loadedCertificate.toCanonicalString();
                }
                else
                  throw new IOException("certificate " + certificate + " unreadable");
              }
            }
          }
          // The insert runs inside the transaction opened by readXML, and readCount ties the row
          // to that call.
          database.insert(
                  readCount,
                  ssid,
                  prefix,
                  suffix,
                  authenticationMethod,
                  security,
                  securityKey,
                  directoryId,
                  protocol,
                  innerIdentity,
                  outerIdentity, caCertificate, forcedAutoConnect, useGatewayReturnedUrl, localContentUrl
          );
          recordCount++;

          try {
            // The ssid is added to the shared App.ssidSet only when that set exists. Any failure
            // there is logged and does not stop parsing.
            if (App.ssidSet != null) {
              App.ssidSet.add(this.ssid);
            }
          } catch (Exception e) {
            DebugLog.error("OM.DirectoryParser", "Exception: ", e.getMessage());
          }
        }
      break;
      default:
      break;
    }
    return true;
  }

  /**
   * IOException, including certificate errors raised in processXml, is logged and rethrown, while
   * other exceptions are logged and swallowed. In both cases setTransactionSuccessful is skipped,
   * and endTransaction still runs in finally.
   */
  @Override
  public final void readXML(InputStream inputstream)
          throws IOException
  {
    // Counted before parsing so every row from this call carries the new value; for example, rows
    // from the third call get readCount 3.
    readCount++;
    recordCount = 0;
    try
    {
      database.beginTransaction();
      super.readXML(inputstream);
      database.setTransactionSuccessful();
    }
    catch(IOException ioexception)
    {
      DebugLog.error("OM.DirectoryParser", ioexception.getMessage());
      throw ioexception;
    }
    catch(Exception exception)
    {
      DebugLog.error("OM.DirectoryParser", exception.getMessage());
    }
    finally
    {
      database.endTransaction();
    }
    // Reached unless an IOException escaped. The count includes rows inserted before a swallowed
    // failure.
    DebugLog.info("OM.DirectoryParser", String.format("loaded %d records", Integer.valueOf(recordCount)));
  }
}
