package com.ValvoZa.ZainPass.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ValvoZa.ZainPass.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Network icons by directory id. A directory network shows the profile's &lt;dirId&gt;.png, else
 * the profile's network icon (ConfigManager.getiPassNetworkIcon); a network outside the
 * directories (empty id), or a profile without icons, shows the built-in Wi-Fi icon. Flushed
 * when a new profile is swapped in.
 */
public final class IconCache
{
    private static IconCache instance;

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static synchronized IconCache getInstance()
    {
        if (instance == null)
            instance = new IconCache();
        return instance;
    }

    public final synchronized Bitmap getBitmap(Context context, String dirId)
    {
        String key = dirId == null ? "" : dirId;
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap == null)
        {
            if (key.length() > 0)
            {
                File profile = context.getDir("Profile", Context.MODE_PRIVATE);
                bitmap = decode(new File(profile, key + ".png"));
                if (bitmap == null)
                    bitmap = decode(new File(profile, ConfigManager.getInstance(context).getiPassNetworkIcon()));
            }
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_wifi);
            if (bitmap != null)
                bitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    private static Bitmap decode(File file)
    {
        return file.exists() ? BitmapFactory.decodeFile(file.toString()) : null;
    }

    public final synchronized void flush()
    {
        bitmaps.clear();
    }
}
