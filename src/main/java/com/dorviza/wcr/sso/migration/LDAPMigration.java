/*
 * Copies the LDAP connection settings stored as profile defaults into a new SSO instance record of
 * type LDAPAuth, then moves every LDAP user from the base auth config to that record.
 * migrateOldLDAP reads the WC_LDAP* keys and overlays them on properties that readProps loads from
 * a fixed file. It stores the result as UTF-8 properties bytes in the record's config. For each
 * user it calls getConfigFor twice: once to disallow the base config and once to allow the new
 * one. Nothing runs when no LDAP URL is stored, and any exception stops the remaining steps and is
 * only logged.
 */
package com.dorviza.wcr.sso.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.defaultimpl.LDAPAuth;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.wcr.sso.mgmt.SSOUserConfigRecord;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LDAPMigration {
	/**
	 * The file is optional: when it is absent or unreadable, readProps returns empty properties
	 * and only the database values are stored.
	 */
	private static final String FS_PROPERTIES_FILE = "C:\\Artios\\WebCenter\\Config\\ldapUserAuthentication.properties";

	private static final Logger log = LogMgr.getLogger(LDAPMigration.class);

	/**
	 * No transaction is opened here, so a failure midway leaves the new LDAP record stored with
	 * only the users before the failure moved.
	 */
	public static void migrateOldLDAP(AppContext ctx, SSOInstanceConfigRecord baseAuthConfig, LdapQueryAccess qAccess) {
		try {
			log.info("checking if an ldap migration is needed");
			ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();
			String LDAPURL = _profileDefDB.loadKey(ctx, "WC_LDAPURL");
			// Only a stored URL triggers the migration; user, password and SSL keys alone are
			// ignored.
			if (StringUtils.checkForValue(LDAPURL)) {
				log.info("ldap setting detected, will attempt a migraton");
				String LDAPUser = _profileDefDB.loadKey(ctx, "WC_LDAPUSER");
				EncryptDecryptPassword passwordDecryptor = new EncryptDecryptPassword();
				String pw = _profileDefDB.loadKey(ctx, "WC_LDAPPASSWORD");
				// A missing password is turned into an empty string, so decryptPassword never
				// receives null.
				pw = pw == null ? "" : pw;
				String LDAPpassword = passwordDecryptor.decryptPassword(pw);
				String ssl = _profileDefDB.loadKey(ctx, "WC_LDAPSECURECONNECTION");
				// File entries are loaded first, so the four keys put below override any
				// same-named entries from the file.
				Properties props = readProps();
				props.put("server", LDAPURL);
				props.put("userdn", LDAPUser == null ? "" : LDAPUser);
				props.put("password", LDAPpassword);
				props.put("ssl", ssl == null ? "" : ssl);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Writer wout = new OutputStreamWriter(out, "UTF-8");
				props.store(wout, null);
				// Closing the writer flushes its encoder buffer into out; without it toByteArray
				// could miss the written properties.
				wout.close();
				SSOInstanceConfigRecord ldapConfig = new SSOInstanceConfigRecord();
				ctx.sql().ensureID(ldapConfig);
				ldapConfig.setTypeClass(LDAPAuth.class.getName());
				ldapConfig.setName("LDAP");
				ldapConfig.setPriority(1);
				ldapConfig.setEnabled(true);
				ldapConfig.setListed(false);
				ldapConfig.setBypass(false);
				ldapConfig.setConfig(out.toByteArray());
				// The instance record itself is not allowed; access comes from the per-user
				// records the loop below sets to allow true.
				ldapConfig.setAllow(false);
				// The fetched record replaces the local one, so the getConfigFor calls below use
				// the stored record's id.
				ldapConfig = (SSOInstanceConfigRecord) ctx.sql().storeAndFetch(ldapConfig);
				log.info("LDAP setting migrated");
				log.info("will attempt to migrate user configurations");
				Collection<String> useridList = new UserDB().listLDAPUserIDs(ctx);
				// Each user gets two stores: the base config disallowed, then the LDAP config
				// allowed; an empty list stores no user records.
				for (String userID : useridList) {
					log.info("migrate user " + userID);
					SSOUserConfigRecord userConfig = getConfigFor(ctx, baseAuthConfig, userID, qAccess);
					userConfig.setAllow(false);
					qAccess.storeUserConfig(ctx, userConfig);
					userConfig = getConfigFor(ctx, ldapConfig, userID, qAccess);
					userConfig.setAllow(true);
					qAccess.storeUserConfig(ctx, userConfig);
				}
				log.info("LDAP migration completed");
			} else {
				log.info("no LDAP configuration, so no migration will be done");
			}
		} catch (Exception e) {
			// migration is best effort; failures are only logged
			log.log(Level.SEVERE, "failed to migrate LDAP settings", e);
		}
	}

	@SuppressFBWarnings(value = "DMI_HARDCODED_ABSOLUTE_FILENAME", justification = "this is in effect a hard coded path")
	private static Properties readProps() {
		try {
			Properties props = new Properties();
			File publicPropertiesFile = new File(FS_PROPERTIES_FILE);
			if (publicPropertiesFile.exists()) {
				try (InputStream fin = new FileInputStream(publicPropertiesFile)) {
					props.load(fin);
				}
			}
			return props;
		} catch (Exception e) {
			log.log(Level.SEVERE, "error when reading properties file, will use empty properties", e);
			return new Properties();
		}
	}

	private static SSOUserConfigRecord getConfigFor(AppContext ctx, SSOInstanceConfigRecord configRecord, String userID,
			LdapQueryAccess qAccess) {
		// An existing record for this SSO id and user is reused with its deleted flag cleared;
		// otherwise a new one is built carrying only the SSO id and user id.
		SSOUserConfigRecord out = qAccess.getUserConfigByUserId(ctx, configRecord.getId(), userID, true);
		if (out != null) {
			out.setDeleted(false);
		} else {
			out = new SSOUserConfigRecord();
			out.setSsoId(configRecord.getId());
			out.setUserId(userID);
		}
		return out;
	}
}
