package com.vpn.vpnlib;

/**
 * Replacement for the VPN library's event for a connection that could not be made.
 */
public class ConnectEventFail {
}
