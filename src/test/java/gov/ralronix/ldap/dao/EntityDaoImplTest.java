package gov.ralronix.ldap.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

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
			entityDao().changePassword("bob", "wrong", "bob-new");
			fail("a wrong old password must throw");
		} catch (RuntimeException expected) {
		}
		assertTrue(entityDao().authenticate("bob", "bob-pw"));
		assertFalse(entityDao().authenticate("bob", "bob-new"));
	}
}
