/*
 * Read-only view of a storage volume's available and total sizes.
 */
package com.garrorex.perfectbooster.activities.controllers;

public interface IStorage {
    long getAvailable();
    long getTotal();
}
