/*
 * List renderer for completion items that reuses one opaque label for every cell, colored by
 * selection state with the popup's colors, and shows the item's display text and, for UML
 * elements, their list icon.
 */
package app.diagram.view;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import org.eclipse.uml2.uml.Element;

class NameCellRenderer implements ListCellRenderer {

    NameCellRenderer() {
        // JLabel is not opaque by default, so without this the selection background would not be
        // painted; the field initializer has already run, so label is set here.
        this.label.setOpaque(true);
    }

    private JLabel label = new JLabel();

    public Component renderCell(final JList<? extends AssistItem> aList, final AssistItem aValue, final int aIndex,
            final boolean isSelected, final boolean cellHasFocus) {
        label.setForeground(
                isSelected ? AssistPopup.selectionForeground : AssistPopup.foreground);
        label.setBackground(
                isSelected ? AssistPopup.selectionBackground : AssistPopup.background);

        AssistItem entry = aValue;
        String name = entry.getDisplayText();
        AttributeCandidate prop = null;
        if (entry.getValue() instanceof AttributeCandidate) {
            prop = (AttributeCandidate) entry.getValue();
        }

        label.setText(name);

        if (entry.getValue() instanceof Element) {
            label.setIcon(IconManager.INSTANCE.getIcon(
                    ElementIcons.getIconName((Element) entry.getValue(), IconStyle.LIST)));
        } else {
            // The label is shared across cells, so the icon must be cleared or the previous cell's
            // icon would remain.
            label.setIcon(null);
        }

        label.setSize(label.getWidth(), 20);
        label.setBorder(new EmptyBorder(2, 2, 2, 2));
        return label;
    }

    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
            final boolean isSelected, final boolean cellHasFocus) {
        return renderCell(list, (AssistItem) value, index, isSelected, cellHasFocus);
    }
}
