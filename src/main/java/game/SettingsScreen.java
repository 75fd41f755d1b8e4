/*
 * Settings menu with six rows: four ten-step sliders (sound, vibrate, game speed, angle speed), a
 * graphic level choice and an effect on/off toggle. show copies the stored settings into the
 * working fields. update moves the cursor by key or touch, adjusts the current row, and writes any
 * change straight back to Settings and to the live game state. paint lays the rows out 33 pixels
 * apart from topY, with blinking cursor markers.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.RankDraw;

public final class SettingsScreen extends Screen
{
    public static SettingsScreen instance;
    private static Image[] tickImages;
    public static String[] labels;
    /**
     * Row index: 0 sound, 1 vibrate, 2 game speed, 3 angle speed, 4 graphic level, 5 effect
     * toggle.
     */
    private int cursor;
    /**
     * Slider levels for rows 0 to 3, each kept within 0 to 10 by update.
     */
    private int[] values;
    private byte graphicMode;
    private boolean drawRgb;

    static {
        tickImages = new Image[2];

        try {
            // If loading fails, the remaining entries stay null.
            tickImages[0] = Image.createImage("/tick0.png");
            tickImages[1] = Image.createImage("/tick1.png");
        } catch (Exception e) {
        }

        labels = TextData.graphicLevelNames();
    }

    public SettingsScreen() {
        this.values = new int[4];
        this.graphicMode = GraphicConfig.graphicLevel;
        // The flag is read again from Settings in show.
        this.drawRgb = SoundConfig.drawRgb;
        this.rightCmd = new MenuItem("OK", new BackAction());
    }

    /**
     * Draws the label, then one line lower ten ticks 10 pixels apart; ticks before index level use
     * image 0 and the rest image 1, so level 3 gives three of image 0 and seven of image 1.
     */
    private void drawSetting(Graphics g, String label, int level, int x, int y) {
        Fonts.normal.drawString(g, label + ":", x, y, 0);
        y += Screen.lineHeight;

        for (int i = 0; i < 10; ++i)
            g.drawImage(tickImages[i >= level ? 1 : 0], x + 10 * i, y, 0);
    }

    private static int topY() {
        return GameCanvas.halfHeight - 94;
    }

    @Override
    public final void show() {
        // Sound is stored as 0 to 100 in steps of ten, so 70 becomes slider level 7.
        this.values[0] = Settings.getInt("sound") / 10;
        this.values[1] = Settings.getInt("vibrate");
        this.values[2] = Settings.getInt("speed");
        // Taken from the live AngleSpeed field rather than from the stored setting.
        this.values[3] = TerrainMidlet.AngleSpeed;

        // A graphic mode of -1 falls back to level 1.
        if (this.graphicMode == -1)
            this.graphicMode = 1;

        // The stored "drawRGB" value is the inverse of this flag.
        this.drawRgb = Settings.getInt("drawRGB") == 0;
        super.show();
    }

    @Override
    public final void update() {
        this.cursor = RankDraw.cfgNav(this.cursor, GameCanvas.inputKey);
        // Cleared for cursor moves and when no key is pressed, so only left and right edits are
        // saved below.
        boolean changed = true;
        int index;
        int value;
        if (GameCanvas.inputKey[8]) {
            // Each key flag is reset once used so one press acts only once.
            GameCanvas.inputKey[8] = false;
            changed = false;

            // Key 8 advances the cursor and key 2 moves it back, both wrapping across the six
            // rows.
            if (++this.cursor >= 6)
                this.cursor = 0;
        } else if (GameCanvas.inputKey[2]) {
            GameCanvas.inputKey[2] = false;
            changed = false;

            if (--this.cursor < 0)
                this.cursor = 5;
        } else if (GameCanvas.inputKey[4]) {
            GameCanvas.inputKey[4] = false;

            if (this.cursor == 4) {
                // Graphic level stops at 0 here and at the last label index on the other side.
                this.graphicMode = (byte) Math.max(0, this.graphicMode - 1);
            } else if (this.cursor == 5) {
                this.drawRgb = !this.drawRgb;
            } else {
                // Touch can set the cursor to rows 6 or 7, which have no slider; this return then
                // also skips super.update for the frame.
                if (this.cursor >= this.values.length)
                    return;

                index = this.cursor;
                value = this.values[index] - 1;
                this.values[index] = value;
                // Angle speed never drops below 1, the others below 0.
                int min;
                if (this.cursor == 3)
                    min = 1;
                else
                    min = 0;

                if (value < min)
                    this.values[index] = min;
            }
        } else if (GameCanvas.inputKey[6]) {
            GameCanvas.inputKey[6] = false;

            if (this.cursor == 4) {
                this.graphicMode = (byte) Math.min(labels.length - 1, this.graphicMode + 1);
            } else if (this.cursor == 5) {
                this.drawRgb = !this.drawRgb;
            } else {
                if (this.cursor >= this.values.length)
                    return;

                index = this.cursor;
                value = this.values[index] + 1;
                this.values[index] = value;

                // Slider levels stop at 10.
                if (value > 10)
                    this.values[index] = 10;
            }
        } else {
            changed = false;
        }

        if (changed) {
            // Only the row under the cursor is saved; with values[0] at 7, one key 6 press saves
            // and applies volume 80.
            if (this.cursor == 0) {
                TerrainMidlet.updateVolume(this.values[0] * 10);
                SoundPlayer.setVolume(this.values[0] * 10);
                Settings.setInt("sound", this.values[0] * 10);
            } else if (this.cursor == 1) {
                Settings.setInt("vibrate", this.values[1]);
            } else if (this.cursor == 2) {
                Settings.setInt("speed", this.values[2]);
                TerrainMidlet.Speed = this.values[2];
            } else if (this.cursor == 3) {
                Settings.setInt("anglespeed", this.values[3]);
                TerrainMidlet.AngleSpeed = TerrainMidlet.angleSpeedLevel(this.values[3]);
            } else {
                GraphicConfig.graphicLevel = this.graphicMode;
                Settings.setInt("graphic", this.graphicMode);

                int rgbFlag;
                if (this.drawRgb) {
                    rgbFlag = 1;
                } else {
                    rgbFlag = 0;
                }

                SoundConfig.drawRgb = this.drawRgb;

                // The XOR stores the inverse, so an enabled effect is saved as 0.
                Settings.setInt("drawRGB", rgbFlag ^ 1);

                // Level 2 applies through ConfigPanel; other levels reload the effects.
                if (GraphicConfig.graphicLevel != 2)
                    GraphicConfig.effects.reload();
                else
                    ConfigPanel.apply();
            }

            Screen.refresh();
        }

        // With topY at 150, a touch at y 190 gives touchY 42, which falls in row 1.
        int touchY = GameCanvas.yTouch - topY() + 2;

        if (GameCanvas.onClick && touchY >= 0 && touchY < 264) {
            // Rows are 33 pixels high, so the accepted range 0 to 263 maps to rows 0 to 7.
            int row = touchY / 33;

            if (this.cursor != row) {
                this.cursor = row;
            } else {
                // A second tap on the selected row sets the left or right key flag by which half
                // of the 200-pixel strip around the centre it hits; the key is handled on the next
                // update.
                if (GameCanvas.checkClick(GameCanvas.halfWidth - 100, 0, 100, GameCanvas.height))
                    GameCanvas.inputKey[4] = true;

                if (GameCanvas.checkClick(GameCanvas.halfWidth, 0, 100, GameCanvas.height))
                    GameCanvas.inputKey[6] = true;
            }
        }

        super.update();
    }

    @Override
    public final void paint(Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        Background.paint(g);
        Renderer.paint(g);
        int centerX = GameCanvas.halfWidth;

        // Ground tiles every 32 pixels along a strip 62 pixels above the bottom.
        for (int x = 0; x <= GameCanvas.width; x += 32)
            g.drawImage(PlayerState.groundTile, x, GameCanvas.height - 62, 0);

        Fonts.large.drawString(g, TextData.settingsTitle(), GameCanvas.halfWidth, 5, 2);
        int left = centerX - 100 / 2;
        int y = topY();

        // Markers show when the tick modulo 10 is 3 to 9, so they blink off for three of every ten
        // ticks.
        if (GameCanvas.gameTick % 10 > 2) {
            Fonts.normal.drawString(g, "$", centerX - 65, y + 14 + this.cursor * 33, 0);
            Fonts.normal.drawString(g, "#", centerX + 53, y + 14 + this.cursor * 33, 0);
        }

        this.drawSetting(g, TextData.soundText(), this.values[0], left, y);
        this.drawSetting(g, TextData.vibrateText(), this.values[1], left, y + 33);
        this.drawSetting(g, "T\u1ed1c \u0110\u1ed9 Game", this.values[2], left, y + 66);
        this.drawSetting(g, "T\u1ed1c \u0110\u1ed9 Ch\u1ec9nh G\u00f3c", this.values[3], left, y + 99);
        // Skips past the four slider rows.
        y += 132;
        Fonts.normal.drawString(g, TextData.graphicText() + ":", left, y, 0);
        Fonts.normal.drawString(g, labels[this.graphicMode], GameCanvas.halfWidth, y + 16, 2);
        y += 33;
        Fonts.normal.drawString(g, TextData.effectText() + ":", left, y, 0);
        Fonts font;
        String text;
        if (this.drawRgb) {
            font = Fonts.normal;
            text = TextData.onText();
        } else {
            font = Fonts.normal;
            text = TextData.offText();
        }

        font.drawString(g, text, GameCanvas.halfWidth, y + 14, 2);
        // Four cfgText lines at fixed offsets below the rows.
        Fonts.normal.drawString(g, RankDraw.cfgText(0), GameCanvas.halfWidth - 50, topY() + 198, 0);
        Fonts.normal.drawString(g, RankDraw.cfgText(1), GameCanvas.halfWidth, topY() + 213, 2);
        Fonts.normal.drawString(g, RankDraw.cfgText(2), GameCanvas.halfWidth - 50, topY() + 231, 0);
        Fonts.normal.drawString(g, RankDraw.cfgText(3), GameCanvas.halfWidth, topY() + 246, 2);
        super.paint(g);
    }

    @Override
    public final void animate() {
        Renderer.update();
    }
}
