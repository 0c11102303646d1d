/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.jalrorel.sdk.external.gui;

class SoundManager 
{
}
