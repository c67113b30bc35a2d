package org.welvelix.addons.saml.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.jupiter.api.Test;

/**
 * Entries are split on commas, semicolons and new lines. Invalid entries are dropped without
 * error, and no string is ever sent to the DNS resolver.
 */
public class IpMatcherTest {

  @Test
  public void emptyOrNullMatchesNothing() {
    assertTrue(new IpMatcher(null).isEmpty());
    assertTrue(new IpMatcher("  ").isEmpty());
    // An empty list matches nothing rather than everything.
    assertFalse(new IpMatcher("").matches("10.0.0.1"));
  }

  @Test
  public void singleAddress() {
    IpMatcher matcher = new IpMatcher("10.0.0.1");
    assertTrue(matcher.matches("10.0.0.1"));
    assertFalse(matcher.matches("10.0.0.2"));
  }

  @Test
  public void cidrBlock() {
    IpMatcher matcher = new IpMatcher("192.168.4.0/22");
    assertTrue(matcher.matches("192.168.4.0"));
    assertTrue(matcher.matches("192.168.7.255"));
    assertFalse(matcher.matches("192.168.8.0"));
    assertFalse(matcher.matches("192.168.3.255"));
  }

  @Test
  public void range() {
    IpMatcher matcher = new IpMatcher("10.1.1.10-10.1.1.20");
    assertTrue(matcher.matches("10.1.1.10"));
    // Both bounds of a range are inclusive.
    assertTrue(matcher.matches("10.1.1.20"));
    assertFalse(matcher.matches("10.1.1.9"));
    assertFalse(matcher.matches("10.1.1.21"));
  }

  @Test
  public void severalEntriesWithAnySeparator() {
    // comma, semicolon, new line, spaces around
    IpMatcher matcher = new IpMatcher("10.0.0.1, 172.16.0.0/12;192.168.0.5-192.168.0.6\n8.8.8.8");
    assertTrue(matcher.matches("172.31.255.255"));
    assertTrue(matcher.matches("192.168.0.6"));
    assertTrue(matcher.matches("8.8.8.8"));
    assertFalse(matcher.matches("172.32.0.0"));
  }

  @Test
  public void ipv6() {
    IpMatcher matcher = new IpMatcher("2001:db8::/32, ::1");
    assertTrue(matcher.matches("2001:db8:ffff::1"));
    assertTrue(matcher.matches("0:0:0:0:0:0:0:1"));
    assertFalse(matcher.matches("2001:db9::1"));

    // no entry crossing the protocols
    assertFalse(new IpMatcher("0.0.0.0/0").matches("2001:db8::1"));
  }

  @Test
  public void ipv4MappedIpv6IsAnIpv4Address() {
    assertTrue(new IpMatcher("10.0.0.0/8").matches("::ffff:10.2.3.4"));
  }

  @Test
  public void invalidEntriesAreIgnoredAndNeverResolved() {
    // hostnames, out of range prefixes and inverted ranges don't produce any syntax error
    // and don't match anything
    IpMatcher matcher = new IpMatcher("localhost, example.com, 10.0.0.0/33, 10.0.0.9-10.0.0.1, 300.1.1.1, 10.9.9.9");
    assertFalse(matcher.matches("127.0.0.1"));
    // Valid entries after invalid ones still count: one bad entry does not void the list.
    assertTrue(matcher.matches("10.9.9.9"));
    assertFalse(matcher.matches("10.0.0.5"));
  }

  @Test
  public void invalidClientAddressNeverMatches() {
    // an unreadable client address never matches, not even 0.0.0.0/0
    IpMatcher matcher = new IpMatcher("0.0.0.0/0");
    assertFalse(matcher.matches("not-an-ip"));
    assertFalse(matcher.matches(null));
  }

  /**
   * Proves that the resolver of the JVM is replaced and that it records its calls :
   * it guards every assertion that says a string did not reach the resolver,
   * something that would otherwise always pass, even without any protection.
   */
  private static void assertResolverIsRecording() {
    RecordingResolverProvider.LOOKUPS.clear();
    // The nanoTime suffix makes the name unique, so finding it in the record can only come from
    // this lookup. The .invalid suffix keeps it from resolving on the public DNS.
    String control = "control-" + System.nanoTime() + ".invalid";
    try {
      InetAddress.getByName(control);
    } catch (UnknownHostException ignored) {
      // irrelevant, the string must be found in the record whatever the result
    }
    assertTrue(RecordingResolverProvider.LOOKUPS.contains(control),
               "the recording resolver is not active");
    // The record is cleared again so that the test starts from an empty one.
    RecordingResolverProvider.LOOKUPS.clear();
  }

