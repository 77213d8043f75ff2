package com.garrorex.perfectbooster.helpers;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Storage sizes in bytes, read from StatFs of the data and external storage directories.
 */
public class StorageHelper
{
    private static final String[] Units = new String[] { "B", "KB", "MB", "GB", "TB" };

    public static boolean externalMemoryAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableInternalMemorySize()
    {
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize()
    {
        return getTotalSize(Environment.getDataDirectory());
    }

    public static long getAvailableExternalMemorySize()
    {
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static long getTotalExternalMemorySize()
    {
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    /**
     * The size in the largest unit that keeps it at 1 or more, with at most one decimal:
     * 524288 gives "512 KB", 1610612736 gives "1.5 GB".
     */
    public static String getReadableSize(long size)
    {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < Units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(value) + " " + Units[unit];
    }

    private static long getAvailableSize(File path)
    {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static long getTotalSize(File path)
    {
        StatFs stat = new StatFs(path.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
