/*
 * Base for diagram labels that switch between a drawn label and an in-place Swing text editor, and
 * that own a content-assist popup. setAssistActive swaps the label child for the input listener
 * and back, while the listener calls back here to show, move, fill, navigate and dismiss the
 * popup. The popup state moves from IDLE to ACTIVE on show and to CLOSED or RELEASED on dismiss.
 * An item source is created when showing from IDLE or RELEASED, reused from CLOSED, and released
 * only on a RELEASED dismiss. The popup paths stay off until setupAssist has run, and subclasses
 * create the editor and listener in initEditor.
 */
package app.diagram.view;

import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.ListCellRenderer;
import javax.swing.text.JTextComponent;

import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.TextMetrics;

public abstract class AssistTextBase extends BindingLabelFigure implements AssistHost, LiteralAdapter  {

	private static final String EMPTY_TEXT = "";

	private AssistPopup popup;
	private AssistSource assistSource;
	private AssistSourceFactory sourceFactory;

	protected abstract void initEditor();

	public AssistTextBase() {
		super();
	}

	public AssistTextBase(Presentation presentation) {
		super(presentation);
	}

	public AssistTextBase(PresentationModel model) {
		super(model);
	}

	/**
	 * Returns early when the editor already shows the text, so no document change follows.
	 */
	@Override
	public void applyText(String text) {
		super.applyText(text);
		JTextComponent tc = (JTextComponent) editor.getComponent();

		String currentText = tc.getText();
		if (currentText != null && currentText.equals(text)) {
			return;
		}
		if (tc instanceof AssistTextField) {
			((AssistTextField) tc).setText(text, false);
		} else if (tc instanceof AssistTextArea) {
			((AssistTextArea) tc).setText(text, false);
		} else {
			tc.setText(text);
		}
	}

	/**
	 * The editor gets this.font as left by super.setFont.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		((JTextComponent) editor.getComponent()).setFont(this.font);
	}

	/**
	 * Toggles in-place editing: attaching puts the input listener in place of the label and
	 * listens for keys, while detaching restores the label and closes the popup as RELEASED.
	 * Figures that are not interactive or not editable, and calls asking for the current state,
	 * change nothing, so a repeated call does not add the key listener twice.
	 */
	@Override
	public void setAssistActive(boolean attach) {
		if (!isInteractive() || !isEditable()) {
			return;
		}
		if (inputListener.isAttached() == attach) {
			return;
		}
		inputListener.setAttached(attach);
		final JTextComponent host = (JTextComponent) editor.getComponent();
		final AssistInputListener contenAssist = (AssistInputListener) inputListener;
		if (attach) {
			removeChild(label);
			inputListener.setModel(this.getModel());
			addChild(inputListener);
			setInputListener(inputListener);
			host.addKeyListener(contenAssist);

			// A popup below opens at once with no composition, listing items before anything is
			// typed.
			if (isAssistActive() && ContentAssistKinds.BELOW == popup.getMode()) {
				showAssist(EMPTY_TEXT);
			}
		} else {
			removeChild(inputListener);
			detachListener(inputListener);
			label.setModel(this.getModel());
			addChild(label);
			host.removeKeyListener(contenAssist);
			dismissWith(AssistState.RELEASED);
		}

		// The listener is pointed back at this host on every toggle, so its assist calls reach
		// this popup.
		contenAssist.setAssist(this);
	}

	/**
	 * Popup state; stays IDLE until the first showAssist.
	 */
	private AssistState state = AssistState.IDLE;
	private ModelContext matcher;
	private ItemListener itemListener;

	/**
	 * Revalidates and repaints the parent AssistContainer so popup changes show; other parents are
	 * left alone.
	 */
	private void resetParentView() {
		Container parent = inputListener.getHost().getComponent().getParent();
		if (parent != null && parent instanceof AssistContainer) {
			final AssistContainer view = (AssistContainer) parent;
			view.invalidate();
			view.validate();
			view.repaint();
		}
	}

	@Override
	public void setupAssist(AssistSourceFactory sourceFactory, ContentAssistKinds kind, ModelContext matcher, ListCellRenderer renderer) {
		setupAssist(sourceFactory, kind, matcher, renderer, null);
	}

	/**
	 * The figure becomes editable even in a headless environment, but there no popup is made, so
	 * isAssistActive stays false and the popup paths stay off.
	 */
	@Override
	public void setupAssist(AssistSourceFactory sourceFactory, ContentAssistKinds kind, ModelContext matcher, ListCellRenderer renderer, ItemListener listener) {
		// A label with content assist is one that the user edits in place.
		setEditable(true);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}

		// The popup's own removal closes it as CLOSED through onPopupRemoved, keeping the item
		// source for reuse.
		popup = new AssistPopup(kind) {
			@Override
			protected void remove() {
				onPopupRemoved();
			}
		};
		// Items chosen in the popup are committed through the input listener.
		popup.setHandler((ItemCommitter) inputListener);

		if (null != renderer) {
			popup.setCellRenderer(renderer);
		}

