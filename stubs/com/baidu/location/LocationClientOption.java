// Stand-in for the Baidu location SDK's client options (none are read here).
package com.baidu.location;

/**
 * Has no settings in this stub, unlike the SDK's option class, which sets coordinate type, scan
 * span and more.
 */
public class LocationClientOption {}
