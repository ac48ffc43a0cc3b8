/*
 * Bean that serves 3D viewer data: sheet mesh JSON and lists of finishing-profile documents.
 * generateSheetJson makes a unique temp folder, has ColladaJsonGenerator.createShape fill and read
 * it, and always deletes the folder afterwards; on an IOException it returns the built-in
 * DEFAULT_FLATSHEET scene. getFinishingProfiles looks up the StudioManager project and a given
 * project through ProjectTMBean. addFinishingProfiles then appends every document ending in .stf
 * from each project to one JSON array. ejbCreate sets up the environment and fails bean creation
 * if that throws.
 */
package com.dorviza.wcr.view3d;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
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

import org.json.JSONArray;
import org.json.JSONObject;

@Stateless(name = "View3DTM")
@LocalBean
@Remote(value = View3DTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class View3DTMBean implements View3DTM {

	public static final String STUDIOMANAGER = "StudioManager";
	/**
	 * Matched with endsWith, so the check is case-sensitive; the suffix is stripped from the
	 * returned names.
	 */
	public static final String FINISHING_PROFILE_SUFFIX = ".stf";
	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Fallback scene: one mesh whose four vertices (0,0,100), (0,100,100), (0,100,0) and (0,0,0)
	 * form a 100 by 100 square in the x=0 plane. Indices 0,1,2 and 0,2,3 split it into two
	 * triangles, texture coordinates map its corners onto 0..1, and the front and back half-opaque
	 * materials are mapped onto SurfaceID.
	 */
	private String DEFAULT_FLATSHEET = "{"
			+ "\"AssetType\":\"Scene\","
			+ "\"Assets\":{"
			+ "\"FlatSheet\":{"
			+ "\"LinkIdentifier\":\"\","
			+ "\"Children\":\"\","
			+ "\"AssetType\":\"Mesh\","
			+ "\"AssetSubType\":\"FlatSheet\","
			+ "\"Properties\":{"
			+ "\"sources\":{"
			+ "\"Geometry-positions\":"
			+ "{\"format\":\"XYZ\",\"stride\":\"3\",\"values\":[\"0\","
			+ "\"0\","
			+ "\"100\","
			+ "\"0\","
			+ "\"100\","
			+ "\"100\","
			+ "\"0\","
			+ "\"100\","
			+ "\"0\","
			+ "\"0\","
			+ "\"0\","
			+ "\"0\"],"
			+ "\"count\":\"4\"},"
			+ "\"Geometry-texcoords\":"
			+ "{\"format\":\"ST\",\"stride\":\"2\",\"values\":[\"0\","
			+ "\"0\","
			+ "\"0\","
			+ "\"1\","
			+ "\"1\","
			+ "\"1\","
			+ "\"1\","
			+ "\"0\"],"
			+ "\"count\":\"4\"}"
			+ "},"
			+ "\"triangles\":{"
			+ "\"SurfaceID\":{"
			+ "\"winding\":\"CW\","
			+ "\"topology\":\"TRIANGLE_SOUP\","
			+ "\"input\":{"
			+ "\"position\":{\"source\":\"Geometry-positions\",\"indices\":[\"0\",\"1\",\"2\",\"0\",\"2\",\"3\"]},"
			+ "\"texcoord\":{\"source\":\"Geometry-texcoords\",\"indices\":[\"0\",\"1\",\"2\",\"0\",\"2\",\"3\"]},"
			+ "\"normal\":{\"smooth\":\"true\"}},"
			+ "\"count\":\"2\"}}}},"
			+ "\"front\":{"
			+ "\"AssetType\":\"Material\","
			+ "\"LinkIdentifer\":\"\","
			+ "\"Properties\":{"
			+ "\"reflectance_model\":\"Visualizer\","
			+ "\"double_sided\":\"true\","
			+ "\"front\":{"
			+ "\"diffuse\":[\"1\",\"1\",\"1\"],"
			+ "\"specular\":[\"1\",\"1\",\"1\"],"
			+ "\"ambient\":[\"1\",\"1\",\"1\"],"
			+ "\"emission\":[\"1\",\"1\",\"1\"],"
			+ "\"shininess\":\"0.5\"},"
			+ "\"opacity\":\"0.5\","
			+ "\"absorbency\":\"0\","
			+ "\"metallic\":\"0\"}},"
			+ "\"back\":{"
			+ "\"AssetType\":\"Material\","
			+ "\"LinkIdentifer\":\"\","
			+ "\"Properties\":{"
			+ "\"reflectance_model\":\"Visualizer\","
			+ "\"double_sided\":\"true\","
			+ "\"front\":{"
			+ "\"diffuse\":[\"1\",\"1\",\"1\"],"
			+ "\"specular\":[\"1\",\"1\",\"1\"],"
			+ "\"ambient\":[\"1\",\"1\",\"1\"],"
			+ "\"emission\":[\"1\",\"1\",\"1\"],"
			+ "\"shininess\":\"0.5\"},"
			+ "\"opacity\":\"0.5\","
			+ "\"absorbency\":\"0\","
			+ "\"metallic\":\"0\"}}},"
			+ "\"Properties\":{\"rendering_quality\":\"Visualizer\","
			+ "\"environment_name\":\"Office\"},"
			+ "\"Children\":{"
			+ "\"FlatSheet_Instance\":{"
			+ "\"AssetRef\":\"FlatSheet\","
			+ "\"LinkIdentifier\":\"\","
			+ "\"AssetReferenceProperties\":{"
			+ "\"x\":\"0\","
			+ "\"y\":\"0\","
			+ "\"z\":\"0\","
			+ "\"orientation_matrix\":"
			+ "[\"1\",\"0\",\"0\",\"0\",\"1\",\"0\",\"0\",\"0\",\"1\"],"
			+ "\"materialmap\":"
			+ "{\"SurfaceID\":[\"front\",\"back\"]}}}}}";
	private static final Logger _logger = LogMgr.getLogger(View3DTMBean.class);
	@EJB
	ProjectTMBean projectTM;

	@PostConstruct
	public void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (final Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			// Setup failure is rethrown wrapped, so no bean instance is used without an
			// environment.
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}

	@Override
	@WCRUser
	public String generateSheetJson(final String userIdentity, final double width, final double height, final double angle) throws
			WebCenterRemoteException {
		String tempDir = null;
		try {
			// The nanoTime prefix plus createUniqueFolder keeps concurrent calls from sharing a
			// folder.
			tempDir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(), "wv3dgenerate_" + System.nanoTime());
			// The JSON is already read into a string when this returns, so the finally block can
			// delete the folder before the caller gets the result.
			return ColladaJsonGenerator.createShape(new File(tempDir), width, height, angle);

		} catch (final IOException ex) {
			// fall back to the hard-coded version.
			_logger.log(Level.SEVERE, "Error Generating Shape", ex);

		} finally {
			// Delete errors are swallowed so they never replace the returned JSON or an exception
			// already in flight.
			try {
				if (tempDir != null) {
					final File tempDirHdl = new File(tempDir);
					if (tempDirHdl.exists()) {
						FileUtils.deleteDirectory(tempDirHdl);
					}
				}
			} catch (final IOException e) {
				// ignore
			}

		}

		// Reached only after an IOException, since a successful run returns inside the try.
		return DEFAULT_FLATSHEET;
	}

	@Override
	@WCRUser
	public String getFinishingProfiles(final String userIdentity, final String extraProjectId) throws WebCenterRemoteException {
		Project studioManager = null;
		studioManager = projectTM.findByNameLocal(STUDIOMANAGER);
		Project project = null;
		// StudioManager profiles are added before those of the given project; if extraProjectId
		// names StudioManager itself, its profiles appear twice.
		project = projectTM.findByIdLocal(extraProjectId);
		final JSONArray res = new JSONArray();
		addFinishingProfiles(studioManager, res);
		addFinishingProfiles(project, res);
		return res.toString();
	}

	/**
	 * A null project adds nothing. For each .stf document it adds its version object id, and its
	 * name without the suffix, so "Gloss.stf" becomes "Gloss".
	 */
	public void addFinishingProfiles(final Project p, final JSONArray array) throws WebCenterRemoteException {
		if (p != null) {
			final Vector<DocVersionCheckoutView> docList = projectTM.loadDocFolderViewListLocal(p.getObjectID(), null);
			for (final DocVersionCheckoutView docVersionCheckOut : docList) {
				final String docName = docVersionCheckOut.getDoc().getName();
				if (docName.endsWith(FINISHING_PROFILE_SUFFIX)) {
					final JSONObject doc = new JSONObject();
					doc.put("id", docVersionCheckOut.getDocVersion().getObjectID());
					doc.put("name", docName.substring(0, docName.length() - FINISHING_PROFILE_SUFFIX.length()));
					array.put(doc);

				}
			}
		}
	}
}
