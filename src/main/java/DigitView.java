import javax.microedition.lcdui.Graphics;

public final class DigitView extends Container {

    public int[] digits;

    public DigitView(SpriteSheet sprites, int digitCount, int x, int y) {
        this.setSpriteSet( sprites );
        this.setPosition(x, y);
        this.digits = new int[digitCount];
    }

    public final void paint(Graphics g) {
        int i = this.x;
        for (int j = 0; j < digits.length; j++) {
            int digit = digits[j];
            // A slot of -1 is skipped and takes no width; other slots advance by their own frame
            // width.
            if (digit != -1) {
                spriteSet.draw(g, digit, i, y );
                i += spriteSet.regionWidth(digit);
            }
        }
    }

    // writes the decimal digits right-aligned and fills the remaining leading slots with f
    public final void setNumber(int templateIndex, int bufSize, int numChars, int f) {
        // Fills slots from bufSize+numChars-1 backwards and always writes at least one digit. 42
        // into 5 slots at 0 with f of -1 gives -1,-1,-1,4,2. Extra high digits are dropped.
        while (--numChars >= 0) {
            digits[bufSize + numChars] = templateIndex % 10;
            if ((templateIndex /= 10) == 0) {
                break;
            }
        }
        while (--numChars >= 0) {
            digits[bufSize + numChars] = f;
        }
    }
}
