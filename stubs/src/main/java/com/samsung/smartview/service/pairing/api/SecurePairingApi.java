package com.samsung.smartview.service.pairing.api;

/**
 * Stand-in for the Samsung SmartView SDK's secure pairing API, which cannot be had here. The app
 * keeps a reference to it in AppState; the members that the pairing code calls join with the
 * pairing issue.
 */
public class SecurePairingApi {
}
