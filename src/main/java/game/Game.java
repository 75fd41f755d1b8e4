/*
 * Boots and drives the client as a libGDX application listener. create builds a logical surface of
 * the window size times the canvas scale with a y-down orthographic camera, and it loads the fonts
 * before the canvas and the menu that paint with them; the login request is sent last. Each render
 * clears the screen to black, runs one logic tick and one paint through the shared Graphics, then
 * sleeps by the game speed.
 */
package game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import javax.microedition.lcdui.Graphics;

import tuat.GdxBatch;

/**
 * The game listener the launcher starts: it creates the MIDlet, the batch, the fonts and the
 * canvas, opens the main menu and logs in, then runs one canvas frame per render, paced by the
 * game speed.
 */
public class Game implements ApplicationListener {
    public static Screen mainMenu;
    private SpriteBatch batch;
    private Graphics g;

    public Game() {
    }

    @Override
    public void create() {
        TerrainMidlet.start();
        // With scale 1 the logical surface equals the window; touches are mapped back into logical
        // pixels by the same factor.
        int w = Math.round(Gdx.graphics.getWidth() * GameCanvas.scale);
        int h = Math.round(Gdx.graphics.getHeight() * GameCanvas.scale);
        batch = new SpriteBatch();
        OrthographicCamera cam = new OrthographicCamera();
        // The true argument puts the origin at the top left with y growing downward, as MIDP
        // drawing expects.
        cam.setToOrtho(true, w, h);
        batch.setProjectionMatrix(cam.combined);
        g = new Graphics(batch, w, h);
        Fonts.load();
        Gdx.input.setInputProcessor(GameCanvas.init(w, h));
        mainMenu = new MainMenu();
        mainMenu.show();
        // Login is requested after the main menu is shown, so its reply finds the menu current and
        // shows it again.
        GameManager.getInstance().login();
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        GameCanvas.tick();
        GameCanvas.paint(g);
        try {
            // The wait comes after painting, and an interrupt only ends this frame's wait early.
            GdxBatch.loopSleep(TerrainMidlet.loopBase());
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        NetSender.getInstance().close();
    }
}
