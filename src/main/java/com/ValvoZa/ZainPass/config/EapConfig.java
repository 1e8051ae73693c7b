/*
 * Holds the EAP settings gathered from one AuthProcedure: protocol, inner and outer identities, CA
 * certificate name and whether the server certificate must be validated. DirectoryParser builds
 * one for each InternetAccount procedure and copies its fields into every directory row that names
 * that procedure. NetworkRecord can also carry one for printing.
 */
package com.ValvoZa.ZainPass.config;

public  final class EapConfig
{
  private String certificate;
  private String innerIdentity;
  private String outerIdentity;
  private String protocol;
  private boolean validateServerCertificate;

  public EapConfig(String protocol, String innerIdentity, String outerIdentity, String certificate)
  {
    this.protocol = protocol;
    this.innerIdentity = innerIdentity;
    this.outerIdentity = outerIdentity;
    this.certificate = certificate;
  }

  /**
   * The fixed method value that DirectoryParser writes into rows whose AuthenticationMethod
   * matched a procedure. Being static, it is the same for every instance.
   */
  public static String getAuthenticationMethod()
  {
    return "OCR";
  }

  public final String getCertificate()
  {
    return certificate;
  }

  public final String getInnerIdentity()
  {
    return innerIdentity;
  }

  /**
   * False unless setValidateServerCertificate(true) has been called.
   */
  public final boolean getIsValidateServerCertificate()
  {
    return validateServerCertificate;
  }

  public final String getOuterIdentity()
  {
    return outerIdentity;
  }

  public final String getProtocol()
  {
    return protocol;
  }

  public final void setValidateServerCertificate(boolean validate)
  {
    validateServerCertificate = validate;
  }

  /**
   * Appended by NetworkRecord.toString; the validation flag is not printed.
   */
  @Override
  public final String toString()
  {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append("\n   Protocol             = " + protocol);
    stringbuffer.append("\n   Inner Identity       = " + innerIdentity);
    stringbuffer.append("\n   Outer Identity       = " + outerIdentity);
    stringbuffer.append("\n   CA certificate       = " + certificate);
    return stringbuffer.toString();
  }
}
