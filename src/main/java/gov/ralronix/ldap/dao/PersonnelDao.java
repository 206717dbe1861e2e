/*
 * Declares the directory operations on personnel entries: lookups of Personnel and
 * FingerprintCoder by user id or DN, paged and full listings, writing fingerprint codes, and
 * insert, update and delete.
 */
package gov.ralronix.ldap.dao;

import com.jaltetix.ldap.utility.LdapObjectBase;

import gov.ralronix.ldap.domain.FingerprintCoder;
import gov.ralronix.ldap.domain.Personnel;

import java.util.List;

import javax.naming.Name;

import org.springframework.ldap.control.PagedResult;
import org.springframework.ldap.control.PagedResultsCookie;

/**
 * Personnel Dao.
 * 
 */
public interface PersonnelDao {

	public void saveFingerprintCoder(FingerprintCoder fingerprintCoder);

	public void update(Personnel entity);

	public List<FingerprintCoder> findAllbyFingerprintCodeNotNull();

	public FingerprintCoder findFingerprintCoderbyId(String id);

	public FingerprintCoder findFingerprintCoderbyDN(String dn);

	/**
	 * The Name overloads take an already parsed DN and behave like the String forms.
	 */
	public FingerprintCoder findFingerprintCoderbyDN(Name itemDN);

	public Personnel findById(String id);

	public Personnel findByDN(String dn);

	public Personnel findByDN(Name itemDN);

	/**
	 * The cookie carries the position reached by the previous page, and the returned PagedResult
	 * holds the cookie for the next call.
	 */
	public PagedResult findAll(int pageSize, PagedResultsCookie cookie);

	public List<Personnel> findAll();

	public void insert(Personnel entity);

	public void deleteById(String id);

	public void delete(LdapObjectBase entity);

	public void deleteByDN(String dn);

	public void deleteByDN(Name itemDN);
}
