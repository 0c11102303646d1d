/*
 * Keeps key events in arrival order in a Vector that every mutating method locks. addEvent
 * appends, and getEvent removes and returns the oldest, or null when the queue is empty.
 */
package com.jalrorel.sdk.external.gui;

import java.util.Vector;

class KeyEventQueue {
    private final Vector QUEUE;

    public KeyEventQueue() {
        super();
        this.QUEUE = new Vector(10);
    }

    public void addEvent(int event, int action, long time) {
        synchronized(this.QUEUE) {
            try {
                this.QUEUE.addElement(new KeyEvent(event, action, time));
                // When the 101st event arrives, the whole queue, including that event, is
                // discarded rather than trimmed.
                if(this.QUEUE.size() > 100) {
                    this.clearQueue();
                }
            }
            catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public KeyEvent getEvent() {
        // Returns null when empty, so callers poll instead of blocking.
        if(this.QUEUE.size() > 0) {
            synchronized(this.QUEUE) {
                try {
                    KeyEvent event = (KeyEvent)this.QUEUE.elementAt(0);
                    this.QUEUE.removeElementAt(0);
                    return event;
                }
                catch(Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public int getQueueSize() {
        return this.QUEUE.size();
    }

    public final void clearQueue() {
        synchronized(this.QUEUE) {
            this.QUEUE.removeAllElements();
        }
    }

    /**
     * Holds the three values given to addEvent, unchanged.
     */
    static class KeyEvent {
        public int event;
        public int action;
        public long time;

        public KeyEvent(int event, int action, long time) {
            super();
            this.event = -1;
            this.action = -1;
            this.time = -1;
            this.event = event;
            this.action = action;
            this.time = time;
        }
    }
}
