/*
 * Names Android API levels as int constants and, through API_LEVEL_TO_VERSION, maps each named
 * level to a release version. Callers look up an API level in the map and call get on the supplier
 * to obtain a Version. The class holds only static members and cannot be instantiated.
 */
package net.quaritor.mobicontrol.device;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;

import net.quaritor.mobicontrol.version.Version;

/**
 * Provides constants for Android versions.
 */
@SuppressWarnings("checkstyle:magicnumber")
public final class AndroidVersionCodes {

    /**
     * Each value is the platform API level number, for example KITKAT is 19 and PIE is 28. Values
     * go from S at 31 straight to T at 33, so no constant here is 32, and looking up 32 in the map
     * returns null.
     */
    public static final int BASE = 1;
    public static final int BASE_1_1 = 2;
    public static final int CUPCAKE = 3;
    public static final int DONUT = 4;
    public static final int ECLAIR = 5;
    public static final int ECLAIR_0_1 = 6;
    public static final int ECLAIR_MR1 = 7;
    public static final int FROYO = 8;
    public static final int GINGERBREAD = 9;
    public static final int GINGERBREAD_MR1 = 10;
    public static final int HONEYCOMB = 11;
    public static final int HONEYCOMB_MR1 = 12;
    public static final int HONEYCOMB_MR2 = 13;
    public static final int ICE_CREAM_SANDWICH = 14;
    public static final int ICE_CREAM_SANDWICH_MR1 = 15;
    public static final int JELLY_BEAN = 16;
    public static final int JELLY_BEAN_MR1 = 17;
    public static final int JELLY_BEAN_MR2 = 18;
    public static final int KITKAT = 19;
    public static final int KITKAT_WEAR = 20;
    public static final int LOLLIPOP = 21;
    public static final int LOLLIPOP_MR1 = 22;
    public static final int MARSHMALLOW = 23;
    public static final int NOUGAT = 24;
    public static final int NOUGAT_MR1 = 25;
    public static final int OREO = 26;
    public static final int OREO_MR1 = 27;
    public static final int PIE = 28;
    public static final int Q = 29;
    public static final int R = 30;
    public static final int S = 31;
    public static final int T = 33;
    public static final int U = 34;
    /**
     * Not a key in API_LEVEL_TO_VERSION, so looking it up returns null. Each map value is a
     * Supplier, so Version.of runs only when get is called; for example, key 23 yields 6.0 and key
     * 24 yields 7.0. ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate
     * key, so two constants with the same value would fail class initialization.
     */
    public static final int CUR_DEVELOPMENT = 10000;

    // Caution: this fixed map will need updating on every major android version bump!
    public static final ImmutableMap<Integer, Supplier<Version>> API_LEVEL_TO_VERSION =
            new ImmutableMap.Builder<Integer, Supplier<Version>>()
                    .put(BASE, () -> Version.of(1, 0))
                    .put(BASE_1_1, () -> Version.of(1, 1))
                    .put(CUPCAKE, () -> Version.of(1, 5))
                    .put(DONUT, () -> Version.of(1, 6))
                    .put(ECLAIR, () -> Version.of(2, 0))
                    .put(ECLAIR_0_1, () -> Version.of(2, 0, 1))
                    .put(ECLAIR_MR1, () -> Version.of(2, 1))
                    .put(FROYO, () -> Version.of(2, 2))
                    .put(GINGERBREAD, () -> Version.of(2, 3, 2))
                    .put(GINGERBREAD_MR1, () -> Version.of(2, 3, 7))
                    .put(HONEYCOMB, () -> Version.of(3, 0))
                    .put(HONEYCOMB_MR1, () -> Version.of(3, 1))
                    .put(HONEYCOMB_MR2, () -> Version.of(3, 2))
                    .put(ICE_CREAM_SANDWICH, () -> Version.of(4, 0, 2))
                    .put(ICE_CREAM_SANDWICH_MR1, () -> Version.of(4, 0, 4))
                    .put(JELLY_BEAN, () -> Version.of(4, 1))
                    .put(JELLY_BEAN_MR1, () -> Version.of(4, 2))
                    .put(JELLY_BEAN_MR2, () -> Version.of(4, 3))
                    .put(KITKAT, () -> Version.of(4, 4, 4))
                    .put(KITKAT_WEAR, () -> Version.of(4, 4, 2))
                    .put(LOLLIPOP, () -> Version.of(5, 0))
                    .put(LOLLIPOP_MR1, () -> Version.of(5, 1))
                    .put(MARSHMALLOW, () -> Version.of(6, 0))
                    .put(NOUGAT, () -> Version.of(7, 0))
                    .put(NOUGAT_MR1, () -> Version.of(7, 1))
                    .put(OREO, () -> Version.of(8, 0, 0))
                    .put(OREO_MR1, () -> Version.of(8, 1, 0))
                    .put(PIE, () -> Version.of(9, 0))
                    .put(Q, () -> Version.of(10, 0))
                    .put(R, () -> Version.of(11, 0))
                    .put(S, () -> Version.of(12, 0))
                    .put(T, () -> Version.of(13, 0))
                    .put(U, () -> Version.of(14, 0))
                    .build();

    /**
     * Private, so this constants holder cannot be instantiated.
     */
    private AndroidVersionCodes() {
    }
}
