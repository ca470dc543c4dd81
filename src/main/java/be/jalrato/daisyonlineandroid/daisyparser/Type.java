package be.jalrato.daisyonlineandroid.daisyparser;

/**
 * Kind of book found in a directory, decided by its entry point. The name is handed to the
 * reader's scripts.
 */
public enum Type {
    DTBOOK,
    DAISY_2,
    DAISY_3,
    MULTI_VOLUME_DAISY_2,
    E_PUB,
    UNSUPPORTED
}
