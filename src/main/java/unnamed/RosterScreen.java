/*
 * Shows the contact groups as a list in mode 2 and edits one group's members as a checklist in
 * mode 1, moving between the two by setting mode and calling rebuildView. Commands picked in the
 * list reach onCommand, which either acts at once or records the pending step in action. The next
 * onTextInput or onLeftAction reads action to create, rename or delete a group, then resets it to
 * -1. Member changes become per-contact group-name arrays that are written through
 * AppContext.saveContacts. The shared group Vector from AppContext is changed in place, and roster
 * changes reload the list while in mode 2.
 */
package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class RosterScreen extends BaseScreen implements ActionListener, MenuListener, ItemListener, RosterListener, DialogListener
{
    /**
     * Static, so every instance shares these icons; init loads them only when a screen is built in
     * mode 2, and loadGroups picks one per non-service group.
     */
    private static Image allIcon;
    private static Image groupIcon;
    /**
     * 1 shows the member checklist for group, 2 shows the group list; the switches in this class
     * handle no other value.
     */
    private int mode;
    /**
     * Parallel to the rows added by loadGroups, so the element at cursor is the ContactGroup that
     * row shows; onFire and onCommand read it that way.
     */
    private Vector items;
    /**
     * Built only by buildScreen in mode 1; stays null until then, which is why the accessors below
     * fall back to the superclass.
     */
    private MemberList memberList;
    /**
     * Snapshot of the contact list taken in buildScreen; its indexes match the checklist rows and
     * the selection flags.
     */
    private Vector contacts;
    /**
     * Group being edited, renamed or deleted; onCommand replaces it with the group under the
     * cursor before running a command.
     */
    private ContactGroup group;
    /**
     * Starts true and is refreshed from AppContext.hasAllowedAll on each loadGroups; it gates the
     * group-list commands and the chat entries of the actions submenu.
     */
    private boolean allowed = true;
    
    // True if the name is none of the reserved service group names
    private static boolean isUnreservedName(final String name) {
        // Lowercasing both sides makes the test case-insensitive, so a name differing from a
        // reserved label only in letter case is still rejected.
        final String lower = name.toLowerCase();
        // The name is rejected if it equals text 257 or the display label of any of the fifteen
        // protocol keys listed; any mismatch on all sixteen returns true.
        return !lower.equals(AppContext.getText((short)257).toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("aim").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("buzzaa").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("voipnim").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("google").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("gtalk").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("icq").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("live").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("nimbuzz").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("yahoo").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("skype").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("hyves").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("gadugadu").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("myspace").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("fb").toLowerCase()) && !lower.equals(ImageUtil.getProtocolLabel("twitter").toLowerCase());
    }
    
    /**
     * Returning false consumes no key, so all key handling stays with the superclass.
     */
    public final boolean handleKeyPress(final int keyCode, final int gameAction) {
        return false;
    }
    
    /**
     * Right soft key on a dialog only closes it; unlike onLeftAction it never runs the pending
     * action or resets it.
     */
    public final void onRightAction(final int dialogState) {
        this.controller.goBack();
    }
    
    private synchronized void reload() {
        // loadGroups replaces items and re-adds rows, so the view is suspended for the whole
        // rebuild and resumed only after it; synchronized keeps two roster events from rebuilding
        // at once.
        super.suspendView();
        this.loadGroups();
        super.resumeView();
    }
    
    public final void onEvent(final Notifier evt) {
    }
    
    public final void setGroup(final ContactGroup g) {
        this.group = g;
    }
    
    public final void setMode(final int mode) {
        this.mode = mode;
    }
    
    /**
     * Registers for roster events before init, so changes that arrive while the screen is being
     * set up still reach onRosterItemChanged.
     */
    public RosterScreen(final int mode, final ContactGroup currentGroup) {
        this.mode = mode;
        this.group = currentGroup;
        AppContext.addRosterListener(this);
        this.init();
    }
    
    /**
     * Same as the other constructor but leaves group null; mode 1 needs a group, so this form fits
     * mode 2 or a later setGroup call.
     */
    public RosterScreen(final int mode) {
        this.mode = mode;
        AppContext.addRosterListener(this);
        this.init();
    }
    
    public final void onRosterItemChanged(final RosterItem source, final RosterTag event, final int data) {
        // Roster changes matter only while the group list is shown; in mode 1 the checklist is
        // left alone so the user's ticks are not lost.
        switch (this.mode) {
            case 2: {
                // Only data values 2 and 3 trigger a reload; source and event are not read, so any
                // item with those values rebuilds the whole list.
                switch (data) {
                    case 3:
                    case 2: {
                        this.reload();
                        break;
                    }
                }
                break;
            }
        }
    }
    
    public final synchronized void selectItem(final String label) {
        if (this.memberList != null) {
            // Looks the label up among the checklist texts; a missing list, no labels or a label
            // not found leaves the focus unchanged.
            final String[] labels = this.memberList.getItems();
            if (labels != null) {
                final int idx = StringUtil.indexOf(labels, label);
                if (idx != -1) {
                    // Sets focus straight to the found index, then repaints the list and asks
                    // AppContext to refresh the display.
                    this.memberList.focusIndex = idx;
                    this.memberList.repaint();
                    AppContext.refresh();
                }
            }
        }
    }
    
    /**
     * Adds the task's elapsed time to height and hands the result to the list as its total time.
     * onFindBarShown subtracts the same amount, so the two calls must stay paired.
     */
    public final synchronized void onFindBarHidden() {
        // Grows the view height by the task's item height and pushes the new height to the
        // checklist, resetting its scroll to the top so no rows are left hidden above.
        this.viewHeight += this.task.getItemHeight();
        if (this.memberList != null) {
            this.memberList.setViewHeight(this.viewHeight);
            this.memberList.setScrollOffset(0);
            this.memberList.repaint();
        }
    }
    
    public final synchronized void onFindBarShown() {
        // Shrinks the view height by the same task item height; the scroll position is kept here,
        // unlike in onFindBarHidden.
        this.viewHeight -= this.task.getItemHeight();
        if (this.memberList != null) {
            this.memberList.setViewHeight(this.viewHeight);
        }
    }
    
    /**
     * A task exists only in mode 1, where it auto-starts. buildScreen calls this again at its end,
     * so the task follows any mode switch.
     */
    private void initFindBar() {
        switch (this.mode) {
            case 1: {
                (this.task = new BackgroundTask(1, this.bodyFont, this.caption, this)).setActive(true);
                break;
            }
            default: {
                this.task = null;
                break;
            }
        }
    }
    
    protected final int getSelectedIndex() {
        // In mode 1 the selection comes from the checklist once it exists; before buildScreen has
        // run, and in mode 2, the superclass index is used.
        switch (this.mode) {
            case 1: {
                if (this.memberList == null) {
                    return super.getSelectedIndex();
                }
                return this.memberList.getSelection();
            }
            default: {
                return super.getSelectedIndex();
            }
        }
    }
    
    protected final int getItemCount() {
        // Mirrors getSelectedIndex: the checklist row count in mode 1 once built, otherwise the
        // superclass count.
        switch (this.mode) {
            case 1: {
                if (this.memberList != null) {
                    return this.memberList.getCount();
                }
                return super.getItemCount();
            }
            default: {
                return super.getItemCount();
            }
        }
    }
    
    private void init() {
        this.initFindBar();
        // Marks the screen ready before the icons are loaded; only mode 2 loads them.
        this.ready = true;
        switch (this.mode) {
            case 2: {
                RosterScreen.allIcon = ImageUtil.loadImage("all");
                RosterScreen.groupIcon = ImageUtil.loadImage("groupchat");
                break;
            }
        }
    }
    
    public final void performRightAction() {
        switch (this.mode) {
            case 1: {
                // Leaving the checklist with no members drops the group from the shared list, so
                // an empty group that was being set up is not kept; the screen then falls back to
                // the group list.
                if (this.group.getCount() == 0) {
                    AppContext.getGroups().removeElement(this.group);
                }
                this.mode = 2;
                this.rebuildView();
                break;
            }
            case 2: {
                // In the group list the right key leaves the screen for the main view.
                this.controller.showMain();
                break;
            }
        }
    }
    
    public final void onCommand(final BackgroundTask command) {
        // Any command first retargets group to the row under the cursor when that row is a group,
        // so commands 4, 5, 12, 13 and 14 act on the highlighted group.
        if (this.items.elementAt(this.cursor) instanceof ContactGroup) {
            this.group = (ContactGroup)this.items.elementAt(this.cursor);
        }
        switch (command.id) {
            case 1: {
                // Opens the group: expands it, makes it active, shows the main view and then saves
                // state.
                this.group.expanded = true;
                AppContext.activateGroup(this.group);
                this.controller.showMain();
                AppContext.saveState();
                break;
            }
            case 2: {
                // Recording 2 makes the next onTextInput create a new group from the entered name;
                // the editor starts empty and limits input to 25 characters.
                this.action = 2;
                this.controller.showTextEditor(null, this, AppContext.getText((short)535), null, 25, TextField.NON_PREDICTIVE, false, null, null, false);
                break;
            }
            case 3: {
                // The actions submenu works on AppContext's current group, not on the highlighted
                // one; without a current group nothing is shown.
                final ContactGroup current = AppContext.getCurrentGroup();
                if (current != null) {
                    this.controller.getBrowser().setTarget(current);
                    this.controller.getBrowser().clearSelection();
                    // Rights are refreshed before canStartChat and canSendMessage are read, so the
                    // two entries reflect the latest state.
                    current.refreshRights();
                    final boolean canChat = current.canStartChat();
                    final boolean canMessage = current.canSendMessage();
                    final ContactDirectory dir = AppContext.getContactDirectory();
                    String chatLabel = AppContext.getText((short)366);
                    if (dir != null) {
                        // The chat entry label switches from text 366 to 321 when the directory
                        // finds the group's name; the lookup is only tried when a directory
                        // exists.
                        if (ContactDirectory.find(current.name) != null) {
                            chatLabel = AppContext.getText((short)321);
                        }
                    }
                    // Entries 7 and 8 are enabled only when allowed is true and the group grants
                    // that right.
                    this.showSubMenu(new BackgroundTask[] { new BackgroundTask(7, chatLabel, null, this.allowed && canChat, false), new BackgroundTask(8, AppContext.getText((short)357), null, this.allowed && canMessage, false) }, command);
                    break;
                }
                break;
            }
            case 7: {
                // pendingAction tells the browser which action to run on the target set earlier, 1
                // here and 2 for command 8.
                BrowserController.pendingAction = 1;
                this.controller.getBrowser().handleAction();
                break;
            }
            case 8: {
                BrowserController.pendingAction = 2;
                // Command 8 also sets the browser's currentChar to 1 before handing over.
                this.controller.getBrowser().currentChar = 1;
                this.controller.getBrowser().handleAction();
                break;
            }
            case 4: {
                // Like command 3 but for the highlighted group, shown as a command list and not
                // gated by allowed.
                this.group.refreshRights();
                final boolean canChat = this.group.canStartChat();
                final boolean canMessage = this.group.canSendMessage();
                final ContactDirectory dir = AppContext.getContactDirectory();
                String chatLabel = AppContext.getText((short)366);
                if (dir != null) {
                    if (ContactDirectory.find(this.group.name) != null) {
                        chatLabel = AppContext.getText((short)321);
                    }
                }
                this.showCommands(new BackgroundTask[] { new BackgroundTask(7, chatLabel, null, canChat, false), new BackgroundTask(8, AppContext.getText((short)357), null, canMessage, false) }, command, null);
                break;
            }
            case 5: {
                // Entry 12 depends on allowed; 13 and 14 are always enabled.
                this.showCommands(new BackgroundTask[] { new BackgroundTask(12, AppContext.getText((short)21), null, this.allowed, false), new BackgroundTask(13, AppContext.getText((short)536), null, true, false), new BackgroundTask(14, AppContext.getText((short)15), null, true, false) }, command, null);
                break;
            }
            case 12: {
                // Recording 12 lets performLeftAction pick message 616 when the member edit is
                // saved.
                this.action = 12;
                this.controller.navigate(1, this.group);
                break;
            }
            case 13: {
                this.action = 13;
                // The editor is pre-filled with the current name; the next onTextInput renames the
                // group because action is 13.
                this.controller.showTextEditor(null, this, AppContext.getText((short)536), this.group.name, 25, TextField.NON_PREDICTIVE, false, null, null, false);
                break;
            }
            case 14: {
                this.action = 14;
                // The group is removed only if the dialog's left action is taken, where
                // onLeftAction sees action 14.
                this.controller.showDialog(7, null, AppContext.getText((short)258, this.group.name), this);
                break;
            }
        }
    }
    
    public final void onFire() {
        switch (this.mode) {
            case 2: {
                // Only group rows get a menu; any other node under the cursor does nothing.
                final RosterNode node = (RosterNode)this.items.elementAt(this.cursor);
                if (node instanceof ContactGroup) {
                    final BackgroundTask[] commands = new BackgroundTask[4];
                    final ContactGroup group = (ContactGroup)node;
                    this.controller.getBrowser().setTarget(node);
                    this.controller.getBrowser().clearSelection();
                    // A group whose name equals text 257 is treated as the special group and
                    // cannot be managed, like service groups.
                    final boolean isService = node.name.equals(AppContext.getText((short)257));
                    final String groupLabel = ImageUtil.getProtocolLabel(node.name);
                    commands[0] = new BackgroundTask(1, AppContext.getText((short)332, groupLabel), null, true, false);
                    commands[1] = new BackgroundTask(false);
                    // Command 4 needs a non-service group with at least one member online.
                    commands[2] = new BackgroundTask(4, AppContext.getText((short)585), null, !group.isService() && group.getOnlineCount() > 0, true);
                    commands[3] = new BackgroundTask(5, AppContext.getText((short)343), null, !isService && !group.isService(), true);
                    // The four entries are wrapped with the group's label before being installed
                    // as the screen's commands.
                    this.setCommands(BackgroundTask.wrap(commands, this, this, groupLabel));
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Rebuilds the group list. Groups are sorted, visible ones are added as items, and empty
     * non-chat groups are removed from the shared list. allowed is refreshed at the end for
     * buildScreen.
     */
    private void loadGroups() {
        // The title is wrapped to the screen width, since group rows are added below it.
        this.setTitle(StringUtil.wrapText(this.titleFont, this.screenWidth, AppContext.getText((short)192)));
        final Vector groups = AppContext.getGroups();
        // Collected first and removed only after the loops, so the shared Vector is not changed
        // while it is being walked.
        final Vector emptyGroups = new Vector<ContactGroup>(groups.size());
        this.items = new Vector<Object>(groups.size());
        if (groups.size() > 0) {
            final Vector sorted = new Vector<ContactGroup>(groups.size());
            for (int i = 0; i < groups.size(); ++i) {
                final RosterNode node = (RosterNode)groups.elementAt(i);
                // Only ContactGroup nodes are kept; any other node in the shared list is skipped.
                if (node instanceof ContactGroup) {
                    final ContactGroup group = (ContactGroup)node;
                    if (sorted.size() != 0) {
                        // Binary search for the sorted insertion point
                        int low = 0;
                        int high = sorted.size() - 1;
                        while (low <= high) {
                            final int mid = (low + high) / 2;
                            final int cmp = group.compareTo((ContactGroup)sorted.elementAt(mid));
                            // Equal groups move the search left, so low ends at the first element
                            // not smaller than group. Ties are inserted before existing equals.
                            // Example: sorted A, C, E and group D give mid=1 (D>C, low=2), then mid=2
                            // (D<E, high=1), so D goes in at 2.
                            if (cmp <= 0) {
                                high = mid - 1;
                            }
                            else {
                                low = mid + 1;
                            }
                        }
                        sorted.insertElementAt(group, low);
                    }
                    else {
                        sorted.addElement(group);
                    }
                }
            }
            for (int i = 0; i < sorted.size(); ++i) {
                final ContactGroup group = (ContactGroup)sorted.elementAt(i);
                final int memberCount = group.getCount();
                // A group is listed if it is a group chat or has members; an empty non-chat group
                // is queued for removal.
                if (group.isGroupChat() || memberCount != 0) {
                    Image icon;
                    final StringBuffer label = new StringBuffer(100);
                    if (!group.isService()) {
                        // Non-service groups get groupIcon, group chats get allIcon; service
                        // groups load an avatar named after the group and show their protocol
                        // label.
                        icon = ((!group.isGroupChat()) ? RosterScreen.groupIcon : RosterScreen.allIcon);
                        label.append(group.name);
                    }
                    else {
                        icon = ImageUtil.loadAvatar(group.name);
                        label.append(ImageUtil.getProtocolLabel(group.name));
                    }
                    final int onlineCount = group.getOnlineCount();
                    // Label ends with online and total members, for example "Work (3/10)" for ten
                    // members with three online.
                    label.append(" (").append(onlineCount).append("/").append(memberCount).append(")");
                    this.addItem(new MessageItem(0, Graphics.TOP | Graphics.LEFT, 1, 0, 2, 2, this, this.bodyFont, icon, null, null, label.toString()));
                    // Added right after its row so items stays index-aligned with the rows.
                    this.items.addElement(group);
                }
                else {
                    emptyGroups.addElement(group);
                }
            }
        }
        this.allowed = AppContext.hasAllowedAll();
        final int count = emptyGroups.size();
        if (count != 0) {
            for (int i = 0; i < emptyGroups.size(); ++i) {
                // Each queued group is removed by equality from AppContext's list, so a group that
                // appears twice loses only its first entry per removal.
                AppContext.getGroups().removeElement(emptyGroups.elementAt(i));
            }
        }
    }
    
    public final void buildScreen() {
        // Resets focus before the body is rebuilt so no stale index points into the new rows.
        this.focusIndex = -1;
        switch (this.mode) {
            case 1: {
                // The title names the edited group, so group must be set before buildScreen runs
                // in mode 1.
                this.setTitle(StringUtil.wrapText(this.titleFont, this.screenWidth, AppContext.getText((short)534, this.group.name)));
                this.memberList = new MemberList(this.screenWidth, this.viewHeight, 4, this, 1, this.bodyFont);
                this.setBody(this.memberList);
                this.memberList.setHeader(AppContext.getText((short)259), this.bodyFont);
                // The list labels are built in contacts order, so checked index j always means
                // contacts element j. performLeftAction relies on this when it maps the checked
                // flags back to contacts.
                this.contacts = AppContext.getContactList(false);
                final int count = this.contacts.size();
                final String[] labels = new String[count];
                for (int i = 0; i < count; ++i) {
                    final Contact contact = (Contact)this.contacts.elementAt(i);
                    labels[i] = contact.getDisplayName();
                    // Contacts from protocols other than the default one get the protocol label in
                    // brackets so same-named contacts can be told apart.
                    if (!contact.protocol.equals("nimbuzz")) {
                        labels[i] = contact.getDisplayName() + " (" + ImageUtil.getProtocolLabel(contact.protocol) + ")";
                    }
                }
                this.memberList.setItems(labels);
                final Vector members = this.group.getContacts();
                // Ticks every current member that is found in the snapshot; members missing from
                // it are not shown and cannot be unticked.
                for (int memberCount = members.size(), j = 0; j < memberCount; ++j) {
                    final Contact member = (Contact)members.elementAt(j);
                    final int pos = this.contacts.indexOf(member);
                    if (pos != -1) {
                        this.memberList.setChecked(pos, true);
                    }
                }
                break;
            }
            case 2: {
                this.loadGroups();
                break;
            }
        }
        switch (this.mode) {
            case 1: {
                // Left key saves the checklist through performLeftAction, right key leaves through
                // performRightAction.
                this.setLeftSoftKey(AppContext.getText((short)42));
                this.setRightSoftKey(AppContext.getText((short)8));
                break;
            }
            case 2: {
                // Without allowed, the group list gets no commands and no left key, only the right
                // key.
                if (this.allowed) {
                    final BackgroundTask[] commands = new BackgroundTask[3];
                    // Command 2 asks for a name to create a new group.
                    commands[0] = new BackgroundTask(2, AppContext.getText((short)310), null, this.allowed, false);
                    commands[1] = new BackgroundTask(false);
                    // Needs a current group whenever allowed is true. The actions entry is enabled
                    // only when that group can have a group chat or a message.
                    final boolean canChat = AppContext.getCurrentGroup().canStartChat();
                    final boolean canMessage = AppContext.getCurrentGroup().canSendMessage();
                    commands[2] = new BackgroundTask(3, AppContext.getText((short)13), null, this.allowed && (canChat || canMessage), true);
                    this.setCommands(commands);
                    this.setLeftSoftKey(AppContext.getText((short)38));
                }
                // Set in both cases, so the group list can always be left.
                this.setRightSoftKey(AppContext.getText((short)6));
                break;
            }
        }
        // Runs after mode-specific setup, so the task matches the mode just built.
        this.initFindBar();
    }
    
    public final void performLeftAction() {
        boolean isValid = true;
        switch (this.mode) {
            case 1: {
                // With nothing ticked the save is refused: a message is shown, action becomes 2
                // and the screen stays in mode 1.
                if (this.memberList.getCheckedCount() > 0) {
                    if (this.action != 12) {
                        this.controller.showDialog(3, null, AppContext.getText((short)615), this);
                    }
                    else {
                        this.controller.showDialog(3, null, AppContext.getText((short)616), this);
                    }
                    // Works out the change as two sets: members before and ticked contacts after.
                    // For example, before {a, b} and ticked {b, c} removes a, adds c and leaves b
                    // untouched, giving mods [a, c].
                    final Vector before = this.group.getContacts();
                    final Vector after = new Vector<Contact>(this.memberList.getCheckedCount());
                    final boolean[] checks = this.memberList.selection;
                    for (int j = 0; j < checks.length; ++j) {
                        if (checks[j]) {
                            // Selection index j maps to contacts element j, so the ticked contacts
                            // are rebuilt in snapshot order.
                            after.addElement(this.contacts.elementAt(j));
                        }
                    }
                    final int beforecount = before.size();
                    final int aftercount = after.size();
                    final Vector mods = new Vector<Contact>(beforecount);
                    int i = 0;
                    // i is not advanced after a removal, so the next contact is read at the same
                    // index once removeContact has dropped the current one from before.
                    while (i < before.size()) {
                        final Contact contact = (Contact)before.elementAt(i);
                        if (after.indexOf(contact) == -1) {
                            if (contact.groups.length >= 2) {
                                // The new array is one shorter than groups, so the group's name
                                // must occur exactly once among the contact's groups; every other
                                // name is copied in order.
                                final String[] newGroups = new String[contact.groups.length - 1];
                                int k = 0;
                                int z = 0;
                                while (k < contact.groups.length) {
                                    if (!contact.groups[k].equals(this.group.name)) {
                                        newGroups[z] = contact.groups[k];
                                        ++z;
                                    }
                                    ++k;
                                }
                                contact.groups = newGroups;
                            }
                            else {
                                // A contact left with no groups gets null, not an empty array.
                                contact.groups = null;
                            }
                            this.group.removeContact(contact);
                            mods.addElement(contact);
                        }
                        else {
                            ++i;
                        }
                    }
                    for (int l = 0; l < aftercount; ++l) {
                        final Contact contact = (Contact)after.elementAt(l);
                        if (before.indexOf(contact) == -1) {
                            String[] newGroups;
                            if (contact.groups != null) {
                                // Appends the group name after the existing names, for example
                                // ["x"] becomes ["x", group name]; a contact with null groups gets
                                // a one-element array.
                                newGroups = new String[contact.groups.length + 1];
                                System.arraycopy(contact.groups, 0, newGroups, 0, contact.groups.length);
                            }
                            else {
                                newGroups = new String[1];
                            }
                            newGroups[newGroups.length - 1] = this.group.name;
                            contact.groups = newGroups;
                            this.group.addContact(contact);
                            mods.addElement(contact);
                        }
                    }
                    final int changed = mods.size();
                    if (changed > 0) {
                        // Three parallel arrays, one entry per changed contact, are what
                        // saveContacts receives; unchanged members are not sent.
                        final String[] jids = new String[changed];
                        final String[] protocols = new String[changed];
                        final String[][] groups = new String[changed][];
                        for (int m = 0; m < changed; ++m) {
                            final Contact mod = (Contact)mods.elementAt(m);
                            jids[m] = mod.jid;
                            protocols[m] = mod.protocol;
                            groups[m] = mod.groups;
                        }
                        AppContext.saveContacts(jids, protocols, groups);
                    }
                }
                else {
                    isValid = false;
                    this.action = 2;
                    this.controller.showDialog(3, null, AppContext.getText((short)202), this);
                }
                // Only a successful save returns to the group list.
                if (isValid) {
                    this.mode = 2;
                    this.rebuildView();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public final void onLeftAction(final int dialogState) {
        // The dialog is closed first, then action decides what else happens.
        this.controller.goBack();
        switch (this.action) {
            case 14: {
                final Vector members = this.group.getContacts();
                final int totalCount = members.size();
                final String[] protocols = new String[totalCount];
                final String[] jids = new String[totalCount];
                final String[][] groups = new String[totalCount][];
                for (int i = 0; i < totalCount; ++i) {
                    final Contact contact = (Contact)members.elementAt(i);
                    jids[i] = contact.jid;
                    protocols[i] = contact.protocol;
                    // Each member's groups lose the deleted group's name; as in performLeftAction,
                    // the name must occur exactly once in that array.
                    if (contact.groups.length >= 2) {
                        groups[i] = new String[contact.groups.length - 1];
                        int k = 0;
                        int z = 0;
                        while (k < contact.groups.length) {
                            if (!contact.groups[k].equals(this.group.name)) {
                                groups[i][z] = contact.groups[k];
                                ++z;
                            }
                            ++k;
                        }
                        contact.groups = groups[i];
                    }
                    else {
                        // A contact with only this group keeps a null entry in groups, so
                        // saveContacts receives null for it.
                        contact.groups = null;
                    }
                }
                this.controller.showDialog(3, null, AppContext.getText((short)612), this);
                AppContext.saveContacts(jids, protocols, groups);
                // The group is removed from the shared list only after its members are saved, then
                // the current group is activated again and the list rebuilt.
                AppContext.getGroups().removeElement(this.group);
                AppContext.activateGroup(AppContext.getCurrentGroup());
                this.rebuildView();
                break;
            }
            default: {
                // Any other action, including -1, just rebuilds the view.
                this.rebuildView();
                break;
            }
        }
        // Clearing action means a later dialog close does not repeat the delete.
        this.action = -1;
    }
    
    public final void onTextInput(String input) {
        if (input != null) {
            // Names are trimmed before any check, so surrounding spaces are neither stored nor
            // counted.
            input = input.trim();
            if (input.compareTo("") != 0 && isUnreservedName(input)) {
                switch (this.action) {
                    case 2: {
                        // Names must be new; an existing group name shows message 261 and nothing
                        // is created.
                        if (AppContext.findGroup(input) == null) {
                            final ContactGroup g = new ContactGroup(input);
                            g.setLocation(AppContext.getScreenPosition().x, AppContext.getScreenPosition().y);
                            // Inserted before the last element of the shared list, so the list
                            // must not be empty; the new group then opens in the member checklist.
                            AppContext.getGroups().insertElementAt(g, AppContext.getGroups().size() - 1);
                            this.controller.navigate(1, g);
                            break;
                        }
                        this.controller.showDialog(3, null, AppContext.getText((short)261), this);
                        break;
                    }
                    case 13: {
                        final String oldName = this.group.name;
                        // Renames the group, then replaces the first matching name in each
                        // member's groups array in place, and saves all members with their updated
                        // arrays.
                        this.group.name = input;
                        final Vector members = this.group.getContacts();
                        final int count = members.size();
                        final String[] jids = new String[count];
                        final String[] protocols = new String[count];
                        final String[][] groups = new String[count][];
                        for (int i = 0; i < count; ++i) {
                            final Contact contact = (Contact)members.elementAt(i);
                            jids[i] = contact.jid;
                            protocols[i] = contact.protocol;
                            for (int j = 0; j < contact.groups.length; ++j) {
                                if (contact.groups[j].equals(oldName)) {
                                    contact.groups[j] = input;
                                    break;
                                }
                            }
                            groups[i] = contact.groups;
                        }
                        AppContext.saveContacts(jids, protocols, groups);
                        this.controller.showDialog(3, null, AppContext.getText((short)613), this);
                        this.rebuildView();
                        break;
                    }
                }
            }
            else {
                // Reached for an empty or reserved name. A name that fails isUnreservedName gets
                // message 262; any name that passes here must be empty and gets 610.
                switch (this.action) {
                    case 2:
                    case 13: {
                        if (isUnreservedName(input)) {
                            this.controller.showDialog(3, null, AppContext.getText((short)610), this);
                            break;
                        }
                        this.controller.showDialog(3, null, AppContext.getText((short)262), this);
                        break;
                    }
                }
            }
        }
        // Runs even for null input, so a cancelled editor still clears action and refreshes the
        // roster.
        this.action = -1;
        AppContext.refreshRoster();
    }
}
