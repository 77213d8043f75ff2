/*
 * Checks two helpers. LogMessage accepts only "Killed: <package>" lines and extracts the package
 * from them. StringHelper turns fractions into percents and byte counts into sized units.
 */
package com.garrorex.perfectbooster.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormatsTest {

    @Test
    public void scanLogTakesOnlyKilledMessagesWithTheirPackage() {
        assertTrue(LogMessage.checkMessage("Killed: com.example.alpha"));
        // A different prefix is rejected, and this one also lacks the space after the colon.
        assertFalse(LogMessage.checkMessage("Preparing:com.example.alpha"));
        assertFalse(LogMessage.checkMessage("Completed"));
        assertEquals("com.example.alpha", new LogMessage("Killed: com.example.alpha").getFileName());
    }

    @Test
    public void percentsAndSizes() {
        assertEquals("25%", StringHelper.getPercent(0.25));
        // NaN gives "0%" rather than passing the NaN through.
        assertEquals("0%", StringHelper.getPercent(Double.NaN));
        assertEquals("0 B", StringHelper.formatSize(0));
        // 524288 is 512 × 1024, so the units step by 1024 and not by 1000.
        assertEquals("512 KB", StringHelper.formatSize(524_288));
        // 1610612736 is 1.5 × 1024³, which shows one decimal place is kept for values that are not
        // whole.
        assertEquals("1.5 GB", StringHelper.formatSize(1_610_612_736L));
    }
}
