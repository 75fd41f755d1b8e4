/*
 * Holds the static graphics settings and, through its single instance, runs the battle screen.
 * start resets the per-match state and snaps the camera into place. Each update turns held and
 * pressed keys into walking, aiming, aim-line toggling and fire requests. Each animate puts
 * players on the ground, advances shots and cuts their holes on landing, ages the chat and eases
 * the camera toward the focused player. paint draws the sky, then the world shifted by the camera,
 * then the aim readout, the chat and the screen's soft keys on top.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tuat.DauGiaiUI;
import tuat.GdxBatch;

/**
 * The graphics settings in force; the instance is the battle screen: the terrain, the water, the
 * players with their equipment, the aim line, the flying shots and the chat. Keys 4/6 walk, 2/8 turn
 * the aim, 5 fires with the "Lực bắn" presets, 0 shows or hides the aim line; the left soft key
 * opens the battle menu.
 */
public class GraphicConfig extends Screen {
    /** 0 low, 1 medium, 2 high; -1 before a level is chosen. */
    public static byte graphicLevel = -1;
    /** The battle's effects, sized by the graphics settings. */
    public static final Effects effects = new Effects();
    public static final GraphicConfig instance = new GraphicConfig();
    /** The own player's index in Match.players. */
    public static byte myIndex;
    /** Blind match: only the own player and no water are shown. */
    public static boolean blindMode;
    /**
     * The number of ticks a shot takes from firing to landing; its hole is cut only at the end.
     */
    static final int FLIGHT = 40;

    /** Chat lines shown for chatDuration ticks (30 a second) after the first of them came. */
    public Vector chatLines = new Vector();
    public int chatTimer;
    public int chatDuration = 300;
    int chatSeen, chatScroll;
    int camX, camY;
    /** The aim above the facing side's horizon, 0..90 degrees. */
    int aim = 45;
    /**
     * moved records that walking happened, so a single MOVE is sent when walking stops.
     */
    boolean aimShown = true, moved;
    /** Flying shots: from x, y, to x, y, hole kind, ticks flown. */
    final Vector shots = new Vector();
    /** Whom a spectator's camera follows: the last one who fired. */
    ImageBank watched;

    GraphicConfig() {
        leftCmd = new MenuItem("Menu", this::menu);
    }

    void menu() {
        Vector items = new Vector();
        // Only a player who takes part in the match gets the force entry; a spectator can only
        // leave.
        if (Match.me() != null) {
            items.addElement(new MenuItem("Lực bắn", () -> {
                GameCanvas.fromInput.setMessage("Lực bắn (0-100)", new SetupRoundAction(), GameCanvas.CLOSE, 3);
                GameCanvas.inputSystem = GameCanvas.fromInput;
            }));
        }
        // The leave packet is built when the menu opens, not when the entry is chosen.
        items.addElement(new MenuItem("Rời trận", new ExitAction(new Packet(Match.LEAVE))));
        GameCanvas.menu.open(items, 0);
    }

    /** A match began: opens the battle on the own (or first) player. */
    void start() {
        shots.removeAllElements();
        chatLines.removeAllElements();
        chatTimer = chatSeen = chatScroll = 0;
        moved = false;
        watched = null;
        // keys pressed before the match do not act in it
        java.util.Arrays.fill(GameCanvas.inputKey, false);
        // The camera is zeroed and then snapped to the focus, with no easing.
        camX = camY = 0;
        ImageBank f = focus();
        if (f != null) follow(f, true);
        show();
    }

    /** A shot of p lands at x, y: it flies there, then cuts its hole. */
    void shot(ImageBank p, int x, int y, int kind) {
        if (p == null) {
            // A shot with no known shooter cuts its hole at once, without flying.
            ConfigPanel.cut(x, y, (byte) kind);
        } else {
            // The shot starts 20 pixels above the shooter's feet, where the aim line also starts.
            shots.addElement(new int[]{p.x, p.y - 20, x, y, kind, 0});
            watched = p;
        }
    }

    static int clamp(int v, int max) {
        // When the world is narrower than the screen, max is negative and the result is 0.
        return Math.max(0, Math.min(max, v));
    }

    ImageBank focus() {
        ImageBank me = Match.me();
        // The focus is the own player, otherwise the last shooter, otherwise the first player slot
        // that is not null.
        if (me == null && watched != null) return watched;
        for (int i = 0; me == null && Match.players != null && i < Match.players.length; i++) me = Match.players[i];
        return me;
    }

