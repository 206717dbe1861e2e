/*
 * Reads and writes personnel entries in an LDAP directory through a SimpleLdapTemplate. Lookups by
 * user id first resolve the id to a DN with LdapUtility, limited to Personnel's object classes,
 * and return null when nothing matches. Lookups by DN go straight to the template. Two shared
 * mappers turn entries into Personnel or FingerprintCoder objects. Only the fingerprint attribute
 * can be written; insert, update and the delete methods throw UnsupportedOperationException.
 */
package gov.ralronix.ldap.dao;

import com.jaltetix.ldap.utility.LdapObjectBase;
import com.jaltetix.ldap.utility.LdapUtility;

import gov.ralronix.ldap.domain.FingerprintCoder;
import gov.ralronix.ldap.domain.Personnel;

import java.util.List;

import javax.naming.Name;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.ldap.control.PagedResult;
import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.DistinguishedName;
import org.springframework.ldap.core.simple.ParameterizedContextMapper;
import org.springframework.ldap.core.simple.SimpleLdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.PresentFilter;

/**
 * Personnel DAO for ldap.
 */
public class PersonnelDaoImpl implements PersonnelDao {

	private static final Log log = LogFactory.getLog(PersonnelDaoImpl.class);

	/**
	 * Neither mapper keeps per-call state, so one instance of each serves every call.
	 */
	private static final ParameterizedContextMapper<Personnel> PERSONNEL_MAPPER = new PersonnelContextMapper();
	private static final ParameterizedContextMapper<FingerprintCoder> FINGERPRINTCODER_MAPPER = new FingerprintCodeMapper();

	@Autowired(required = true)
	private SimpleLdapTemplate simpleLdapTemplate;

	public void setLdapTemplate(SimpleLdapTemplate ldapTemplate) {
		log.info("setLdapTemplate()");
		this.simpleLdapTemplate = ldapTemplate;
	}

	@Override
	public void saveFingerprintCoder(FingerprintCoder fingerprintCoder) {
		log.info("BEGIN - saveFingerprintCoder()");

		// The id is resolved with a null filter, so unlike the find methods the match is not
		// limited to Personnel's object classes. If nothing matches, the method throws
		// EmptyResultDataAccessException.
		Name name = LdapUtility.findDistinguishedNameById(simpleLdapTemplate, fingerprintCoder.getUserId(), null);
		if (name == null) {
			throw new EmptyResultDataAccessException("查無此ID(" + fingerprintCoder.getUserId() + ")", 1);
		}
		DirContextOperations context = simpleLdapTemplate.lookupContext(name);
		if (log.isDebugEnabled()) {
			log.debug("DistinguishedName : " + name);
			log.debug("fingerprintCoder :");
			log.debug(fingerprintCoder);
		}
		try {
			String attributeName = LdapUtility.getLdapAttributeName(Personnel.class, "fingerprintCodes");
			if (log.isDebugEnabled()) {
				log.debug("attributeName : " + attributeName);
			}
			// setAttributeValues replaces the entry's existing values with the list's contents,
			// and modifyAttributes sends the recorded change. A null list or any directory error
			// is rethrown as a RuntimeException.
			context.setAttributeValues(attributeName, fingerprintCoder.getFingerprintCode().toArray());
			simpleLdapTemplate.modifyAttributes(context);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		log.info("END - saveFingerprintCoder()");
	}

	@Override
	public void update(Personnel personnel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FingerprintCoder> findAllbyFingerprintCodeNotNull() {
		AndFilter filter = LdapUtility.makeObjectClassFilters(Personnel.class);
		// fbcode must stay the attribute mapped from Personnel.fingerprintCodes, because the
		// mapper reads the codes through that mapping.
		filter.and(new PresentFilter("fbcode"));
		return simpleLdapTemplate.search(DistinguishedName.EMPTY_PATH, filter.encode(),
			LdapUtility.SUBTREE_SEARCH_CONTROLS, FINGERPRINTCODER_MAPPER, LdapUtility.EMPTY_PROCESSOR);
	}

	@Override
	public FingerprintCoder findFingerprintCoderbyId(String id) {
		log.info("findFingerprintCoderbyId()");
		Name name = LdapUtility.findDistinguishedNameById(simpleLdapTemplate, id, LdapUtility.makeObjectClassFilters(Personnel.class));
		if (log.isDebugEnabled()) {
			log.debug("DistinguishedName : " + name);
		}
		// A null result means no entry has the id. A found entry without codes also yields null,
		// this time from the mapper.
		if (name == null) {
			return null;
		}
		return simpleLdapTemplate.lookup(name, FINGERPRINTCODER_MAPPER);
	}

	@Override
	public FingerprintCoder findFingerprintCoderbyDN(String dn) {
		// Unlike the by-id lookups, a DN with no entry makes the template throw rather than return
		// null.
		return simpleLdapTemplate.lookup(dn, FINGERPRINTCODER_MAPPER);
	}

	@Override
	public FingerprintCoder findFingerprintCoderbyDN(Name dn) {
		return simpleLdapTemplate.lookup(dn, FINGERPRINTCODER_MAPPER);
	}

	@Override
	public Personnel findById(String id) {
		Name name = LdapUtility.findDistinguishedNameById(simpleLdapTemplate, id, LdapUtility.makeObjectClassFilters(Personnel.class));
		if (name == null) {
			return null;
		}
		return simpleLdapTemplate.lookup(name, PERSONNEL_MAPPER);
	}

	@Override
	public Personnel findByDN(String dn) {
		return simpleLdapTemplate.lookup(dn, PERSONNEL_MAPPER);
	}

	@Override
	public Personnel findByDN(Name dn) {
		return simpleLdapTemplate.lookup(dn, PERSONNEL_MAPPER);
	}

	@Override
	public PagedResult findAll(int pageSize, PagedResultsCookie cookie) {
		// The cookie from the previous PagedResult asks the server for the next page, and the
		// processor captures the server's new cookie during the search so it can be returned with
		// this page.
		PagedResultsDirContextProcessor processor = new PagedResultsDirContextProcessor(pageSize, cookie);
		List<Personnel> personnels = simpleLdapTemplate.search(DistinguishedName.EMPTY_PATH,
			LdapUtility.makeObjectClassFilters(Personnel.class).encode(),
			LdapUtility.SUBTREE_SEARCH_CONTROLS, PERSONNEL_MAPPER, processor);
		return new PagedResult(personnels, processor.getCookie());
	}

	@Override
	public List<Personnel> findAll() {
		// Returns every Personnel entry under the base in one search, without paging.
		return simpleLdapTemplate.search(DistinguishedName.EMPTY_PATH,
			LdapUtility.makeObjectClassFilters(Personnel.class).encode(),
			LdapUtility.SUBTREE_SEARCH_CONTROLS, PERSONNEL_MAPPER,
			LdapUtility.EMPTY_PROCESSOR);
	}

	@Override
	public void insert(Personnel personnel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteById(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteByDN(String dn) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteByDN(Name dn) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete(LdapObjectBase entity) {
		throw new UnsupportedOperationException();
	}
}
