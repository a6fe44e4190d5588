package net.dalvavo.jomt.jview.swing;

import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JTable;

/**
 * A class for paging printed JTable
 *
 */
public abstract class TablePrintPaginator {

    protected static final double pageMargin = 6.0;

    public abstract Printable getPrintable();

    public abstract int getNumberOfPages(PageFormat pageFormat);

    public abstract Printable getPrintPreview();

    protected int[] getRowHeights(JTable table) {
        int[] rowHeights = new int[table.getRowCount()];
        for (int i = 0; i < rowHeights.length; i++) {
            rowHeights[i] = table.getRowHeight(i);
        }
        return rowHeights;
    }

    /**
     * Fills pageHeights with the scaled height of table content per page, packing whole rows until
     * the next would reach pageHeight. Rows taller than a page are split across full pages, and
     * the leftover carries on.
     */
    protected double[] splitPageHeights(JTable table, double pageHeight, double[] pageHeights, double scale, int[] rowHeights) {
        double maxHeight = pageHeight;
        double carry = 0;

        int currentPageIndex = 0;
        for (int i = 0; i < rowHeights.length; i++) {
            double scaledHeight = rowHeights[i] * scale;

            if (scaledHeight > pageHeight) {

                // Example: pageHeight 100, carry 30, row 250 gives oversize 180, two full pages,
                // carry 80; row 270 gives oversize 200, three full pages, carry 0.
                double oversize = scaledHeight + carry - pageHeight;
                int pages = (int) (oversize / maxHeight) + 1;
                carry = remainderOf(oversize, maxHeight);
                for (int j = 0; j < pages; j++) {
                    // On the final slot the page gets all remaining table height, so the sum
                    // matches the scaled table height.
                    if (currentPageIndex == pageHeights.length - 1) {
                        // The last page takes whatever height of the table is left
                        pageHeights[currentPageIndex] = table.getHeight() * scale - sumHeights(currentPageIndex, pageHeights);
                        return pageHeights;
                    }
                    pageHeights[currentPageIndex] = pageHeight;
                    currentPageIndex++;
                }
                continue;
            }

            // A row that exactly fills the rest of a page starts a new page, unless the page is
            // still empty.
            if (carry + scaledHeight < pageHeight || carry == 0) {
                carry += scaledHeight;
            } else if (currentPageIndex == pageHeights.length - 1) {
                // The last page takes whatever height of the table is left
                pageHeights[currentPageIndex] = table.getHeight() * scale - sumHeights(currentPageIndex, pageHeights);
                return pageHeights;
            } else {
                pageHeights[currentPageIndex] = carry;
                currentPageIndex++;
                carry = scaledHeight;
            }
        }
        // Guards against writing past the array when rows needed more pages than given.
        if (currentPageIndex < pageHeights.length) {
            pageHeights[currentPageIndex] = carry;
        }
        return pageHeights;
    }

    protected int ceilDiv(double numerator, double denominator) {
        return (int) Math.ceil(numerator / denominator);
    }

    protected double remainderOf(double numerator, double denominator) {
        // Remainder after whole divisions, e.g. 180 and 100 give 80.
        return numerator - denominator * (int) (numerator / denominator);
    }

    private double sumHeights(int pageIndex, double[] pageHeights) {
        if (pageIndex == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < pageIndex; i++) {
            sum += pageHeights[i];
        }
        return sum;
    }
}
