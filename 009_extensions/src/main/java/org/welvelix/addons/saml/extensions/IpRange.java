package org.welvelix.addons.saml.extensions;

import java.math.BigInteger;

/**
 * An inclusive range of addresses of the same length, kept as integers.
 */
record IpRange(int length, BigInteger low, BigInteger high) {
}
