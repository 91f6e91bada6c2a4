/*
 * Turns a text into the bar-and-space module array of a Codabar symbol, which write in the base
 * class then scales into a grid. encode first settles the start and stop guards, then sizes the
 * array from the interior characters, then writes each character's seven elements from its
 * CodabarTables pattern. Both passes must agree, because the array is allocated once and filled by
 * position.
 */
package app.barcode;

public final class CodabarWriter extends OneDimensionalWriter {
    private static final char[] GUARDS = {'A', 'B', 'C', 'D'};
    /**
     * Alternate start and stop letters, which are written as the standard guard at the same index:
     * T as A, N as B, * as C and E as D.
     */
    private static final char[] ALT_GUARDS = {'T', 'N', '*', 'E'};
    /**
     * Interior characters accepted besides digits, '-' and '$'; each is counted as 10 modules
     * instead of 9.
     */
    private static final char[] EXTENDED_CHARS = {'/', ':', '+', '.'};
    private static final char DEFAULT_GUARD = GUARDS[0];

    @Override
    public boolean[] encode(String contents) {
        char guard;
        int position = 0;
        // Texts of zero or one character are wrapped in the default guard without checks, so "5"
        // becomes "A5A", while "A" becomes "AAA" and then fails as an interior character.
        if (contents.length() < 2) {
            guard = DEFAULT_GUARD;
            contents = guard + contents + guard;
        } else {
            char firstChar = Character.toUpperCase(contents.charAt(0));
            char lastChar = Character.toUpperCase(contents.charAt(contents.length() - 1));
            boolean startsWithGuard = CodabarTables.contains(GUARDS, firstChar);
            boolean endsWithGuard = CodabarTables.contains(GUARDS, lastChar);
            boolean startsWithAltGuard = CodabarTables.contains(ALT_GUARDS, firstChar);
            boolean endsWithAltGuard = CodabarTables.contains(ALT_GUARDS, lastChar);
            // Both ends must come from the same guard set, and a text with no guard at either end
            // gets the default pair, so "A12B" passes, "123" becomes "A123A", and "A12E" or "123B"
            // is rejected.
            if (startsWithGuard) {
                if (!endsWithGuard) {
                    throw new IllegalArgumentException("Invalid start/end guards: ".concat(contents));
                }
            } else {
                if (!startsWithAltGuard) {
                    if (endsWithGuard || endsWithAltGuard) {
                        throw new IllegalArgumentException("Invalid start/end guards: ".concat(contents));
                    }
                    guard = DEFAULT_GUARD;
                    contents = guard + contents + guard;
                } else if (!endsWithAltGuard) {
                    throw new IllegalArgumentException("Invalid start/end guards: ".concat(contents));
                }
            }
        }
        // Reserves 10 modules for each guard, then adds 9 or 10 per interior character; for
        // "A123A" that is 20 + 3 * 9 = 47.
        int resultLength = 20;
        for (int i = 1; i < contents.length() - 1; i++) {
            if (Character.isDigit(contents.charAt(i)) || contents.charAt(i) == '-' || contents.charAt(i) == '$') {
                resultLength += 9;
            } else {
                if (!CodabarTables.contains(EXTENDED_CHARS, contents.charAt(i))) {
                    throw new IllegalArgumentException("Cannot encode : '" + contents.charAt(i) + "'");
                }
                resultLength += 10;
            }
        }
        // Adds one narrow space after every character but the last, so "A123A" needs 47 + 4 = 51
        // entries.
        boolean[] result = new boolean[resultLength + (contents.length() - 1)];
        for (int index = 0; index < contents.length(); index++) {
            char current = Character.toUpperCase(contents.charAt(index));
            if (index == 0 || index == contents.length() - 1) {
                // alternative guards are written as their standard counterparts
                if (current == '*') {
                    current = 'C';
                } else if (current == 'E') {
                    current = 'D';
                } else if (current == 'N') {
                    current = 'B';
                } else if (current == 'T') {
                    current = 'A';
                }
            }
            int code = 0;
            for (int j = 0; j < CodabarTables.CHARACTERS.length; j++) {
                if (current == CodabarTables.CHARACTERS[j]) {
                    code = CodabarTables.ENCODINGS[j];
                    break;
                }
            }
            boolean color = true;
            int counter = 0;
            int bit = 0;
            // Reads the seven low bits of code from the highest down, starting with a bar: a clear
            // bit writes one module and flips the colour, and a set bit writes two modules, with
            // counter tracking the second.
            while (bit < 7) {
                result[position] = color;
                position++;
                if (((code >> (6 - bit)) & 1) == 0 || counter == 1) {
                    color = !color;
                    bit++;
                    counter = 0;
                } else {
                    counter++;
                }
            }
            if (index < contents.length() - 1) {
                result[position] = false;
                position++;
            }
        }
        return result;
    }
}
