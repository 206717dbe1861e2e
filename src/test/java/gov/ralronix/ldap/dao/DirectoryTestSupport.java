package gov.ralronix.ldap.dao;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.URI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.ldap.core.AuthenticationSource;
import org.springframework.ldap.core.support.LdapContextSource;

/**
 * Loads beans-config.xml as Ldap does and starts the stand-in directory, UnboundID's in-memory
 * server, on the port and with the manager that the file names, seeded from stubs/directory.ldif.
 * Every test starts from the seed.
 */
public abstract class DirectoryTestSupport {

	private static final String SEED = "stubs/directory.ldif";

	protected static ClassPathXmlApplicationContext context;
	protected static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startDirectory() throws Exception {
		context = new ClassPathXmlApplicationContext("beans-config.xml");
		LdapContextSource contextSource = context.getBean("contextSource", LdapContextSource.class);
		AuthenticationSource manager = contextSource.getAuthenticationSource();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// As the command-line tool does without a schema option: no schema, so fbcode is accepted.
		config.setSchema(null);
		config.addAdditionalBindCredentials(manager.getPrincipal(), manager.getCredentials());
		int port = URI.create(contextSource.getUrls()[0]).getPort();
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
		server = new InMemoryDirectoryServer(config);
		server.startListening();
	}

	@Before
	public void loadSeed() throws Exception {
		server.importFromLDIF(true, SEED);
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
		context.close();
	}
}
