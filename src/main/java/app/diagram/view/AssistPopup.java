/*
 * Shows a list of candidate items in a borderless, always-on-top window that does not take focus,
 * placed at a diagram point converted to screen coordinates and moved back inside the monitor that
 * contains that point. The window, scroll pane and list are built lazily by the first positionAt
 * call, and setItems, show and the selection methods use them without null checks, so positionAt
 * must run first. A mouse click hands the selected item to the handler, with the action chosen by
 * mode. Selection moves through selectPrevious, selectNext, pageUp and pageDown, which callers
 * drive from key presses. Every component and window event callback goes to remove(), and a grip
 * in the lower-right corner lets the user resize the window.
 */
package app.diagram.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;

import net.dalvavo.jomt.jutil.Messages;
import net.dalvavo.jomt.jview.DiagramView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Content Assistでの候補ポップアップを制御する。
 *
 */
public class AssistPopup implements ComponentListener, WindowListener {

    private static final Logger log = LoggerFactory.getLogger(AssistPopup.class);

    /**
     * 前景色
     */
    public static Color foreground;
    /**
     * 選択中前景色
     */
    public static Color selectionForeground;
    /**
     * 背景色
     */
    public static Color background;
    /**
     * 選択中背景色
     */
    public static Color selectionBackground;

    static {
        // Under the native look and feel the list colours come from UIManager; otherwise fixed RGB
        // values are used. All four fields are static, so they are set once per class load and
        // shared by every popup.
        if (LookAndFeelUtil.isNativeLookAndFeel()) {
            foreground = UIManager.getColor("List.foreground");
            selectionForeground = UIManager.getColor("List.selectionForeground");
            background = UIManager.getColor("List.background");
            selectionBackground = UIManager.getColor("List.selectionBackground");
        } else {
            foreground = Color.BLACK;
            selectionForeground = Color.WHITE;
            background = new Color(0xff, 0xfe, 0xee);
            selectionBackground = new Color(0x99, 0x99, 0xff);
        }
    }

    /**
     * 1ページ内の候補一覧表示項目数
     */
    private static final int PAGE_SIZE = 9;
    /**
     * Default popup size. createComponents applies it and hide restores it, so a resize made with
     * the grip lasts only until the popup is hidden.
     */
    private static final int WINDOW_WIDTH = 280;
    private static final int WINDOW_HEIGHT = 200;

    /**
     * mode decides what a mouse click does. handler receives the clicked item and must be set
     * through setHandler before any click arrives.
     */
    private ContentAssistKinds mode;
    private ItemCommitter handler;
    private JWindow window;
    private JScrollPane scrollPane;
    private JLabel headerLabel;
    private JList<AssistItem> list;

    /**
     * コンストラクタ
     *
     * @param mode
     */
    public AssistPopup(ContentAssistKinds mode) {
        this.mode = mode;
    }

