/*
 * Callback interface delivering one untyped result object to its listener.
 */
package com.jalrorel.sdk;

public interface OnResultListener
{
	void onResult(Object result);
}
