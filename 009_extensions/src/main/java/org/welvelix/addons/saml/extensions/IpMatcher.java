package org.welvelix.addons.saml.extensions;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;

/**
 * Tests the client addresses of the requests against a list of ranges, each entry being
 * a single IPv4 or IPv6 address, a range {@code address-address}, or a CIDR block
 * {@code address/prefix}.
 *
 * <p>Addresses are compared as integers, and only against ranges of the same address
 * length.</p>
 *
 * <p>Entries are separated by commas, semicolons or blanks; a hyphen and a slash may be
 * surrounded by blanks. An invalid entry is reported and enforces nothing.</p>
 */
public class IpMatcher {

    private static final Log LOG = ExoLogger.getLogger(IpMatcher.class);

    private static final Pattern IPV4_LITERAL = Pattern.compile("(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"
        + "(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}");

    private static final Pattern SEPARATORS = Pattern.compile("[,;\\s]+");

    private static final Pattern SPACED_OPERATORS = Pattern.compile("\\s*([-/])\\s*");

    private final List<IpRange> ranges = new ArrayList<IpRange>();

    private final List<String> accepted = new ArrayList<String>();

    /**
     * A null list gives an empty matcher, which never matches.
     */
    public IpMatcher(String entries) {
        if (entries == null) {
            return;
        }
        String normalized = SPACED_OPERATORS.matcher(entries.trim()).replaceAll("$1");
        for (String entry : SEPARATORS.split(normalized)) {
            if (entry.isEmpty()) {
                continue;
            }
            try {
                ranges.add(parse(entry));
                // An entry is added only after it parses, so getEntries lists just the entries
                // that enforce something.
                accepted.add(entry);
            } catch (IllegalArgumentException e) {
                LOG.error("Invalid entry '{}' in the SAML enforced IP list, it enforces nothing: {}", entry, e.getMessage());
            }
        }
    }

    public boolean isEmpty() {
        return ranges.isEmpty();
    }

    public List<String> getEntries() {
        return Collections.unmodifiableList(accepted);
    }

    /**
     * @param address a client address, possibly decorated the way the containers do
     *                (port, brackets, zone identifier)
     * @return true if the list isn't empty and holds the address
     */
    public boolean matches(String address) {
        // Checking the literal first keeps toBytes from throwing here. Null and hostnames never
        // match.
        if (ranges.isEmpty() || !isClientAddress(address)) {
            return false;
        }
        byte[] bytes = toBytes(normalizeClientAddress(address));
        BigInteger value = new BigInteger(1, bytes);
        //only ranges of the same address length are compared
        return ranges.stream().anyMatch(r -> r.length() == bytes.length && r.low().compareTo(value) <= 0 && r.high().compareTo(value) >= 0);
    }

    /**
     * @return true if the address, once normalized, is an IP address literal and not a
     *         hostname
     * @see IpMatcher#normalizeClientAddress(String)
     */
    public static boolean isClientAddress(String address) {
        return isLiteral(normalizeClientAddress(address));
    }

    /**
     * Strips the port, the brackets and the zone identifier of an address literal.
     */
    static String normalizeClientAddress(String address) {
        if (address == null) {
            return null;
        }
        String value = address.trim();
        if (value.startsWith("[")) {
            // "[::1]:8080" becomes "::1". With no closing bracket the value is kept as is and then
            // fails isLiteral.
            int end = value.indexOf(']');
            value = end > 0 ? value.substring(1, end) : value;
        } else if (value.indexOf(':') == value.lastIndexOf(':') && value.indexOf('.') > 0 && value.indexOf(':') > 0) {
            value = value.substring(0, value.indexOf(':'));
        }
        // "fe80::1%eth0" becomes "fe80::1". A value starting with '%' is kept and later refused.
        int zone = value.indexOf('%');
        return zone > 0 ? value.substring(0, zone) : value;
    }

    /**
     * Tells whether the value is an IPv4 or IPv6 address as text. IPv4 : the dotted
     * quads only. IPv6 : the shapes accepted by {@link URI} as a bracketed host, with a
     * colon and no zone identifier. Checked first because {@code InetAddress#getByName}
     * would resolve a hostname.
     */
    static boolean isLiteral(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        // Without a colon, only the IPv4 form is possible.
        if (value.indexOf(':') < 0) {
            return IPV4_LITERAL.matcher(value).matches();
        }
        try {
            new URI("http://[" + value + "]/");
            // A zone identifier or a stray bracket is refused even when URI accepts the text.
            return value.indexOf('%') < 0 && value.indexOf(']') < 0;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static IpRange parse(String entry) {
        int slash = entry.indexOf('/');
        int dash = entry.indexOf('-');
        if (slash > 0) {
            String host = entry.substring(0, slash);
            byte[] base = toBytes(host);
            // 32 bits for IPv4, 128 for IPv6.
            int bits = base.length * 8;
            int prefix;
            try {
                prefix = Integer.parseInt(entry.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("invalid prefix length");
            }
            if (host.indexOf(':') >= 0 && base.length == 4) {
                //IPv4 mapped in IPv6 : the prefix is counted in IPv6 bits
                if (prefix < 96) {
                    throw new IllegalArgumentException("the prefix of an IPv4-mapped IPv6 address is at least 96");
                }
                prefix -= 96;
            }
            if (prefix < 0 || prefix > bits) {
                throw new IllegalArgumentException("prefix length out of range");
            }
            BigInteger hostMask = BigInteger.ONE.shiftLeft(bits - prefix).subtract(BigInteger.ONE);
            BigInteger low = new BigInteger(1, base).andNot(hostMask);
            return new IpRange(base.length, low, low.or(hostMask));
        }
        if (dash > 0) {
            byte[] low = toBytes(entry.substring(0, dash));
            byte[] high = toBytes(entry.substring(dash + 1));
            // An IPv4-mapped IPv6 bound counts as 4 bytes, so it can pair with an IPv4 bound.
            if (low.length != high.length) {
                throw new IllegalArgumentException("range mixes IPv4 and IPv6");
            }
            BigInteger lowValue = new BigInteger(1, low);
            BigInteger highValue = new BigInteger(1, high);
            if (lowValue.compareTo(highValue) > 0) {
                throw new IllegalArgumentException("range start is after its end");
            }
            return new IpRange(low.length, lowValue, highValue);
        }
        byte[] single = toBytes(entry);
        BigInteger value = new BigInteger(1, single);
        return new IpRange(single.length, value, value);
    }

    private static byte[] toBytes(String literal) {
        if (!isLiteral(literal)) {
            //hostnames are refused so that no name lookup happens
            throw new IllegalArgumentException("not an IP address literal");
        }
        try {
            // The text is a checked literal, so getByName only parses it.
            return InetAddress.getByName(literal).getAddress();
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("not an IP address literal");
        }
    }

}
