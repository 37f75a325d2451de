/*
 * Writes a fixed set of VGDRM gateway and connection-monitor settings from a caller's map into a
 * props file, either on external storage or in the app's private files directory. Each save method
 * deletes any file already at its path, then calls writeProps. writeProps turns each known key
 * into its property name, drops empty values and passes the result to PropsFileStore. Only the
 * external-storage save changes VGDrmBaseService.useConfigPropsFromSDCard: true when the write
 * succeeds, false when it throws.
 */
package com.cisco.veop.sf_sdk.vgdrm;

import android.os.Environment;
import android.text.TextUtils;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.PropsFileStore;
import com.nds.vgdrm.impl.base.VGDrmBaseService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VgdrmConfigProps
{

	/**
	 * These are the map keys callers use, and writeProps pairs each one with a property name by
	 * array position.
	 */
	public static final String SGW_HOST_KEY = "VGDRM_PARAM_SGW_HOST";
	public static final String SGW_PORT_KEY = "VGDRM_PARAM_SGW_PORT";
	public static final String SGW_EDGE_HOST_KEY = "VGDRM_PARAM_SGW_EDGE_HOST";
	public static final String SGW_EDGE_PORT_KEY = "VGDRM_PARAM_SGW_EDGE_PORT";
	public static final String SGW_VOD_EDGE_HOST_KEY = "VGDRM_PARAM_SGW_VOD_EDGE_HOST";
	public static final String SGW_VOD_EDGE_PORT_KEY = "VGDRM_PARAM_SGW_VOD_EDGE_PORT";
	public static final String SGW_CONCURRENCY_HOST_KEY = "VGDRM_PARAM_SGW_CONCURRENCY_HOST";
	public static final String SGW_CONCURRENCY_PORT_KEY = "VGDRM_PARAM_SGW_CONCURRENCY_PORT";

	public static final String SGW_CONNECTION_MONITOR_HOST_KEY = "VGDRM_PARAM_SGW_CONNECTION_MONITOR_HOST";
	public static final String SGW_CONNECTION_MONITOR_PORT_KEY = "VGDRM_PARAM_SGW_CONNECTION_MONITOR_PORT";


	public static void saveToSdCard(Map<String, String> vgdrmStrings)
	{
		final String CONFIG_PROPS_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "config.props";
		File file = new File(CONFIG_PROPS_FILE_PATH);

		if (file.exists())
		{
			file.delete();
		}

		try
		{
			writeProps(vgdrmStrings, CONFIG_PROPS_FILE_PATH);
			// The flag is set only after writeProps returns normally, and the catch below clears
			// it on any exception.
			VGDrmBaseService.useConfigPropsFromSDCard = true;
		}
		catch (Exception e)
		{
			ErrorLogger.logException(e);
			VGDrmBaseService.useConfigPropsFromSDCard = false;
		}
	}

	public static void saveToInternalStorage(Map<String, String> vgdrmStrings)
	{
		final String USER_PROPS_FILE_PATH = BaseApplication.getInstance().getFilesDir() + File.separator + "user.props";

		File file = new File(USER_PROPS_FILE_PATH);

		if (file.exists())
		{
			file.delete();
		}

		try
		{
			writeProps(vgdrmStrings, USER_PROPS_FILE_PATH);
		}
		catch (Exception e)
		{
			// Failures here are only logged, and no flag changes, unlike in saveToSdCard.
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Maps the known VGDRM parameters to their property keys and writes the non-empty ones to the given file.
	 */
	private static void writeProps(Map<String, String> vgdrmStrings, String filePath)
	{
		String sgwHostKeys[] = new String[]{SGW_HOST_KEY, SGW_PORT_KEY, SGW_EDGE_HOST_KEY, SGW_EDGE_PORT_KEY, SGW_VOD_EDGE_HOST_KEY, SGW_VOD_EDGE_PORT_KEY,
				SGW_CONCURRENCY_HOST_KEY, SGW_CONCURRENCY_PORT_KEY, SGW_CONNECTION_MONITOR_HOST_KEY, SGW_CONNECTION_MONITOR_PORT_KEY
				};
		// This array must stay aligned with sgwHostKeys, because index i of one maps to index i of
		// the other. For example, SGW_EDGE_PORT_KEY at index 3 becomes "sa.vgdrm.edge.port".
		String sgwHostProps[] = new String[]{"sa.vgdrm.host","sa.vgdrm.port","sa.vgdrm.edge.host","sa.vgdrm.edge.port","sa.vgdrm.vod.edge.host","sa.vgdrm.vod.edge.port",
				"sa.vgdrm.conc.host","sa.vgdrm.conc.port", "ConnectionMonitor.URLtoPing","ConnectionMonitor.PingURLPort"
				};

			Map<String, String> configProps = new HashMap<String, String>();

			for (int i = 0; i < sgwHostKeys.length; i++)
			{
				String key = sgwHostKeys[i];
				String sPropKey = sgwHostProps[i];
				String sValue = vgdrmStrings.get(key);
				// Null or empty values are skipped, so absent keys produce no property, and an
				// empty input map yields an empty configProps.
				if (TextUtils.isEmpty(sValue) == false)
				{
					configProps.put(sPropKey, sValue);
				}
			}

			// The name "config" is passed for both target files, including user.props.
			PropsFileStore.saveProps(BaseApplication.getInstance(), "config", configProps, filePath);
	}
}
