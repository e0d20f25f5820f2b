package com.flurry.javame;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the analytics SDK the client reports to (outside code that is not served by any
 * registry). It keeps the members the client calls and records what it is given, in memory; it
 * sends nothing anywhere. Each record is a String: the event name, "event {params}", or a marker
 * for the session calls ("start:KEY", "stop:false", "flush", "end").
 */
public final class FlurryAgent {
    /** What the client reported, oldest first. */
    public static final Vector events = new Vector();

    /** Ends the session. */
    public static void a() { events.addElement("end"); }

    /** Logs a named event. */
    public static void a(String event) { events.addElement(event); }

    /** Stops the session (the flag says whether to send pending reports). */
    public static void a(boolean flag) { events.addElement("stop:" + flag); }

    /** Starts a session for the MIDlet with the API key. */
    public static void a(MIDlet midlet, String apiKey) { events.addElement("start:" + apiKey); }

    /** Logs an event with parameters. */
    public static void a(String event, Hashtable params) { events.addElement(event + " " + params); }

    /** Flushes the pending reports. */
    public static void b() { events.addElement("flush"); }

    /** Logs a named event (the key form). */
    public static void b(String key) { events.addElement(key); }
}