    /**
     * 窓を生成する。
     */
    private void createComponents() {
        // The header label and the list are reused if they already exist, so a renderer set
        // through setCellRenderer before the first positionAt is kept. The scroll pane and window
        // are created anew on each call.
        if (headerLabel == null) {
            headerLabel = new JLabel();
        }
        headerLabel.setBackground(background);

        if (list == null) {
            list = new JList<>();
        }
        list.setOpaque(true);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.requestFocus(false);
        list.setBackground(background);
        // The click reads the list's current selection, which Swing has already moved to the
        // clicked row. BELOW commits and closes, ABOVE replaces with the item, and any other mode
        // ignores the click.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                switch (mode) {
                case BELOW:
                    handler.commitAndClose(list.getSelectedValue());
                    break;
                case ABOVE:
                    handler.replaceWithItem(list.getSelectedValue());
                    break;
                default:
                }
            }
        });

        // Both scroll bars are always shown so that the lower-right corner, where the resize grip
        // sits, exists even when the content fits.
        scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, new ResizeGrip());
        scrollPane.setBackground(background);
        scrollPane.setOpaque(true);
        scrollPane.setColumnHeaderView(headerLabel);
        scrollPane.getColumnHeader().setBackground(background);

        window = new JWindow();
        window.add(scrollPane);
        window.setAlwaysOnTop(true);
        // The window does not take focus, so keys stay with the editor and reach the list only
        // through the selection methods below.
        window.setFocusable(false);
        window.setBounds(0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    /**
     * @param handler
     *            セットする handler。
     */
    public void setHandler(ItemCommitter handler) {
        this.handler = handler;
    }

    /**
     * @return mode。
     */
    public ContentAssistKinds getMode() {
        return mode;
    }

    /**
     * ポップアップ表示内容（候補一覧）をセットする。
     *
     * @param candidates
     */
    public void setItems(List<AssistItem> candidates) {
        // For null or empty input the header shows the localized no-candidates message and the
        // list is emptied. Otherwise the header is cleared.
        if (null == candidates || candidates.isEmpty()) {
            headerLabel.setText(Messages.getString("app", "content_assist_no_list"));
            candidates = Collections.emptyList();
        } else {
            headerLabel.setText("");
        }
        // The previous selection is read before setListData replaces the model, since the new
        // model starts with nothing selected.
        AssistItem item = list.getSelectedValue();
        list.setListData(candidates.toArray(new AssistItem[candidates.size()]));

        // 選択中の値があればその項目を選択し、無ければ先頭を選択する
        if (0 < candidates.size()) {
            // contains uses equals, so an equal item in the new list is reselected and scrolled
            // into view. If there is none, index 0 is chosen. An empty list leaves nothing
            // selected.
            if (candidates.contains(item)) {
                list.setSelectedValue(item, true); // 一致した項目まで選択済みの間でスクロールする
            } else {
                list.setSelectedIndex(0); // 選択項目が無ければ先頭を選択状態とする
            }
        }
        window.repaint();
    }

    /**
     * ポップアップ表示中、上キーが押されたらそれを処理する。
     */
    public void selectPrevious() {
        // 一つ前を選択する
        int index = list.getSelectedIndex();
        // This only moves when the index is above 0. At the first item, or with no selection (-1),
        // nothing happens.
        if (0 < index) {
            index--;
            selectIndex(index, list);
        }
    }

    /**
     * ポップアップ表示中、下キーが押されたらそれを処理する。
     */
    public void selectNext() {
        // 一つ後を選択する
        int index = list.getSelectedIndex();
        // With no selection (-1) this selects index 0. The test compares against the size, not
        // size - 1.
        if (list.getModel().getSize() > index) {
            index++;
            selectIndex(index, list);
        }
    }

    /**
     * ポップアップ表示中、PageUpが押されたらそれを処理する。
     */
    public void pageUp() {
        // 前の1ページ分を選択する
        @SuppressWarnings("checkstyle:MagicNumber")
        int index = list.getSelectedIndex() - PAGE_SIZE;
        // The index moves back 9 and is clamped at 0. For example, selection 4 gives -5, so index
        // 0 is selected, and no selection (-1) also gives 0.
        if (0 > index) {
            index = 0;
        }
        selectIndex(index, list);
    }

    /**
     * ポップアップ表示中、PageDownが押されたらそれを処理する。
     */
    public void pageDown() {
        // 次の1ページ分を選択する
        @SuppressWarnings("checkstyle:MagicNumber")
        int index = list.getSelectedIndex() + PAGE_SIZE;
        // The index moves forward 9 and is clamped to the last index. For example, with 12 items
        // and selection 5, 14 becomes 11.
        if (index >= list.getModel().getSize()) {
            index = list.getModel().getSize() - 1;
        }
        selectIndex(index, list);
    }

    /**
     * 指定した要素まで選択状態としつつ、ポップアップ上をクロールする。
     *
     * @param index
     *            移動先インデクス
     * @param list
     *            クロール対象ポップアップ
     */
    private static void selectIndex(int index, JList<AssistItem> list) {
        // Selecting alone does not scroll, so ensureIndexIsVisible scrolls the viewport to the new
        // row.
        list.setSelectedIndex(index);
        list.ensureIndexIsVisible(index);
    }

    /**
     * 現在選択している値を取得する。
     *
     * @return 選択値
     */
    public AssistItem getSelectedItem() {
        return list.getSelectedValue();
    }

    /**
     * 窓の表示内容を整形するためのレンダラーをセットする。
     *
     * @param rederer
     *            セットするレンダラー
     */
    public void setCellRenderer(ListCellRenderer<? super AssistItem> rederer) {
        if (null != rederer) {
            // The list is created here if needed, so a renderer can be set before
            // createComponents, which then reuses this list.
            if (list == null) {
                list = new JList<>();
            }
            list.setCellRenderer(rederer);
        }
    }

    /**
     * 候補一覧の表示を要求する。
     */
    public void show() {
        // Requires that positionAt has already created the window.
        window.setVisible(true);
    }

    /**
     * 候補一覧を閉じる要求を行う。
     */
    public void hide() {
        if (window != null) {
            // Hiding also restores the default size, so the next positionAt clamps using 280x200.
            window.setVisible(false);
            window.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        }
    }

    /**
     * Content Assistポップアップを指定位置に表示する。
     *
     * @param clickX
     *            マウスクリックX座標
     * @param clickY
     *            マウスクリックY座標
     */
    public void positionAt(int clickX, int clickY) {

        // Builds the components on first use. The view and zoom checks below may return before the
        // window is moved, leaving it wherever it last was.
        if (null == window) {
            createComponents();
        }

        DiagramView view = AppContext.instance.getDiagramView();
        if (null == view) {
            return;
        }
        ZoomModel zm = view.getZoomModel();
        if (null == zm) {
            return;
        }

        // 画面絶対座標でのx,yを算定
        Point screenLocation = new Point();
        // The view's origin is converted to screen coordinates, and the click position, converted
        // from model to device units by the zoom model, is added to it.
        SwingUtilities.convertPointToScreen(screenLocation, view);
        int screenX = screenLocation.x + zm.toDeviceCoordX(clickX);
        int screenY = screenLocation.y + zm.toDeviceCoordY(clickY);

        // 表示maxサイズを算定
        Rectangle screenSize = findScreenBounds(screenX, screenY);
        // If no monitor contains the point, findScreenBounds returns null and no clamping happens.
        if (null != screenSize) {
            int popupRightX = screenX + window.getWidth();
            int screenRightX = screenSize.width + screenSize.x;
            log.trace(String.format("screen width:%d, windowRightX:%d", screenRightX, popupRightX));
            // If the right edge reaches the screen edge, the popup is shifted left to end there.
            // For example, with screen bounds (0,0,1920,1080), screenX 1800 and width 280, 2080 ≥
            // 1920 gives screenX 1640.
            if (popupRightX >= screenRightX) {
                screenX = screenRightX - window.getWidth();
            }
            int popupBottomY = screenY + window.getHeight();
            int screenBottomY = screenSize.height + screenSize.y;
            log.trace(String.format("screen height:%d, windowBottomY:%d", screenBottomY, popupBottomY));
            // If the bottom reaches the screen edge, the popup flips above the point by its height
            // plus a platform offset. For example, screenY 950 and height 200 give 1150 ≥ 1080, so
            // on neither macOS nor Linux screenY becomes 950 - 222 = 728.
            if (popupBottomY >= screenBottomY) {
                screenY -= (window.getHeight() + getPopupOffset());
            }
        }
        window.setBounds(screenX, screenY, window.getWidth(), window.getHeight());
    }

    private static Rectangle findScreenBounds(int x, int y) {
        // A 1x1 rectangle at the point is tested against the bounds of every configuration of
        // every screen device. The first one that contains it is returned, otherwise null.
        Rectangle source = new Rectangle(x, y, 1, 1);
        log.trace(source.toString());
        // マルチモニタ対応
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] devices = env.getScreenDevices();
        for (GraphicsDevice device : devices) {
            GraphicsConfiguration[] configurations = device.getConfigurations();
            for (GraphicsConfiguration configuration : configurations) {
                Rectangle bounds = configuration.getBounds();
                log.trace(bounds.toString());
                if (SwingUtilities.isRectangleContainingRectangle(bounds, source)) {
                    return bounds;
                }
            }
        }
        return null;
    }

    private int getPopupOffset() {
        // Extra upward shift used when the popup flips above the point: 20 on macOS, 26 on Linux,
        // 22 elsewhere.
        if (SystemInfo.isMacOs()) {
            return 20;
        }

        if (SystemInfo.isLinux()) {
            return 26;
        }

        return 22;
    }

    /**
     * ポップアップを閉じる。下位の実装にそれを委譲する。
     */
    protected void remove() {
    }

    /**
     * @param e ComponentEvent
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    public void componentShown(ComponentEvent e) {
        // Each ComponentListener and WindowListener callback in this class only calls remove(),
        // which is empty here, so any reaction to these events depends on an override of remove().
        remove();
    }

    /**
     * @param e ComponentEvent
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    public void componentResized(ComponentEvent e) {
        remove();
    }

    /**
     * @param e ComponentEvent
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    public void componentMoved(ComponentEvent e) {
        remove();
    }

    /**
     * @param e ComponentEvent
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    public void componentHidden(ComponentEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(WindowEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(WindowEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(WindowEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(WindowEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(WindowEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(WindowEvent e) {
        remove();
    }

    /**
     * @param e WindowEvent
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent e) {
        remove();
    }

    // 斜線を付けて、ResizerGripっぽくしてある
    private class ResizeGrip extends JPanel {
        private static final long serialVersionUID = -1L;

        /**
         * A 16x16 panel in the scroll pane's lower-right corner that resizes the popup window when
         * dragged. Its listener keeps the last screen position of the drag in dragStart.
         */
        public ResizeGrip() {
            MouseInputAdapter adapter = new MouseInputAdapter() {
                private Point dragStart;

                @Override
                public void mouseDragged(MouseEvent e) {
                    // Positions are converted to screen coordinates because the grip moves with
                    // the window while it is being resized, so local coordinates would drift.
                    Point dragEnd = e.getPoint();
                    SwingUtilities.convertPointToScreen(dragEnd, ResizeGrip.this);
                    @SuppressWarnings("checkstyle:MagicNumber")
                    int diffX = (dragEnd.x - dragStart.x);
                    @SuppressWarnings("checkstyle:MagicNumber")
                    int diffY = (dragEnd.y - dragStart.y);

                    Window window = SwingUtilities.getWindowAncestor(ResizeGrip.this);
                    if (null != window) {
                        // Left-to-right: each dimension grows by the drag delta only while the
                        // pointer is not left of or above the window's origin. For example, a move
                        // from (500,400) to (510,395) gives width +10 and height -5.
                        if (getComponentOrientation().isLeftToRight()) {
                            int width = window.getWidth();
                            if (dragEnd.x >= window.getX()) {
                                width += diffX;
                            }
                            int height = window.getHeight();
                            if (dragEnd.y >= window.getY()) {
                                height += diffY;
                            }
                            window.setSize(width, height);
                        } else {
                            // Right-to-left: the left edge follows the pointer, so width shrinks
                            // by diffX, and width and height are both kept at least 1.
                            int width = Math.max(1, window.getWidth() - diffX);
                            int height = Math.max(1, window.getHeight() + diffY);
                            window.setBounds(dragEnd.x, window.getY(), width, height);
                        }

                        // Invalidating and then validating lays out the scroll pane again at the
                        // new size.
                        window.invalidate();
                        window.validate();
                    }
                    // dragStart is moved to the current point so the next drag event yields only
                    // the increment since this one.
                    dragStart.setLocation(dragEnd);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    // The press point is recorded in screen coordinates for the deltas in
                    // mouseDragged.
                    dragStart = e.getPoint();
                    SwingUtilities.convertPointToScreen(dragStart, ResizeGrip.this);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    dragStart = null;
                }
            };
            this.addMouseListener(adapter);
            this.addMouseMotionListener(adapter);

            // Sets the size the scroll pane corner uses for the grip.
            setPreferredSize(new Dimension(16, 16));
        }

        @Override
        public void applyComponentOrientation(ComponentOrientation o) {
            // The cursor is updated before the orientation is passed on, so it matches the resize
            // direction.
            updateCursor(o.isLeftToRight());
            super.applyComponentOrientation(o);
        }

        @SuppressWarnings("checkstyle:MagicNumber")
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            Dimension d = getSize();

            // Semi-transparent grey, with the second colour half as opaque, drawn as a lighter
            // companion to each line.
            Color c1 = new Color(0x80, 0x80, 0x80, 0x40);
            Color c2 = new Color(0x80, 0x80, 0x80, 0x20);

            Graphics2D g2 = (Graphics2D) g;

            int w = d.width;
            int h = d.height;
            g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

            int step = 0;
            for (int i = 0; i < 3; i++) {
                g2.setColor(c1);
                g2.drawLine(w + step, 0, 0, h + step);

                g2.setColor(c2);
                g2.drawLine(w + step + 2, 0, 0, h + step + 2);

                step += 6;
            }
        }

        protected void updateCursor(boolean ltr) {
            // NW resize for left-to-right and NE otherwise. The cursor is replaced only when its
            // type differs.
            int crsrStyle = Cursor.NE_RESIZE_CURSOR;
            if (ltr) {
                crsrStyle = Cursor.NW_RESIZE_CURSOR;
            }
            if (crsrStyle != getCursor().getType()) {
                setCursor(Cursor.getPredefinedCursor(crsrStyle));
            }
        }
    }

}
