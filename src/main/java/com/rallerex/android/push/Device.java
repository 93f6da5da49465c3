/*
 * Value object pairing a push token with a fixed device type of 1. Equality and hashing depend
 * only on the token, so two instances with the same token, including both null, are equal and land
 * in the same hash bucket.
 */
package com.rallerex.android.push;

public class Device {
    /**
     * Static and constant, so every Device reports type 1 whatever its token.
     */
    private static final byte type = 1;
    private final String token;

    public Device(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public byte getType() {
        return type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null token contributes 0, giving 31; otherwise the result is 31 + token.hashCode().
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a Device even with the same
        // token.
        if (getClass() != obj.getClass())
            return false;
        Device other = (Device) obj;
        if (token == null) {
            if (other.token != null)
                return false;
        } else if (!token.equals(other.token))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Device [token=" + token + "]";
    }

}
