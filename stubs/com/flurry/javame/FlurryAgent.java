package com.flurry.javame;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

public class FlurryAgent {
    public static void a() { }
    public static void a(String event) { }
    public static void a(boolean flag) { }
    public static void a(MIDlet midlet, String apiKey) { }
    public static void a(String event, Hashtable params) { }
    public static void b() { }
    public static void b(String key) { }
}
