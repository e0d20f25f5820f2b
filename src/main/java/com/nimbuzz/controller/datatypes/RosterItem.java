package com.nimbuzz.controller.datatypes;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import unnamed.*;

public class RosterItem {
    public static String getResource(String jid) { return null; }
    public String getDisplayName() { return null; }
    public String getJid() { return null; }
    public String getFullJid() { return null; }
    public int getStatus() { return 0; }
    public boolean hasCapability(String capability) { return false; }
    public void setLastMessage(Object message) { }
}
