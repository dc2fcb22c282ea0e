package rs.zendenix.icmynet.manager;

import java.io.File;

import rs.zendenix.icmynet.flow.aggregator.common.Configuration;

public class SystemUtils {

	/**
	 * The folder &lt;ElreRio home&gt;/folder/subfolder/, created if missing, with a trailing separator.
	 */
	public static String getFolderInElreRioHome(String folder, String subfolder) {
		File dir = new File(new File(Configuration.get().getProperty("elrerio.home"), folder), subfolder);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
