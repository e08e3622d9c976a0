package com.calvofen.sdk.media.peer;

/**
 * What a peer operation waits for.
 */
public enum Type {
    OFFER("offer"),
    ANSWER("answer"),
    CANDIDATES("candidates");

    private final String name;

    Type(String name) {
        this.name = name;
    }

    /**
     * Null for a name that is none of them.
     */
    public static Type fromString(String name) {
        for (Type type : values()) {
            // Ignores case, so "Offer" gives OFFER; a null name matches nothing.
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The declaration position (OFFER 0, ANSWER 1, CANDIDATES 2), so reordering the constants
     * changes it.
     */
    public int value() {
        return ordinal();
    }
}