  @Test
  public void malformedEntriesAndAddressesNeverReachTheResolver() {
    // malformed entries and addresses must be rejected without ever calling the resolver :
    // no DNS lookup can be triggered by a crafted client address or a crafted entry.
    assertResolverIsRecording();

    String[] malformed = {
            "999.1.1.1", "1.2.3", "1.2.3.4.5", "010.0.0.1",       // malformed ipv4
            "zz:1", "gg::1", "1:2", "::1::2", "1.2.3.4%x",         // malformed ipv6
            "[::1]", "example.com", "localhost",                    // not literals
            "10.0.0.0/33", "300.1.1.1-300.1.1.2", "10.0.0.0/abc",  // unparsable entries
            "10.0.0.0/-1", "::ffff:10.0.0.0/64",                   // undeliverable CIDR
            "1.2.3.4-::1", "[::1",                                 // mixed range, unclosed bracket
    };
    IpMatcher matcher = new IpMatcher(String.join(",", malformed));

    for (String value : malformed) {
      assertFalse(matcher.matches(value), value);
    }
    // Every entry was rejected, so not even one reached the list.
    assertTrue(matcher.isEmpty());
    assertTrue(RecordingResolverProvider.LOOKUPS.isEmpty(),
               "no string may be sent to the resolver: " + RecordingResolverProvider.LOOKUPS);
  }

  @Test
  public void validLiteralsDoNotReachTheResolverEither() {
    // valid literals are parsed without calling the resolver either
    assertResolverIsRecording();

    IpMatcher matcher = new IpMatcher("10.1.2.3, 2001:db8::/32, ::ffff:10.9.9.9");
    assertTrue(matcher.matches("10.1.2.3"));
    assertTrue(matcher.matches("2001:db8::1"));
    assertTrue(matcher.matches("10.9.9.9"));

    assertTrue(RecordingResolverProvider.LOOKUPS.isEmpty());
  }

  @Test
  public void anUnclosedBracketIsKeptAsItIs() {
    // strip the brackets only when they really enclose an address
    assertEquals("[::1", IpMatcher.normalizeClientAddress("[::1"));
    // The port after the closing bracket is dropped along with the brackets.
    assertEquals("::1", IpMatcher.normalizeClientAddress("[::1]:8080"));
  }

  @Test
  public void literalSyntax() {
    assertTrue(IpMatcher.isLiteral("0.0.0.0"));
    assertTrue(IpMatcher.isLiteral("255.255.255.255"));
    assertTrue(IpMatcher.isLiteral("::"));
    assertTrue(IpMatcher.isLiteral("fe80::1"));
    assertFalse(IpMatcher.isLiteral("256.0.0.1"));
    assertFalse(IpMatcher.isLiteral("fe80::1%eth0"));
    assertFalse(IpMatcher.isLiteral(""));
    assertFalse(IpMatcher.isLiteral(null));
  }

  @Test
  public void spacesAroundTheOperatorsAreAccepted() {
    // entries written by hand may have spaces around the operators
    IpMatcher range = new IpMatcher("172.16.5.1 - 172.16.5.50");
    assertTrue(range.matches("172.16.5.20"));
    assertFalse(range.matches("172.16.5.51"));
    // Spaces around '-' still yield a single range entry.
    assertEquals(1, range.getEntries().size());

    IpMatcher cidr = new IpMatcher("10.0.0.0 / 8 , 192.168.0.1 -192.168.0.3");
    assertTrue(cidr.matches("10.200.1.1"));
    assertTrue(cidr.matches("192.168.0.2"));
    assertEquals(2, cidr.getEntries().size());
  }

  @Test
  public void ipv4MappedCidrCountsTheLeading96Bits() {
    // the prefix of an ipv4-mapped address is relative to the leading 96 bits,
    // not to the mapped address : ::ffff:10.0.0.0/104 is just 10.0.0.0/8
    IpMatcher matcher = new IpMatcher("::ffff:10.0.0.0/104");
    assertTrue(matcher.matches("10.9.9.9"));
    assertTrue(matcher.matches("::ffff:10.9.9.9"));
    assertFalse(matcher.matches("11.0.0.1"));

    // below 96 the entry is rejected
    assertTrue(new IpMatcher("::ffff:10.0.0.0/64").isEmpty());
  }

  @Test
  public void clientAddressesWithAPortOrBracketsAreNormalized() {
    // a port or brackets around the client address are stripped before matching
    IpMatcher matcher = new IpMatcher("10.0.0.0/8, 2001:db8::/32");

    assertTrue(matcher.matches("10.1.2.3:5555"));
    assertTrue(matcher.matches("[2001:db8::1]:443"));
    assertTrue(matcher.matches("[2001:db8::1]"));
    // an address with a zone index never matches
    assertTrue(!matcher.matches("fe80::1%eth0"));

    assertTrue(IpMatcher.isClientAddress("10.1.2.3:5555"));
    assertTrue(IpMatcher.isClientAddress("fe80::1%eth0"));
    // Two colons after an ipv4 address make neither a port nor an ipv6 literal.
    assertFalse(IpMatcher.isClientAddress("10.1.2.3:55:55"));
    assertFalse(IpMatcher.isClientAddress("unknown"));
    assertFalse(IpMatcher.isClientAddress(null));
  }
}
