/*
 * Holds parsed notification definitions and supplies their localized strings. loadResources parses
 * a notification XML file through XmlReader, using a FileNotificationFactory that receives this
 * store. get looks a definition up by id and attaches a string bundle to it. loadBundle caches one
 * ResourceStore per resource file path: it builds an en-US default bundle and a bundle for the
 * current default locale, with the default as that bundle's fallback. When the locale changes, it
 * calls clear on every non-English cached bundle.
 */
package com.ValvoZa.ZainPass.Ui.notifications;

import android.content.Context;
import com.ValvoZa.ZainPass.Util.App;
import com.ValvoZa.ZainPass.Util.DebugLog;
import com.ValvoZa.ZainPass.config.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class NotificationsStore
{
  private static String LOG_TAG = "OM.NotificationsStore";
  /**
   * Keyed by the full resource file path returned by buildResourceFileName.
   */
  private Map bundles = new HashMap();
  /**
   * Keyed by the NotificationId string, which get uses for its lookup.
   */
  Map resources = new HashMap();
  private Locale locale = null;

  private ResourceStore loadBundle(Brand brand, String configPath)
  {
    Locale currentLocale = Locale.getDefault();
    // Compared by reference, so a different Locale object also counts as a change.
    if ((this.locale == null) || (this.locale != currentLocale))
    {
      for (ResourceStore bundle : (Collection<ResourceStore>)this.bundles.values())
      {
        if (!bundle.isEnglish())
        {
          bundle.clear();
        }
      }
      this.locale = currentLocale;
    }
    ResourceStore defaultBundle;
    Locale enLocale = Locale.US;
    // For example, brand Partner, configPath /cfg and default locale fr_FR give
    // /cfg/PartnerNotificationsResources-en-US.xml here and
    // /cfg/PartnerNotificationsResources-fr-FR.xml below.
    String resourcePath = buildResourceFileName(brand, configPath, enLocale);
    if (!this.bundles.containsKey(resourcePath))
    {
      File file = new File(resourcePath);
      if (!file.exists())
      {
        DebugLog.error(LOG_TAG, "String resources not found for default language, i.e. en-US...");
        defaultBundle = null;
      }
      else
      {
        defaultBundle = new ResourceStore(enLocale, file.getPath());
        this.bundles.put(resourcePath, defaultBundle);
      }
    }
    else {
      defaultBundle = (ResourceStore)this.bundles.get(resourcePath);
    }

    resourcePath = buildResourceFileName(brand, configPath, currentLocale);

    ResourceStore bundleToUse = (ResourceStore)this.bundles.get(resourcePath);
    if (bundleToUse == null)
    {
      File file = new File(resourcePath);
      if (!file.exists())
      {
        // When neither file exists, an uncached placeholder store is returned, so the caller
        // always gets a non-null bundle.
        if (defaultBundle == null) {
          defaultBundle = new ResourceStore(Locale.US, "Default_Resources_not_found");
        }
        // Without its own locale file, the default bundle is returned and nothing is cached under
        // the locale path, so the file check is repeated on each call.
        return defaultBundle;
      }
      bundleToUse = new ResourceStore(currentLocale, file.getPath());

      bundleToUse.setFallback(defaultBundle);
      this.bundles.put(resourcePath, bundleToUse);
    }
    return bundleToUse;
  }

  private static String buildResourceFileName(Brand brand, String configPath, Locale locale)
  {
    StringBuilder bldr = new StringBuilder();
    bldr.append(configPath);
    bldr.append(File.separator);
    String flavor = "";
    // Customer, like any other value, gets no prefix.
    switch (brand)
    {
    case iPass: 
      flavor = "Global";
      break;
    case Partner: 
      flavor = "Partner";
      break;
    case Customer: 
      flavor = "";
    }
    String strLocale = locale.toString().replace("_", "-");

    // The language check reads the default locale, not the locale argument. Whenever the default
    // language is en or es, every path gets en-US or es-ES respectively.
    String language = Locale.getDefault().getLanguage();
    if (language.equals("en")) {
      strLocale = language + "-US";
    } else if (language.equals("es")) {
      strLocale = language + "-ES";
    }
    bldr.append(String.format("%sNotificationsResources-%s.xml", flavor, strLocale));
    return bldr.toString();
  }

  final void clearResources() {
    this.resources.clear();
  }

  final boolean loadResources(Brand brand, String file, String path)
  {
    // The result is true whenever the file exists, even if parsing threw. It is false only when
    // the file is missing or the existence check itself fails.
    boolean found = true;

    File file_notifications_resource = new File(path, file); try
    {
      if (file_notifications_resource.exists())
      {
        XmlReader xml_reader = new XmlReader(new FileNotificationFactory(this, file_notifications_resource, brand));

        InputStream fis = null;
        try {
          fis = new FileInputStream(file_notifications_resource);
          xml_reader.readXML(fis);
        }
        catch (Exception ex)
        {
          DebugLog.error(LOG_TAG, "Exception:", ex.getMessage());
        } finally { if (fis != null)
            try {
              fis.close();
            } catch (IOException ex) {
              DebugLog.error(LOG_TAG, "IOException: ", ex.getMessage());
            }
        }
        return found;
      }

    }
    catch (Exception ex)
    {
      DebugLog.info(LOG_TAG, "Exception occured while processing file: " + file_notifications_resource.getPath());
      ex.printStackTrace();
    }

    return false;
  }

  public final DialogBuilder get(NotificationId id)
  {
    // Returns null for an unknown id. Otherwise the bundle is re-resolved on each call, so a
    // locale change is picked up.
    DialogBuilder notification = (DialogBuilder)this.resources.get(id.getId());
    if (notification != null) {
      notification.resources = loadBundle(notification.key.brand, notification.configPath);
    }
    return notification;
  }

  public final String getResourceValue(Brand brand, String name) {
    // Strings are read from the app's private omconfig directory, which Android's getDir creates
    // if it is missing.
    String configPath = App.getContext().getDir("omconfig", Context.MODE_PRIVATE).getPath();
    ResourceStore bundle = loadBundle(brand, configPath);
    if ((bundle != null) && 
      (bundle.hasString(name))) {
      ResolvedString item = bundle.getString(name);
      if (item != null) {
        return item.getValue();
      }
    }

    // An empty string is returned when the bundle lacks the name or resolves it to null.
    return "";
  }
}
