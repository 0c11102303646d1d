/*
 * A bounded first-in, first-out buffer of pointer events. addEvent wraps each event code,
 * coordinate pair and timestamp in a PointerEvent and appends it. getEvent removes and returns the
 * oldest event, or null when the queue is empty. All changes to the queue lock the shared Vector.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class PointerEventQueue 
{
    private final Vector QUEUE = new Vector(10);

    public PointerEventQueue() 
    {
    }

    public void addEvent(int event, int x, int y, long timeInMillis) 
    {
        synchronized (QUEUE) 
        {
        	try
        	{
	            QUEUE.addElement(new PointerEvent(event, x, y, timeInMillis));
	
	            // At 301 elements after an append, every queued event is discarded, including the
	            // new one, rather than trimmed; clearQueue re-enters the monitor already held,
	            // which Java allows.
	            if ( QUEUE.size() > 300 ) 
	            	clearQueue();
        	}
        	catch(Throwable t)
        	{
        		t.printStackTrace();
        	}
        }
    }
    
    public PointerEvent getEvent() 
    {
        if (QUEUE.size() > 0) 
        {
            synchronized (QUEUE) 
            {
            	try
            	{
	                PointerEvent result = (PointerEvent) QUEUE.elementAt(0);
	                QUEUE.removeElementAt(0);
	                
	                return result; 
            	}
            	catch(Throwable t)
            	{
            		t.printStackTrace();
            		return null;
            	}
            }
        }

        return null;
    }
    
    public int getQueueSize() {
    	return QUEUE.size();
    }

    public final void clearQueue() {
        synchronized (QUEUE) {
            QUEUE.removeAllElements();
        }
    }

    static class PointerEvent 
    {
        /**
         * These -1 defaults are always overwritten by the only constructor.
         */
        public int event = -1;
        public int x = -1;
        public int y = -1;
        public long time = -1;
        
        public PointerEvent(int event, int x, int y, long timeInMillis) {
            this.event = event;
            this.x = x;
            this.y = y;
            this.time = timeInMillis;
        }
    }
}
