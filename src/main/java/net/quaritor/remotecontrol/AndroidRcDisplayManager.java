/*
 * Lists the device's displays from Android's DisplayManager and wraps each one in a SotiDisplay.
 * Size, colour depth, id and rotation are read from the live Display on every call. It also keeps
 * the id of the display that a remote-control session uses, starting with the default display.
 * setActiveDisplay checks that the display exists; setActiveDisplayId does not.
 */
package net.quaritor.remotecontrol;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.display.SotiDisplay;

/**
 * The device's displays as Android lists them; the session shows the active one, the default display until
 * another is chosen.
 */
public class AndroidRcDisplayManager implements RcDisplayManager {
    private final DisplayManager displayManager;
    private int activeDisplayId = Display.DEFAULT_DISPLAY;

    @Inject
    public AndroidRcDisplayManager(final Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    @Override
    public List<SotiDisplay> getDisplays() {
        final List<SotiDisplay> displays = new ArrayList<>();
        for (final Display display : displayManager.getDisplays()) {
            displays.add(new AndroidSotiDisplay(display));
        }
        return displays;
    }

    @Override
    public int getActiveDisplayId() {
        return activeDisplayId;
    }

    @Override
    public void setActiveDisplayId(final int displayId) {
        // The id is stored without the existence check that setActiveDisplay makes.
        activeDisplayId = displayId;
    }

    /**
     * @return false, keeping the active display, when the device has no display with that id
     */
    @Override
    public boolean setActiveDisplay(final int displayId) {
        // getDisplay returns null for an id that is not a current display, so the active id stays
        // unchanged.
        if (displayManager.getDisplay(displayId) == null) {
            return false;
        }
        activeDisplayId = displayId;
        return true;
    }

    @Override
    public SotiDisplay getDefaultDisplay() {
        // Wraps whatever getDisplay returns for DEFAULT_DISPLAY (id 0).
        return new AndroidSotiDisplay(displayManager.getDisplay(Display.DEFAULT_DISPLAY));
    }

    private static final class AndroidSotiDisplay implements SotiDisplay {
        private final Display display;

        AndroidSotiDisplay(final Display display) {
            this.display = display;
        }

        /**
         * New metrics are read on each call, so width and height follow rotation and resolution
         * changes. getRealMetrics gives the full size without subtracting system decorations.
         */
        private DisplayMetrics metrics() {
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics;
        }

        @Override
        public int getWidth() {
            return metrics().widthPixels;
        }

        @Override
        public int getHeight() {
            return metrics().heightPixels;
        }

        @Override
        public int getBitsPerPixel() {
            final PixelFormat format = new PixelFormat();
            // Example: a 4-byte-per-pixel format such as RGBA_8888 gives 32.
            PixelFormat.getPixelFormatInfo(display.getPixelFormat(), format);
            return format.bitsPerPixel;
        }

        @Override
        public int getDisplayId() {
            return display.getDisplayId();
        }

        @Override
        public int getRotation() {
            return display.getRotation();
        }
    }
}
