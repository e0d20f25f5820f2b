/*
 * Shows a dialog-style screen whose text, items, soft keys, key actions and timeout all depend on
 * an integer state code fixed at construction. buildScreen must run before the actions. It picks
 * the message for the state and builds either a custom DialogForm, a slider or checkbox layout, or
 * a default DialogForm. It then sets the soft keys and, for a few states, schedules a
 * StateTimeoutTask on a new Timer. performLeftAction and performRightAction route key presses by
 * state to the listener, to controller navigation or to quitting the application. Package-level
 * static accessors let StateTimeoutTask read and change this screen's private state, dialog and
 * controller. The scroll and thumb methods use the dialog's own scroll values whenever it has
 * them.
 */
package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.util.Timer;
import javax.microedition.lcdui.Graphics;

public final class StateScreen
		extends BaseScreen {
	/**
	 * Static, so it is shared by every StateScreen: it holds the checkbox built by the last screen
	 * that ran buildScreen in state 76, and performLeftAction reads it back.
	 */
	private static MessageItem optionItem;
	/**
	 * Selects every branch below; only the constructors and setStateCode assign it.
	 */
	private int state;	
	private String subtitle;
	private String message;	
	/**
	 * When non-null at buildScreen time, the default dialog becomes an option list instead of a
	 * plain message.
	 */
	private String[] options;	
	private DialogListener listener;
	/**
	 * Protected rather than private because StateTimeoutTask cancels it directly through
	 * owner.timer.
	 */
	protected Timer timer;
	private RosterItem contact;
	private DialogForm dialog;
	private SliderItem slider;
	private TextBox header;
	/**
	 * Returns false for every key, so this class itself consumes none.
	 */
	public final boolean handleKeyPress(int keyCode, int gameAction) { 
		return false;
	}

	public final void onCommand(BackgroundTask command) {
	}

	public final void paintBackground(Graphics graphics) {
	}
	
	/**
	 * Sets the inherited waiting flag for states 8, 9 and 76; state 76 counts as waiting here
	 * although isWaitingState reports only 8 and 9. The constructors that assign state directly
	 * call this last, after state is set.
	 */
	private void updateForState() {
		switch (this.state) {	
		case 9:
		case 8:
		case 76:
			this.waiting = true;
			return;
		}
		this.waiting = false;
	}
		
	public StateScreen(int state, RosterItem contact, String message, String subtitle, DialogListener listener)
	{
		// The four-argument constructor turns a null subtitle into "" and calls updateForState;
		// this one only adds the listener and message afterwards.
		this(state, contact, subtitle, listener);
		this.listener = listener;
		this.message = message;
	}
	
	public StateScreen(int state, String message, String[] options, DialogListener listener) {
		// Chains through the five-argument constructor with a null contact and subtitle, so the
		// subtitle ends up "" and the message argument becomes the dialog text.
		this(state, null, message, null, listener);
		this.options = options;
	}
	
	public StateScreen(int state, DialogListener listener) {
		this.state = state;
		this.listener = listener;
		this.contact = null;
		// Unlike the other constructors, this leaves subtitle null rather than "", so the default
		// dialog in buildScreen receives a null subtitle.
		this.subtitle = null;
		updateForState();
	}
	public StateScreen(int state, RosterItem contact, String subtitle, DialogListener listener) {
		this.state = state;
		this.contact = contact;
		if (subtitle == null) {
			subtitle = "";
		}
		this.subtitle = subtitle;
		this.listener = listener;
		updateForState();
	}

	// always switches the screen to state 3, whatever value is passed
	static int setStateCode(StateScreen screen, int state) {
		screen.state = 3;
		return 3;
	}

	/**
	 * StateTimeoutTask reaches the dialog, state and controller through these static accessors
	 * because the fields are private or inherited.
	 */
	static DialogForm getDialog(StateScreen screen) {
		return screen.dialog;
	}

	static AppContext getHost(StateScreen screen) {
		return screen.controller;
	}

	static AppContext getHostRef(StateScreen screen) {
		return screen.controller;
	}

	static int getState(StateScreen screen) {
		return screen.state;
	}
	
	/**
	 * Before buildScreen has created the dialog, only the field changes, and buildScreen picks the
	 * message up later. Afterwards, the live dialog is updated too.
	 */
	public final void setMessage(String message){
		this.message = message;
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}
	public final void close() {
		// The timer is cancelled first so a pending StateTimeoutTask cannot rewrite the dialog
		// after it has been closed.
		cancelTimer();
		if (dialog != null){
			dialog.close(true);
		}
	}
	/**
	 * The Timer reference is not cleared after the cancel. A cancelled java.util.Timer cannot
	 * schedule again, so buildScreen always creates a fresh one.
	 */
	private void cancelTimer(){
		if (timer != null) {
			timer.cancel();
		}
		
	}
	public final boolean isBusy() {
		switch (state) {
		}
		return false;
	}
	/**
	 * States 66 to 69 (the slider screens and the two screens with info text) refuse to close;
	 * every other state allows it.
	 */
	public final boolean isClosable() 
	{
		switch (state)
	    {
	      case 66:
	      case 67:
	      case 68:
	      case 69:
	      return false;
	    }
	    return true;
	}
	public final boolean isWaitingState() {
		switch (state) {	
		case 9:
		case 8:
			return true;
		}
		return false;
	}	
	public final void triggerError() {
		switch (state) {
		case 9:
		case 8: 
			AppContext.getSettings();
			int length = ((Object[]) null).length;
			break;
		default: 
			break;
		}
	}	
	/**
	 * Chooses both soft-key labels from the state, passing null for a side that gets no label.
	 * States not listed leave both keys as they were.
	 */
	public final void setSoftKeys() {	
		switch (state) {
			case 1: 
			case 38:
			case 67:
			case 77:
			case 80: 
				setLeftSoftKey(null);
				setRightSoftKey(AppContext.getText((short) 8));
				return;
			case 2: 
			case 3: 
			case 40:
			case 45:
			case 49:
			case 68:
			case 69:
			case 70:
			case 78:
			case 81:
				setLeftSoftKey(AppContext.getText((short) 42));
				setRightSoftKey(null);
				return;
			case 7: 
			case 14: 
			case 43: 
			case 44: 
			case 46: 
			case 47: 
			case 48: 
			case 53: 
			case 54: 
				setLeftSoftKey(AppContext.getText((short) 68));
				setRightSoftKey(AppContext.getText((short) 41));
				return;
			case 8:
			case 9:
				setLeftSoftKey(AppContext.getText((short) 27));
				setRightSoftKey(AppContext.getText((short) 22));
				return;
			case 11: 
			case 12: 
			case 13: 
			case 74: 
				// Ends with break instead of return, but nothing follows the switch, so the effect
				// is the same.
				setLeftSoftKey(null);
				setRightSoftKey(AppContext.getText((short) 6));
				break;
			case 16: 
			case 79:
				setLeftSoftKey(null);
				setRightSoftKey(null);
				return;
			case 17:
				setLeftSoftKey(AppContext.getText((short) 68));
				setRightSoftKey(AppContext.getText((short) 22));
				return;
			case 18:
				setLeftSoftKey(null);
				setRightSoftKey(AppContext.getText((short) 8));
				return;
			case 33: 
			case 34: 
			case 82:
				setLeftSoftKey(null);
				setRightSoftKey(AppContext.getText((short) 22));
				return;
			case 66: 
				setLeftSoftKey(null);
				setRightSoftKey(AppContext.getText((short) 61));
				return;
			case 76:
			case 92:
				setLeftSoftKey(AppContext.getText((short) 42));
				setRightSoftKey(AppContext.getText((short) 8));
				return;
			case 83:
            case 87: 
            case 89:
            case 91: 
		    	// States 83, 87, 89 and 91 clear the left key and then fall through to share 86's
		    	// right label. State 86 alone keeps its left key unchanged.
		    	setLeftSoftKey(null);
		    case 86:
		    	setRightSoftKey(AppContext.getText((short) 42));
		    	return;
            case 84:
            case 90:
            	setLeftSoftKey(AppContext.getText((short) 22));
            	setRightSoftKey(AppContext.getText((short) 8));
            	return;
            case 85:
            	setLeftSoftKey(AppContext.getText((short) 22));
            	setRightSoftKey(AppContext.getText((short) 8));
            	return;
  	default: 
  		break;
		}
	}
	/**
	 * The grouped states hand the left key to the listener with the current state. States 8 and 9
	 * open different controller dialogs, and 43 navigates. Other states do nothing.
	 */
	public final void performLeftAction() {
		  switch (this.state)
		    {
		    case 2:
		    case 3:
		    case 7:
		    case 14:
		    case 17:
		    case 40:
		    case 44:
		    case 45:
		    case 46:
		    case 47:
		    case 48:
		    case 49:
		    case 53:
		    case 54:
		    case 68:
		    case 69:
		    case 70:
		    case 78:
		    case 81:
		    case 84:
		    case 85:
		    case 90:
		    case 92:
		      if (this.listener != null) {
		        this.listener.onLeftAction(this.state);
		      }
		      break;
		    case 8:
		  	  this.controller.showDialog(13, null, AppContext.getText((short) 274), null);
			  break;
		  	case 9:
		  	  this.controller.showDialog(11, null, AppContext.getText((short) 274), null);
			  break;
		    case 43:
		      this.controller.goTo((short) 2);
		    	 break;
		    case 76:
		    	// Reads the static checkbox that buildScreen created for state 76, so buildScreen
		    	// must have run first. The setting is written and the session saved only when the
		    	// checked value has changed, so repeated presses do not save again.
		    	if (AppContext.getSettings().stateCode != this.optionItem.checked) {
		    		AppContext.getSettings().stateCode = this.optionItem.checked;
		    		AppContext.saveSession();
		    	}
		    	if (this.listener != null) {
		    		this.listener.onLeftAction(this.state);
		    	}
		      break;
		    default:
		      break;
		    }
		  }
	/**
	 * States with no case here ignore the right key.
	 */
	public final void performRightAction() {
	    switch (this.state)
	    {
	    case 1:
	    case 7:
	    case 14:
	    case 18:
	    case 33:
	    case 38:
	    case 43:
	    case 44:
	    case 46:
	    case 47:
	    case 48:
	    case 53:
	    case 54:
	    case 66:
	    case 67:
	    case 77:
	    case 80:
	    case 84:
	    case 85:
	    case 90:
	    case 92:
	      // The timer is cancelled and the dialog's item hidden before the listener runs, so a
	      // timeout cannot fire into whatever the listener opens next.
	      if (this.timer != null) {
	        this.timer.cancel();
	      }
	      if ((this.dialog != null) && (this.dialog.getItem() != null)) {
	        this.dialog.getItem().hide();
	      }
	      if (this.listener != null) {
	        this.listener.onRightAction(this.state);
	      }
	      break;
	    case 11:
	      this.controller.openScreen(9, null);
	      break;
	    case 13:
	      this.controller.openScreen(8, null);
	      break;
	    case 34:
	      // State 34 first runs garbage collection and frees application resources, then falls
	      // through to quit like states 8, 9, 17 and 82.
	      System.gc();
	      Nimbuzz.freeResources();
	    case 8:
	    case 9:
	    case 17:
	    case 82:
	      Nimbuzz.quit();
	      break;
	    case 74:
	    case 76:
	      this.controller.exit();
	      break;
	    case 83:
	    case 86:
	    	// With account type 1 the screen goes back. Any other type reports the key through the
	    	// listener's left-action callback with the current state.
	    	if (AppContext.getSettings().accountType == 1) {
	    		this.controller.goBack();
	    	} else {
	    		if (this.listener != null) {
				      this.listener.onLeftAction(this.state);
				    }	
	    	}
	    	break;
	    case 87:
	    	this.controller.goTo((short) 7);
	    	break;
	    case 89:
	    case 91:
	    	if (AppContext.getSettings().accountType == 1) {
	    		this.controller.goBack();
	    	} else {
	    		this.controller.goTo((short) 7);
	    	}
	    	break;
	    }
	  }

	public final void buildScreen() {	
		// A null message falls back to text 0. The wrapped result is used only by states that the
		// switch below does not overwrite, such as 83, 86, 89 and the unlisted default-dialog
		// states.
		if (message == null) {
			message = AppContext.getText((short) 0);
		}
		String itemMessage = StringUtil.wrapText(this.bodyFont, BaseScreen.screenWidth, message);
		String dialogSubtitle = subtitle; 
		// Default sizes are the view height minus 4 and the screen width minus 5. State 84 shrinks
		// the height further for its reason label.
		int itemHeight = this.viewHeight - 4;
		int itemWidth = screenWidth - 5;
        boolean buildDefaultDialog = true;
        boolean showCancel = false;
        // Rebuilding cancels any earlier timeout so a stale task cannot act on the new dialog.
        cancelTimer();
        switch (state) {
        case 1:
        case 18:
        case 38:
        case 79:
        case 80:
        	// Only these states show a cancel option in the default dialog, and all except 38 also
        	// get a timeout below.
        	showCancel = true;
        	itemMessage = AppContext.getText((short) 552);
        	break;
        case 2:
        case 3:
        case 11:
        case 12:
        case 13:
        case 14:    	
        case 17:
        case 49:
    	case 74:
    	case 78:
    	case 92:
    		itemMessage = AppContext.getText((short) 544);
    		break;
    	case 7:
        case 43:
        case 44:
        case 46:
        case 47:
        case 48:
        case 53:
        case 54:
        	itemMessage = AppContext.getText((short) 547);
        	break;
        case 16:
        	itemMessage = AppContext.getText((short) 540);
        	break;
        case 33:
        case 34:
        case 40:
        case 70:
        	itemMessage = AppContext.getText((short) 541);
        	break;
        case 45:
        	setInfoText(StringUtil.wrapText(this.bodyFont, BaseScreen.screenWidth, AppContext.getText((short) 582)));
            itemMessage = AppContext.getText((short) 544);
          break;
        case 66:
          this.slider = new SliderItem(0, Graphics.TOP | Graphics.HCENTER, 2, 0, 6, 6, this, this.bodyFont, null, this.bodyFont.getHeight());
          this.slider.noScroll = true;
          this.slider.selectable = true;
          // The slider is selectable here and the dialog text includes the contact's display name,
          // so state 66 needs a constructor that was given a non-null contact.
          this.dialog = new DialogForm(this, screenWidth - 5, itemHeight, this.bodyFont, this.slider, 
            false, AppContext.getText((short) 546),
            AppContext.getText((short) 499, this.contact.getDisplayName()));
          addItem(this.dialog);
          buildDefaultDialog = false;
          
          break;
        case 67:
          this.slider = new SliderItem(0, Graphics.TOP | Graphics.HCENTER, 2, 0, 6, 6, this, this.bodyFont, null, this.bodyFont.getHeight());
          this.slider.noScroll = true;
          this.slider.selectable = false;
          // The text chosen here is replaced straight away, because the if below always holds in
          // this case.
          String barSubtitle = AppContext.getText((short) 543);
          String barMessage = AppContext.getText((short) 241);
          if (this.state == 67)
          {
              barSubtitle = AppContext.getText((short) 542);
              barMessage = AppContext.getText((short) 232);
            }
          // States that build their own dialog clear buildDefaultDialog so the default dialog is not
          // added on top.
          buildDefaultDialog = false;
          this.dialog = new DialogForm(this, screenWidth - 5, itemHeight, this.bodyFont, this.slider, true, barSubtitle, barMessage);
          addItem(this.dialog);
          break;
        case 68:
            setInfoText(StringUtil.wrapText(this.bodyFont, BaseScreen.screenWidth, AppContext.getText((short) 541)));
	        itemMessage = AppContext.getText((short) 544);                
	        dialogSubtitle =  AppContext.getText((short) 220);
	      break;
        case 69:
        		setInfoText(StringUtil.wrapText(this.bodyFont, BaseScreen.screenWidth, AppContext.getText((short) 541)));
               itemMessage = AppContext.getText((short) 544);
                 dialogSubtitle =  AppContext.getText((short) 222);
               break;
        case 76:
            setInfoText(StringUtil.wrapText(this.bodyFont, BaseScreen.screenWidth, AppContext.getText((short) 544)));
            this.header = new TextBox(0, Graphics.TOP | Graphics.LEFT, 4, 4, 2, 2, this, AppContext.getText((short) 263), this.bodyFont);
            addItem(this.header);
            this.optionItem = new MessageItem(0, Graphics.TOP | Graphics.LEFT, 6, 2, 2, 2, this, this.bodyFont, 1, AppContext.getText((short) 269));
            addItem(this.optionItem);
            buildDefaultDialog = false;
            break;  
          case 83:
        	  this.dialog = new DialogForm((short)2, 2, 2, this, itemWidth, itemHeight, this.bodyFont, this.options, itemMessage);
        	  buildDefaultDialog = false;
        	  addItem(this.dialog);
        	  break;
          case 84:
        	  itemMessage = AppContext.getText((short) 547);
        	  String reason = "";
        	  if (AppContext.getSettings().notifyState == 1) {
        		  reason = AppContext.getText((short) 708);
        	  }
        	  // The reason text is non-empty only when notifyState is 1. Whatever wrapping yields
        	  // shrinks the dialog by lines times font height. For example, 2 lines at a font
        	  // height of 14 shrink itemHeight by 28.
        	  String[] reasonLines = StringUtil.wrapLines(reason, this.bodyFont, itemWidth, itemWidth, true);
        	  int reasonHeight = 0;
        	  if (reasonLines.length > 0) {
        		  reasonHeight = reasonLines.length * this.bodyFont.getHeight();
        		  itemHeight -= reasonHeight;
        	  }
        	  this.dialog = new DialogForm(true, 2, 2, this, itemWidth, itemHeight, this.bodyFont, dialogSubtitle, null, false, true, null, false, itemMessage);
        	  addItem(this.dialog);
        	  TextBox reasonLabel = new TextBox(itemWidth / 2, Graphics.BOTTOM | Graphics.HCENTER, 4, 0, 2, 2, this, reason, this.bodyFont);
        	  reasonLabel.textColor = 10066329;
        	  addItem(reasonLabel);
        	  buildDefaultDialog = false;
        	  break;
          case 85:
        	  if (AppContext.getSettings().accountType == 1) {
        		  itemMessage = AppContext.getText((short) 701);
        	  } else {
        		  itemMessage = AppContext.getText((short) 700);
        	  }
        	  buildDefaultDialog = false;
		// Replaces any options given at construction with a single fixed entry.
		this.options = new String[1];
		
                this.options[0] = AppContext.getText((short) 715);
                this.dialog = new DialogForm((short)2, 2, 2, this, itemWidth, itemHeight, this.bodyFont, this.options, itemMessage);
              addItem(this.dialog);
              break;
          case 86:
        	  buildDefaultDialog = false;
              // Builds its option list from the options passed at construction, with the wrapped
              // caller message.
              this.dialog = new DialogForm((short)2, 2, 2, this, itemWidth, itemHeight, this.bodyFont, this.options, itemMessage);
              addItem(this.dialog);
              break;
          case 87:
        	  if (AppContext.getSettings().accountType != 1) {
        		  itemMessage = AppContext.getText((short) 700);
        		  // Other account types get two options: a text with the user id put in place of
        		  // {0}, and a text chosen by notifyState.
        		  String userOption= AppContext.formatText(AppContext.getText((short) 718), "{0}", AppContext.getSettings().userId); 
        		  String notifyOption;
                  if (AppContext.getSettings().notifyState == 1) {
                          notifyOption = AppContext.getText((short) 719);
                  } else {
                          notifyOption = AppContext.getText((short) 720);
                  }
                  String option[] = new String[2];
                  option[0] = userOption;
      	  		option[1] = notifyOption;      	  		
      	  	    this.dialog = new DialogForm((short)2, 2, 2, this, itemWidth, itemHeight, this.bodyFont, option, itemMessage);
        	  addItem(dialog);
        	  buildDefaultDialog = false;
        	  } else {
        		  itemMessage = AppContext.getText((short) 761);
        		  String option[] = new String[1];
      	  		option[0] = AppContext.getText((short) 762);
      	  	    this.dialog = new DialogForm((short)2, 2, 2, this, itemWidth, itemHeight, this.bodyFont, option, itemMessage);
        	  addItem(dialog);
        	  buildDefaultDialog = false;
        	  }
        	  break;
          case 89:
        	  String option[] = new String[1];
        	  option[0] = AppContext.formatText(AppContext.getText((short) 707), "{0}", AppContext.getSettings().userId);
	  		 this.dialog = new DialogForm((short)2, 2, 2, this, itemWidth, itemHeight, this.bodyFont, option, itemMessage);
        	  addItem(dialog);
        	  buildDefaultDialog = false;
        	  break;
          case 90:
        	  buildDefaultDialog = false;
              itemMessage = AppContext.getText((short) 22);
          this.dialog = new DialogForm(true, 2, 2, this, itemWidth, itemHeight, this.bodyFont, dialogSubtitle, null, false, true, null, false, itemMessage);
          addItem(this.dialog);
          
          break;
          case 91:
        	  itemMessage = AppContext.getText((short) 700);
          this.dialog = new DialogForm(true, 2, 2, this, itemWidth, itemHeight, this.bodyFont, dialogSubtitle, null, false, true, null, false, itemMessage);
          buildDefaultDialog = false;
          addItem(this.dialog);
          break;
        }
		// Reached only by states that built nothing above. Without options it makes a message
		// dialog that uses showCancel; with options it makes a list dialog.
		if (buildDefaultDialog) {
			if (this.options == null)
			      {
			        this.dialog = new DialogForm(true, 2, 2, this, itemWidth, itemHeight, this.bodyFont, dialogSubtitle, null, false, true, null, showCancel, itemMessage);
			      }
			      else
			      {
			        this.dialog = new DialogForm(true, 2, 2, this, itemWidth, itemHeight, this.bodyFont, this.options, null, null, false, itemMessage);
			      }
			      addItem(this.dialog);
		}			
		// Soft keys are set after the items exist, so the labels match the state the dialog was
		// built for.
		setSoftKeys();
		long ttl = 0L;
	    switch (this.state)
	    {
	    case 1:
	    case 18:
	    case 79:
	      ttl = AppContext.getTimeout();
	      break;
	    case 80:
	      // State 80 waits three timeouts. If getTimeout returned 10000, Timer.schedule would be
	      // given 30000 milliseconds.
	      ttl = AppContext.getTimeout() * 3;
	      break;
	    case 2:
	      ttl = AppContext.getTimeout();
	      break;
	    case 16:
	      ttl = AppContext.getTimeout();
	    }
	    // A ttl of 0 means no timer. StateTimeoutTask acts only on states 1, 18, 79 and 80, so for
	    // states 2 and 16 it just cancels the timer.
	    if (ttl != 0L)
	    {
	      this.timer = new Timer();
	      this.timer.schedule(new StateTimeoutTask(this), ttl);
	    }		
	}
	/**
	 * The dialog's scroll position replaces the base one unless there is no dialog or it is marked
	 * noScroll. getScrollRange applies the same rule.
	 */
	protected final int getScrollPosition() {
		if ((this.dialog == null) || (this.dialog.noScroll)) {
			return super.getScrollPosition();
		}
		return this.dialog.getScrollPos();
	}
	protected final int getScrollRange() {
		return ((this.dialog == null) || (this.dialog.noScroll))
				? super.getScrollRange()
				: this.dialog.getScrollSpan();
	}

	protected final void paintScrollArea(Graphics graphics, int x) {
		if ((this.dialog == null) || (this.dialog.getItem() == null)
				|| (this.dialog.noScroll)) {
			super.paintScrollArea(graphics, x);
		} else {
			// Draws the scroll track from 3 pixels below the dialog's item down to the bottom
			// margin, leaving the item's area clear.
			graphics.drawLine(x, this.top + this.dialog.getItem()
					.getHeight() + 3, x, screenHeight - this.bottomMargin);
		}
	} 

	public final int getThumbSize() {
		if ((this.dialog == null) || (this.dialog.getItem() == null)
				|| (this.dialog.noScroll)) {
			return super.getThumbSize();
		}
		// The track is the view height minus the item height minus 2, and state 83 takes 2 more. A
		// thumb size of 0 means the content fits. Otherwise the size is height squared over the
		// range, at least 1. For example, a height of 100 and a range of 400 give 25.
		int height = this.viewHeight - this.dialog.getItem().getHeight()
				- 2;
		if (this.state == 83) {
			height -= 2;
		}
		if ((getScrollRange() == 0) || (getScrollRange() <= height)) {
			return 0;
		}
		int size = height * height / getScrollRange();
		return size <= 0 ? 1 : size;
	} 

	public final int getThumbPosition() {
		if ((this.dialog == null) || (this.dialog.getItem() == null)
				|| (this.dialog.noScroll)) {
			return super.getThumbPosition();
		}
		int total = this.viewHeight - this.dialog.getItem().getHeight()
				- 2;
		// Starts at the track top used by paintScrollArea and moves by the scroll position scaled
		// from the range onto the track length.
		int pos = this.top + this.dialog.getItem()
				.getHeight() + 3
				- getScrollPosition() * total / getScrollRange();
		// Moves the thumb up one pixel when it would run past the bottom of the track.
		if (pos + this.thumbSize > screenHeight - this.bottomMargin - 1) {
			pos--;
		}
		return pos;
	}
	}
