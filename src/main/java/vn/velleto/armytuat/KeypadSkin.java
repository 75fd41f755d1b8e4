/*
 * Each frame until finished, finds the game canvas's eight keypad keys by reflection, takes the
 * bounding box around them and re-lays them as an even 4x2 grid filling that box with one-pixel
 * gaps. A missing instance, keypad or list of eight keys leaves done unset so a later frame
 * retries; any exception marks it done.
 */
package vn.velleto.armytuat;

import java.lang.reflect.Field;
import java.util.List;

final class KeypadSkin {
    private static boolean done;
    private static int tries;

    private KeypadSkin() {}

    static void reset() {
        done = false;
        tries = 0;
    }

    static void apply() {
        // tries grows before the check, so attempts stop after 600 calls; reset() clears both
        // flags so the layout can run again.
        if (done || ++tries > 600) return;
        try {
            Class<?> devClass = Class.forName("game.GameCanvas");
            Object dev = devClass.getMethod("getInstance").invoke(null);
            if (dev == null) return;
            Object pad = field(devClass, "keypad").get(dev);
            if (pad == null) return;
            List<?> keys = (List<?>) pad.getClass().getMethod("keys").invoke(pad);
            if (keys == null || keys.size() != 8) return;

            Class<?> keyClass = keys.get(0).getClass();
            Field x = field(keyClass, "x");
            Field y = field(keyClass, "y");
            Field w = field(keyClass, "width");
            Field h = field(keyClass, "height");

            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (Object key : keys) {
                float kx = x.getFloat(key);
                float ky = y.getFloat(key);
                minX = Math.min(minX, kx);
                minY = Math.min(minY, ky);
                maxX = Math.max(maxX, kx + w.getFloat(key));
                maxY = Math.max(maxY, ky + h.getFloat(key));
            }

            int left = Math.max(0, Math.round(minX));
            int right = Math.round(maxX);
            int top = Math.round(minY);
            int bottom = Math.round(maxY);
            // Example: left 0, right 359 spans 360 pixels, giving boundaries 0, 90, 180, 270, 360
            // and key widths 90-1=89.
            int[] xs = split(left, right, 4);
            int[] ys = split(top, bottom, 2);
            // Key i goes to column i%4 and row i/4, so keys 0-3 fill the top row and 4-7 the
            // bottom row.
            for (int i = 0; i < 8; i++) {
                Object key = keys.get(i);
                int col = i % 4;
                int row = i / 4;
                x.setFloat(key, xs[col]);
                w.setFloat(key, xs[col + 1] - xs[col] - 1);
                y.setFloat(key, ys[row]);
                h.setFloat(key, ys[row + 1] - ys[row] - 1);
            }
            done = true;
            System.out.println("[keypad] can luoi 8 o: x " + left + ".." + right + ", y " + top + ".." + bottom);
        } catch (Throwable t) {
            done = true;
            System.out.println("[keypad] bo qua: " + t);
        }
    }

    private static int[] split(int from, int to, int cells) {
        int[] r = new int[cells + 1];
        for (int i = 0; i <= cells; i++) r[i] = from + Math.round((float) ((to - from + 1) * i) / cells);
        return r;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
