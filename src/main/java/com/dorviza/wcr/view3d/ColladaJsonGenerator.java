/*
 * Builds sheet mesh JSON by running the native WV3DGeneration.exe with an output folder, width,
 * height and angle. createShape waits for the process to exit and times the run. A nonzero exit
 * code becomes a WebCenterRemoteException carrying a message picked by that code. On success it
 * reads back the JSON file the tool wrote: CurvedSheet.json or FlatSheet.json, chosen by the
 * angle.
 */
package com.dorviza.wcr.view3d;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.ProcessUtils;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ColladaJsonGenerator {

	public static Logger logger = LogMgr.getLogger(ColladaJsonGenerator.class);
	/**
	 * File names the tool writes into the destination folder; createShape reads one of them back
	 * after a successful run.
	 */
	public static String FLATSHEET = "FlatSheet.json";
	public static String CURVEDSHEET = "CurvedSheet.json";

	public static String createShape(File destinationDir, double width, double height, double angle) throws IOException {
		// The folder is resolved against the process working directory, and the backslash in the
		// command assumes a Windows layout.
		String programDir = new File("native_wv3ds").getCanonicalPath();
		// Numbers are passed as Java double text, so width 100 is sent as "100.0".
		String[] command = { programDir + "\\WV3DGeneration.exe", "-o", destinationDir.getCanonicalPath(), "-w", String.valueOf(width),
				"-h", String.valueOf(height), "-a", String.valueOf(angle) };
		logger.log(Level.INFO, "Running WV3DGeneration operation: " + String.join(" ", command));
		// The measured duration covers both starting the process and waiting for it to exit.
		long start = System.currentTimeMillis();

		Runtime runTime = Runtime.getRuntime();
		Process process = runTime.exec(command);

		int exitState = ProcessUtils.waitForExitState(process);
		long stop = System.currentTimeMillis();
		long duration = stop - start;

		logger.log(Level.INFO, "PMate WV3DGeneration took: " + duration + " ms.");

		if (exitState != 0) {
			String errMsg = null;
			// Several codes share one message (for example 11 and 30), and any code not listed
			// falls to the default message.
			switch (exitState) {
				case -4:
				case -3:
					errMsg = "Error Writing to Logfile!";
					break;
				case -2:
					errMsg = "Invalid Logfile!";
					break;
				case -1:
					errMsg = "Invalid Logfile Path!";
					break;
				case 10:
					errMsg = "Error Saving File!";
					break;
				case 11:
				case 30:
					errMsg = "Invalid Input File!";
					break;
				case 31:
					errMsg = "No File Extension Found!";
					break;
				case 32:
					errMsg = "Unsupported File!";
					break;
				case 33:
					errMsg = "File Import Error!";
					break;
				case 51:
					errMsg = "Scene List Export Error!";
					break;
				case 50:
					errMsg = "Scene Export Error!";
					break;
				case 20:
				case 12:
					errMsg = "Unknown Error!";
					break;
				case -22:
					errMsg = "No Output Folder!";
					break;
				case -21:
					errMsg = "Invalid Output Folder!";
					break;
				case -20:
					errMsg = "Cannot Create Output Folder!";
					break;
				default:
					errMsg = "Undocumented error code.";
					break;
			}
			throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize(new Object[] { errMsg }));
		}

		// Only a positive angle reads the curved file; an angle of 0 or below reads
		// FlatSheet.json, for example angle 15.0 reads CurvedSheet.json.
		String fileName = (angle > 0) ? CURVEDSHEET : FLATSHEET;
		File file = new File(destinationDir, fileName);
		return FileUtils.readFileAsString(file);
	}
}
