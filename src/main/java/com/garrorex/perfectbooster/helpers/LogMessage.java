package com.garrorex.perfectbooster.helpers;

/**
 * One row of the scan log: the package a process message names.
 */
public class LogMessage
{
    private static final String KilledPrefix = "Killed: ";

    private final String _fileName;

    public LogMessage(String message)
    {
        // The package follows the message's first colon, as in "Killed: com.example.app".
        _fileName = message.substring(message.indexOf(':') + 1).trim();
    }

    /**
     * Accepts only the messages of an app whose background processes were killed, so the log
     * shows one row per app.
     */
    public static boolean checkMessage(String message)
    {
        return message.startsWith(KilledPrefix);
    }

    public String getFileName()
    {
        return _fileName;
    }
}
