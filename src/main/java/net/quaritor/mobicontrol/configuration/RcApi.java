/*
 * Lists the remote control methods, each paired with a numeric id and a short display label, and
 * offers lookup by constant name plus a fixed list of every value.
 */
package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

import net.quaritor.mobicontrol.util.EnumUtils;

public enum RcApi {
	NONE(0, "No RC"),
	SAMSUNG_RC_V1(810, "RC1"),
	ANDROID_RC_PLUS(811, "RC+"),
	/**
	 * VIRTUAL_DISPLAY shares its label with ANDROID_RC_PLUS, so the label alone does not tell
	 * these two apart; only the id does.
	 */
	VIRTUAL_DISPLAY(812, "RC+"),
	ANDROID_MEDIA_PROJECTION(813, "Remote View"),
	SONY_DEVICE_CONTROL(814, "Sony RC"),
	ZEBRA_RC(815, "Zebra RC");

	private final int id;
	private final String displayString;

	RcApi(final int id, final String displayString) {
		this.id = id;
		this.displayString = displayString;
	}

	public static Optional<RcApi> forName(final String name) {
		// Name lookup is handed to EnumUtils, so how an unknown or null name is treated is decided
		// there.
		return EnumUtils.forName(RcApi.class, name);
	}

	public static List<RcApi> all() {
		// Arrays.asList gives a fixed-size list, so adding to or removing from the result throws
		// UnsupportedOperationException.
		return Arrays.asList(NONE, SAMSUNG_RC_V1, ANDROID_RC_PLUS, VIRTUAL_DISPLAY, ANDROID_MEDIA_PROJECTION, SONY_DEVICE_CONTROL,
                ZEBRA_RC);
	}

	public int getRcId() {
		return id;
	}

	public String getDisplayString() {
		return displayString;
	}

	@Override
	public String toString() {
		return "RcApi{" +
				"id=" + id +
				", displayString='" + displayString + '\'' +
				'}';
	}
}
