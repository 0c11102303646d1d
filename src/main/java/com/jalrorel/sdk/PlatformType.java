/*
 * Holds one package-private byte constant, PLATFORM, fixed at 1.
 */
package com.jalrorel.sdk;

class PlatformType {
	
	static final byte PLATFORM = 1;
}
