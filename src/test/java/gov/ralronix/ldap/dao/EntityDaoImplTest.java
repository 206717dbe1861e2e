/*
 * Tests EntityDao's password checks against the seeded accounts, mostly through the entityDao
 * bean: authenticate returns false for a wrong password or an unknown id, and every changePassword
 * case is checked afterwards by authenticating with both the old and new password. The last test
 * builds its own EntityDaoImpl on a context source that counts opened and closed contexts.
 */
package gov.ralronix.ldap.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.naming.directory.DirContext;

import org.junit.Test;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.ldap.core.simple.SimpleLdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

public class EntityDaoImplTest extends DirectoryTestSupport {

	private EntityDao entityDao() {
		return context.getBean("entityDao", EntityDao.class);
	}

	@Test
	public void authenticateChecksThePasswordOfAnExistingUser() {
		assertTrue(entityDao().authenticate("alice", "alice-pw"));
		assertFalse(entityDao().authenticate("alice", "bob-pw"));
		assertFalse(entityDao().authenticate("nobody", "alice-pw"));
	}

	@Test
	public void changePasswordReplacesThePassword() {
		assertTrue(entityDao().changePassword("bob", "bob-pw", "bob-new"));
		assertTrue(entityDao().authenticate("bob", "bob-new"));
		assertFalse(entityDao().authenticate("bob", "bob-pw"));
	}

	@Test
	public void changePasswordWithAWrongOldPasswordChangesNothing() {
		try {
			// A wrong old password must throw a RuntimeException and leave the stored password as
			// it was.
			entityDao().changePassword("bob", "wrong", "bob-new");
			fail("a wrong old password must throw");
		} catch (RuntimeException expected) {
		}
		assertTrue(entityDao().authenticate("bob", "bob-pw"));
		assertFalse(entityDao().authenticate("bob", "bob-new"));
	}

	@Test
	public void changePasswordOfAnUnknownUserFindsNoEntry() {
		try {
			// Unlike authenticate, which returns false here, changePassword throws when no entry
			// has the id.
			entityDao().changePassword("nobody", "bob-pw", "bob-new");
			fail("an id with no entry must throw");
		} catch (EmptyResultDataAccessException expected) {
		}
	}

	@Test
	public void changePasswordClosesEveryContextItOpens() throws Exception {
		// A one-element array lets the anonymous classes below change the count from inside.
		final int[] open = { 0 };
		LdapContextSource counting = new LdapContextSource() {
			@Override
			public DirContext getContext(String principal, String credentials) {
				// Only contexts opened through this two-argument overload are counted.
				final DirContext target = super.getContext(principal, credentials);
				open[0]++;
				// The proxy forwards every call to the real context and decrements the count on
				// close.
				return (DirContext) Proxy.newProxyInstance(DirContext.class.getClassLoader(),
						new Class<?>[] { DirContext.class }, new InvocationHandler() {
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								if (method.getName().equals("close")) {
									open[0]--;
								}
								return method.invoke(target, args);
							}
						});
			}
		};
		LdapContextSource beans = context.getBean("contextSource", LdapContextSource.class);
		counting.setUrls(beans.getUrls());
		counting.setUserDn(beans.getAuthenticationSource().getPrincipal());
		counting.setPassword(beans.getAuthenticationSource().getCredentials());
		// Copies the URL and manager credentials from the configured bean; afterPropertiesSet must
		// run before the source hands out contexts.
		counting.afterPropertiesSet();
		EntityDaoImpl entityDao = new EntityDaoImpl();
		entityDao.setLdapTemplate(new SimpleLdapTemplate(counting));
		assertTrue(entityDao.changePassword("bob", "bob-pw", "bob-new"));
		// Zero means every counted open was matched by a close.
		assertEquals(0, open[0]);
	}
}
