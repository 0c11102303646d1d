/*
 * A Node subtype that adds no fields or methods.
 */
package com.jalrorel.sdk.external.gui;

class NodeGroup extends Node {
}
