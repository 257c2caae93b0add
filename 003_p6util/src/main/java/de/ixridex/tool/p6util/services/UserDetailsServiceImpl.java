/*
 * Builds Spring Security user details for the user of a P6 session. It first loads the P6 User by
 * its object id, then the global profile named by that user's GlobalProfileObjectId. Every user
 * gets ROLE_USER, and ROLE_ADMIN is added when the profile is a super user. Each call rebinds the
 * two shared DAO fields to a session factory wrapping the given session before querying.
 */
package de.ixridex.tool.p6util.services;

import com.primavera.integration.client.Session;
import com.primavera.integration.client.bo.BusinessObjectException;
import com.primavera.integration.client.bo.object.GlobalProfile;
import com.primavera.integration.client.bo.object.User;

import de.ixridex.tool.p6util.connection.SimpleP6SessionFactory;
import de.ixridex.tool.p6util.dao.BoDao;
import de.ixridex.tool.p6util.dao.DefaultBoDao;
import de.ixridex.tool.p6util.dao.DefaultP6QueryProvider;
import de.ixridex.tool.p6util.dao.P6QueryProvider;
import de.ixridex.tool.p6util.dao.namedparam.BeanConditionParameters;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class UserDetailsServiceImpl implements UserDetailsService {

	private static final Logger LOG = Logger.getLogger(UserDetailsServiceImpl.class);

	private BoDao<User> userDao = new DefaultBoDao<User>(User.class);
	private BoDao<GlobalProfile> profileDao = new DefaultBoDao<GlobalProfile>(GlobalProfile.class);
	/**
	 * GlobalProfileObjectId must stay in this list, because the profile query takes its
	 * :globalProfileObjectId parameter from the loaded user.
	 */
	private String[] userFields = { "ObjectId", "Name", "PersonalName", "GlobalProfileObjectId" };
	private String[] profileFields = { "ObjectId", "Name", "IsSuperUser" };

	@Override
	public UserDetails loadBySession(Session session) {
		// No ordering is passed, since the query targets a single object id.
		P6QueryProvider userQueryProvider = new DefaultP6QueryProvider(null, "ObjectId = :userObjectId", userFields);
		userDao.setSessionFactory(new SimpleP6SessionFactory(session));
		User user = userDao.loadOne(userQueryProvider, new BeanConditionParameters(session));

		P6QueryProvider profileQueryProvider = new DefaultP6QueryProvider(null, "ObjectId = :globalProfileObjectId",
				profileFields);
		profileDao.setSessionFactory(new SimpleP6SessionFactory(session));
		// The loaded user is the parameter source here, so this query can only run after the user
		// load.
		GlobalProfile profile = profileDao.loadOne(profileQueryProvider, new BeanConditionParameters(user));

		List<GrantedAuthority> authorities = new ArrayList<>();

		authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
		// If IsSuperUser cannot be read, the user is still returned, with ROLE_USER only.
		try {
			if (profile.getIsSuperUser()) {
				authorities.add(new SimpleGrantedAuthority("ROLE_ADMIN"));
			}
		}
		catch (BusinessObjectException e) {
			LOG.warn("Could not load field [isSuperUser] of global profile. So User will not get role ROLE_ADMIN");
		}

		try {
			// The password is an empty string because credentials are not checked here; only the
			// name and the roles are carried over.
			return new org.springframework.security.core.userdetails.User(user.getName(), "", authorities);
		}
		catch (BusinessObjectException e) {
			// Without a name no principal can be built, so a read failure aborts the call instead
			// of being logged.
			throw new IllegalStateException("User could not be created from P6 user due to BusinessObjectException while getting name.", e);
		}
	}

}
