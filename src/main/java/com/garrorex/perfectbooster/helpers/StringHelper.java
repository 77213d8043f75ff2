package com.garrorex.perfectbooster.helpers;

public class StringHelper
{
    /**
     * The fraction as a whole percent: 0.25 gives "25%". NaN, from a total of 0, gives "0%".
     */
    public static String getPercent(double fraction)
    {
        return Math.round(fraction * 100) + "%";
    }

    public static String formatSize(long size)
    {
        return StorageHelper.getReadableSize(size);
    }
}
