/*
 * Wraps a run of animation frames for a track object, sizes a collision extent from the last
 * frame's width according to the owning Stage's mode, and reports how a car's span overlaps it. A
 * solid object that registers a hit shifts its own offset, which moves it for every later collide
 * call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TrackObject {
    public Image[] frames;
    public int extent;
    public int anchor;
    public int spacing;
    public boolean solid;
    public int offset;

    public TrackObject(Stage owner, Image[] images, int startIndex, int count, int frameStep, int spacing, int anchor, boolean solid, int layer) {
        offset = 0;
        frames = new Image[count];
        this.spacing = spacing;
        this.anchor = anchor;
        int i = 0;
        try {
            // If the source array runs short, the exception ends the copy and the remaining slots
            // stay null.
            for (; i < count; ++i) {
                frames[i] = images[startIndex + i];
            }
        } catch (Exception q) {
        }
        // With a last frame 40 wide: mode 0 gives 220 (100 when variant is 4), mode 1 gives 60,
        // mode 2 gives 5; other modes leave extent at 0.
        switch (owner.mode) {
            case 0:
                if (owner.variant == 4) {
                    extent = 5 * frames[count - 1].getWidth() / 2;
                    break;
                }
                extent = 11 * frames[count - 1].getWidth() / 2;
                break;
            case 2:
                extent = frames[count - 1].getWidth() >> 3;
                break;
            case 1:
                extent = 3 * frames[count - 1].getWidth() / 2;
                break;
        }
        this.solid = solid;
    }

    public final void drawFrame(Graphics g, int x, int y, int i) {
        g.drawImage(frames[i], x, y, anchor);
    }

    /**
     * Draws one frame at two x positions sharing the same y, for mirrored pairs.
     */
    public final void drawFramePair(Graphics g, int x1, int x2, int y, int frame) {
        g.drawImage(frames[frame], x1, y, anchor);
        g.drawImage(frames[frame], x2, y, anchor);
    }

    // Returns 2 for an overlap on the left part, plus 1 for an overlap on the right part.
    public final int collide(int x, int position, int radius) {
        int result = 0;
        // The left part spans objectX - extent to objectX and the right part spans objectX to
        // objectX + extent, against a car spanning position ± radius.
        int objectX = x - offset;
        int carLeft = position - radius;
        // Example: x 100, extent 60, position 90, radius 20 gives carLeft 70 and car right 110,
        // overlapping both parts, so the result is 3.
        if (carLeft <= objectX && carLeft + (radius + radius) >= objectX - extent) {
            result = 2;
        }
        if (carLeft <= objectX + extent && carLeft + (radius + radius) >= objectX) {
            ++result;
        }
        if (solid && result > 0) {
            // After a solid hit, objectX becomes x + 3000, far from where the car was, so the same
            // object normally stops reporting hits there.
            offset = -3000;
        }
        return result;
    }
}
