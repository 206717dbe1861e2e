/*
 * Checks PersonnelDao against the seeded people admin, alice, bob and carol, of whom only alice
 * and bob carry fbcode values: lookups by id and DN, listing all at once or page by page,
 * FingerprintCoder views that skip people without codes, and saving codes. Listings are compared
 * as sorted id sets because their order is not asserted, and the base class reseeds before each
 * test, so the codes saved in the last test do not carry over.
 */
package gov.ralronix.ldap.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import gov.ralronix.ldap.domain.FingerprintCoder;
import gov.ralronix.ldap.domain.Personnel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.ldap.control.PagedResult;
import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.core.DistinguishedName;

public class PersonnelDaoImplTest extends DirectoryTestSupport {

	private static final String ALICE_DN = "cn=alice,ou=people,dc=example,dc=com";

	private PersonnelDao personnelDao() {
		return context.getBean("personnelDao", PersonnelDao.class);
	}

	/**
	 * A TreeSet makes the comparison independent of result order and merges repeated ids.
	 */
	private static Set<String> ids(List<Personnel> personnels) {
		Set<String> ids = new TreeSet<String>();
		for (Personnel personnel : personnels) {
			ids.add(personnel.getId());
		}
		return ids;
	}

	@Test
	public void findByIdGivesTheEntryWithItsCodes() {
		Personnel alice = personnelDao().findById("alice");
		assertEquals(new DistinguishedName(ALICE_DN), alice.getDistinguishedName());
		assertEquals("alice", alice.getId());
		assertEquals(Arrays.asList("A1001", "A1002"), alice.getFingerprintCodes());
		// A person without codes yields a null list, not an empty one.
		assertNull(personnelDao().findById("carol").getFingerprintCodes());
		assertNull(personnelDao().findById("nobody"));
	}

	@Test
	public void findByDNGivesTheEntry() {
		assertEquals("alice", personnelDao().findByDN(ALICE_DN).getId());
		// findByDN accepts both a String and a Name.
		assertEquals("alice", personnelDao().findByDN(new DistinguishedName(ALICE_DN)).getId());
	}

	@Test
	public void findAllGivesEveryPerson() {
		assertEquals(new TreeSet<String>(Arrays.asList("admin", "alice", "bob", "carol")), ids(personnelDao().findAll()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void findAllPageByPageGivesEveryPersonOnce() {
		List<Personnel> all = new ArrayList<Personnel>();
		List<Integer> sizes = new ArrayList<Integer>();
		// The first call passes a null cookie; each later call passes the one the previous page
		// returned, and the loop stops when its bytes are null.
		PagedResultsCookie cookie = null;
		do {
			PagedResult page = personnelDao().findAll(3, cookie);
			sizes.add(page.getResultList().size());
			all.addAll(page.getResultList());
			cookie = page.getCookie();
		} while (cookie.getCookie() != null);
		// Four people at a page size of 3 give one full page and then one with the remainder: [3,
		// 1].
		assertEquals(Arrays.asList(3, 1), sizes);
		// Four distinct ids show no entry came back on two pages.
		assertEquals(4, ids(all).size());
	}

	@Test
	public void findAllbyFingerprintCodeNotNullSkipsEntriesWithoutCodes() {
		Set<String> userIds = new TreeSet<String>();
		for (FingerprintCoder coder : personnelDao().findAllbyFingerprintCodeNotNull()) {
			userIds.add(coder.getUserId());
		}
		// admin and carol have no codes, so they are absent.
		assertEquals(new TreeSet<String>(Arrays.asList("alice", "bob")), userIds);
	}

	@Test
	public void findFingerprintCoderGivesEveryCodeOrNull() {
		FingerprintCoder bob = personnelDao().findFingerprintCoderbyId("bob");
		assertEquals("bob", bob.getUserId());
		assertEquals(Arrays.asList("B2001", "B2002", "B2003"), bob.getFingerprintCode());
		assertEquals(Arrays.asList("A1001", "A1002"), personnelDao().findFingerprintCoderbyDN(ALICE_DN).getFingerprintCode());
		assertEquals("alice", personnelDao().findFingerprintCoderbyDN(new DistinguishedName(ALICE_DN)).getUserId());
		// carol exists but has no codes, so she gets null like an unknown id.
		assertNull(personnelDao().findFingerprintCoderbyId("carol"));
		assertNull(personnelDao().findFingerprintCoderbyId("nobody"));
	}

	@Test
	public void saveFingerprintCoderReplacesAllCodes() {
		// Saving replaces bob's three codes with the single given one instead of appending.
		personnelDao().saveFingerprintCoder(new FingerprintCoder("bob", Arrays.asList("C3001")));
		assertEquals(Arrays.asList("C3001"), personnelDao().findById("bob").getFingerprintCodes());
		try {
			// Saving for an id with no entry throws instead of creating one.
			personnelDao().saveFingerprintCoder(new FingerprintCoder("nobody", Arrays.asList("C3001")));
			fail("an id with no entry must throw");
		} catch (EmptyResultDataAccessException expected) {
		}
	}
}