    @Override
    public void update() {
        DauGiaiUI.touchBattle();
        boolean[] k = GameCanvas.inputKey, hold = GameCanvas.keyHold;
        boolean up = k[2], down = k[8], fire = k[5], line = k[0];
        // The taps are read once and cleared at once, so each press acts only once.
        k[2] = k[8] = k[5] = k[0] = false;
        ImageBank me = Match.me();
        if (me != null) {
            // Walking happens only while exactly one of 4 and 6 is held; holding both keeps the
            // player still.
            if (hold[4] != hold[6]) {
                try {
                    GdxBatch.move(me, hold[6]);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                moved = true;
            } else if (moved) {
                // The position is sent once, when walking stops, not every frame.
                moved = false;
                Match.send(Match.MOVE, me.x, me.y, me.left ? 1 : 0);
            }
            // The aim stays within 0..90 degrees and changes by the configured angle speed per
            // press.
            if (up) aim = Math.min(90, aim + TerrainMidlet.AngleSpeed);
            if (down) aim = Math.max(0, aim - TerrainMidlet.AngleSpeed);
            if (line) {
                if (DauGiaiUI.noAim()) DauGiaiUI.noAimMsg();
                else aimShown = !aimShown;
            }
            if (fire) {
                // Firing is refused until a force has been set from the menu.
                if (SetupRoundAction.applied == 0) {
                    GameCanvas.sendDialog("Hãy chọn \"Lực bắn\" trong menu trước khi bắn.");
                } else {
                    boolean two = me.type == 6 || me.type == 8;
                    // The angle is mirrored for a left-facing player, so an aim of 30 is sent as
                    // 150. Types 6 and 8 send the second force, and every other type sends 0.
                    Match.send(Match.FIRE, me.left ? 180 - aim : aim, ImageBank.force1, two ? ImageBank.force2 : 0, me.left ? 1 : 0);
                }
            }
        }
        super.update();
    }

    @Override
    public void animate() {
        ImageBank[] ps = Match.players;
        if (ps == null) return;
        for (int i = 0; i < ps.length; i++) {
            // Players are put on the ground every frame, so a player drops at once when the
            // terrain under them is cut away.
            if (ps[i] != null) ps[i].y = ConfigPanel.ground(ps[i].x, ps[i].y);
        }
        // The loop runs backwards, so removing a landed shot does not skip the next one.
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] s = (int[]) shots.elementAt(i);
            // A shot lands when its counter reaches FLIGHT: it is removed and its hole is cut at
            // the target.
            if (++s[5] < FLIGHT) continue;
            shots.removeElementAt(i);
            ConfigPanel.cut(s[2], s[3], (byte) s[4]);
        }
        // The chat lines are cleared when the timer runs down to zero.
        if (chatTimer > 0 && (chatTimer -= GdxBatch.chatWaitStep(1)) == 0) chatLines.removeAllElements();
        // A new line starts one line height lower and scrolls up into place step by step.
        if (chatLines.size() > chatSeen) chatScroll = Fonts.small.getHeight();
        chatSeen = chatLines.size();
        chatScroll = Math.max(0, chatScroll - GdxBatch.chatStep(1));
        ImageBank f = focus();
        if (f != null) follow(f, false);
    }

    /** Moves the camera toward f: at once, or a step each time the camera tick is due. */
    void follow(ImageBank f, boolean now) {
        // The target keeps the player centred while the camera x stays within 0..worldW minus
        // width.
        int dx = clamp(f.x - GameCanvas.halfWidth, ConfigPanel.worldW - GameCanvas.width) - camX;
        // The vertical range adds SOFT_H, so the bottom of the world can scroll above the soft-key
        // bar.
        int dy = clamp(f.y - GameCanvas.halfHeight, ConfigPanel.worldH - GameCanvas.height + SOFT_H) - camY;
        // Easing moves a quarter of the gap plus one pixel toward the target: a gap of 40 moves 11
        // and a gap of 3 moves 1.
        camX += now ? dx : GdxBatch.camX(dx == 0 ? 0 : dx / 4 + Integer.signum(dx));
        camY += now ? dy : GdxBatch.camY(dy == 0 ? 0 : dy / 4 + Integer.signum(dy));
    }

    @Override
    public void paint(Graphics g) {
        Background.paint(g);
        ImageBank[] ps = Match.players;
        if (ps != null) {
            // The item sheets are loaded on the first paint that has players, using the first slot
            // as the marker.
            if (ImageBank.itemSheets[0] == null) {
                for (int i = 0; i < ImageBank.itemSheets.length; i++) ImageBank.itemSheets[i] = Image.createImage("/item" + i + ".png");
            }
            // The world is drawn in world pixels, and the translation is undone before the readout
            // is drawn in screen pixels.
            g.translate(-camX, -camY);
            world(g, ps);
            g.translate(camX, camY);
            ImageBank me = Match.me();
            if (me != null) {
                Fonts.small.drawString(g, "Góc " + aim + "°  Lực " + ImageBank.force1
                        + (me.type == 6 || me.type == 8 ? "/" + ImageBank.force2 : ""), 6, 6, 0);
            }
        }
        if (chatTimer > 0) {
            // At most the four newest chat lines are shown, oldest at the top, shifted down by
            // chatScroll.
            int lh = Fonts.small.getHeight(), n = Math.min(4, chatLines.size());
            for (int i = 0; i < n; i++) {
                Fonts.small.drawString(g, (String) chatLines.elementAt(chatLines.size() - n + i), 6, 26 + i * lh + chatScroll, 0);
            }
        }
        super.paint(g);
        DauGiaiUI.drawBattle(g);
    }

    /** The world in world pixels: terrain, water, players, aim line, shots. */
    void world(Graphics g, ImageBank[] ps) {
        Vector bricks = ConfigPanel.bricks;
        for (int i = 0; bricks != null && i < bricks.size(); i++) {
            try {
                ((SoundConfig) bricks.elementAt(i)).paint(g);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int wy = ConfigPanel.worldH - GameCanvas.height;
        // The net translation becomes (0, worldH - height - camY): the horizontal camera offset is
        // cancelled, and a y of height lands on the bottom row of the world.
        g.translate(camX, wy);
        DauGiaiUI.blindWater(Match.water, g);
        g.translate(-camX, -wy);
        for (int i = 0; i < ps.length; i++) {
            if (ps[i] != null) DauGiaiUI.blindPlayer(ps[i], g);
        }
        ImageBank me = Match.me();
        if (me != null && aimShown && !DauGiaiUI.noAim()) {
            // The same mirroring as firing: a left-facing aim of 30 points the line at 150
            // degrees.
            double a = Math.toRadians(me.left ? 180 - aim : aim);
            g.setColor(0xE03020);
            // The dots are placed every 6 pixels from 14 to 74 along the aim, starting 20 pixels
            // above the feet; the sine term is subtracted because y grows downward.
            for (int d = 14; d <= 74; d += 6) g.fillRect(me.x + (int) (d * Math.cos(a)) - 1, me.y - 20 - (int) (d * Math.sin(a)) - 1, 3, 3);
        }
        for (int i = 0; i < shots.size(); i++) {
            int[] s = (int[]) shots.elementAt(i);
            g.setColor(0x9A9A9A);
            for (int j = 1; j <= effects.trail; j++) {
                // Trail puffs sit 2 ticks apart behind the shot and shrink from 8 pixels down to
                // no less than 2; puffs that would fall before launch are skipped.
                if (s[5] - 2 * j >= 0) puff(g, s, s[5] - 2 * j, Math.max(2, 9 - j));
            }
            g.setColor(0x202020);
            puff(g, s, s[5], 7);
        }
    }

    /** A round spot of size d on shot s's arc at tick t. */
    static void puff(Graphics g, int[] s, int t, int d) {
        // The peak height grows with horizontal distance: a 300-pixel shot arcs 60 + 100 = 160
        // pixels.
        int arc = 60 + Math.abs(s[2] - s[0]) / 3;
        int x = s[0] + (s[2] - s[0]) * t / FLIGHT;
        // The straight line from start to target is raised by a parabola that is 0 at both ends
        // and equals arc at mid-flight: at t 20, 4*arc*20*20/1600 = arc.
        int y = s[1] + (s[3] - s[1]) * t / FLIGHT - 4 * arc * t * (FLIGHT - t) / (FLIGHT * FLIGHT);
        g.fillArc(x - d / 2, y - d / 2, d, d, 0, 360);
    }
}
