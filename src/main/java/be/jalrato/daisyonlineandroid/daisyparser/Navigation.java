package be.jalrato.daisyonlineandroid.daisyparser;

/**
 * Unit of a next/previous step. LEVEL_1 to LEVEL_6 must keep ordinals 0 to 5: a heading level n
 * maps to values()[n - 1]. The names are persisted.
 */
public enum Navigation {
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5,
    LEVEL_6,
    ANY,
    SENTENCE,
    PAGE,
    SKIP_15_SECONDS,
    SKIP_30_SECONDS,
    SKIP_2_MINUTES
}
