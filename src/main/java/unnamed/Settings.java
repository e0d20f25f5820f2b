package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Settings {
    public int accountType;
    public String userId;
    public String username;
    public int notifyState;
    public boolean notifyPending;
    public boolean hasAccount;
    public boolean verified;
    public boolean notifyEnabled;
    public int credits;
    public String customValue;
    public boolean customSet;
    public int tcpPages;
    public int tcpSize;
    public int httpPages;
    public int httpSize;
    public int transportMode;
    public int primaryNetwork;
    public int secondaryNetwork;
    public boolean stateCode;
}
