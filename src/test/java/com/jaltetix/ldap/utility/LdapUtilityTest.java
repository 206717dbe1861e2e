/*
 * Exercises LdapUtility's static helpers against the seeded directory: turning a Personnel loaded
 * through the personnelDao bean into JNDI attributes, reading an attribute name from a field
 * annotation, resolving a DN by cn through the simpleLdapTemplate bean, encoding an objectClass
 * filter, and copying Properties into setters. The base class reimports the seed with clearing
 * before every test, so the extra entry the DN test adds does not reach other tests.
 */
package com.jaltetix.ldap.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltetix.ldap.annotations.LdapObject;

import gov.ralronix.ldap.dao.DirectoryTestSupport;
import gov.ralronix.ldap.dao.PersonnelDao;
import gov.ralronix.ldap.domain.FingerprintCoder;
import gov.ralronix.ldap.domain.Personnel;

import java.util.Properties;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.junit.Test;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.simple.SimpleLdapTemplate;

public class LdapUtilityTest extends DirectoryTestSupport {

	private static Personnel find(String id) {
		return context.getBean("personnelDao", PersonnelDao.class).findById(id);
	}

	@Test
	public void buildAttributesWritesObjectClassesAndFilledAttributesOnly() throws Exception {
		Attributes alice = LdapUtility.buildAttributes(Personnel.class, find("alice"));
		assertEquals("inetOrgPerson", alice.get("objectclass").get());
		Attribute codes = alice.get("fbcode");
		assertEquals(2, codes.size());
		assertTrue(codes.contains("A1001") && codes.contains("A1002"));
		assertNull("a field with only @RelativeDN is not written", alice.get("cn"));
		// carol has no fingerprint codes, so her attributes hold only objectclass and the count is
		// 1.
		assertEquals(1, LdapUtility.buildAttributes(Personnel.class, find("carol")).size());
	}

	@Test
	public void getLdapAttributeNameReadsTheFieldAnnotation() throws Exception {
		assertEquals("fbcode", LdapUtility.getLdapAttributeName(Personnel.class, "fingerprintCodes"));
		try {
			LdapUtility.getLdapAttributeName(Personnel.class, "distinguishedName");
			fail("an inherited field is not declared by Personnel");
		} catch (NoSuchFieldException expected) {
		}
	}

	@Test
	public void findDistinguishedNameByIdNeedsExactlyOneMatch() throws Exception {
		SimpleLdapTemplate template = context.getBean("simpleLdapTemplate", SimpleLdapTemplate.class);
		assertEquals(new DistinguishedName("cn=bob,ou=people,dc=example,dc=com"),
				LdapUtility.findDistinguishedNameById(template, "bob", null));
		// An id with no matching entry gives null rather than an exception.
		assertNull(LdapUtility.findDistinguishedNameById(template, "nobody", null));
		// A second cn=bob outside ou=people makes the search match two entries, so the helper
		// throws and reports an actual size of 2.
		server.add("dn: cn=bob,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: bob", "sn: Other");
		try {
			LdapUtility.findDistinguishedNameById(template, "bob", null);
			fail("two entries with the same cn");
		} catch (IncorrectResultSizeDataAccessException expected) {
			assertEquals(2, expected.getActualSize());
		}
	}

	/**
	 * Used only for its annotation; it is never instantiated.
	 */
	@LdapObject(objectClasses = { "organizationalUnit" })
	private static class Unit {
	}

	@Test
	public void makeObjectClassFiltersReadsTheGivenClass() {
		// With a single object class the encoded filter is a bare equality, with no (&...)
		// wrapper.
		assertEquals("(objectClass=organizationalUnit)", LdapUtility.makeObjectClassFilters(Unit.class).encode());
	}

	@Test
	public void setPropertiesCallsStringSetters() {
		FingerprintCoder coder = new FingerprintCoder();
		Properties properties = new Properties();
		properties.setProperty("userId", "alice");
		// A key with no matching setter is skipped without error.
		properties.setProperty("unknown", "ignored");
		LdapUtility.setProperties(coder, properties);
		assertEquals("alice", coder.getUserId());
		// Passing a String to the List-typed setter makes the reflective call fail with
		// IllegalArgumentException, which setProperties wraps in a RuntimeException.
		properties.setProperty("fingerprintCode", "A1001");
		try {
			LdapUtility.setProperties(coder, properties);
			fail("the fingerprintCode setter takes a List");
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof IllegalArgumentException);
		}
	}
}
