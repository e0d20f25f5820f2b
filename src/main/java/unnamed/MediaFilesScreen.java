/*
 * Drives one screen through numbered states: a file list (20, 21), a type chooser (51), a detail
 * view for a media file (10–12) or a voice message (13–15), and a contact picker for forwarding
 * (50). Each handler changes state, then calls updateFindBar and rebuildView, which runs
 * buildScreen again to set the soft keys and lay out the items. Opening a file from the list saves
 * the list, its state and the chosen index in previousItems, returnState and selectedIndex, and
 * navigateBack uses them to return. Delete, play and forward go through controller dialogs whose
 * result codes come back to onLeftAction, onRightAction and onServerResult.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaFilesScreen extends BaseScreen implements SelectListener, MenuListener, DialogListener, ScreenListener, PlayerListener {
    /**
     * The files shown in list states 20 and 21; row indexes of fileList index straight into this
     * vector.
     */
    private Vector items;
    /**
     * The file shown in a detail state, and the item forwarded when the picker was opened from
     * one.
     */
    private AppContext currentItem;
    /**
     * The last file opened from the list; buildScreen matches its id to put the focus back on that
     * row.
     */
    private AppContext selectedItem = null;
    private Contact[] contacts;
    /**
     * Current screen state; each handler branches on it and buildScreen lays out the view for it.
     */
    private int state;
    private MemberList fileList;
    private MessageItem playButton;
    private MessageItem saveButton;
    private MessageItem deleteButton;
    private MessageItem voiceDeleteButton;
    private MessageItem forwardButton;
    /**
     * The voice state (13–15) last built; restoreState returns to it from state 42.
     */
    private int savedState;
    /**
     * The list state (20 or 21) a file was opened from, used to go back to the list.
     */
    private int returnState;
    /**
     * Row of the opened file in previousItems; onLeftAction removes that row after a delete.
     */
    private int selectedIndex;
    /**
     * The list vector as it was when a file was opened; navigateBack puts it back into items.
     */
    private Vector previousItems;
    /**
     * Contact handed to the four-argument constructor; navigateBack reopens it from states 11 and
     * 14 when presetIndex is set.
     */
    private TagElement presetContact = null;
    private int presetIndex = -1;
    /**
     * Set when dialog 67 is confirmed with the right action and read by flushClear.
     */
    private boolean clearPending = false;
    /**
     * Key passed to AppContext.setSaveFlag when dialog 67 is confirmed.
     */
    private String storageKey = "NFTGIBBF";
    private MemberList contactList;
    private MemberList typeList;
    /**
     * State the contact picker (50) was entered from; both the picker's back action and sendTo
     * return to it.
     */
    private int previousState;
    /**
     * Per-type list icons in the order image, audio, video, voice, filled once by loadIcons.
     */
    private Image[] icons;

    /**
     * Returns false for every key, so no key is handled by this screen.
     */
    public final boolean handleKeyPress(int keyCode, int gameAction) {
        return false;
    }

    public final void buildScreen() {
        // First switch sets soft keys per state, second adds the items; states without a case,
        // such as 42, keep their current layout.
        switch(this.state) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            setLeftSoftKey(null);
            setRightSoftKey(AppContext.getText((short)6));
            break;
          case 20:
          case 21:
            // The left key is offered only when there is a file to delete, matching the checks in
            // performLeftAction.
            if(this.items != null && this.items.size() > 0)
                setLeftSoftKey(AppContext.getText((short)15));
            setRightSoftKey(AppContext.getText((short)6));
            break;

          case 50:
            setLeftSoftKey(AppContext.getText((short)51));
            setRightSoftKey(AppContext.getText((short)6));
            break;
          case 51:
            setLeftSoftKey(null);
            setRightSoftKey(AppContext.getText((short)6));
            break;
        }
        // Items are only added here, so callers go through rebuildView to build the screen again.
        switch(this.state) {
        case 10:
        case 11:
        case 12:
            setTitle(StringUtil.wrapText(super.titleFont, screenWidth, AppContext.getText((short)526)));
            // A blank label skips the display name, and a null result becomes "", so mediaName is never
            // null below.
            String mediaName = "";
            if(!StringUtil.isBlank(this.currentItem.label))
                mediaName = this.currentItem.getDisplayName();
            if(mediaName != null) {
                if(mediaName.equals(""))
                    mediaName = "";
            } else {
                mediaName = "";
            }
            // With no name line, the id line takes the top gap of 6 so the first line starts at
            // the same offset.
            int idGapTop = 0;
            // States 11 and 12 always show text 234 formatted with the name, even when the name is
            // empty.
            if(this.state == 11 || this.state == 12) {
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 6, 0, 2, 2, this, AppContext.getText((short)234, mediaName), super.bodyFont));
            } else
                if(!mediaName.equals("")) {
                    addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 6, 0, 2, 2, this, AppContext.getText((short)243) + " " + mediaName, super.bodyFont));
                } else {
                    idGapTop = 6;
                }
            addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, idGapTop, 0, 2, 2, this, AppContext.getText((short)235, this.currentItem.id), super.bodyFont));
            // Whole kilobytes by integer division, so 5000 bytes shows 4 and anything under 1024
            // shows 0.
            String sizeKb = Long.toString(this.currentItem.size / 1024L);
            addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, AppContext.getText((short)239, sizeKb), super.bodyFont));
            if(this.currentItem.sender != null && !this.currentItem.sender.equals(""))
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, AppContext.getText((short)228) + ": " + this.currentItem.sender, super.bodyFont));
            // Button order on screen is play, forward, delete; onFire checks isSelected on each
            // one in that order.
            this.playButton = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 4, 2, this, ImageUtil.createFont(super.bodyFont.getFace(), Font.STYLE_UNDERLINED, super.bodyFont.getSize()), null, null, null, AppContext.getText((short)331));
            this.playButton.enabled = true;
            addItem(this.playButton);
            this.forwardButton = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 4, 2, this, ImageUtil.createFont(super.bodyFont.getFace(), Font.STYLE_UNDERLINED, super.bodyFont.getSize()), null, null, null, AppContext.getText((short)335));
            this.forwardButton.enabled = true;
            addItem(this.forwardButton);
            this.deleteButton = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 4, 2, this, ImageUtil.createFont(super.bodyFont.getFace(), Font.STYLE_UNDERLINED, super.bodyFont.getSize()), null, null, null, AppContext.getText((short)325));
            this.deleteButton.enabled = true;
            addItem(this.deleteButton);
            addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short)255), super.bodyFont));
            break;

        case 13:
        case 14:
        case 15:
            // Remembered so that returning from state 42 through restoreState rebuilds this same
            // voice view.
            this.savedState = this.state;
            setTitle(StringUtil.wrapText(super.titleFont, screenWidth, AppContext.getText((short)527)));
            String voiceName = "";
            if(!StringUtil.isBlank(this.currentItem.label))
                voiceName = this.currentItem.getDisplayName();
            if(voiceName != null) {
                if(voiceName.equals(""))
                    voiceName = "";
            } else {
                voiceName = "";
            }
            int durationGapTop = 0;
            if(!voiceName.equals("")) {
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 6, 0, 2, 2, this, AppContext.getText((short)243) + " " + voiceName, super.bodyFont));
            } else {
                durationGapTop = 6;
            }
            addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, durationGapTop, 0, 2, 2, this, AppContext.getText((short)233, String.valueOf(this.currentItem.duration)), super.bodyFont));
            addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, AppContext.getText((short)231, this.currentItem.date), super.bodyFont));
            if(this.currentItem.sender != null && !this.currentItem.sender.equals(""))
                addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 0, 0, 2, 2, this, AppContext.getText((short)228) + ": " + this.currentItem.sender, super.bodyFont));
            this.saveButton = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 4, 2, this, ImageUtil.createFont(super.bodyFont.getFace(), Font.STYLE_UNDERLINED, super.bodyFont.getSize()), null, null, null, AppContext.getText((short)330));
            this.saveButton.enabled = true;
            addItem(this.saveButton);
            this.voiceDeleteButton = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 0, 0, 4, 2, this, ImageUtil.createFont(super.bodyFont.getFace(), Font.STYLE_UNDERLINED, super.bodyFont.getSize()), null, null, null, AppContext.getText((short)325));
            this.voiceDeleteButton.enabled = true;
            addItem(this.voiceDeleteButton);
            addItem(new TextBox(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, AppContext.getText((short)255), super.bodyFont));
            break;
    
        case 20:
        case 21:
            // With no items nothing is added, and the break leaves selectable unchanged.
            if(this.items != null) {
                setTitle(StringUtil.wrapText(super.titleFont, screenWidth, AppContext.getText((short)530)));
                if(this.icons == null)
                    loadIcons();
                String labels[] = new String[this.items.size()];
                int focusRow = -1;
                String subtitles[] = new String[this.items.size()];
                int iconIndexes[] = new int[this.items.size()];
                for(int i = 0; i < this.items.size(); i++) {
                    AppContext item = (AppContext)this.items.elementAt(i);
                    if(item != null) {
                        String text = "";
                        // Only files with a label get a name line; the prefix is added only when
                        // the display name is not blank.
                        if(item.label != null && !item.label.equals("")) {
                            text = item.getDisplayName();
                            if(!StringUtil.isBlank(text))
                                text = AppContext.getText((short)243) + " " + text;
                        }
                        // Voice messages get a second line such as "12 s - " followed by the date.
                        if(item.mediaType != null && item.mediaType.equals("voicemessage"))
                            text = text + "\n" + item.duration + " s - " + item.date;
                        labels[i] = text;
                        // Rows whose sender is null keep a null subtitle.
                        if(item.sender != null)
                            subtitles[i] = AppContext.getText((short)228) + ": " + item.sender;
                        // iconIndex stays -1 when the media type matches none of the four names. mediaType
                        // must be non-null, since hashCode is called on it directly.
                        byte iconIndex = -1;
                        String type = item.mediaType;
                        byte typeIndex = -1;
                        // icon index per media type
                        switch(type.hashCode()) {
                        // Each case confirms the exact name with equals after the hash matches, so
                        // only the four names set typeIndex.
                        case 93166550: 
                            if(type.equals("audio"))
                                typeIndex = 1;
                            break;

                        case 100313435: 
                            if(type.equals("image"))
                                typeIndex = 0;
                            break;

                        case 112202875: 
                            if(type.equals("video"))
                                typeIndex = 2;
                            break;

                        case 1820276616: 
                            if(type.equals("voicemessage"))
                                typeIndex = 3;
                            break;
                        }
                        // typeIndex maps one to one onto iconIndex, and both follow the slot order
                        // filled by loadIcons.
                        switch(typeIndex) {
                        case 1:
                            iconIndex = 1;
                            break;

                        case 2:
                            iconIndex = 2;
                            break;

                        case 3:
                            iconIndex = 3;
                            break;

                        case 0:
                            iconIndex = 0;
                            break;
                        }
                        iconIndexes[i] = iconIndex;
                        // Ids compared with compareTo, so the row with the same id text as the
                        // last opened file gets the focus.
                        if(this.selectedItem != null && item.id.compareTo(this.selectedItem.id) == 0)
                            focusRow = i;
                    }
                }
                // The list draws from the shared icons array through per-row indexes, so loadIcons
                // must have run first.
                this.fileList = new MemberList(screenWidth, super.viewHeight, 2, this, ImageUtil.loadImage("file"), this.icons, iconIndexes, super.bodyFont);
                this.fileList.subtitles = subtitles;
                this.fileList.setItems(labels);
                addItem(this.fileList);
                if(focusRow != -1) {
                    this.fileList.focusIndex = focusRow;
                    this.fileList.repaint();
                }
                // True when the list has at least one row, since subtitles has one entry per item.
                super.selectable = subtitles.length > 0;
                // Returns early so the states that fall through to the break don't skip setting
                // selectable.
                return;
            }
            break;

        case 50:
            setTitle(StringUtil.wrapText(super.titleFont, screenWidth, AppContext.getText((short)528)));
            if(this.contacts != null) {
                // Rows follow the contacts array order, which getSelectedContacts relies on to map
                // checked rows back to contacts.
                this.contactList = new MemberList(screenWidth, super.viewHeight, 4, this, 1, super.bodyFont);
                addItem(this.contactList);
                this.contactList.setHeader(AppContext.getText((short)242), super.bodyFont);
                String labels[] = new String[this.contacts.length];
                for(int k = 0; k < labels.length; k++) {
                    Contact contact = this.contacts[k];
                    labels[k] = contact.getDisplayName();
                    // Contacts on other protocols get the protocol label appended in parentheses
                    // so they can be told apart.
                    if(!contact.protocol.equals("nimbuzz"))
                        labels[k] = labels[k] + " (" + ImageUtil.getProtocolLabel(contact.protocol) + ")";
                }
                this.contactList.setItems(labels);
            }
            break;

        case 51:
            setTitle(StringUtil.wrapText(super.titleFont, screenWidth, AppContext.getText((short)530)));
            // loadIcons returns at once if icons already exist, so rebuilding this state does not
            // load the images again.
            loadIcons();
            // Row 0 has no icon; rows 1–4 use the voice, audio, video and image icons, matching
            // the labels below and the mapping in onFire.
            int iconIndexes[] = {
                -1, 3, 1, 2, 0
            };
            typeList = new MemberList(screenWidth, super.viewHeight, 2, this, ImageUtil.loadImage("file"), icons, iconIndexes, super.bodyFont);
            addItem(typeList);
            String labels[] = {
                AppContext.getText((short)257), AppContext.getText((short)67), AppContext.getText((short)251), AppContext.getText((short)253), AppContext.getText((short)252)
            };
            typeList.setItems(labels);
            break;
        }
    }

    public final void onFire() {
        // List states open the focused file; every other state acts on its own buttons or rows.
        if(this.state != 20 && this.state != 21) {
            if(this.state == 51) {
                if(this.typeList != null)
                    switch(typeList.focusIndex) {
                    case 4:
                        super.controller.label = "image";
                        super.controller.setListener(this);
                        break;

                    case 2:
                        super.controller.label = "audio";
                        super.controller.setListener(this);
                        break;

                    case 3:
                        super.controller.label = "video";
                        super.controller.setListener(this);
                        break;

                    case 1:
                        super.controller.label = "voicemessage";
                        super.controller.setListener(this);
                        break;

                    case 0:
                        super.controller.label = "all";
                        super.controller.setListener(this);
                        break;
                    }
            } else
                if(isAudioState()) {
                    if(this.playButton != null && playButton.isSelected()) {
                        // navigateBack runs before the play dialog, so the screen is already back
                        // on the list or the previous screen when dialog 1 is answered.
                        navigateBack();
                        // onRightAction clears the connection listener when dialog 1 is closed.
                        super.controller.showDialog(1, null, AppContext.getText((short)278), this);
                        AppContext.getConnection().setListener(this);
                        AppContext.markRead(this.currentItem.id);
                    } else
                    if(this.deleteButton != null && deleteButton.isSelected())
                        super.controller.showDialog(7, null, AppContext.getText((short)268, this.currentItem.id), this);
                    else
                        if(this.forwardButton != null && forwardButton.isSelected()) {
                            // Switches to the contact picker (50). previousState records where to
                            // return and tells performLeftAction which item to forward.
                            contacts = AppContext.getRoster().getContacts();
                            previousState = state;
                            state = 50;
                            updateFindBar();
                            rebuildView();
                        }
                } else
                    if(isVoiceState() && saveButton != null && saveButton.isSelected()) {
                        // Shows a message only; nothing is saved here.
                        super.controller.showMessage(AppContext.getText((short)495), false, false);
                    } else
                        if(isVoiceState() && voiceDeleteButton != null && voiceDeleteButton.isSelected()) {
                            String args[] = {
                                currentItem.label, currentItem.date
                            };
                            // Voice deletes are confirmed with the label and date rather than the
                            // id.
                            super.controller.showDialog(7, null, AppContext.getText((short)494, args), this);
                        }
        } else
        if(this.fileList != null && this.items != null && this.items.size() > 0) {
            selectedIndex = fileList.focusIndex;
            // A focus of -1 means no row is focused, so nothing opens.
            if(selectedIndex != -1) {
                currentItem = (AppContext)items.elementAt(selectedIndex);
                // Plays using the item key before the detail view is built.
                AppContext.playMedia(6, currentItem.key, true);
                // Saves the list state, the vector and the item so navigateBack and the next list
                // build can return to the same row.
                returnState = state;
                previousItems = items;
                selectedItem = currentItem;
                // A null mediaType opens the media view (10), not the voice view.
                if(currentItem.mediaType != null && currentItem.mediaType.equals("voicemessage"))
                    state = 13;
                else
                    state = 10;
                updateFindBar();
                rebuildView();
            }
        }
    }

    public final void performLeftAction() {
        switch(state) {
        case 20:
        case 21:
            // Opens the confirm dialog with result 7; the delete itself is done in onLeftAction.
            if(this.fileList != null) {
                int row = fileList.focusIndex;
                if(this.items != null && this.items.size() > 0 && row != -1) {
                    AppContext item = (AppContext)items.elementAt(row);
                    // mediaType is read without a null check, so each listed item needs one.
                    if(item.mediaType.equals("voicemessage")) {
                        String args[] = {
                            item.label, item.date
                        };
                        super.controller.showDialog(7, null, AppContext.getText((short)494, args), this);
                    } else {
                        super.controller.showDialog(7, null, AppContext.getText((short)268, item.id), this);
                    }
                }
            }
            break;
        case 50:
            if(this.contactList != null) {
                int checkedCount = contactList.getCheckedCount();
                // With nothing checked, a message is shown and the picker stays open.
                if(checkedCount == 0) {
                    super.controller.showMessage(AppContext.getText((short)202), true, false);
                    return;
                }
                // Opened from a media detail view, the forwarded item is currentItem; otherwise it
                // is the focused row of the file list.
                if(this.previousState == 10 || this.previousState == 11 || this.previousState == 12) {
                    sendTo(checkedCount, this.currentItem);
                } else
                    if(this.fileList != null) {
                        int row = fileList.focusIndex;
                        if(this.items != null && this.items.size() > 0 && row != -1) {
                            AppContext item = (AppContext)this.items.elementAt(row);
                            sendTo(checkedCount, item);
                        }
                    }
            }
            break;
        }
    }

    public final void onServerResult(MenuEvent event, int code) {
        switch(code) {
        case 3:
            // Result 3 is handled by the first matching check: save, reject, then contact.
            if(AppContext.isSaveCommand(event)) {
                super.controller.sender = AppContext.getDialogText(event);
                super.controller.showDialog(53, null, AppContext.getText((short)270), super.controller);
                return;
            }
            if(AppContext.isRejectCommand(event)) {
                super.controller.showMessage(AppContext.getText((short)276), false, false);
                return;
            }
            if(AppContext.isContactCommand(event)) {
                // Forwarding from a media detail view returns to the list or previous screen
                // before the history entry is written.
                if(isAudioState())
                    navigateBack();
                // Reads the picker built in state 50, so contactList must still hold the checks
                // made for this forward.
                int checkedCount = contactList.getCheckedCount();
                Contact recipients[] = getSelectedContacts(checkedCount);
                String jid = "group";
                String name;
                // One recipient uses its own jid and name; several share the jid "group" and text
                // 200 as name.
                if(recipients.length <= 1) {
                    jid = recipients[0].jid;
                    name = recipients[0].getDisplayName();
                } else {
                    name = AppContext.getText((short)200);
                }
                TagElement peer = new TagElement(0, jid, name, null, true);
                AppContext.addHistoryEntry(2, peer, AppContext.getText((short)384, currentItem.id));
                super.controller.showMessage(AppContext.getText((short)280), false, false);
                return;
            }
            break;
        case 4:
            // Result 4 shows text 647 when it is a grant, or when getErrorCode is 10 or 1, after
            // which flushClear and navigateBack run first.
            if(AppContext.isGrantCommand(event)) {
                super.controller.showMessage(AppContext.getText((short)647), true, false);
            } else
                if(AppContext.getErrorCode((PendingMessage)event) == 10 || AppContext.getErrorCode((PendingMessage)event) == 1) {
                    flushClear();
                    navigateBack();
                    super.controller.showMessage(AppContext.getText((short)647), true, false);
                }
            break;
        }
    }

    public final void onLeftAction(int dialogState) {
        // Dialog 1, the play dialog, never leads to a delete.
        if(dialogState != 1)
            if(isAudioState() || isVoiceState()) {
                // Only states 10 and 13 were opened from the list, so only they remove the row at
                // selectedIndex from previousItems.
                if(this.state == 10 || this.state == 13) {
                    if(this.previousItems != null)
                        previousItems.removeElementAt(selectedIndex);
                }
                // Kept before navigateBack, which can set currentItem to null when the list is
                // empty.
                AppContext item = this.currentItem;
                // The list is rebuilt without the removed row, so deleting row 2 of 3 returns to a
                // list of 2.
                navigateBack();
                super.controller.showDialog(79, null, AppContext.getText((short)277), this);
                AppContext.getConnection().setListener(this);
                AppContext.deleteItem(item.id);
            } else
            if(this.state == 20 || this.state == 21) {
                // Only result 7, the confirm dialog opened from performLeftAction, deletes from the
                // list. The entry is removed locally before the redraw so the list shrinks at
                // once.
                if(dialogState == 7 && this.fileList != null) {
                    int row = fileList.focusIndex;
                    if(this.items != null && row != -1) {
                        AppContext item = (AppContext)items.elementAt(row);
                        items.removeElementAt(row);
                        AppContext.getConnection().setListener(this);
                        AppContext.deleteItem(item.id);
                        super.controller.showDialog(79, null, AppContext.getText((short)277), this);
                        rebuildView();
                    }
                }
            }
    }

    public final void onRightAction(int dialogState) {
        switch(dialogState) {
        // Dialog 67 sets the clear flag and save flag, then still runs the state switch below.
        case 67:
            clearPending = true;
            AppContext.setSaveFlag(storageKey, true);
            flushClear();
            break;
        // Dialog 18, the forward progress dialog from sendTo, closes without changing the screen.
        case 18:
            return;
        }
        switch(state) {
        case 11:
        case 12:
        case 14:
        case 15:
            navigateBack();
            break;
        case 42:
            // State 42 goes back to savedState only when the closed dialog is 66.
            if(dialogState == 66) {
                if(state == 42 && dialogState == 66)
                    restoreState();
            }
            break;
        // States 10 and 13 go straight back to the list state; items still holds the list, since
        // onFire left it unchanged.
        case 10:
        case 13:
            state = returnState;
            updateFindBar();
            rebuildView();
            break;
        }
        // Dialog 1 is the play dialog whose connection listener was set in onFire.
        if(dialogState == 1)
            AppContext.getConnection().setListener(null);
        super.controller.refreshScreen();
    }

    private void navigateBack() {
        // Back to the saved list if it still has rows; an empty list, for example after deleting
        // its last file, drops the item and leaves the screen.
        if(this.state == 10 || this.state == 13) {
            items = previousItems;
            if(this.items != null && items.size() > 0) {
                state = returnState;
                updateFindBar();
                rebuildView();
                return;
            }
            currentItem = null;
            items = null;
            super.controller.goBack();
        } else
        if(this.state == 11 || this.state == 14) {
            // States 11 and 14 go to the contact passed to the four-argument constructor, or show
            // error 8 if none was passed.
            if(this.presetIndex != -1)
                super.controller.openContact(presetIndex, presetContact);
            else
                super.controller.showError(8);
        } else
        if(this.state == 12 || this.state == 15)
            super.controller.goBack();
    }

    public final void performRightAction() {
        switch(state) {
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            navigateBack();
            break;
        // The right key in the list opens the type chooser.
        case 20:
        case 21:
            state = 51;
            updateFindBar();
            rebuildView();
            break;
        case 50:
            // Back to the detail or list state the picker was opened from.
            state = previousState;
            updateFindBar();
            rebuildView();
            break;
        case 51:
            super.controller.goBack();
            break;
        }
    }

    private void restoreState() {
        state = savedState;
        updateFindBar();
        rebuildView();
    }

    /**
     * Recipients are read before the state change so the checked rows of contactList are used.
     */
    private void sendTo(int count, AppContext item) {
        Contact recipients[] = getSelectedContacts(count);
        if(item != null) {
            // Leaves the picker before the progress dialog 18 appears; closing that dialog does
            // nothing more.
            state = previousState;
            updateFindBar();
            rebuildView();
            super.controller.showDialog(18, null, AppContext.getText((short)279), this);
            AppContext.getConnection().setListener(this);
            AppContext.forwardTo(recipients, item.id);
        }
    }

    /**
     * Detail or list screen for one item, with no list to return to unless one is given later.
     */
    public MediaFilesScreen(int initialState, AppContext item) {
        state = initialState;
        currentItem = item;
        updateFindBar();
        super.selectable = true;
    }

    /**
     * List screen: files fill items, and contactChoices can be offered for forwarding.
     */
    public MediaFilesScreen(int initialState, Vector files, Contact contactChoices[]) {
        state = initialState;
        items = files;
        contacts = contactChoices;
        updateFindBar();
        super.selectable = true;
    }

    /**
     * Detail screen opened from a contact; navigateBack from states 11 and 14 returns to that
     * contact.
     */
    public MediaFilesScreen(int initialState, AppContext item, TagElement contact, int contactIndex) {
        this(initialState, item);
        presetContact = contact;
        presetIndex = contactIndex;
    }

    private void loadIcons() {
        // Slots follow the typeIndex order in buildScreen: 0 image, 1 audio, 2 video, 3 voice.
        if(this.icons == null) {
            icons = new Image[4];
            icons[0] = ImageUtil.loadImage("filesimage");
            icons[1] = ImageUtil.loadImage("filessound");
            icons[2] = ImageUtil.loadImage("filesvideo");
            icons[3] = ImageUtil.loadImage("filesvoice");
        }
    }

    /**
     * Each call shifts viewHeight by one item height of the task. onFindBarHidden undoes onFindBarShown, so
     * unpaired calls leave the height off.
     */
    public final synchronized void onFindBarShown() {
        super.viewHeight -= super.task.getItemHeight();
        if(this.contactList != null)
            contactList.setViewHeight(super.viewHeight);
    }

    public final synchronized void onFindBarHidden() {
        super.viewHeight += super.task.getItemHeight();
        if(this.contactList != null) {
            contactList.setViewHeight(super.viewHeight);
            // Scrolls the contact list back to the top once the bar is gone and the list has its
            // full height again.
            contactList.setScrollOffset(0);
            contactList.repaint();
        }
    }

    /**
     * Focuses the first contact row whose text matches label; with no match nothing changes.
     */
    public final synchronized void selectItem(String label) {
        if(this.contactList != null) {
            String labels[] = contactList.getItems();
            if(labels != null) {
                int idx = StringUtil.indexOf(labels, label);
                if(idx != -1) {
                    contactList.focusIndex = idx;
                    contactList.repaint();
                    AppContext.refresh();
                }
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Only state 42 reacts; end of media returns to the voice view saved in savedState.
        if(event.equals("endOfMedia") && state == 42) {
            restoreState();
            super.controller.refreshScreen();
        }
    }

    private boolean isVoiceState() {
        // States 13–15 show a voice message, with the save and delete buttons.
        return state == 13 || state == 14 || state == 15;
    }

    private boolean isAudioState() {
        // States 10–12 show a media file, with the play, forward and delete buttons.
        return state == 10 || state == 11 || state == 12;
    }

    public final boolean isInteractive() {
        // Every state built by buildScreen is interactive; any other state, such as 42, is not.
        switch(this.state) {
        case 20:
        case 21:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 50:
        case 51:
            return true;
        }
        return false;
    }

    public final boolean isSelectable() {
        switch(state) {
        // Returns true in every state.
        default:
            return true;
        }
    }

    public final boolean canNavigateBack() {
        return true;
    }

    public final void onCommandEvent(PendingMessage message) {
    }

    public final void onCommand(BackgroundTask command) {
    }

    public final void onNotify(Graphics graphics) {
    }

    private void flushClear() {
        if(!clearPending)
            return;
    }

    protected final int getScrollPosition() {
        // List states read the list built for them and return 0 if it has not been built yet;
        // other states use the base scroll.
        if(state == 20 || state == 21) {
            if(fileList != null)
                return fileList.getScrollPos();
        } else
        if(state == 50) {
            if(contactList != null)
                return contactList.getScrollPos();
        } else
        if(state == 51) {
            if(typeList != null)
                return typeList.getScrollPos();
        } else
        {
            return super.getScrollPosition();
        }
        return 0;
    }

    public static void clearCache() {
    }

    public static void resetState() {
    }

    protected final int getScrollRange() {
        // Same state split as getScrollPosition, returning the list span or 0 when the list is
        // missing.
        if(state == 20 || state == 21) {
            if(fileList != null)
                return fileList.getScrollSpan();
        } else
        if(state == 50) {
            if(contactList != null)
                return contactList.getScrollSpan();
        } else
        if(state == 51) {
            if(typeList != null)
                return typeList.getScrollSpan();
        } else
        {
            return super.getScrollRange();
        }
        return 0;
    }

    public static void releaseResources() {
    }

    private void updateFindBar() {
        // Only the contact picker (50) uses the find bar; its task is created once and turned off
        // in every other state.
        switch(this.state) {
        default:
            if(super.task != null)
                super.task.setActive(false);
            break;
        case 50:
            if(super.task == null)
                super.task = new BackgroundTask(1, super.bodyFont, super.caption, this);
            super.task.setActive(true);
            break;
        }
    }

    /**
     * The caller passes the count of checked rows, and exactly that many slots are allocated and
     * filled in list order. If more flags are set than count, this throws
     * ArrayIndexOutOfBoundsException; if fewer, the tail stays null. checked.length must not exceed
     * contacts.length.
     */
    private Contact[] getSelectedContacts(int count) {
        boolean checked[] = contactList.selection;
        Contact selected[] = new Contact[count];
        int k = 0;
        for(int j = 0; j < checked.length; j++)
            if(checked[j]) {
                // Row j of the picker was built from contacts[j], so the checked flag index maps
                // straight to the contact.
                selected[k] = contacts[j];
                k++;
            }

        return selected;
    }


}
