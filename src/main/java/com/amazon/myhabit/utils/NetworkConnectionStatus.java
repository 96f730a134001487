/*
 * Three-way result of ConnectionUtil.networkConnectionStatus for the active network.
 */
package com.amazon.myhabit.utils;

public enum NetworkConnectionStatus
{
    Connected,
    Connecting,
    NotConnected;
}