		this.matcher = matcher;
		this.sourceFactory = sourceFactory;
		itemListener = listener;
	}
	
	private void onPopupRemoved() {
		if (AssistState.ACTIVE == state) {
			dismissWith(AssistState.CLOSED);
		}
	}

	@Override
	public ModelContext getMatcher() {
		// Null while assist is off, so callers check isAssistActive first.
		if (isAssistActive()) {
			return matcher;		
		}
		return null;
	}

	@Override
	public boolean isAssistActive() {
		// The content-assist preference turns the popup off even when one was set up.
		if (!PreferenceStore.instance.getBoolean("diagram.editor.content_assist")) {
			return false;
		}
		return (null != popup);
	}

	@Override
	public void updateItems(CompletionContext ctx, String text) {
		// Relies on showAssist having created assistSource; the input listener calls this only
		// while the popup is ACTIVE.
		if (null != popup) {
			List items = assistSource.fetch(ctx, text);
			popup.setItems(items);
		}
	}

	@Override
	public synchronized AssistState getState() {
		return state;
	}

	private synchronized void setState(AssistState state) {
		this.state = state;
	}

	@Override
	public ContentAssistKinds getPopupSide() {
		return popup.getMode();
	}

	@Override
	public void showAssist(String composition) {
		if (!isAssistActive()) {
			return;
		}

		// A new item source is made only from IDLE or RELEASED; from CLOSED or ACTIVE the current
		// one is reused.
		AssistState latest = getState();
		if (AssistState.IDLE == latest || AssistState.RELEASED == latest) {
			assistSource = sourceFactory.createSource(getModel());
		}

		setState(AssistState.ACTIVE);

		double x = computePopupX(composition);
		double y = computePopupY();
		moveTo(x, y);

		// The popup listens to the main frame's component and window events while shown, and
		// dismissWith removes it again.
		final JFrame mainFrame = AppContext.instance.getMainFrame();
		mainFrame.addComponentListener(popup);
		mainFrame.addWindowListener(popup);

		popup.show();
		resetParentView();
	}

	/**
	 * For a label that is not auto-sized, the popup sits after the composition at its text width
	 * plus 10 plus the layout offset; for example left 50, width 30 and the default layout give
	 * 90. An auto-sized label puts it at the listener's right edge and ignores the composition.
	 */
	public double computePopupX(String composition) {
		double ret = 0.0d;
		if ((null != composition) && (!EMPTY_TEXT.equals(composition))) {
			ret = ret + TextMetrics.getWidth(font, composition) + 10.0d + getWidthOffset();
		}

		double left = inputListener.getLeft();

		if (!label.isAutoSized()) {
			return left + ret;
		}

		return left + inputListener.getWidth();
	}

	/**
	 * Starts at the label's baseline, lifts by 12 for a label that is not auto-sized, then adds
	 * the listener's height and the layout offset; for example baseline 40, height 20 and the
	 * default layout give 40 - 12 + 20 + 7 = 55.
	 */
	public double computePopupY() {
		double ret = label.getBaseY();

		if (!label.isAutoSized()) {
			ret -= 12;
		}
		double componentheight = inputListener.getHeight();

		ret += componentheight + getHeightOffset();

		return ret;
	}

	/**
	 * Only the narrow layout shifts left, by 4; compact is checked first and shifts nothing.
	 */
	private double getWidthOffset() {
		if (MessageBundle.isCompactLayout()) {
			return 0;
		} else if (MessageBundle.isNarrowLayout()) {
			return -4;
		}
		return 0;
	}

	/**
	 * Compact adds 2, narrow subtracts 2, and any other layout adds 7.
	 */
	private double getHeightOffset() {
		if (MessageBundle.isCompactLayout()) {
			return 2;
		} else if (MessageBundle.isNarrowLayout()) {
			return -2;
		}
		return 7;
	}
	
	/**
	 * Divides pixel by zoom, for example 10 at zoom 2 gives 5. A zoom of 0 with a non-zero pixel
	 * gives infinity and returns pixel unchanged, while 0 over 0 is NaN and is returned as is.
	 */
	public static double safeRatio(double zoom, double pixel) {
		final double r = pixel / zoom;
		return Double.isInfinite(r) ? pixel : r;
	}

	/**
	 * Expects a diagram view to exist; only a missing zoom model falls back to 1.
	 */
	public static double getZoom() {
		ZoomModel zoomModel = AppContext.instance.getDiagramView().getZoomModel();
		if (null == zoomModel) {
			return 1.0d;
		}
		return zoomModel.getZoom();
	}

	/**
	 * Only RELEASED frees the item source; CLOSED keeps it, so the next showAssist reuses it.
	 */
	@Override
	public void dismissWith(AssistState state) {
		if (!isAssistActive()) {
			return;
		}

		setState(state);

		final JFrame mainFrame = AppContext.instance.getMainFrame();
		mainFrame.removeComponentListener(popup);
		mainFrame.removeWindowListener(popup);
		popup.hide();

		if ((null != assistSource) && (AssistState.RELEASED == state)) {
			assistSource.release();
		}

		resetParentView();

	}

	/**
	 * Coordinates are truncated to whole pixels.
	 */
	@Override
	public void moveTo(double x, double y) {
		popup.positionAt((int) x, (int) y);
	}

	@Override
	public void selectPrevious() {
		popup.selectPrevious();
	}

	@Override
	public void selectNext() {
		popup.selectNext();
	}

	@Override
	public void pageUp() {
		popup.pageUp();
	}

	@Override
	public void pageDown() {
		popup.pageDown();
	}

	@Override
	public AssistItem getSelected() {
		return popup.getSelectedItem();
	}

	/**
	 * Ending editing first closes the popup as RELEASED; the listener hears only of a non-null
	 * item.
	 */
	@Override
	public void commitItem(AssistItem item) {
		setAssistActive(false);
		if ( (itemListener != null) && (item != null) ) {
			itemListener.itemCommitted(item);
		}
	}
}
