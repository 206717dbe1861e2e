/*
 * Loads the Spring context from beans-config.xml on the classpath and fetches the
 * simpleLdapTemplate and entityDao beans. It prints both, then prints the boolean that
 * entityDao.authenticate returns for the fixed user ID and password.
 */
import gov.ralronix.ldap.dao.EntityDao;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.ldap.core.simple.SimpleLdapTemplate;

public class Ldap {
	private static String USER_ID = "admin";
	private static String PASSWORD = "<password>";
	public static void main(String args[]) throws Exception {
		try {
			ApplicationContext context =	new ClassPathXmlApplicationContext("beans-config.xml");
			SimpleLdapTemplate simpleLdapTemplate = (SimpleLdapTemplate) context.getBean("simpleLdapTemplate");
			System.out.println("simpleLdapTemplate:"+simpleLdapTemplate);
			EntityDao entityDao = (EntityDao) context.getBean("entityDao");
			System.out.println("entityDao:"+entityDao);
			boolean auth = entityDao.authenticate(USER_ID, PASSWORD);
			System.out.println("auth:"+auth);
		} catch (Exception e) {
			System.out.println("error connected"+e);
		}
		
		// Reached after success and after a caught exception alike, so the exit status is 0 either
		// way.
		System.exit(0);
	}
}
