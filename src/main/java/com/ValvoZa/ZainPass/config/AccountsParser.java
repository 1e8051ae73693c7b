/*
 * Reads an account configuration XML document and keeps the resulting settings for the username,
 * password, domain and prefix fields. The constructor builds one tag path per setting, each
 * starting at Accounts, and processXml is called with the pull parser at each event. It compares
 * the current position with these paths and copies attributes or element text into fields.
 * DisplayText and Description start tags record their ResourceID and ResourceFile attributes as
 * ResourceReference entries keyed by tag name, while end tags supply text and boolean values.
 * Getters return the constructor defaults until the matching elements have been parsed.
 */
package com.ValvoZa.ZainPass.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AccountsParser extends XmlParserBase
{
  
  /**
   * Scratch holder for the attribute just read; its value only matters between the read and the
   * setter call that follows it.
   */
  String tempValue;
  private final String accountDescriptionPath[];
  private final String accountDisplayTextPath[];
  private final String accountShowPath[];
  private final String accountAllowModifyPath[];
  private final String userNameDisplayTextPath[];
  private final String domainDisplayTextPath[];
  private final String passwordDisplayTextPath[];
  private final String prefixDisplayTextPath[];
  private final String domainListValuePath[];
  private final String domainDisplayShowPath[];
  private final String prefixDefaultPath[];
  private final String userNameDefaultPath[];
  private final String domainPath[];
  private final String passwordDefaultPath[];
  private final String authFormatPath[];
  private final String modifyUserNamePath[];
  private final String modifyDomainPath[];
  private final String modifyPasswordPath[];  
  private final String passwordCachePath[];
  private final String PreAuthValidationPath[];
  /**
   * Element names used to build the paths below. ResourceID and ResourceFile are attribute names
   * rather than elements, and Username, Domain, Password, Prefix and Description also serve as
   * keys into resources.
   */
  private final String accountTag = "Account";
  private final String accountsTag = "Accounts";
  private final String allowEditCacheTag = "AllowEditCache";
  private final String allowModifyTag = "AllowModify";
  private final String attributesTag = "Attributes";
  private final String authFormatTag = "AuthFormat";
  private final String cacheTag = "Cache";
  private final String defaultValueTag = "DefaultValue";
  private final String displayTag = "Display";
  private final String displayTextTag = "DisplayText";
  private final String domainTag = "Domain";
  private final String listTag = "List";
  private final String nameTag = "Name";
  private final String passwordTag = "Password";
  private final String prefixTag = "Prefix";
  private final String showTag = "Show";
  private final String typeTag = "Type";
  private final String usernameTag = "Username";
  private final String valueTag = "Value";
  private final String useDefaultTag = "UseDefault";
  private final String resourceFileTag = "ResourceFile";
  private final String resourceIdTag = "ResourceID";
  private final String descriptionTag = "Description";
  private final String preAuthValidationTag = "PreAuthValidation";
  /**
   * Prefix text taken from Prefix/DefaultValue; stays empty when that element is absent.
   */
  private String prefix = "";
  /**
   * Resource references from DisplayText and Description start tags, keyed by tag name. An entry
   * exists only after the matching start tag has been seen, and a repeated element replaces the
   * earlier entry.
   */
  Map<String, ResourceReference> resources;
  /**
   * Domain strings, one per Domain/List/Value element, in document order; duplicates are kept.
   */
  private ArrayList domainList;
  private boolean domainShown;
  private boolean prefixShown;
  private boolean userNameModifiable;
  private boolean domainModifiable;
  private boolean passwordModifiable;
  private boolean prefixModifiable;
  private boolean allowEditCache;
  private boolean usernameUseDefault;
  private boolean passwordUseDefault;
  private boolean domainUseDefault;
  private boolean prefixUseDefault;
  private String prefixDisplayText;
  private String usernameDisplayText;
  private String domainDisplayText;
  private String passwordDisplayText;
  private boolean usingPrefix;
  private String usernameDefaultValue;
  private String passwordDefaultValue;
  private String authFormat;
  private String accountDisplayText;
  private String resourceFilename = "";
  private String accountDescription;
  private boolean domainConfigured = false;
  private boolean preAuthValidationEnabled = false;
  
  public AccountsParser()
  {
    // Each path lists the elements from the root down to the one it matches, so {Accounts,
    // Account, DisplayText} matches a DisplayText under Account and not one under Username.
    this.accountDisplayTextPath = new String[]{accountsTag, accountTag, displayTextTag};
    this.accountDescriptionPath = new String[]{accountsTag, accountTag, descriptionTag};
    // These two paths sit under Prefix/Display and feed usingPrefix, prefixShown and
    // prefixModifiable.
    this.accountShowPath = new String[]{accountsTag, accountTag, attributesTag, prefixTag, displayTag, showTag};
    this.accountAllowModifyPath = new String[]{accountsTag, accountTag, attributesTag, prefixTag,
                                                 displayTag, allowModifyTag};
    this.prefixDisplayTextPath = new String[]{accountsTag, accountTag, attributesTag,
                                               prefixTag, displayTag, displayTextTag};
    this.prefixDefaultPath = new String[]{accountsTag, accountTag, attributesTag,
                                           prefixTag, defaultValueTag};
    this.userNameDefaultPath = new String[]{accountsTag, accountTag, attributesTag,
                                             usernameTag, defaultValueTag};
    this.passwordDefaultPath = new String[]{accountsTag, accountTag, attributesTag,
                                             passwordTag, defaultValueTag};
    this.domainPath = new String[]{accountsTag, accountTag, attributesTag, domainTag};
    this.domainListValuePath = new String[]{accountsTag, accountTag, attributesTag, domainTag, 
                                             listTag, valueTag};
    this.domainDisplayShowPath = new String[]{accountsTag, accountTag, attributesTag,
                                               domainTag, displayTag, showTag};
    this.authFormatPath = new String[]{accountsTag, accountTag, attributesTag, authFormatTag};
    this.modifyUserNamePath = new String[]{accountsTag, accountTag, attributesTag, usernameTag,
                                            displayTag, allowModifyTag};
    this.modifyDomainPath = new String[]{accountsTag, accountTag, attributesTag, domainTag,
                                         displayTag, allowModifyTag};
    this.modifyPasswordPath = new String[]{accountsTag, accountTag, attributesTag, passwordTag,
                                           displayTag, allowModifyTag};
    this.passwordCachePath = new String[]{accountsTag, accountTag, attributesTag, passwordTag,
                                            cacheTag, allowEditCacheTag};
    this.userNameDisplayTextPath = new String[]{accountsTag, accountTag, attributesTag, usernameTag,
                                                 displayTag, displayTextTag};
    this.domainDisplayTextPath = new String[]{accountsTag, accountTag, attributesTag, domainTag,
                                              displayTag, displayTextTag};
    this.passwordDisplayTextPath = new String[]{accountsTag, accountTag, attributesTag, passwordTag,
                                                displayTag, displayTextTag};
    // PreAuthValidation sits directly under Accounts, not under Account.
    this.PreAuthValidationPath = new String[]{accountsTag, preAuthValidationTag};
    prefix = "";
    domainList = new ArrayList();
    // Defaults apply whenever the document lacks the element: the domain is shown and editable,
    // username and password are editable, the prefix is hidden and fixed, and cache editing is
    // allowed.
    domainShown = true;
    prefixShown = false;
    userNameModifiable = true;
    domainModifiable = true;
    passwordModifiable = true;
    prefixModifiable = false;
    allowEditCache = true;
    usernameUseDefault = false;
    passwordUseDefault = false;
    domainUseDefault = false;
    prefixUseDefault = false;
    prefixDisplayText = "";
    usernameDisplayText = "";
    domainDisplayText = "";
    passwordDisplayText = "";
    usingPrefix = false;
    usernameDefaultValue = "";
    passwordDefaultValue = "";
    // Default authentication format, replaced only when an AuthFormat element is read.
    authFormat = "%a%u@%d";
    accountDisplayText = "";
    resourceFilename = "";
    accountDescription = "";
    domainConfigured = false;
    preAuthValidationEnabled = false;
    resources = new HashMap<String, ResourceReference>();
  }

  /**
   * Reads an attribute with no namespace. XmlPullParser returns null when the attribute is absent,
   * and callers store that null as it is.
   */
  private static String readAttribute(XmlPullParser parser, String name)
  {
    return parser.getAttributeValue(null,name);
  }
  
  /**
   * Returns null for a name that has no entry yet.
   */
  private ResourceReference lookupResource(String name)
  {
    return (ResourceReference)resources.get(name);
  }

  /**
   * Each UseDefault flag comes from the matching DisplayText start tag and stays false when that
   * element is absent.
   */
  public final boolean allowDefaultDomainlabel()
  {
    return domainUseDefault;
  }

  public final boolean allowDefaultPasswordlabel()
  {
    return passwordUseDefault;
  }

  public final boolean allowDefaultPrefixlabel()
  {
    return prefixUseDefault;
  }

  public final boolean allowDefaultUserlabel()
  {
    return usernameUseDefault;
  }

  public final boolean allowEditCache()
  {
    return allowEditCache;
  }

  public final boolean allowModifyDomain()
  {
    return domainModifiable;
  }

  public final boolean allowModifyPassword()
  {
    return passwordModifiable;
  }

  public final boolean allowModifyPrefix()
  {
    return prefixModifiable;
  }

  public final boolean allowModifyUsername()
  {
    return userNameModifiable;
  }

  public final String domainDisplayText()
  {
    return domainDisplayText;
  }

  /**
   * Requires the Description start tag to have been parsed; otherwise lookupResource returns null
   * and this call throws NullPointerException.
   */
  public final String getAccDescriptionResourceId()
  {
    return lookupResource(this.descriptionTag).getResourceId();
  }

  public final String getAccountDescription()
  {
    return accountDescription;
  }

  public final String getAuthFormat()
  {
    return authFormat;
  }

  /**
   * Returns the same list that parsing appends to, so any change the caller makes is seen here
   * too.
   */
  public final ArrayList getDomainList()
  {
    return domainList;
  }

  /**
   * Same precondition as the description lookup, here for the Domain DisplayText element; the
   * other resource-id getters follow the same rule for their own elements.
   */
  public final String getDomainResourceId()
  {
    return lookupResource(this.domainTag).getResourceId();
  }

  /**
   * Read from Accounts/PreAuthValidation; false when that element is absent.
   */
  public final boolean getIsPreAuthValidationEnabled()
  {
    return preAuthValidationEnabled;
  }

  public final String getPasswordResourceId()
  {
    return lookupResource(this.passwordTag).getResourceId();
  }

  public final String getPrefix()
  {
    return prefix;
  }

  public final String getPrefixResourceId()
  {
    return lookupResource(this.prefixTag).getResourceId();
  }

  /**
   * Holds the ResourceFile attribute from the Username DisplayText element only; the other
   * DisplayText elements do not change it.
   */
  public final String getResourceFilename()
  {
    return resourceFilename;
  }

  public final String getUsernameResourceId()
  {
    return lookupResource(this.usernameTag).getResourceId();
  }

  /**
   * True once a Domain start tag under Attributes is seen, even one with no list or display
   * children.
   */
  public final boolean isDomainConfigured()
  {
    return domainConfigured;
  }

  public final String passwordDefaultValue()
  {
    return passwordDefaultValue;
  }

  public final String passwordDispalyText()
  {
    return passwordDisplayText;
  }

  public final String prefixDisplayText()
  {
    return prefixDisplayText;
  }


  @Override
  protected final boolean processXml(XmlPullParser parser) throws XmlPullParserException {
    // START_TAG handles the attribute-based settings and END_TAG handles the text-based ones; all
    // other event types are ignored. Within each branch the first matching path wins.
    switch (parser.getEventType())
    {
    case XmlPullParser.START_TAG:
      if (isCurrentPath(userNameDisplayTextPath)) {
        // The UseDefault decision is made at the start tag so that the end-tag branch can skip
        // storing this element's text.
        usernameUseDefault = useDefaultResourceValue(parser);
        ResourceReference userResource = new ResourceReference();
        tempValue = readAttribute(parser, resourceIdTag);
        userResource.setResourceId(tempValue);
        tempValue = readAttribute(parser, resourceFileTag);
        userResource.setResourceFileName(tempValue);
        // Only the username entry updates resourceFilename, so its ResourceFile attribute decides
        // what getResourceFilename returns.
        resourceFilename = tempValue;
        resources.put(usernameTag, userResource);
      } else if (isCurrentPath(domainDisplayTextPath)) {
        domainUseDefault = useDefaultResourceValue(parser);
        ResourceReference domainResource = new ResourceReference();
        tempValue = readAttribute(parser, resourceIdTag);
        domainResource.setResourceId(tempValue);
        tempValue = readAttribute(parser, resourceFileTag);
        domainResource.setResourceFileName(tempValue);
        resources.put(domainTag, domainResource);
      } else if (isCurrentPath(passwordDisplayTextPath)) {
        passwordUseDefault = useDefaultResourceValue(parser);
        ResourceReference passwordResource = new ResourceReference();
        tempValue = readAttribute(parser, resourceIdTag);
        passwordResource.setResourceId(tempValue);
        tempValue = readAttribute(parser, resourceFileTag);
        passwordResource.setResourceFileName(tempValue);
        resources.put(passwordTag, passwordResource);
      } else if (isCurrentPath(accountDescriptionPath)) {
        ResourceReference descriptionResource = new ResourceReference();
        tempValue = readAttribute(parser, resourceIdTag);
        descriptionResource.setResourceId(tempValue);
        tempValue = readAttribute(parser, resourceFileTag);
        descriptionResource.setResourceFileName(tempValue);
        resources.put(descriptionTag, descriptionResource);
      } else if (isCurrentPath(domainPath)) {
        // Marks presence only; the domain's settings are read from its child elements at their end
        // tags.
        this.domainConfigured = true;
      } else if (isCurrentPath(prefixDisplayTextPath)) {
        // Unlike the other DisplayText elements, prefixUseDefault does not stop prefixDisplayText
        // from being set at the end tag.
        prefixUseDefault = useDefaultResourceValue(parser);
        ResourceReference resource = new ResourceReference();
        tempValue = readAttribute(parser, resourceIdTag);
        resource.setResourceId(tempValue);
        tempValue = readAttribute(parser, resourceFileTag);
        resource.setResourceFileName(tempValue);
        resources.put(prefixTag, resource);
      }
      break;
    
    case XmlPullParser.END_TAG:
      if (isCurrentPath(prefixDefaultPath)) {
        // Text values are read through getText at end tags; a repeated element overwrites the
        // earlier value.
        prefix = getText();
      } else if (isCurrentPath(domainListValuePath)) {
        // Each Value element appends, so three Value elements give a three-item list.
        domainList.add(getText());
      } else if (isCurrentPath(domainDisplayShowPath)) {
        domainShown = getBoolean();
      } else if (isCurrentPath(modifyUserNamePath)) {
        userNameModifiable = getBoolean();
      } else if (isCurrentPath(modifyDomainPath)) {
        domainModifiable = getBoolean();
      } else if (isCurrentPath(modifyPasswordPath)) {
        passwordModifiable = getBoolean();
      } else if (isCurrentPath(accountShowPath)) {
        // The presence of Prefix/Display/Show alone turns prefix use on, whatever its boolean
        // value; Show=false gives usingPrefix true with prefixShown false.
        usingPrefix = true;
        prefixShown = getBoolean();
      } else if (isCurrentPath(accountAllowModifyPath)) {
        prefixModifiable = getBoolean();
      } else if (isCurrentPath(prefixDisplayTextPath)) {
        prefixDisplayText = getText();
      } else if (isCurrentPath(userNameDefaultPath)) {
        usernameDefaultValue = getText();
      } else if (isCurrentPath(passwordDefaultPath)) {
        passwordDefaultValue = getText();
      } else if (isCurrentPath(userNameDisplayTextPath)) {
        // When UseDefault was set at the start tag, the text is dropped and the display text keeps
        // its empty default.
        if (!usernameUseDefault) {
          usernameDisplayText = getText();
        }
      } else if (isCurrentPath(domainDisplayTextPath)) {
        if (!domainUseDefault) {
          domainDisplayText = getText();
        }
      } else if (isCurrentPath(passwordDisplayTextPath)) {
        if (!passwordUseDefault) {
          passwordDisplayText = getText();
        }
      } else if (isCurrentPath(passwordCachePath)) {
        allowEditCache = getBoolean();
      } else if (isCurrentPath(authFormatPath)) { 
        authFormat = getText();
      } else if (isCurrentPath(accountDisplayTextPath)) {
        accountDisplayText = getText();
      } else if (isCurrentPath(accountDescriptionPath)) {
        accountDescription = getText();
      } else if (isCurrentPath(PreAuthValidationPath)) {
        preAuthValidationEnabled = false;
        preAuthValidationEnabled = getBoolean();
        break;
      } 
    }
    // Returns true for every event, whether handled or not.
    return true;
  }

  public final boolean showDomain()
  {
    return domainShown;
  }

  public final boolean showPrefix()
  {
    return prefixShown;
  }

  public final String usernameDefaultValue()
  {
    return usernameDefaultValue;
  }

  public final String usernameDisplayText()
  {
    return usernameDisplayText;
  }

  public final boolean usingPrefix()
  {
    return usingPrefix;
  }
}
