package com.nimbuzz;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;
import javax.microedition.midlet.*;

public class Nimbuzz extends MIDlet {
    public static Nimbuzz getInstance() { return null; }
    public static boolean isFullVersion() { return false; }
    public static void freeResources() { }
    public static void quit() { }
    public static void restart() { }
    protected void startApp() { }
    protected void pauseApp() { }
    protected void destroyApp(boolean unconditional) { }
}
