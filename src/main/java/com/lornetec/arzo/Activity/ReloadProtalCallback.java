/*
 * One-method callback through which the server list adapter hands control back to the settings
 * screen.
 */
package com.lornetec.arzo.Activity;

/**
 * Called by ServerListAdapter after a tapped row became the default server.
 */
public interface ReloadProtalCallback {
    public void LoadServer();
}
