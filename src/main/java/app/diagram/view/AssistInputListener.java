/*
 * Connects the Swing text component that edits a diagram node in place to its content-assist
 * popup, the AssistHost held in assist. Key presses move through or dismiss the popup. Key
 * releases commit or swap in the selected item, and open or close the popup as the word at the
 * caret matches. Caret moves refresh the listed items. Document inserts and input-method text
 * schedule a grow-only resize on the event queue, and gaining focus scales font and size by the
 * diagram zoom and sets caret or selection from the popup state. installListeners registers the
 * listeners only with attached true, the popup paths stay off until setAssist has been called, and
 * savedCaret carries the caret from an item replacement to the next focus gain.
 */
package app.diagram.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import common.ComponentHost;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.widget.Widget;
import net.dalvavo.jomt.jview.DiagramView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AssistInputListener extends EditableNodeBase implements ItemCommitter, FocusListener, InputMethodListener, KeyListener, CaretListener, DocumentListener {
	/**
	 * Set on each key press to whether it was Enter, so keyReleased acts on an Enter release only
	 * when the press also reached this listener.
	 */
	private boolean enterPressed = false;

	private static final Logger logger = LoggerFactory.getLogger(AssistInputListener.class);

	public AssistInputListener() {
		super();
	}

	public AssistInputListener(Widget widget, Area bounds) {
		super(widget, bounds);
	}

	@Override
	public void repositionPopup(double x, double y, double width, double height) {
		super.repositionPopup(x, y, width, height);

		if (!isAssistActive()) {
			return;
		}

		// Only a popup below the field follows the node, placed 2 units under the node's bottom
		// edge; for example y 100 and height 20 put it at y 122.
		if (ContentAssistKinds.BELOW == assist.getPopupSide()) {
			assist.moveTo(x, y + getHeight() + 2.0d);
		}
	}

	/**
	 * Repaints the hosted component only when a holder is set, the component is displayable and it
	 * is lightweight; otherwise it does nothing.
	 */
	public void repaintIfLightweight() {
		if (null == holder) {
			return;
		}

		Component component = holder.getComponent();
		if (!component.isDisplayable()) {
			return;
		}

		if (!JComponent.isLightweightComponent(component)) {
			return;
		}
		component.repaint();
	}

	@Override
	public void installListeners(EditorHandle handle) {
		super.installListeners(handle);
		final JTextComponent textComponent = (JTextComponent) getHost().getComponent();

		// Each listener is removed before it is added, so repeated calls with attached true leave
		// one registration of each instead of duplicates.
		if (attached) {
			textComponent.removeInputMethodListener(this);
			textComponent.addInputMethodListener(this);
			logger.debug("addDocumentListener listener = {}", this);
			textComponent.getDocument().removeDocumentListener(this);
			textComponent.getDocument().addDocumentListener(this);
			// Caret tracking stays off during setup and is added back last, so the select-all and
			// caret changes below fire no item refresh.
			removeCaretTracking();

			textComponent.removeFocusListener(this);
			textComponent.addFocusListener(this);
			// Focus traversal keys are turned off so Tab reaches keyReleased, where it commits the
			// selected item instead of moving focus.
			textComponent.setFocusTraversalKeysEnabled(false);
			// Focus is requested on the event queue, after the current event has been handled.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					textComponent.requestFocusInWindow();
				}
			});

			// Select-all is skipped while the popup is open, so typed text does not replace the
			// whole field mid-completion. A caret saved by an earlier edit is not restored in this
			// one.
			savedCaret = -1;
			if (selectAllOnAttach && (!isAssistActive() || AssistState.ACTIVE != assist.getState())) {
				// A NullPointerException here is logged and swallowed, so attaching still goes on
				// to show the caret and register caret tracking.
				try {
					textComponent.selectAll();
				} catch (NullPointerException e) {
					logger.error("error has occurred.", e);
				}
			}

			textComponent.getCaret().setVisible(true);
			textComponent.getCaret().setSelectionVisible(true);
			// Passing null is enough, since insertUpdate ignores its event and only schedules a
			// resize to the current text.
			insertUpdate(null);

			addCaretTracking();
		} else {
			textComponent.removeInputMethodListener(this);
			logger.debug("removeDocumentListener listener = {}", this);
			textComponent.getDocument().removeDocumentListener(this);
			removeCaretTracking();
			textComponent.removeFocusListener(this);
		}
	}

	/**
	 * Removes the same listeners as the detached branch of installListeners, whatever attached is.
	 */
	@Override
	public void uninstallListeners(EditorHandle handle) {
		super.uninstallListeners(handle);
		JTextComponent textComponent = (JTextComponent) getHost().getComponent();
		textComponent.removeInputMethodListener(this);
		logger.debug("removeDocumentListener listener = {}", this);
		textComponent.getDocument().removeDocumentListener(this);
		removeCaretTracking();
		textComponent.removeFocusListener(this);
	}

	// KeyListener																			KeyListener
	@Override
	public void keyTyped(KeyEvent e) {
		logger.trace("keyTyped: e = {}", e);
		// Key events go on to the parent only when it is an AssistContainer; any other parent gets
		// nothing.
		Container parent = getHost().getComponent().getParent();
		if (parent != null && parent instanceof AssistContainer) {
			((AssistContainer) parent).processKeyEvent(e);
		}
	}


	@Override
	public void keyPressed(KeyEvent event) {
		logger.trace("keyPressed: e = {}", event);
		enterPressed = (KeyEvent.VK_ENTER == event.getKeyCode());

		if (isAssistActive()) {
			// With the popup open, Up, Down, Page Up and Page Down move its selection and are
			// consumed, so the caret in the text does not move; a newline key char skips this.
			if ('\n' != event.getKeyChar()) {
				if (AssistState.ACTIVE == assist.getState()) {
					if (KeyEvent.VK_UP == event.getKeyCode()) {
						assist.selectPrevious();
						event.consume();
						return;
					} else if (KeyEvent.VK_DOWN == event.getKeyCode()) {
						assist.selectNext();
						event.consume();
						return;
					} else if (KeyEvent.VK_PAGE_UP == event.getKeyCode()) {
						assist.pageUp();
						event.consume();
						return;
					} else if (KeyEvent.VK_PAGE_DOWN == event.getKeyCode()) {
						assist.pageDown();
						event.consume();
						return;
					}
				}
			}
		}

		// Escape first closes an open popup and is consumed there, so one press closes the list
		// without leaving the editor; dismissing as RELEASED also frees the item source.
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (isAssistActive()) {
				if (AssistState.ACTIVE == assist.getState()) {
					removeCaretTracking();
					assist.dismissWith(AssistState.RELEASED);
					event.consume();
					return;
				}
			}

			// When no popup is open, Escape goes to the parent AssistContainer as a KEY_RELEASED
			// copy carrying the same key char.
			Container parent = event.getComponent().getParent();
	     	KeyEvent releasedEvent = toReleasedEvent(event);
			if (parent != null && parent instanceof AssistContainer) {
				releasedEvent.setKeyChar(event.getKeyChar());
				((AssistContainer) parent).processKeyEvent(releasedEvent);
			}
		}

		// Any key press ends input-method composition, so the next keyReleased is handled again.
		composing = false;
		if (multiLine && event.getKeyCode() != KeyEvent.VK_ESCAPE) {
			if (event.getKeyCode() != KeyEvent.VK_ENTER) {
				return;
			}
		}
	}

	/**
	 * Copies source, time, modifiers, key code and key char of the pressed event into a new
	 * KEY_RELEASED event, leaving the original unchanged.
	 */
	private KeyEvent toReleasedEvent(KeyEvent esc) {
		return new KeyEvent(esc.getComponent(), KeyEvent.KEY_RELEASED,
				esc.getWhen(), esc.getModifiers(),
				esc.getKeyCode(), esc.getKeyChar());
	}

	@Override
	public void keyReleased(KeyEvent e) {
		logger.trace("keyReleased: e = {}", e);

		// While an input method is composing, releases are ignored, so partial text neither opens
		// nor fills the popup.
		if (composing) {
			return;
		}

		final JTextComponent tc = (JTextComponent) getHost().getComponent();

		if (isAssistActive()) {
			final JTextComponent host = (JTextComponent) getHost().getComponent();

			// Enter or Tab with a popup below and a selection commits and ends editing; otherwise
			// the word is replaced by the selection, or left as is when there is none, and the
			// popup closes. Both return false when the popup is not ACTIVE, and the key then falls
			// through.
			if ( ('\n' == e.getKeyChar()) || ('\t' == e.getKeyChar()) ) {
				AssistItem selected = assist.getSelected();
				if (null != selected && ContentAssistKinds.BELOW == assist.getPopupSide()) {
					if (commitAndClose(selected)) {
						e.consume();
						return;
					}
				} else {
					if (replaceWithItem(selected)) {
						e.consume();
						return;
					}
				}
			}

			// Only with no selected text and a key other than Enter or Escape is the popup opened
			// or closed to match the word at the caret.
			if ( (null == host.getSelectedText()) && ('\n' != e.getKeyChar()) && ('\u001b' != e.getKeyChar()) ) {
				updateAssistAtCaret(host);
			}

		}

		// enterPressed ensures the release belongs to an Enter press seen here, not one that began
		// in another component.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && enterPressed) {
			int caret = tc.getCaretPosition();
			String value = tc.getText();

			String newValue = value;
			int pos = caret;

			// Enter with Shift, the shortcut key or Alt inserts a line break at the caret in
			// multi-line mode; for example "abc" with the caret at 2 becomes "ab\nc" with the
			// caret at 3, and no key forwarding follows.
			if (e.isShiftDown() || ShortcutKeys.isShortcutDown(e) || e.isAltDown()) {
				if (multiLine) {
					logger.trace("insert new line");
					newValue = value.substring(0, caret) + "\n" + value.substring(caret);
					pos = caret + 1;
					tc.setText(newValue);
					tc.setCaretPosition(pos);
					insertUpdate(null);
					return;
				}
				// In single-line mode the text is set to itself and the event goes to the parent
				// like a plain Enter.
				logger.trace("setText");
				tc.setText(newValue);
				keyTyped(e);
			} else {
				keyTyped(e);
			}
		}

		if (multiLine && e.getKeyCode() != KeyEvent.VK_ESCAPE) {
			if (e.getKeyCode() != KeyEvent.VK_ENTER) {
				return;
			}
		}
	}

	/**
	 * Opens or closes the popup depending on whether the matcher finds a word at the caret. An
	 * open popup without a match is closed as CLOSED, which keeps its item source. A popup that is
	 * not open but has a match is shown with the text before the word, which sets its x position,
	 * and is then filled for the caret.
	 */
	private void updateAssistAtCaret(final JTextComponent host) {
		String text = host.getText();
		int dot = host.getCaret().getDot();

		ModelContext matcher = assist.getMatcher();
		boolean matched = matcher.hasMatchAt(text, dot);

		if (AssistState.ACTIVE == assist.getState() && !matched) {
			assist.dismissWith(AssistState.CLOSED);

		} else if (AssistState.ACTIVE != assist.getState() && matched) {
			WordMatch wm = matcher.findMatch(text, dot);
			assist.showAssist(text.substring(0, wm.getStart()));
			refreshAt(dot);
		}
	}

	/**
	 * Replaces the matched word at dot with the item and records the caret just after it in
	 * savedCaret. For example "foo ba" with dot 6 and a match starting at 4 with text "ba", item
	 * "bar", gives "foo bar" and savedCaret 7. With no match the text comes back unchanged and
	 * savedCaret is kept.
	 */
	private String replaceWordAt(String text, int dot, String selectedItem) {
		ModelContext matcher = assist.getMatcher();
		WordMatch wm = matcher.findMatchAt(text, dot);
		if (null == wm) {
			return text;
		}

		String replaced = matcher.getMatchText(text, dot);

		StringBuilder builder = new StringBuilder(text);
		// The deleted span runs from the word's start for the length of the matcher's match text,
		// not up to dot.
		builder.delete(wm.getStart(), wm.getStart() + replaced.length());
		builder.insert(wm.getStart(), selectedItem);

		savedCaret = wm.getStart() + selectedItem.length();

		return builder.toString();
	}

	// caretPositionChanged																CaretPosChg
	@Override
	public void caretPositionChanged(InputMethodEvent e) {
		// do nothing
	}

	// inputMethodTextChanged															InputMethTxtChg
	@Override
	public void inputMethodTextChanged(InputMethodEvent e) {
		logger.trace("inputMethodTextChanged: e = {}", e);
		// Events with no text leave composing as it is.
		if (e.getText() == null) {
			return;
		}

		// composing makes keyReleased skip its handling until the next key press clears it; the
		// resize runs later on the event queue, after the current event is handled.
		composing = true;
        if(getHost() instanceof ComponentHost){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                	resizeToContent();
                }
            });
        }
	}

	/**
	 * Grows the editor to fit its text and never shrinks it. A wrapping JTextArea only grows in
	 * height, to its preferred height plus 24; any other component grows to preferred width plus
	 * 10 and preferred height. For example size 100x20 with preferred 120x18 becomes 130x20.
	 */
	private void resizeToContent() {
		JTextComponent  tc = (JTextComponent) getHost().getComponent();
		Dimension newSize = tc.getSize();
		boolean updateSize = false;
		if (tc instanceof JTextArea && (((JTextArea) tc).getLineWrap())) {
			Dimension dim = ((JTextArea)tc).getPreferredSize();
			logger.debug("size = {} preferredSize = {}" + tc.getSize(), dim);
			if (dim.height + 24 > newSize.height) {
				newSize.height = dim.height + 24;
				updateSize = true;
			}
		} else {
			Dimension dim = tc.getPreferredSize();

			if (dim.width + 10 > newSize.width) {
				newSize.width = dim.width + 10;
				updateSize = true;
			}
			if (dim.height > newSize.height) {
				newSize.height = dim.height;
				updateSize = true;
			}
		}
		// setSize is called only when a side grew, so a component already large enough is left
		// untouched.
		if (updateSize) {
			tc.setSize(newSize);
		}
	}

	// changedUpdate																		ChangeUpdate
	@Override
	public void changedUpdate(DocumentEvent e) {
		// do nothing
	}

	// insertUpdate																			InsertUpdate
	@Override
	public void insertUpdate(DocumentEvent e) {
        // Each insertion schedules a grow-only resize on the event queue, and only for a
        // ComponentHost; removeUpdate does nothing, so deleting text never shrinks the editor.
        if(getHost() instanceof ComponentHost){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                	resizeToContent();
                }
            });
        }
	}

	// removeUpdate																			RemoveUpdate
	@Override
	public void removeUpdate(DocumentEvent e) {
		// do nothing
	}

	// caretUpdate																			CaretUpdate
	@Override
	public void caretUpdate(CaretEvent ce) {
		// Each caret move refreshes the popup's items; refreshAt does nothing unless the popup is
		// ACTIVE.
		refreshAt(ce.getDot());
	}

	// focusGained																			FocusGained
	@Override
	public void focusGained(FocusEvent e) {
		// Font and size follow the zoom on every focus gain, before and apart from any popup
		// handling.
		final JTextComponent textComponent = (JTextComponent) e.getComponent();
		adjustSize(textComponent);
		if (!isAssistActive()) {
			return;
		}

		// Caret handling applies only to the assist text field and text area.
		if (!(textComponent instanceof AssistTextField) && !(textComponent instanceof AssistTextArea)) {
			return;
		}

		switch (assist.getState()) {
			// An open popup above keeps the caret and clears any selection; one below selects all
			// text with the caret left at the start.
			case ACTIVE:
				switch (assist.getPopupSide()) {
					case ABOVE:
						textComponent.setCaretPosition(textComponent.getCaretPosition());
						break;
					case BELOW:
						textComponent.setCaretPosition(textComponent.getText().length());
						textComponent.moveCaretPosition(0);
						break;
					default:
						// nothing to do.
						break;
				}
				break;
			// A closed popup clears the selection and keeps the caret where it is.
			case CLOSED:
				textComponent.setCaretPosition(textComponent.getCaretPosition());
				break;
			// After an item replacement the caret saved by replaceWordAt is restored once for a
			// popup above and then cleared; for a popup below it is only discarded.
			case RELEASED:
				switch (assist.getPopupSide()) {
					case ABOVE:
						if (0 <= savedCaret) {
							textComponent.setCaretPosition(savedCaret);
							savedCaret = -1;
						}
						break;
					case BELOW:
						savedCaret = -1;
						break;
					default:
						// nothing to do.
						break;
				}
				break;
			default:
				//nothing to do.
				break;
		}
	}

	/**
	 * Applies the diagram zoom to the font and then to the size; the order matters because
	 * resizeComponent reads the preferred size the new font gives. With no diagram view nothing
	 * changes.
	 */
	private void adjustSize(JTextComponent textComponent) {
		if (null == textComponent) {
			throw new IllegalArgumentException("textComponent is null.");
		}

		DiagramView  view;
		view = AppContext.instance.getDiagramView();
		if (null == view) {
			return ;
		}

		double zoom = view.getZoomModel().getZoom();
		scaleFont(textComponent, zoom);
		resizeComponent(textComponent, zoom);
	}

	/**
	 * Sizes the component to the larger of the node's size times zoom and its preferred size,
	 * rounded up, scaling preferred width by zoom only when the text area wraps. For example a
	 * node of 80x20 at zoom 1.5 with an unwrapped preferred size of 100x25 becomes 120x30.
	 */
	private void resizeComponent(JTextComponent textComponent, double zoom) {
		if (null == textComponent) {
			throw new IllegalArgumentException("textComponent is null.");
		}

		Dimension dim = textComponent.getPreferredSize();

		double compW = dim.getWidth();
		double compH = dim.getHeight();

		if (isLineWrapped(textComponent)) {
			compW *= zoom;
		} 

		double newWidth = Math.max(this.getWidth() * zoom, compW);
		double newHeight = Math.max(this.getHeight() * zoom, compH);

		textComponent.setSize((int) Math.ceil(newWidth), (int) Math.ceil(newHeight));
	}

	/**
	 * True only for an AssistTextArea with line wrap on; a plain JTextArea counts as not wrapped.
	 */
	private boolean isLineWrapped(JTextComponent textComponent) {
		if (textComponent instanceof AssistTextArea) {
			AssistTextArea assistTextArea = AssistTextArea.class.cast(textComponent);
			if (assistTextArea.getLineWrap()) {
				return true;
			}
		}
		return false;
	}


	/**
	 * The first font seen is kept in baseFont and each later call scales from it, so repeated
	 * zooming does not compound. The size is rounded up, for example 12 at zoom 1.25 gives 15, and
	 * name and style are kept.
	 */
	private void scaleFont(JTextComponent textComponent, double zoom) {
		if (null == textComponent) {
			throw new IllegalArgumentException("textComponent is null.");
		}

		Font base = this.baseFont;
		if (null == base) {
			base = textComponent.getFont();
			this.baseFont = base;
		}

		int newsize = (int) Math.ceil(base.getSize() * zoom);

		Font font = new Font(base.getName(), base.getStyle(), newsize);
		textComponent.setFont(font);
	}

	
	/**
	 * Caret to restore on the next focus gain after an item replacement; -1 means none.
	 */
	private int savedCaret = -1;

	// focusLost																			FocusLost
	@Override
	public void focusLost(FocusEvent e) {
	}

	/**
	 * False when no assist host is set or when the host reports assist off.
	 */
	private boolean isAssistActive() {
		if (null == assist) {
			return false;
		}

		if (!assist.isAssistActive()) {
			return false;
		}

		return true;
	}

	/**
	 * Caret events are listened to only while attached and while assist is on.
	 */
	private void addCaretTracking() {
		if (!attached) {
			return;
		}
		if (isAssistActive()) {
			final JTextComponent host = (JTextComponent) getHost().getComponent();
			host.addCaretListener(this);
		}
	}

	private void removeCaretTracking() {
		// Skipped while no assist is set, as when the editor is first installed.
		if (isAssistActive()) {
			final JTextComponent host = (JTextComponent) getHost().getComponent();
			host.removeCaretListener(this);
		}
	}

	/**
	 * Refreshes the popup list from the word around dot, only while the popup is ACTIVE and the
	 * host is a text component. A null prefix leaves the list as it is; otherwise the trimmed
	 * prefix and the match end go to updateItems.
	 */
	private void refreshAt(int dot) {
		if (!isAssistActive()) {
			return;
		}

		if (AssistState.ACTIVE != assist.getState()) {
			return;
		}

		if (!(getHost().getComponent() instanceof JTextComponent)) {
			return;
		}

		JTextComponent host = (JTextComponent) getHost().getComponent();
		ModelContext mc = assist.getMatcher();
		String text = mc.getPrefixAt(host.getText(), dot);
		if (null == text) {
			return;
		}

		text = text.trim();
		logger.debug(text);

		WordMatch wm = mc.findMatch(host.getText(), dot);
		assist.updateItems(wm.getEnd(), text);
	}

	/**
	 * AssistTextBase.setAssistActive calls this on each toggle; until then the assist paths here
	 * stay inactive.
	 */
	public void setAssist(AssistHost assist) {
		this.assist = assist;
	}

	private  AssistHost assist;

	/**
	 * Works only while the popup is ACTIVE and returns false otherwise. A null item or an empty
	 * name leaves the text as it is but still closes the popup as RELEASED, which frees the item
	 * source, and returns true.
	 */
	@Override
	public boolean replaceWithItem(AssistItem item) {
		if (AssistState.ACTIVE == assist.getState()) {
			JTextComponent host = (JTextComponent) getHost().getComponent();

			String name = "";
			if (null != item) {
				name = item.getName();
			}

			if ( (null != name) && (!"".equals(name)) ) {
				logger.debug("********** {} **********", name);
				host.setText(replaceWordAt(host.getText(), host.getCaret().getDot(), name));
			}

			// Caret tracking stops when the popup closes; installListeners adds it back on the
			// next attach.
			removeCaretTracking();
			assist.dismissWith(AssistState.RELEASED);
			return true;
		}
		return false;

	}

	/**
	 * Commits only when replaceWithItem succeeded; the host's commitItem then ends editing and
	 * passes the item on.
	 */
	@Override
	public boolean commitAndClose(AssistItem item) {
		boolean done = replaceWithItem(item);
		if (done) {
			assist.commitItem(item);
		}
		return done;
	}
}
