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

    // writes the decimal digits right-aligned and fills the remaining leading slots with fill
    public final void setNumber(int number, int start, int count, int fill) {
        // Fills slots from start+count-1 backwards and always writes at least one digit. 42
        // into 5 slots at 0 with fill of -1 gives -1,-1,-1,4,2. Extra high digits are dropped.
        while (--count >= 0) {
            digits[start + count] = number % 10;
            if ((number /= 10) == 0) {
                break;
            }
        }
        while (--count >= 0) {
            digits[start + count] = fill;
        }
    }
}
