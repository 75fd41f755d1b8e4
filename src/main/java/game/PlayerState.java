package game;

import javax.microedition.lcdui.Image;

/** The room the player is in. */
public class PlayerState extends Screen {
    /** The ground strip drawn under the menu screens, 32 pixels wide. */
    public static Image groundTile;

    static {
        try {
            groundTile = Image.createImage("/ground.png");
        } catch (Exception e) {
        }
    }
}
