/*
 * Stateless EJB front end for session and license queries. It checks sessions, logs users out,
 * reports who is logged in and answers licensing questions, mostly by delegating to the
 * AccessControlMgr singleton or the injected license bean. Methods that touch the database first
 * call setupWebCenterContext on the per-instance EjbSetup and release its connections in a finally
 * block, so every exit path returns them. Failures are rethrown as WebCenterRemoteException
 * carrying a GeneralErrorTags code, while an existing WebCenterRemoteException is passed on
 * unchanged.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.license.LicenseFactory;
import com.dorviza.webcenter.license.LicenseMgr;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name="AccessControlMgrTM")
@LocalBean
@Remote(AccessControlMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AccessControlMgrTMBean implements AccessControlMgrTM{

	/**
	 * Holds the context and connections for the current call; the bean instance reuses it across
	 * calls, which is why each method releases its connections before returning.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	protected UserDB _userDB = new UserDB();
	private static final Logger _logger = LogMgr.getLogger(AccessControlMgrTMBean.class);
	
	@EJB
	private LicenseTMBean licenseTMBean = null;
	
	@EJB 
	private ProjectMgrTMBean projectMgrTMBean = null;
	
	@PostConstruct
	public void ejbCreate() {
		// Runs once after injection; a setup failure aborts bean creation with the
		// application-context init tag.
		try {
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex) {
			System.out.println("While creating Bean"+ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION,ex);
		}
	}

	  public void resetUserTables(){
		  try{
			  _setupUtil.setupWebCenterContext();
			   AccessControlMgr.getInstance().resetUserTables(_setupUtil.getWebCenterContext());
		  } catch(SQLException e){
			  _logger.severe(e.getMessage());
			  throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, e.getMessage());
		  } finally {
			  _setupUtil.releaseConnections();
		  }
	  }
	
	/**
	 * @param encryptedId encrypted Id which should be logged out.
	 * @param logoutBy how the user should be logged out.
	 * @throws WebCenterRemoteException
	 */
	public void logout(String encryptedId,LoginMethod.LogoutBy logoutBy) throws WebCenterRemoteException {
		// Setup gets its own try so that a connection failure is reported with the
		// connection-failure tag rather than the generic one. Connections are released here
		// because the later finally does not cover this block.
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex.getMessage());
		}

		try {
			AccessControlMgr.getInstance().logout(_setupUtil.getWebCenterContext(), encryptedId, logoutBy);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
	}
	/**
	 * @param encryptedId
	 * @return a vector of the current loggedin users, or null if the caller is not an administrator
	 */
	public Vector<String> getLoggedInUserList (String encryptedId) throws WebCenterRemoteException{
		
		Vector<String> userList = null;
		// No context is set up here; an unknown session and a non-admin caller both yield null
		// rather than an exception.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(encryptedId);
		boolean isAuthorized = aco != null && aco.isAdmin();

		if (isAuthorized) {
			userList = AccessControlMgr.getInstance().getUniqueUsersLoggedIn();
		}

		return userList;
	}
	
	/**
	 * @param encryptedId
	 * @param userID
	 * @return true if the user is logged in
	 */
	@WCRUser
	public boolean isLoggedIn(String encryptedId, String userID) throws WebCenterRemoteException {
		
				
		try {
			_setupUtil.setupWebCenterContext();

			// Validation failures surface as WebCenterRemoteException and are rethrown as is by
			// the second catch, keeping their original tag.
			_setupUtil.validateUserDetailsAndCreator(encryptedId, userID);
			
			// A user counts as logged in when listed either as a user or as a delegate.
			return AccessControlMgr.getInstance().getLoggedInUserList().contains(userID) || AccessControlMgr.getInstance().getLoggedInDelegateList().contains(userID);
		} catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch(WebCenterRemoteException ex){
			throw ex;
		} 
		catch (Exception ex) {
			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} finally {
			
			
			_setupUtil.releaseConnections();
		}
		
	}

	public void ForceUserLogout(String encryptedId, String userID) throws WebCenterRemoteException {
		try {
			// Same split as in logout: connection failures are reported before the forced logout
			// is attempted.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG,ex.getMessage());
		}
		try {
			AccessControlMgr.getInstance().ForceLogoutUser(_setupUtil.getWebCenterContext(), userID, encryptedId);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	
	public LicenseMgr getLicenseMgr(boolean fullInfo) throws WebCenterRemoteException {
		// fullInfo is passed to the license bean; any failure is logged and reported with the
		// generic unknown tag.
		try {
			return licenseTMBean.createLicenseMgr(fullInfo);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	@WCRUser
	public boolean hasAdvancedSSO() throws WebCenterRemoteException {
		try {
			return LicenseMgr.hasSSOAdvancedLicense();
			
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}
	
	@WCRUser 
	public boolean hasCountedLicenses() throws WebCenterRemoteException {
		try {
			// Unlike hasAdvancedSSO, this method sets up the context before the static license
			// query.
			_setupUtil.setupWebCenterContext();
			return LicenseMgr.hasCountedLicenses();
		} catch (Exception ex) {
			
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
	}
	@WCRUser
	public boolean userWithGAPossible() throws WebCenterRemoteException{
		try{
			return licenseTMBean.userWithGAPossible();
		} catch (Exception ex){
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
	}
	
	@WCRUser 
	public String getLicenseXML(boolean forSDK) throws WebCenterRemoteException {
		try {
			// Builds the full license description (fullInfo true) and serializes it, passing
			// forSDK straight to toXml.
			return licenseTMBean.createLicenseMgr(true).toXml(forSDK);
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		
	}
	
    public AccessControlObject nullSafeAuthenticateWithException(String encryptedId) throws WebCenterRemoteException{
        // Null and empty identities are rejected before any lookup. An identity that does not
        // authenticate fails with an invalid session message, so callers never receive null.
        if ( null == encryptedId || 0 == encryptedId.length() ){
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
        }

        AccessControlObject out = AccessControlMgr.getInstance().authenticate(encryptedId);

        if ( out == null ) {
        	throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Session");
        }

        return out;
      }
    
    public void validateAdministrator(String userIdentity) throws WebCenterRemoteException {
    	// Delegates to the static check in EjbSetup, needing no instance state or connection.
    	EjbSetup.validateAdministrator(userIdentity);
    }
    
    public int potentialNumberOfUsers() throws WebCenterRemoteException{
    	return LicenseFactory.createLicenseMgr().potentialNumberOfUsers();
    }
    
    public void projectCreationEnded(String userIdentity, String projectID) throws WebCenterRemoteException {
    	
    	// Both arguments are checked before any context is set up, so a bad ID never opens
    	// connections.
    	if(!StringUtils.checkForValue(userIdentity) || !IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity/project ID parameter"); 
		}
    	
  
		try {
			_setupUtil.setupWebCenterContext();
			// The caller is invited to the project when it has no access. The project's folders
			// are then loaded into folderList and passed, with the project ID, to
			// removeProjectUnderConstruction on the caller's session.
			projectMgrTMBean.inviteUserWhenNoAccess(userIdentity, projectID);
			
			FolderMgrDB folderMgrDb = new FolderMgrDB();
			Vector<Folder> folderList = new Vector<Folder>();

			folderMgrDb.loadList(_setupUtil.getWebCenterContext(), projectID, folderList, null);

			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// A session that no longer authenticates is skipped silently rather than failing the
			// call.
			if(aco!=null) {
				aco.removeProjectUnderConstruction(projectID, folderList); 
			}
		} catch(SQLException ex){
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		} catch(WebCenterRemoteException ex){
			throw ex;
		} 
		catch (Exception ex) {
			
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		} finally {
			
			
			_setupUtil.releaseConnections();
		}
    	
    }
	
	
}
