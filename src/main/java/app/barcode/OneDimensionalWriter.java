/*
 * Base for one-dimensional writers: a subclass supplies encode, which returns one boolean per
 * module with true for a bar, and write checks the request, picks the side margin and scales that
 * array into a BitGrid. fillPattern lets subclasses build arrays from run widths.
 */
package app.barcode;

import barcodeapi.BarcodeType;
import barcodeapi.BarcodeWriter;
import barcodeapi.EncodeOption;
import bitgrid.BitGrid;

import java.util.Map;

public abstract class OneDimensionalWriter implements BarcodeWriter {
    // writes alternating runs of the given widths from position on and returns their total width
    protected static int fillPattern(boolean[] target, int position, int[] pattern, boolean color) {
        int total = 0;
        for (int width : pattern) {
            for (int j = 0; j < width; j++) {
                target[position] = color;
                position++;
            }
            total += width;
            color = !color;
        }
        return total;
    }

    /**
     * Each module becomes multiple full-height columns, using the largest whole multiple that fits
     * code plus margin into the width, and the code is centred; for 51 modules, margin 10 and
     * width 200, multiple is 3 and bars start at column 23. A width of 0 gives multiple 1 and an
     * offset of half the margin.
     */
    private static BitGrid toBitMatrix(boolean[] code, int width, int height, int sidesMargin) {
        int fullWidth = code.length + sidesMargin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        int multiple = outputWidth / fullWidth;
        int left = (outputWidth - (multiple * code.length)) / 2;
        BitGrid output = new BitGrid(outputWidth, outputHeight);
        int index = 0;
        while (index < code.length) {
            if (code[index]) {
                output.fillRegion(left, 0, multiple, outputHeight);
            }
            index++;
            left += multiple;
        }
        return output;
    }

    public abstract boolean[] encode(String contents);

    @Override
    public BitGrid write(String contents, BarcodeType type, int width, int height, Map hints) {
        int sidesMargin;
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }
        int defaultMargin = getDefaultMargin();
        // The MARGIN hint is read through its string form; text that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (hints != null && hints.containsKey(EncodeOption.MARGIN)) {
            sidesMargin = Integer.parseInt(hints.get(EncodeOption.MARGIN).toString());
        } else {
            sidesMargin = defaultMargin;
        }
        return toBitMatrix(encode(contents), width, height, sidesMargin);
    }

    public int getDefaultMargin() {
        return 10;
    }
}
