/*
 * Location message that reads locate and tracking commands and writes a location report.
 * deserialize reads a one-byte request type and then only the fields that type carries: a timeout
 * for a locate, a frequency and a timeout for start tracking, and nothing for stop tracking or
 * unknown types. serialize always writes the location form: the DS_LOCATION type byte, latitude
 * and longitude as doubles, then altitude, heading and speed as floats, all set through the
 * setters beforehand. getTimeout and getFrequency convert the received values before callers see
 * them.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class CommLBSMsg extends CommMsgBase {
    /**
     * Request type codes carried in the first byte; the three agent codes are the ones read, and
     * DS_LOCATION is the one written.
     */
    public static final int AGENT_STOP_TRACKING = 6;
    public static final int AGENT_START_TRACKING = 5;
    public static final int AGENT_LOCATE = 4;
    public static final int DS_LOCATION = 3;

    /**
     * Milliseconds per second, used to scale frequency and to trim timeout.
     */
    private static final int ONE_SECOND = 1000;

    private int type;
    private double longitude;
    private double latitude;
    private float altitude;
    private float heading;
    private float speed;
    /**
     * Raw values as read; getTimeout and getFrequency adjust them on the way out.
     */
    private int timeout;
    private int frequency;

    @Inject
    public CommLBSMsg() {
        super(35);
    }

    /**
     * @param latitude
     *            GPS co-ordinates
     */
    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    /**
     * @param longitude
     *            GPS co-ordinates
     */
    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    /**
     * @param altitude
     *            GPS co-ordinates
     */
    public void setAltitude(final float altitude) {
        this.altitude = altitude;
    }

    /**
     * @param heading
     *            GPS co-ordinates
     */
    public void setHeading(final float heading) {
        this.heading = heading;
    }

    /**
     * @param speed
     *            3D speed
     */
    public void setSpeed(final float speed) {
        this.speed = speed;
    }

    /**
     * Used only by toString; a type outside the three agent codes prints as UNKNWN with its
     * number.
     */
    private String typeToStr(final int type) {
        String str;
        switch (type) {
            case AGENT_LOCATE:
                str = "AGENT_LOCATE";
                break;
            case AGENT_START_TRACKING:
                str = "AGENT_START_TRACKING";
                break;
            case AGENT_STOP_TRACKING:
                str = "AGENT_STOP_TRACKING";
                break;
            default:
                str = String.format("UNKNWN [%d]", this.type);
                break;
        }
        return str;
    }

    @Override
    protected boolean deserialize(final SotiDataBuffer buffer) throws IOException {
        // The byte decides which int fields follow, so each case must read the fields in the
        // sender's order.
        type = buffer.readByte();
        switch (type) {
            case AGENT_LOCATE:
                timeout = buffer.readInt();
                break;
            case AGENT_START_TRACKING:
                frequency = buffer.readInt();
                timeout = buffer.readInt();
                break;
            case AGENT_STOP_TRACKING:
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected boolean serialize(final SotiDataBuffer writer) throws IOException {
        writer.writeByte(DS_LOCATION);
        writer.writeDouble(latitude);
        writer.writeDouble(longitude);
        writer.writeFloat(altitude);
        writer.writeFloat(heading);
        writer.writeFloat(speed);
        return true;
    }

    /**
     * Return timeout value, reduced by five seconds where possible
     * 
     * @return Unit : milli-second, Min. value : 0
     */
    public int getTimeout() {
        // Trims 5000 ms where possible: 12000 gives 7000, 3000 would go negative so 3000 is kept,
        // and -200 is clamped to 0.
        int adjTimeout = timeout - (5 * ONE_SECOND);
        if (adjTimeout < 0) {
            if (timeout < 0) {
                adjTimeout = 0;
            } else {
                adjTimeout = timeout;
            }
        }
        return adjTimeout;
    }

    /**
     * Return current LBS request type
     * 
     * @return LBS request type
     */
    public int getLBSType() {
        return type;
    }

    /**
     * Return frequency value
     * 
     * @return Unit : milli-second
     */
    public int getFrequency() {
        // Multiplied by 1000 to give milliseconds; a received 30 returns 30000.
        return frequency * ONE_SECOND;
    }

    @Override
    public String toString() {
        return String.format("CommLBSMsg [%s]", typeToStr(this.type));
    }
}
