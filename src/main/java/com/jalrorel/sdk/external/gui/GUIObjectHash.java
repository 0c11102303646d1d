/*
 * Keeps objects both in insertion order and under unique string names, so they can be fetched by
 * position or by name. Each add and remove updates both collections. Waking and suspending objects
 * is left to subclasses.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

abstract class GUIObjectHash {

	protected final Vector indices = new Vector();
	protected final Hashtable names = new Hashtable();
	protected int lastAddedIndex = -1;
	
	public GUIObjectHash() {
	}
	
	public int add(String name, Object obj) {
		if(names.containsKey(name)) {
			throw new IllegalArgumentException();
		} else {
			indices.addElement(obj);
			names.put(name, obj);
			
			lastAddedIndex++;
			
			// Returns the position in the order, not the name. Because lastAddedIndex counts every
			// add and never decreases, after removing one of three entries the next add returns 2
			// while its generated name is "3".
			return indices.size() - 1;
		}
	}
	
	public int add(Object obj) {
		// Generated names are the counter as text: three calls give "0", "1" and "2". An explicit
		// name equal to a future generated one makes that later add throw.
		return add("" + (lastAddedIndex + 1), obj);
	}
	
	public Object getBy(String name) {
		return names.get(name);
	} 
	
	public Object getAt(int index) {
		return indices.elementAt(index);
	} 
	
	public void remove(String name) {
		Object obj = names.get(name);
		
		names.remove(name);
		// Drops only the first entry that is this exact object, compared by identity.
		for(int i = 0; i < indices.size(); i++) {
			if(indices.elementAt(i) == obj) {
				indices.removeElementAt(i);
				break;
			}
		}
	} 
	
	public void remove(int index) {
		Object obj = indices.elementAt(index);
		
		indices.removeElementAt(index);
		
		Enumeration keys = names.keys();
		
		while(keys.hasMoreElements()) {
			Object key = keys.nextElement();
			
			// Matches by identity. Hashtable key order is unspecified, so if one object sits under
			// two names, which name gets dropped is not defined.
			if(names.get(key) == obj) {
				names.remove(key);
				break;
			}
		}
	} 
	
	public int getCount() {
		return indices.size();
	}
	
	public abstract void awake(int index);
	public abstract void awake(String name);
	public abstract void suspend(int index);
	public abstract void suspend(String name);
}
