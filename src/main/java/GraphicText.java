/*
 * Holds a graphic text's id, its measured width and font height, and a selection flag, and draws
 * it centred near x = 1 through MonsterPolice.
 */
import javax.microedition.lcdui.Graphics;

public class GraphicText {
    public boolean selected;
    public int textId;
    public int width;
    public int halfWidth;
    public int height;

    public GraphicText(int i) {
        selected = true;
        textId = i;
        width = MonsterPolice.getGraphicTextWidth(textId, 0);
        // Computed once here; setWidth leaves it unchanged, so draw keeps centring on the
        // constructor's measurement.
        halfWidth = width >> 1;
        height = MonsterPolice.fontHeight[0];
    }

    public final int getWidth() {
        return width + 1;
    }

    public final void setWidth(int i) {
        // setWidth(50) stores 47, so a following getWidth returns 48 rather than 50.
        width = i - 3;
    }

    public void draw(Graphics g, boolean current) {
        // With width 40, halfWidth is 20 and the text starts at x = -19, y = 1.
        int x = 1 - halfWidth;
        if (selected) {
            MonsterPolice.drawGraphicText(textId, 0, x, 1, g);
        } else {
            // the unselected variant is stored right after the selected text
            MonsterPolice.drawGraphicText(textId + 1, 0, x, 1, g);
        }
    }
}
