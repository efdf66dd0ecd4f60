package net.quaritor.stubs.remotecontrol;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.display.SotiDisplay;
import net.quaritor.remotecontrol.PocketComm;
import net.quaritor.remotecontrol.PocketCommMsg;
import net.quaritor.remotecontrol.RcDisplayManager;
import net.quaritor.remotecontrol.RemoteControlEngine;
import net.quaritor.remotecontrol.RemoteControlEventListener;
import net.quaritor.remotecontrol.RemoteControlTransport;
import net.quaritor.remotecontrol.SotiCommandSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the device side of a remote-control session: screen capture and input injection are device
 * capabilities that can't be had on this machine. It lets the agent's own session code run: it starts and stops
 * (reporting both to the agent's {@link RemoteControlEventListener}), answers the console's pocket commands that
 * come as raw buffers or with the session request, and for a screen request hands a plain image - every pixel
 * one colour - the size of the display the {@link RcDisplayManager} has active. Keys, mouse and laser-pointer
 * events are acknowledged and logged, not injected. PC_STOP from the console ends the session through the
 * transport. No encryption of the pocket messages (code 0).
 * <p>
 * Screen answers (PC_INIT, PC_FULLSCREEN, PC_DELTASCREEN): display id, width, height, bits per pixel (ints), then
 * for a full screen the pixels, row by row, each pixel the low bytes of {@link #PLAIN_COLOUR}; a delta after a full
 * screen has no pixels (nothing changed).
 */
public class StandInRemoteControlEngine extends RemoteControlEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInRemoteControlEngine.class);

    /** The stand-in's own version: the remote-control library version the agent reports. */
    public static final String VERSION_NAME = "1.0";
    static final int PLAIN_COLOUR = 0xFF3366CC;
    static final int RC_OK = 0;
    static final int RC_UNSUPPORTED = -1;
    private static final int BITS_IN_BYTE = 8;

    private final RemoteControlTransport transport;
    private final RcDisplayManager displayManager;
    private final RemoteControlEventListener listener;
    private volatile boolean running;
    private boolean paused;
    private boolean fullScreenSent;

    StandInRemoteControlEngine(final RemoteControlTransport transport, final RcDisplayManager displayManager,
                               final RemoteControlEventListener listener) {
        this.transport = transport;
        this.displayManager = displayManager;
        this.listener = listener;
    }

    @Override
    public boolean start() {
        running = true;
        fullScreenSent = false;
        LOGGER.info("session started");
        listener.eventUpdate(RemoteControlEventListener.START, "session started");
        return true;
    }

    @Override
    public synchronized void stop(final boolean force) {
        if (!running) {
            return;
        }
        running = false;
        LOGGER.info("session stopped (force={})", force);
        listener.eventUpdate(RemoteControlEventListener.STOPPED, "session stopped");
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void processRemoteControlData(final SotiDataBuffer commDataBuffer) throws IOException {
        final PocketCommMsg request = new PocketCommMsg();
        if (!request.deserialize(commDataBuffer, (byte) 0)) {
            LOGGER.warn("unreadable pocket message dropped");
            return;
        }
        final PocketCommMsg answer = new PocketCommMsg(request.getCommand(), false);
        answer.setRequestId(request.getRequestId());
        final int ret = answer(request.getCommand(), request.getPayload(), answer.getPayload());
        if (ret == RC_OK) {
            answer.setResponse();
        } else {
            answer.setErrorCode(ret);
        }
        final SotiDataBuffer out = new SotiDataBuffer();
        answer.serialize(out, PocketComm.MC_COMPRESS_DEF, (byte) 0);
        transport.sendBuffer(out);
        if (request.getCommand() == SotiCommandSet.PC_STOP) {
            // the console ended the session: the transport's owner stops this engine
            transport.detach();
        }
    }

    @Override
    public int processRemoteControlCommand(final int nCmd, final SotiDataBuffer payload) throws IOException {
        final SotiDataBuffer answer = new SotiDataBuffer();
        final int ret = answer(nCmd & 0xFF, payload, answer);
        payload.reset();
        payload.write(answer.getBuffer(), 0, answer.getLength());
        return ret;
    }

    private int answer(final int cmd, final SotiDataBuffer in, final SotiDataBuffer out) throws IOException {
        LOGGER.debug("command {} ({} bytes)", cmd, in.getLength());
        switch (cmd) {
            case SotiCommandSet.PC_INIT:
                writeDisplay(activeDisplay(), out);
                return RC_OK;
            case SotiCommandSet.PC_FULLSCREEN:
                writeFrame(out, true);
                return RC_OK;
            case SotiCommandSet.PC_DELTASCREEN:
                writeFrame(out, !fullScreenSent);
                return RC_OK;
            case SotiCommandSet.PC_RCPAUSE:
                paused = true;
                return RC_OK;
            case SotiCommandSet.PC_RCRESUME:
                paused = false;
                return RC_OK;
            case SotiCommandSet.PC_SENDKEY:
            case SotiCommandSet.PC_POSTKEY:
            case SotiCommandSet.PC_MOUSE_EVENT:
            case SotiCommandSet.PC_LASERPOINTEREVENT:
                LOGGER.info("input event {} not injected (stand-in)", cmd);
                return RC_OK;
            case SotiCommandSet.PC_PING:
            case SotiCommandSet.PC_STOP:
                return RC_OK;
            default:
                return RC_UNSUPPORTED;
        }
    }

    private SotiDisplay activeDisplay() {
        for (final SotiDisplay display : displayManager.getDisplays()) {
            if (display.getDisplayId() == displayManager.getActiveDisplayId()) {
                return display;
            }
        }
        return displayManager.getDefaultDisplay();
    }

    private static void writeDisplay(final SotiDisplay display, final SotiDataBuffer out) throws IOException {
        out.writeInt(display.getDisplayId());
        out.writeInt(display.getWidth());
        out.writeInt(display.getHeight());
        out.writeInt(display.getBitsPerPixel());
    }

    /** A paused session sends no pixels. */
    private void writeFrame(final SotiDataBuffer out, final boolean full) throws IOException {
        final SotiDisplay display = activeDisplay();
        writeDisplay(display, out);
        if (paused || !full) {
            return;
        }
        final int bytesPerPixel = Math.max(1, display.getBitsPerPixel() / BITS_IN_BYTE);
        final byte[] pixel = new byte[bytesPerPixel];
        for (int i = 0; i < bytesPerPixel; i++) {
            pixel[i] = (byte) (PLAIN_COLOUR >>> (BITS_IN_BYTE * (bytesPerPixel - 1 - i)));
        }
        final int pixels = display.getWidth() * display.getHeight();
        final byte[] image = new byte[pixels * bytesPerPixel];
        for (int p = 0; p < pixels; p++) {
            System.arraycopy(pixel, 0, image, p * bytesPerPixel, bytesPerPixel);
        }
        out.write(image);
        fullScreenSent = true;
    }
}
