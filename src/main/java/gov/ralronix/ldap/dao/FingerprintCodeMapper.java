/*
 * Maps a directory entry to a FingerprintCoder holding its cn and every value of the attribute
 * that LdapUtility maps from the Personnel field fingerprintCodes. When the entry lacks that
 * attribute, the mapper returns null instead of an object with an empty list.
 */
package gov.ralronix.ldap.dao;

import com.jaltetix.ldap.utility.LdapUtility;

import gov.ralronix.ldap.domain.FingerprintCoder;
import gov.ralronix.ldap.domain.Personnel;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.simple.ParameterizedContextMapper;

public class FingerprintCodeMapper implements ParameterizedContextMapper<FingerprintCoder> {

	private static final Log log = LogFactory.getLog(FingerprintCodeMapper.class);

	@Override
	public FingerprintCoder mapFromContext(Object ctx) {
		DirContextAdapter context = (DirContextAdapter) ctx;
		String userId = context.getStringAttribute("cn");
		List<String> fingerprintCodes = getFingerprintCodes(context);
		if (fingerprintCodes == null) {
			return null;
		} else {
			return new FingerprintCoder(userId, fingerprintCodes);
		}
	}

	private List<String> getFingerprintCodes(DirContextAdapter context) {
		log.info("BEGIN - getFingerprintCodes()");
		List<String> result = new ArrayList<String>(2);

		try {
			// Resolving the name from the Personnel field ties this reader to the same mapping
			// that PersonnelDaoImpl.saveFingerprintCoder writes through.
			String attributeName = LdapUtility.getLdapAttributeName(Personnel.class, "fingerprintCodes");
			Attribute attribute = context.getAttributes().get(attributeName);
			if (attribute == null) {
				return null;
			}
			for (NamingEnumeration<?> values = attribute.getAll(); values.hasMore();) {
				// Each value is cast to String, and a value that is not a String, like any other
				// failure here, surfaces as a RuntimeException.
				result.add((String) values.next());
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (log.isDebugEnabled()) {
			log.debug("result : " + result);
		}
		log.info("END - getFingerprintCodes()");
		return result;
	}

}
